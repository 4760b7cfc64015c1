/*
 * BrowseRow subtype that passes all constructor arguments to BrowseRow.
 */
package com.tellavel.tools.hidefiles.adapter;

public class ImageRow extends BrowseRow {
    boolean isDirectory;
    public ImageRow(boolean isDirectory, String name, String path){
        super(isDirectory, name, path);
    }
}
