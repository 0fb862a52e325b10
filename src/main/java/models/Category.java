/*
 * A plain bean that Gson fills from the categories answer. When type is not sent it stays 0, which
 * CategoriesAdapter draws as a category cell.
 */
package models;

/**
 * A category as the API sends it. The categories page also uses it for its rows: type 1 for a
 * category cell, 2 for the subcategory strip.
 */
public class Category {

    private int id;
    private String name;
    private String thumbnail;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this, so a row can be built and typed in one expression, for example new
     * Category().setType(2) for the strip.
     */
    public Category setType(int type) {
        this.type = type;
        return this;
    }
}
