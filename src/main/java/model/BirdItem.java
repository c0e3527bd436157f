/*
 * Bundles the four strings that lists, database tables and player extras pass around for one
 * sound. The fields are public and mutable, and getFile returns file.
 */
package model;

/**
 * One playable sound. file is the audio path or URL, type the image URL (or "ASSET" for the
 * sounds bundled in assets).
 */
public class BirdItem {
    public String file;
    public String title;
    public String description;
    public String type;

    public BirdItem(String file, String title, String description, String type) {
        this.file = file;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public String getFile() {
        return file;
    }
}
