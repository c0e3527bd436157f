/*
 * Holds a promoted app's title, link and image, read through getters only; nothing in the class
 * sets the fields.
 */
package model;

/**
 * One promoted app from the "appdata" node. The fields are filled by reflection, so the no-arg
 * constructor and the field names must stay.
 */
public class AppItem {
    private String title;
    private String url;
    private String img;

    public AppItem() {}

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
