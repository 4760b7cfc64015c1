// Stand-in for the device's media store (authority "media"), which only a device provides: it
// indexes the image and video files that stand under the external storage root, anew at each call,
// and lets SQLite answer the queries and deletes of the app. Tests register it as the host would.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table media (_id integer primary key, bucket_id text, bucket_display_name text, _data text)");
		return true;
	}

	/** content://media/external/images/media, .../video/media, or .../file for both. */
	private void index(Uri uri) {
		db.delete("media", null, null);
		List<String> segments = uri.getPathSegments();
		String kind = segments.size() > 1 ? segments.get(1) : "file";
		scan(Environment.getExternalStorageDirectory(), kind);
	}

	private void scan(File dir, String kind) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, kind);
				continue;
			}
			String name = file.getName();
			String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
			boolean image = IMAGES.contains(extension);
			boolean video = VIDEOS.contains(extension);
			if (kind.equals("images") ? image : kind.equals("video") ? video : image || video) {
				ContentValues row = new ContentValues();
				row.put("bucket_id", String.valueOf(dir.getPath().toLowerCase(Locale.ROOT).hashCode()));
				row.put("bucket_display_name", dir.getName());
				row.put("_data", file.getPath());
				db.insert("media", null, row);
			}
		}
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		index(uri);
		return db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		index(uri);
		return db.delete("media", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
