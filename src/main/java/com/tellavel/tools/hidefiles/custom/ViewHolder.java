/*
 * Holds a row's text view, image view, mark view and list position, set and read by list code.
 */
package com.tellavel.tools.hidefiles.custom;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView text;
	public ImageView image;
	public ImageView mark;
    public int position;
    
    public ViewHolder() {}
}
