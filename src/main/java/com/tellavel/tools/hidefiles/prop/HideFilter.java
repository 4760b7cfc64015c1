/*
 * File filter with two modes: given a list of MyFile entries, it rejects files whose name equals
 * an entry's maskName and accepts all others; without a list, it accepts only names ending in h1d
 * or h2d, in any case.
 */
package com.tellavel.tools.hidefiles.prop;

import com.tellavel.tools.hidefiles.db.MyFile;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

public class HideFilter implements FileFilter {
	private Vector<MyFile> exception;

	public HideFilter() {
		this.exception = null;
	}

	public HideFilter(Vector<MyFile> exception) {
		this.exception = exception;
	}

	@Override
	public boolean accept(File pathname) {
		if (exception != null) {
			/* Accept every file that is not in the exception list */
			for(int i = 0; i < exception.size(); i++) {
				// The match against the masked name is exact and case-sensitive.
				if (exception.elementAt(i).maskName.compareTo(pathname.getName()) == 0) {
					return false;
				}
			}
			return true;
		} else if (pathname.getName().toLowerCase().endsWith("h1d") ||
				pathname.getName().toLowerCase().endsWith("h2d")) {
			return true;
		} 
		return false;

	}
}
