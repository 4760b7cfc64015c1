/*
 * Restores hidden files. process deciphers each file's name, moves the file under that name into
 * the target folder and asks the media scanner to index it. It then reports how many files moved
 * to MainActivity, so the context must be a MainActivity.
 */
package com.tellavel.tools.hidefiles.prop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellavel.tools.hidefiles.MainActivity;

import java.io.File;

public class Recover extends Thread {
	private File[] files;
	private Context context;
	
	public Recover (Context context, File[] files) {
		this.files = files;
		this.context = context;
	}
	
	public void process(String path) {
		int success = 0;
		
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdir();
		}
		for (int i = 0; i < files.length; i++) {
			String fName = files[i].getName();
			File f = new File(path, Cipher.decipher(fName));
			// Only files that actually moved are counted and sent to the media scanner.
			if (files[i].renameTo(f)) {
				success++;
				
			    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    intent.setData(Uri.fromFile(f));
			    context.sendBroadcast(intent);
			}
		}
		((MainActivity)context).reportHideProcess(Hide.SECURE_RECOVER, true, files.length, success);
	}

	@Override
	public void run() {

	}

}
