/*
 * Backs a fixed three-item adapter whose views are three buttons built once in the constructor.
 * Every getView call hands out the same Button instances, so callers attach click handling through
 * the getters. Position 0 gives Done, 1 gives Summary and any other position gives Cancel.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.tellavel.tools.hidefiles.R;

public class BrowseButtonsAdapter extends ArrayAdapter {
	private Context context;
	private static final int COUNT = 3;
	private Button btnDone, btnCancel, btnSummary;
	
	public BrowseButtonsAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		
		btnDone = new Button(this.context);
		btnDone.setText("Done");
		btnDone.setTextColor(Color.WHITE);
		btnDone.setBackgroundResource(R.drawable.button);
		
		btnCancel = new Button(this.context);
		btnCancel.setText("Cancel");
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setBackgroundResource(R.drawable.button);
		
		btnSummary = new Button(this.context);
		btnSummary.setText("Summary");
		btnSummary.setTextColor(Color.WHITE);
		btnSummary.setBackgroundResource(R.drawable.button);
		
		// After the first layout pass, Done and Cancel take Summary's measured height so all three
		// match. The listener then unregisters itself, so this runs only once.
		btnSummary.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		   @Override
		   public void onGlobalLayout() {
		       btnCancel.setHeight(btnSummary.getHeight());
		       btnDone.setHeight(btnSummary.getHeight());
		       
		       btnSummary.getViewTreeObserver().removeGlobalOnLayoutListener(this);		       
		   }
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each position always maps to its own single button
		// instance.
		if(position == 0) {
			return btnDone;
		} else if(position == 1) {
			return btnSummary;
		} else {
			return btnCancel;
		}
	}
	
	public Button getBtnDone(){
		return btnDone;
	}
	
	public Button getBtnCancel(){
		return btnCancel;
	}
	
	public Button getBtnSummary(){
		return btnSummary;
	}
	
	@Override
	public int getCount() {
		return COUNT;
	}
}
