/*
 * Wraps a SQLite database with two tables. One holds groups (name, status, mode, misc text). The
 * other holds files, each tied to a group by gr_id and storing a real and a masked name and path.
 * Callers construct the adapter, call open() to set db, use the query and write methods, then call
 * close(). All of the query and write methods go through db, so calling them before open() fails.
 * Reads turn cursor rows into MyGroup and MyFile objects. Inserts and the group update go through
 * the nested SQLiteOpenHelper subclass, which also creates the tables and rebuilds them when the
 * version changes.
 */
package com.tellavel.tools.hidefiles.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MyDBAdapter {
	// Database info
	private static final String DATABASE_NAME = "myDatabase.db";
	/**
	 * Raising this number makes onUpgrade drop both tables, which loses every stored group and
	 * file.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Table Groups
	private static final String TABLE_GROUPS = "groupsTable";
	public static final String GROUP_ID = "_id";
	public static final String GROUP_NAME = "gr_name";
	public static final String GROUP_STATUS = "gr_status";
	public static final String GROUP_MODE = "gr_mode";
	public static final String GROUP_MISC = "gr_misc";
	
	// Table Files
	private static final String TABLE_FILES = "filesTable";
	public static final String FILE_ID = "_id";
	/**
	 * Holds the _id of the owning group row. The schema has no foreign key, so deleting a group
	 * does not remove its files; deleteFilesByGroupId must be called for that.
	 */
	public static final String FILE_GROUP_ID = "gr_id";
	public static final String FILE_NAME = "fl_name";
	public static final String FILE_PATH = "fl_path";
	public static final String FILE_MASK_NAME = "fl_m_name";
	public static final String FILE_MASK_PATH = "fl_m_path";
	public static final String FILE_MISC = "fl_misc";
	
	// Context of app
	private final Context context;
	
	private myDbHelper dbHelper;
	private SQLiteDatabase db;
	
	// Constructor
	public MyDBAdapter(Context ctx) {
		context = ctx;
		dbHelper = new myDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);	// Create new instance of DB
	}
	
	// Open DB and return DB adapter
	public MyDBAdapter open() throws SQLException {
		// On first use this creates the database file and runs onCreate; if DATABASE_VERSION has
		// grown, it runs onUpgrade instead.
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	// Close DB.
	public void close() {
		// Closes only the database handle; the helper is kept, so open() can be called again
		// later.
		db.close();
	}
	
	// Get Group Information by group id
	public MyGroup getGroup(int gr_id) {
		String where = GROUP_ID + "=" + Integer.toString(gr_id);
		Cursor cursor = db.query(TABLE_GROUPS, null, where, null, null, null, null);
		MyGroup group = null;
		
		if (cursor != null) {
			// Returns null when no row matches. The id is the primary key, so at most one row can
			// match.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int iId, iName, iMode, iStatus, iMisc;
				int id;
				String name;
				int mode;
				int status;
				String misc;
				
				iId = cursor.getColumnIndex(GROUP_ID);
				iName = cursor.getColumnIndex(GROUP_NAME);
				iMode = cursor.getColumnIndex(GROUP_MODE);
				iStatus = cursor.getColumnIndex(GROUP_STATUS);
				iMisc = cursor.getColumnIndex(GROUP_MISC);
				
				id = cursor.getInt(iId);
				name = cursor.getString(iName);
				mode = cursor.getInt(iMode);
				status = cursor.getInt(iStatus);
				misc = cursor.getString(iMisc);
				
				group = new MyGroup(id, name, status, misc);
				// The MyGroup constructor always sets MODE_NORMAL, so the stored mode has to be
				// copied in afterwards.
				group.mode = mode;
			}
			cursor.close();
		}
		
		return group;
	}
	
	// Loads group data whose misc value starts with the given path.
	public Vector<MyGroup> loadGroupsData(String path) {
		
		Vector<MyGroup> groups = new Vector<MyGroup>();
		// This is a LIKE prefix match, so "/sdcard/a" also matches a misc of "/sdcard/ab", and any
		// % or _ inside path act as wildcards.
		String where = "gr_misc like ?";
		String[] whereArgs = { path + "%" };
		// Only when path is exactly "/sdcard" are groups with an empty misc included too. Rows
		// whose misc is NULL match neither test.
		if (path.compareTo("/sdcard") == 0) {
			where = where + " OR gr_misc =''"; 
		}
		
		Cursor cursor = db.query(TABLE_GROUPS, null, where, whereArgs, null, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int iId, iName, iMode, iStatus, iMisc;
				int id;
				String name;
				int mode;
				int status;
				String misc;
				
				iId = cursor.getColumnIndex(GROUP_ID);
				iName = cursor.getColumnIndex(GROUP_NAME);
				iMode = cursor.getColumnIndex(GROUP_MODE);
				iStatus = cursor.getColumnIndex(GROUP_STATUS);
				iMisc = cursor.getColumnIndex(GROUP_MISC);
				
				do {
					id = cursor.getInt(iId);
					name = cursor.getString(iName);
					mode = cursor.getInt(iMode);
					status = cursor.getInt(iStatus);
					misc = cursor.getString(iMisc);
					
					MyGroup group = new MyGroup(id, name, status, misc);
					group.mode = mode;
					groups.add(group);
					
				} while(cursor.moveToNext());
			}
			cursor.close();
		} 
		
		return groups;
	}
	
	// Load file information into vector by group id and path.
	public Vector<MyFile> loadFilesData(int gr_id, String path) {
		
		Vector<MyFile> files = new Vector<MyFile>();
		// Matches path exactly, unlike the prefix match used for groups. A null path becomes the
		// text "null" through String.valueOf.
		String where = FILE_GROUP_ID + "=" + Integer.toString(gr_id) + " AND " + FILE_PATH + "=?";
		String[] whereArgs = { String.valueOf(path) };
		
		Cursor cursor = db.query(TABLE_FILES, null, where, whereArgs, null, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int iId, iName, iPath, iMaskName, iMaskPath, iMisc;
				int fileId;
				String name, path_, mask_name, mask_path, misc;
				
				iId = cursor.getColumnIndex(FILE_ID);
				iName = cursor.getColumnIndex(FILE_NAME);
				iPath = cursor.getColumnIndex(FILE_PATH);
				iMaskName = cursor.getColumnIndex(FILE_MASK_NAME);
				iMaskPath = cursor.getColumnIndex(FILE_MASK_PATH);
				iMisc = cursor.getColumnIndex(FILE_MISC);
				
				do {
					fileId = cursor.getInt(iId);
					name = cursor.getString(iName);
					path_ = cursor.getString(iPath);
					mask_name = cursor.getString(iMaskName);
					mask_path = cursor.getString(iMaskPath);
					misc = cursor.getString(iMisc);
					
					files.add(new MyFile(fileId, gr_id, name, path_, mask_name, mask_path, misc));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return files;
	}
	
	// Load all hidden files. 
	public Vector<MyFile> loadAllHiddenFilesData() {
		int groupId;
		Vector<Vector<MyFile>> groupFiles = new Vector<Vector<MyFile>>();
		Vector<MyFile> allRecords = new Vector<MyFile>();
		// Status is stored as an integer, so this selects rows whose gr_status equals
		// MyGroup.STATUS_INVISIBLE (1).
		String where = GROUP_STATUS + "=" + MyGroup.STATUS_INVISIBLE;
		
		Cursor cursor = db.query(TABLE_GROUPS, null, where, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
			
				int iId;
				
				iId = cursor.getColumnIndex(GROUP_ID);
				
				for (int i = 0; i < cursor.getCount(); i++) {
					groupId = cursor.getInt(iId);
					// Runs one loadFilesData(int) query per invisible group, so n groups cost n+1
					// queries. Files come out grouped in cursor order and sorted by path within
					// each group.
					groupFiles.add(loadFilesData(groupId));
					cursor.moveToNext();
				}
				
				// Flattens the per-group vectors into one list, keeping their order.
				for (int i = 0; i < groupFiles.size(); i++) {
					for (int j = 0; j < groupFiles.elementAt(i).size(); j++) {
						allRecords.add(groupFiles.elementAt(i).elementAt(j));
					}
				}
			}
			cursor.close();
		}
		
		return allRecords;
	}
	
	// Count total amount of hidden files
	public int countHiddenFiles() {
		int totalCount = 0;
		String where = GROUP_STATUS + "=" + MyGroup.STATUS_INVISIBLE;
		
		Cursor cursor = db.query(TABLE_GROUPS, null, where, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		
			int iId;
			
			iId = cursor.getColumnIndex(GROUP_ID);
			
			Vector<String> fileWheres = new Vector<String>();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Builds one where clause per invisible group before any file query runs, because
				// the cursor variable is reused below.
				fileWheres.add(FILE_GROUP_ID + "=" + Integer.toString(cursor.getInt(iId)));
				cursor.moveToNext();
			}
			
			for (int i = 0; i < fileWheres.size(); i++) {
				// Each pass closes the previous cursor before opening the next one. The last
				// cursor is closed after the if, which is also where the group cursor is closed
				// when it has no rows.
				cursor.close();
				cursor = db.query(TABLE_FILES, null, fileWheres.elementAt(i), null, null, null, null);
				// Only row counts are summed; no file rows are read.
				totalCount = totalCount + cursor.getCount();
			} 
		}
		
		cursor.close();
		Log.i("Test", "Hidden Files in DB: " + totalCount);
		return totalCount;
	}
	
	// Load files that belong to groups other than the given one
	public List<MyFile> loadNotAllowedFiles(int groupId) {
		List<MyFile> list = new ArrayList<MyFile>();
		// Selects every file whose gr_id is not groupId, sorted by path.
		String where = FILE_GROUP_ID + "!=" + Integer.toString(groupId);
		
		Cursor cursor = db .query(TABLE_FILES, null, where, null, null, null, FILE_PATH);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int iId, iGroupId, iName, iPath, iMaskName, iMaskPath, iMisc;
				int fileId;
				String name, path_, mask_name, mask_path, misc;
				
				iId = cursor.getColumnIndex(FILE_ID);
				iGroupId = cursor.getColumnIndex(FILE_GROUP_ID);
				iName = cursor.getColumnIndex(FILE_NAME);
				iPath = cursor.getColumnIndex(FILE_PATH);
				iMaskName = cursor.getColumnIndex(FILE_MASK_NAME);
				iMaskPath = cursor.getColumnIndex(FILE_MASK_PATH);
				iMisc = cursor.getColumnIndex(FILE_MISC);
				
				do {
					fileId = cursor.getInt(iId);
					name = cursor.getString(iName);
					path_ = cursor.getString(iPath);
					mask_name = cursor.getString(iMaskName);
					mask_path = cursor.getString(iMaskPath);
					misc = cursor.getString(iMisc);
					
					// The group id is read from each row because the results span several groups.
					list.add(new MyFile(fileId, cursor.getInt(iGroupId), name, path_, mask_name, mask_path, misc));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	// Load file information into vector by entire DB
	public Vector<MyFile> loadFilesData() {
		
		Vector<MyFile> files = new Vector<MyFile>();
		
		// No where clause, so every file is returned, sorted by path.
		Cursor cursor = db.query(TABLE_FILES, null, null, null, null, null, FILE_PATH);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int iId, iGroupId, iName, iPath, iMaskName, iMaskPath, iMisc;
				int fileId, groupId;
				String name, path_, mask_name, mask_path, misc;
				
				iId = cursor.getColumnIndex(FILE_ID);
				iGroupId = cursor.getColumnIndex(FILE_GROUP_ID);
				iName = cursor.getColumnIndex(FILE_NAME);
				iPath = cursor.getColumnIndex(FILE_PATH);
				iMaskName = cursor.getColumnIndex(FILE_MASK_NAME);
				iMaskPath = cursor.getColumnIndex(FILE_MASK_PATH);
				iMisc = cursor.getColumnIndex(FILE_MISC);
				
				do {
					fileId = cursor.getInt(iId);
					groupId = cursor.getInt(iGroupId);
					name = cursor.getString(iName);
					path_ = cursor.getString(iPath);
					mask_name = cursor.getString(iMaskName);
					mask_path = cursor.getString(iMaskPath);
					misc = cursor.getString(iMisc);
					
					files.add(new MyFile(fileId, groupId, name, path_, mask_name, mask_path, misc));
					
				} while(cursor.moveToNext());
			}
			cursor.close();
		} 
		
		return files;
	}
	
	// Load All file information by group id
    public Vector<MyFile> loadFilesData(int gr_id) {
		
		Vector<MyFile> files = new Vector<MyFile>();
		String where = FILE_GROUP_ID + "=" + Integer.toString(gr_id);
		
		// Unlike loadFilesData(int, String), this matches on the group alone and sorts by path.
		Cursor cursor = db.query(TABLE_FILES, null, where, null, null, null, FILE_PATH);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int iId, iName, iPath, iMaskName, iMaskPath, iMisc;
				int fileId;
				String name, path_, mask_name, mask_path, misc;
				
				iId = cursor.getColumnIndex(FILE_ID);
				iName = cursor.getColumnIndex(FILE_NAME);
				iPath = cursor.getColumnIndex(FILE_PATH);
				iMaskName = cursor.getColumnIndex(FILE_MASK_NAME);
				iMaskPath = cursor.getColumnIndex(FILE_MASK_PATH);
				iMisc = cursor.getColumnIndex(FILE_MISC);
				
				do {
					fileId = cursor.getInt(iId);
					name = cursor.getString(iName);
					path_ = cursor.getString(iPath);
					mask_name = cursor.getString(iMaskName);
					mask_path = cursor.getString(iMaskPath);
					misc = cursor.getString(iMisc);
					
					files.add(new MyFile(fileId, gr_id, name, path_, mask_name, mask_path, misc));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return files;
	}
	
	// Insert group information
	public long insertGroup(MyGroup group) {
		return dbHelper.insertGroup(db, group);
	}
	
	// Insert file information
	public long insertFiles(Vector<MyFile> files) {
		// Returns the row id of the last insert only: 0 for an empty vector, or -1 if that last
		// insert failed, since SQLiteDatabase.insert returns -1 on error. Earlier results are
		// discarded, and no transaction is opened here, so each insert stands on its own.
		long rowId = 0;
		for (int i = 0; i < files.size(); i++) {
			rowId = dbHelper.insertFile(db, files.elementAt(i));
		}
		return rowId;
	}
	
	// Remove group from MyDatabase DB
	public boolean deleteGroupById(int rowId) {
		// Returns true only if a row was removed. The group's files stay in filesTable.
		return db.delete(TABLE_GROUPS, GROUP_ID + "=" + Integer.toString(rowId), null) > 0; 
	}
	
	// Remove file from MyDatabase DB
	public boolean deleteFileById(int rowId) {
		return db.delete(TABLE_FILES, FILE_ID + "=" + Integer.toString(rowId), null) > 0; 
	}
	
	// Remove files by Group id
	public int deleteFilesByGroupId(int gr_id) {
		// Returns how many file rows were removed, which is 0 when the group has none.
		return db.delete(TABLE_FILES, FILE_GROUP_ID + "=" + Integer.toString(gr_id), null);
	}
	
	// Update group information
	public int updateGroupById(MyGroup group) {
		// Returns the number of rows changed, which is 0 if no group has that id.
		return dbHelper.updateGroupEntryById(db, group);
	}
	
	
	/*** INTERNAL CLASS ***/
	private static class myDbHelper extends SQLiteOpenHelper {
		public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// On Create Database table group and file
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the groups table, then the files table, then calls the initDatabase hook,
			// which does nothing.
			db.execSQL(DATABASE_CREATE_GROUPS);
			db.execSQL(DATABASE_CREATE_FILES);
			initDatabase(db);
		}
		
		// Insert group data
		public long insertGroup(SQLiteDatabase db, MyGroup group) {
			ContentValues cv = new ContentValues();
			// With INVALID_GROUP_ID (-1) the id column is left out and autoincrement assigns it.
			// Any other id is written as given, so reusing an existing id makes the insert fail
			// and return -1.
			if (group.id != MyGroup.INVALID_GROUP_ID)
				cv.put(GROUP_ID, group.id);
			cv.put(GROUP_NAME, group.name);
			cv.put(GROUP_STATUS, group.status);
			cv.put(GROUP_MODE, group.mode);
			cv.put(GROUP_MISC, group.misc);
			return db.insert(TABLE_GROUPS, null, cv);
		}
		
		// Insert file data
		public long insertFile(SQLiteDatabase db, MyFile file) {
			ContentValues cv = new ContentValues();
			// Same id rule as groups: -1 lets the database assign the id.
			if (file.fileId != MyFile.INVALID_FILE_ID)
				cv.put(FILE_ID, file.fileId);
			cv.put(FILE_GROUP_ID, file.groupId);
			cv.put(FILE_NAME, file.name);
			cv.put(FILE_PATH, file.path);
			cv.put(FILE_MASK_NAME, file.maskName);
			cv.put(FILE_MASK_PATH, file.maskPath);
			cv.put(FILE_MISC, file.misc);
			return db.insert(TABLE_FILES, null, cv);
		}
		
		// Update Table group within DB
		public int updateGroupEntryById(SQLiteDatabase db, MyGroup group) {
			// The id selects the row and is not changed; name, status, mode and misc are all
			// overwritten.
			String where = GROUP_ID + "=" + group.id;
			ContentValues args = new ContentValues();
			args.put(GROUP_NAME, group.name);
			args.put(GROUP_STATUS, group.status);
			args.put(GROUP_MODE, group.mode);
			args.put(GROUP_MISC, group.misc);
			
			return db.update(TABLE_GROUPS, args, where, null);
		}
		
		// Upgrade database table
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Drops both tables, then rebuilds them through onCreate, so no data survives an
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES);
			onCreate(db);
		}
		
		public void initDatabase(SQLiteDatabase db) {}
		
		// SQL Statement to create a new database
		private static final String DATABASE_CREATE_GROUPS = "create table " + TABLE_GROUPS + " ("
			+ GROUP_ID + " integer primary key autoincrement, "
			+ GROUP_NAME + " text not null, "
			+ GROUP_STATUS + " integer not null, "
			+ GROUP_MODE + " integer not null,"
			+ GROUP_MISC + " text default null);";
		
		/**
		 * Only gr_id is required; every other file column may be NULL.
		 */
		private static final String DATABASE_CREATE_FILES = "create table " + TABLE_FILES + " ("
			+ FILE_ID + " integer primary key autoincrement, "
			+ FILE_GROUP_ID + " integer not null, "
			+ FILE_NAME + " text default null, "
			+ FILE_PATH + " text default null, "
			+ FILE_MASK_NAME + " text default null, "
			+ FILE_MASK_PATH + " text default null, "
			+ FILE_MISC + " text default null);";
	}
}
