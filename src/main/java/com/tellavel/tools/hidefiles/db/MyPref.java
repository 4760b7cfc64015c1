/*
 * Persists the last browsing mode as an int in the app's default shared preferences, under the key
 * "mode".
 */
package com.tellavel.tools.hidefiles.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellavel.tools.hidefiles.BrowsingActivity;

public class MyPref {
	private static final String EXTRA_MODE = "mode";
	private SharedPreferences pref = null;

	/**
	 * Constructor
	 */
	public MyPref (Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}


	/**
	 * @return last mode
	 */
	public int getLastMode () {
		// Falls back to BrowsingActivity.MODE_LIST when no mode has been saved yet.
		return pref.getInt(EXTRA_MODE, BrowsingActivity.MODE_LIST);
	}

	public void setLastMode (int mode) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(EXTRA_MODE, mode);
		// commit writes before returning, so a following getLastMode sees the new mode.
		editor.commit();
	}
}
