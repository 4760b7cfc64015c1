/*
 * Shows selectable rows as full paths ("path/name") with a selected or unselected icon, using the
 * rows vector and the sort helper inherited from BrowseListAdapter. setRows stores a sorted copy
 * of the given rows, and setIncludeCheckBox decides whether the icon is shown.
 */
package com.tellavel.tools.hidefiles.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavel.tools.hidefiles.R;

import java.util.Vector;

public class SummaryListAdapter extends BrowseListAdapter {
	private Context context;
	private boolean includeCheckBox;
	
	public SummaryListAdapter(Context context, int textViewResourceId, String path) {
		super(context, textViewResourceId, true, path);
		this.context = context;
		includeCheckBox = true;
	}
	
	public void setIncludeCheckBox(boolean include) {
		includeCheckBox = include;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TextView headerText;
		ImageView icon;
		
		if (row == null) {
			// The context is cast to Activity to reach its inflater, so this adapter must be built
			// with an Activity. Recycled rows skip inflation but are filled in again below.
			row = ((Activity)context).getLayoutInflater().inflate(R.layout.row, null);
		}
		headerText = row.findViewById(R.id.text);
		icon = row.findViewById(R.id.icon);
		
		BrowseRow r = rows.elementAt(position);
		
		headerText.setText(r.getPath()+"/"+r.getName());
		if (r.isSelected()) {
			icon.setImageResource(R.drawable.selected_yes);
		} else {
			icon.setImageResource(R.drawable.selected_no);
		}
		// INVISIBLE rather than GONE keeps the icon's space, so the text stays in the same place
		// whether or not the checkbox shows.
		if (!includeCheckBox)
			icon.setVisibility(View.INVISIBLE);
		else
			icon.setVisibility(View.VISIBLE);
		
		return row;
	}
	
	public void setRows(Vector<BrowseRow> rows) {
		// The stored vector is whatever sortVectorByAlphabet returns, not the caller's argument.
		this.rows = sortVectorByAlphabet(rows);
	}
	
	public Vector<BrowseRow> getRows() {
		return rows;
	}
}
