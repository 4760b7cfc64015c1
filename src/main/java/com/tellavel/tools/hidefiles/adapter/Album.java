/*
 * Represents an album entry as a browse row with an id and a count, and clears its back flag when
 * built.
 */
package com.tellavel.tools.hidefiles.adapter;

public class Album extends BrowseRow{
	public String id;
	public int count;
	public boolean isBack;
	
	public Album(boolean isDirectory, String name, String path) {
		super(isDirectory, name, path);
		isBack = false;
	}

}
