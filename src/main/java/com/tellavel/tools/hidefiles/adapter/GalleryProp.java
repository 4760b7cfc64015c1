/*
 * Adds a bitmap, an id and an isBack flag to BrowseRow. The five-argument constructor sets all
 * three, while the three-argument one leaves their default values.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.graphics.Bitmap;

public class GalleryProp extends BrowseRow {

    public Bitmap icon;
    public boolean isBack;
    int id;

    public GalleryProp(boolean isDirectory, String name, String path) {
        super(isDirectory, name, path);
    }

    public GalleryProp(boolean isDirectory, String name, String path, Bitmap bitmap, int id) {
        super(isDirectory, name, path);
        this.icon = bitmap;
        this.id = id;
        this.isBack = false;
    }
}
