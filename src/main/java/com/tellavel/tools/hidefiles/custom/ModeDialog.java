/*
 * Shows a dialog of four radio buttons for choosing the browse mode and reports the choice to the
 * BrowsingActivity that opened it. The constructor checks the button that matches the starting
 * mode. Touching or clicking a button calls onClick_Radio(newMode), which unchecks the old mode's
 * button, stores the new mode and checks its button. A click then calls onClick_Radio(), which
 * passes the stored mode to onDialogResult and closes the dialog, so a single selection both
 * records the choice and closes the dialog.
 */
package com.tellavel.tools.hidefiles.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.tellavel.tools.hidefiles.BrowsingActivity;
import com.tellavel.tools.hidefiles.R;

// Browse modes: 10 = list, 11 = icon, 12 = image gallery, 13 = video gallery
public class ModeDialog extends Dialog{
	/**
	 * Holds the current selection. It changes on each touch and click, and its value at click time
	 * is what gets reported.
	 */
	public int mode;
	/**
	 * Set by a cast in the constructor and used only to deliver the result.
	 */
	BrowsingActivity context;
	RadioButton rbList, rbIcon, rbGalleryImage, rbGalleryVideo;
	
	/**
	 * The context must be a BrowsingActivity, or the cast throws. Only modes 10 to 13 check a
	 * button; any other value leaves all of them unchecked.
	 */
	public ModeDialog(Context context, int mode) {
		super(context);
		
		this.context = (BrowsingActivity)context;
		setContentView(R.layout.browsemode);
		setTitle("Browse Mode:");
		
		rbList = findViewById(R.id.radio_list);
		// The touch listener runs before the click, and the click sets the mode again for a click
		// without touch (keyboard, D-pad, accessibility). Returning false lets the click still
		// happen. Touch fires for every motion event, so the switch repeats; repeating it changes
		// nothing.
		rbList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onClick_Radio(BrowsingActivity.MODE_LIST);
				return false;
			}
		});
		rbList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClick_Radio(BrowsingActivity.MODE_LIST);
				// Runs after the mode has been set on the line above, so the result always names
				// the button that was clicked.
				onClick_Radio();
			}
		});
		
		rbIcon = findViewById(R.id.radio_icon);
		rbIcon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onClick_Radio(BrowsingActivity.MODE_GRID);
				return false;
			}
		});
		rbIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClick_Radio(BrowsingActivity.MODE_GRID);
				// Same pairing as for the list button: set the mode, then report it and close.
				onClick_Radio();
			}
		});
		
		rbGalleryImage = findViewById(R.id.radio_img_gallery);
		rbGalleryImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onClick_Radio(BrowsingActivity.MODE_IMG_GALLERY);
				return false;
			}
		});
		rbGalleryImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClick_Radio(BrowsingActivity.MODE_IMG_GALLERY);
				onClick_Radio();
			}
		});
		
		rbGalleryVideo = findViewById(R.id.radio_vid_gallery);
		rbGalleryVideo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onClick_Radio(BrowsingActivity.MODE_VID_GALLERY);
				return false;
			}
		});
		rbGalleryVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClick_Radio(BrowsingActivity.MODE_VID_GALLERY);
				onClick_Radio();
			}
		});
		
		// setChecked does not fire the touch or click listeners, so checking the starting button
		// sends no result.
		this.mode = mode;
		switch(mode) {
			case BrowsingActivity.MODE_LIST:
				rbList.setChecked(true);
				break;
				
			case BrowsingActivity.MODE_GRID:
				rbIcon.setChecked(true);
				break;
				
			case BrowsingActivity.MODE_IMG_GALLERY:
				rbGalleryImage.setChecked(true);
				break;
				
			case BrowsingActivity.MODE_VID_GALLERY:
				rbGalleryVideo.setChecked(true);
				break;
		}
	}
	
	/**
	 * Unchecks the button for the stored mode before checking the new one, so only the newest
	 * choice stays checked. For example, with mode 10 and a tap on the icon button, rbList is
	 * unchecked, mode becomes 11 and rbIcon is checked. If the stored mode matches no case, only
	 * the new button's check happens.
	 */
	private void onClick_Radio(int newMode) {
		switch(mode) {
			case BrowsingActivity.MODE_LIST:
				rbList.setChecked(false);
				break;
				
			case BrowsingActivity.MODE_GRID:
				rbIcon.setChecked(false);
				break;
				
			case BrowsingActivity.MODE_IMG_GALLERY:
				rbGalleryImage.setChecked(false);
				break;
				
			case BrowsingActivity.MODE_VID_GALLERY:
				rbGalleryVideo.setChecked(false);
				break;
		}
		mode = newMode;
		switch(mode) {
			case BrowsingActivity.MODE_LIST:
				rbList.setChecked(true);
				break;
				
			case BrowsingActivity.MODE_GRID:
				rbIcon.setChecked(true);
				break;
				
			case BrowsingActivity.MODE_IMG_GALLERY:
				rbGalleryImage.setChecked(true);
				break;
				
			case BrowsingActivity.MODE_VID_GALLERY:
				rbGalleryVideo.setChecked(true);
				break;
		}
	}
	
	/**
	 * Reports the field rather than a parameter, so mode must already hold the new choice. The
	 * activity gets the result before dismiss is called.
	 */
	private void onClick_Radio() {
		context.onDialogResult(mode);
		dismiss();
	}
}
