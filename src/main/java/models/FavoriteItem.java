/*
 * A Gson bean for one wallpaper. FavoriteStore also writes it back as JSON, viewType included.
 */
package models;

/**
 * One wallpaper as the API sends it. The pages also use it for their own rows: 6 for the category
 * header, 9 and 4 for native ad rows; a wallpaper is type 1.
 */
public class FavoriteItem {

    private int id;
    private String title;
    private String thumbnail;
    /**
     * Gson keeps this 1 when the JSON has no viewType, so every answered wallpaper starts as a
     * wallpaper cell.
     */
    private int viewType = 1;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getViewType() {
        return viewType;
    }

    public FavoriteItem setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }
}
