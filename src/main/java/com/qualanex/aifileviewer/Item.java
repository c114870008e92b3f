/*
 * An immutable holder for one browser row, set once in the constructor. Its natural order compares
 * names ignoring case, so sorting a list of Items needs no comparator.
 */
package com.qualanex.aifileviewer;

import android.graphics.drawable.Drawable;

/**
 * One row of the file browsers: a folder, a file or the "...." up row. Rows are ordered by name.
 */
public class Item implements Comparable<Item> {

    private String name;
    private String data;
    private String date;
    private String path;
    private Drawable image;

    public Item(String name, String data, String date, String path, Drawable image) {
        this.name = name;
        this.data = data;
        this.date = date;
        this.path = path;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public Drawable getImage() {
        return image;
    }

    @Override
    public int compareTo(Item other) {
        // Both names are lower-cased before comparing, so "Zeta" sorts after "alpha", and "Logo"
        // and "logo" compare as 0. A null name on either side throws NullPointerException.
        return name.toLowerCase().compareTo(other.getName().toLowerCase());
    }
}
