/*
 * Builds a fixed list of three white-text buttons, in the order Done, Remove and Cancel, for a
 * list or grid to show. The buttons are created once in the constructor and are public fields, so
 * callers attach their own listeners and change the Remove label, which starts at a count of 0.
 * After the first layout, Cancel and Done are given Remove's height.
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

public class SummaryButtonAdapter extends ArrayAdapter {
	public Button btnRemove, btnCancel, btnDone;
	private Context context;
	
	public SummaryButtonAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		
		btnDone = new Button(context);
		btnDone.setText("Done");
		btnDone.setTextColor(Color.WHITE);
		btnDone.setBackgroundResource(R.drawable.button);
		
		btnCancel = new Button(context);
		btnCancel.setText("Cancel");
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setBackgroundResource(R.drawable.button);
		
		btnRemove = new Button(context);
		btnRemove.setText("Remove\n(0)");
		btnRemove.setTextColor(Color.WHITE);
		btnRemove.setBackgroundResource(R.drawable.button);
		// Remove's label has two lines. The listener removes itself after its first call, so the
		// heights are copied only once, and later changes to Remove's height do not reach the
		// other two buttons.
		btnRemove.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				btnCancel.setHeight(btnRemove.getHeight());
				btnDone.setHeight(btnRemove.getHeight());
				btnRemove.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and the same three instances are always returned; any position
		// other than 0 or 1 gets Cancel.
		if (position == 0) return btnDone;
		else if (position == 1) return btnRemove;
		else return btnCancel;
	}
	
	@Override
	public int getCount() {
		return 3;
	}
	
}
