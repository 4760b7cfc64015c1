/*
 * Plain holder pairing a directory path with a file name in it.
 */
package com.tellavel.tools.hidefiles.prop;

public class FileProp {
	public String path;
	public String name;
	
	public FileProp(String path, String name) {
		this.path = path;
		this.name = name;
	}
}
