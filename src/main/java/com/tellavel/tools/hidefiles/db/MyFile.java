/*
 * Holds one row of the files table: its id, its owning group's id, the real and masked name and
 * path, and a misc text. INVALID_FILE_ID (-1) makes insertion let the database assign the id.
 */
package com.tellavel.tools.hidefiles.db;

public class MyFile {
	public static final int INVALID_FILE_ID = -1;
	public int fileId;
	public int groupId;
	public String name;
	public String path;
	public String maskName;
	public String maskPath;
	public String misc;
	
	public MyFile(int fileId, int groupId, String name, String path, String maskName, String maskPath, String misc) {
		this.fileId = fileId;
		this.groupId = groupId;
		this.name = name;
		this.path = path;
		this.maskName = maskName;
		this.maskPath = maskPath;
		this.misc = misc;
	}
}
