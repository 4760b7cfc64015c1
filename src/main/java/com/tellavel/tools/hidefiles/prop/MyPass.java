/*
 * Stores the app password, an on/off storage setting and the browse mode in three small private
 * files, one value per file. Each read returns a default when the file can't be opened, and
 * swallows exceptions. Each write returns 0 on success or -1 on failure.
 */
package com.tellavel.tools.hidefiles.prop;

import android.content.Context;
import android.util.Log;

import com.tellavel.tools.hidefiles.BrowsingActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MyPass {
	private static final String FILE_NAME = "pass.dat";
	private static final String SDCARD_SETTING = "sdcard.dat";
	private static final String BROWSE_MODE = "lastmode.dat";
	
	public static String getPassword(Context context) {
		String password = "";

		InputStream fis = null;
		try {
			fis = context.openFileInput(FILE_NAME);
			if (fis != null) {
				BufferedReader b = new BufferedReader(new InputStreamReader(fis));
				// Only the first line is kept; an empty file makes readLine return null.
				password = b.readLine();

				fis.close();
			}
		} catch (Exception e) {
		}

		return password;
	}

	public static int setPassword(Context context, String password) {

		try {
			OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			out.write(password);
			out.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
		
	}
	
	public static boolean getSDCardSetting(Context context) {
		String res = "on";	// Default setting.
		
		InputStream fis = null;
		try {
			fis = context.openFileInput(SDCARD_SETTING);
			if (fis != null) {
				BufferedReader b = new BufferedReader(new InputStreamReader(fis));
				res = b.readLine();
				Log.i("Test", "RES: " + res);

				fis.close();
			}
		} catch (Exception e) {
		}
		
		// Any stored text other than "off" counts as true, and so does the "on" default used when
		// the file is missing.
		return res.compareTo("off") == 0 ? false : true; 
	}
	
	public static int setSDCardSetting(Context context, boolean isHide) {

		try {
			String value = isHide ? "on" : "off";
			OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(SDCARD_SETTING, Context.MODE_PRIVATE));
			out.write(value);
			out.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
		
	}
	
	public static int getBrowseMode(Context context) {
		int res = BrowsingActivity.MODE_GRID;

		InputStream fis = null;
		try {
			fis = context.openFileInput(BROWSE_MODE);
			if (fis != null) {
				BufferedReader b = new BufferedReader(new InputStreamReader(fis));
				// read returns the code of a single character, which matches setBrowseMode writing
				// the mode as one character; an empty file gives -1.
				res = b.read();
				Log.i("Test", "getBrowseMode: " + res);

				fis.close();
			}
		} catch (Exception e) {
			
		}

		return res; 
	}
	
	public static int setBrowseMode(Context context, int mode) {

		try {
			OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(BROWSE_MODE, Context.MODE_PRIVATE));
			// write(int) stores the mode as a single character whose code is the mode value.
			out.write(mode);
			out.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
		
	}
}
