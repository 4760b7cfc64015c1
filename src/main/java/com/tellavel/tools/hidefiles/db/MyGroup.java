/*
 * Holds one row of the groups table. A new instance starts at MODE_NORMAL whatever was stored, so
 * code reading from the database sets mode after constructing it. Status is either visible (0) or
 * invisible (1).
 */
package com.tellavel.tools.hidefiles.db;

public class MyGroup {
	public static final int INVALID_GROUP_ID = -1;
	
	public static final int STATUS_VISIBLE = 0;
	public static final int STATUS_INVISIBLE = 1;
	
	public static final int MODE_LOW = 1;
	public static final int MODE_NORMAL = 2;
	public static final int MODE_HIGH = 3;
	
	public int id;
	public String name;
	public int status;
	public int mode;
	public String misc;
	
	public MyGroup(int id, String name, int status, String misc) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.mode = MODE_NORMAL;
		this.misc = misc;
	}
	
	/**
	 * Any status other than STATUS_VISIBLE, including values outside 0 and 1, becomes
	 * STATUS_VISIBLE. The new status is returned.
	 */
	public int toggleStatus() {
		if (status == STATUS_VISIBLE) {
			status = STATUS_INVISIBLE;
		} else {
			status = STATUS_VISIBLE;
		}
		return status;
	}
}
