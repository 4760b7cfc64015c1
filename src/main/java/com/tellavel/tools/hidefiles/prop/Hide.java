package com.tellavel.tools.hidefiles.prop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tellavel.tools.hidefiles.MainActivity;
import com.tellavel.tools.hidefiles.db.MyFile;

import java.io.File;
import java.util.Vector;

/**
 * Hide Files
 *
 */
public class Hide implements Runnable {
	/* Mode */
	public static final int SECURE_LOW		= 1;
	public static final int SECURE_NORMAL	= 2;
	public static final int SECURE_HIGH		= 3;
	public static final int SECURE_RECOVER	= 4;
	
	/* Result */
	public static final int RESULT_OK = 1;
	public static final int RESULT_ERROR_UNKNOWN = -1;
	public static final int RESULT_ERROR_MODE = -2;
	
	private Vector<MyFile> files;
	private int mode;
	private Context context;
	public boolean isHide;
	
	public Hide(Context context, int mode, Vector<MyFile> files) {
		this.files = files;
		this.mode = mode;
		this.context = context;
		this.isHide = true;
	}
	/**
	 * Hide Files --- Call in UI thread.
	 * @param isHide true to hide, false to restore
	 */
	public int HideIt(boolean isHide) {
		this.isHide = isHide;
		switch (mode) {
		case SECURE_LOW:
			return hideLow(files);
		case SECURE_NORMAL:
			return hideNormal(files, isHide);
		case SECURE_HIGH:
			return hideHigh(files);
		case SECURE_RECOVER:
			return hideRecover();
		default:
			return RESULT_ERROR_MODE;
		}
	}
	
	/**
	 * Hide with normal algorithm.
	 * try hide (or restore) all files.
	 * 
	 * @param files
	 * 
	 * @return Count of successful hidden.
	 */
	private int hideNormal(Vector<MyFile> files, boolean isHide) {
		int res = 0;
		for (int i = 0; i < files.size(); i++) {
			MyFile file = files.elementAt(i);
			
			File folder = new File(file.path);
			if (!folder.exists()) {
				folder.mkdir();
			}
			File f = new File(file.path, file.name);
			File folder1 = new File(file.maskPath);
			if (!folder1.exists()) {
				folder1.mkdir();
			}
			Log.i("Beka", "Mask Path: " + file.maskPath.substring(0, 7) + ", STORAGE");
			File tmp = new File(file.maskPath, file.maskName);
			if (!tmp.exists()) {
				Log.i("Test", "New File not exist.");
			} else {
				Log.i("Test", "New File exist.");
			}

			if (isHide) {
				if (f.renameTo(tmp) || tmp.getPath().substring(0, 7).compareTo("/sdcard") == 0 && 		// Fall back to the hidden folder on external storage
					f.renameTo(new File(Environment.getExternalStorageDirectory().getPath() + MainActivity.HIDDEN_DIR + "/", file.maskName))) {
					res++;
				}
			} else {
				if (tmp.renameTo(f) || tmp.getPath().substring(0, 7).compareTo("/sdcard") == 0 && // Restore from the hidden folder on external storage
					new File(Environment.getExternalStorageDirectory().getPath() + MainActivity.HIDDEN_DIR + "/", file.maskName).renameTo(f)) {
					res++;
				}
			}
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(f));
			context.sendBroadcast(intent);
		}
		return res;
	}
		
	/**
	 * Hide with low algorithm. 
	 * 
	 * @param files
	 * 
	 * @return Count of successful hidden.
	 */
	private int hideLow(Vector<MyFile> files) {
		return 0;
	}

	/**
	 * Hide files with Secure algorithm 
	 * 
	 * @param files
	 * 
	 * @return Count of successful hidden.
	 */
	private int hideHigh(Vector<MyFile> files) {
		return 0;
	}

	/**
	 * Recover algorithm. 
	 * 
	 * @return Count of successful recovered.
	 */
	private int hideRecover() {
		return 0;
	}

	@Override
	public void run() {
		int res = 0;
		
		switch (mode) {
		case SECURE_LOW:
			res = hideLow(files);
			break;
		case SECURE_NORMAL:
			res = hideNormal(files, isHide);
			break;
		case SECURE_HIGH:
			res = hideHigh(files);
			break;
		case SECURE_RECOVER:
			res = hideRecover();
			break;
		default:
		}
		
		((MainActivity)context).reportHideProcess(mode, true, files.size(), res);

	}


}
