/*
 * Holds one entry shown by the browsing adapters: a folder flag, a name, the containing path and a
 * status that is one of the three constants, starting as IS_NOT_SELECTED.
 */
package com.tellavel.tools.hidefiles.adapter;

public class BrowseRow {
    private boolean isDirectory;
    /**
     * Kept apart from status. toggleIsSelected flips only this flag and leaves status unchanged.
     */
    private boolean isSelected;
    private String name;
    private String path;
    public int status;
    public static final int IS_SELECTED=0, IS_NOT_SELECTED=1, IS_NOT_ALLOWED=2;
    public BrowseRow(boolean isDirectory, String name, String path){
        this.isDirectory = isDirectory;
        this.name = name;
        this.path = path;
        this.status = IS_NOT_SELECTED;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isSelected(){
        return this.isSelected;
    }

    public boolean toggleIsSelected(){
        this.isSelected = !this.isSelected;
        return this.isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

}
