/*
 * Pairs a category name with its image; both public fields may change after construction.
 */
package model;

/**
 * A category row: its name (also the description of its playlist rows) and image URL.
 */
public class CategoryItem {
    public String catname;
    public String catimg;

    public CategoryItem(String catname, String catimg) {
        this.catname = catname;
        this.catimg = catimg;
    }
}
