/*
 * Subcategories starts as an empty list, so an entry whose JSON has no subcategories key reads
 * length() 0 rather than null.
 */
package models;

import java.util.ArrayList;

/**
 * One entry of the category-items answer, with its subcategories (entries of the same shape).
 */
public class CategoryItem {

    private int id;
    private String name;
    private Subcategories subcategories = new Subcategories();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Subcategories getSubcategories() {
        return subcategories;
    }

    /**
     * Throws IndexOutOfBoundsException for an index at or past length().
     */
    public CategoryItem getSubcategory(int index) {
        return subcategories.get(index);
    }

    /**
     * Gson reads the element type, CategoryItem, from this ArrayList superclass. length() returns
     * the same value as size().
     */
    public static class Subcategories extends ArrayList<CategoryItem> {
        public int length() {
            return size();
        }
    }
}
