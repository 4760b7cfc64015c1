/*
 * Shows a list of files passed in through intent extras and, in edit mode, lets the user mark rows
 * and drop them before returning the remaining list. init reads "COUNT" and the numbered
 * "PATH_n"/"NAME_n" extras into BrowseRow objects backing a SummaryListAdapter. The "VIEW" extra
 * switches to view-only mode, which hides the buttons and checkboxes and makes a tapped row open
 * its file. In edit mode, row taps toggle selection and keep countSelected and the remove button
 * label in step. Remove deletes the selected rows from the adapter's vector, done sends the rest
 * back in the same numbered-extra format with RESULT_OK, and cancel returns RESULT_CANCELED after
 * confirmation.
 */
package com.tellavel.tools.hidefiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellavel.tools.hidefiles.adapter.BrowseRow;
import com.tellavel.tools.hidefiles.adapter.SummaryButtonAdapter;
import com.tellavel.tools.hidefiles.adapter.SummaryListAdapter;

import java.io.File;
import java.util.Vector;

public class Summary extends Activity {
    private ImageButton imgButton;
    private GridView gridBrowse;
    private ListView listBrowse;
    private boolean viewOnly;
    
    /**
     * Number of rows currently marked selected. It must match the selected flags in the adapter
     * rows: it changes on each toggle and is reset to 0 after removal.
     */
    private int countSelected;
    
    private Button btnRemove;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the volume keys adjust the media stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		init();
	}
    
    private void init(){
    	setContentView(R.layout.browselist);
    	imgButton = findViewById(R.id.img_browse_mode);
    	// The browse-mode toggle and the grid are hidden; only the list view is used here.
    	imgButton.setVisibility(View.GONE);
        
    	gridBrowse = findViewById(R.id.grid_browse);
        gridBrowse.setVisibility(View.GONE);

        listBrowse = findViewById(R.id.list_browse);
        listBrowse.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick((ListView)parent, view, position, id);
			}    	
        });
        
        countSelected = 0;
        LinearLayout linGroupProp = findViewById(R.id.lin_group_prop);
        linGroupProp.setVisibility(View.GONE);
        
        Intent i=getIntent();
        viewOnly = i.getBooleanExtra("VIEW", false);
        
        
        GridView gridButtons = findViewById(R.id.grid_browse_buttons);
        SummaryButtonAdapter sumBtnAdapter = new SummaryButtonAdapter(this, android.R.layout.simple_list_item_1);
		gridButtons.setAdapter(sumBtnAdapter);
	    sumBtnAdapter.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Summary.this.onClick_btnCancel();
			}
		});
	    sumBtnAdapter.btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Summary.this.onClick_btnDone();
			}
		});	    
	    // Kept so the label can be rewritten with the selection count later.
	    this.btnRemove = sumBtnAdapter.btnRemove;
	    sumBtnAdapter.btnRemove.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View view) {
	    		Summary.this.onClick_btnRemove();
	    	}
		});
	    
	    if(viewOnly) gridButtons.setVisibility(View.GONE);
	    
	    // Without "COUNT" the loop never runs and the list is empty. Otherwise each index from 0
	    // to COUNT-1 is read as a path and name pair.
	    int count = i.getIntExtra("COUNT", 0);
	    Vector<BrowseRow> rows = new Vector<BrowseRow>();
	    for(int x=0; x<count; x++) {
	    	String path = i.getStringExtra("PATH_" + Integer.toString(x));
	    	String name = i.getStringExtra("NAME_" + Integer.toString(x));
	    	rows.add(new BrowseRow(false, name, path));
	    	Log.i("Test", "FilePath ("+x+") : " + path + ", FileName: " + name);
	    }
	    
	    // The "STORAGE" extra is handed unchanged to the list adapter.
	    String fs = getIntent().getStringExtra("STORAGE");
	    
	    SummaryListAdapter l = new SummaryListAdapter(this, android.R.layout.simple_list_item_1, fs);
	    l.setRows(rows);    
	    if(viewOnly) l.setIncludeCheckBox(false);
	    listBrowse.setAdapter(l); 
    }
    
    private void onClick_btnRemove(){
    	AlertDialog.Builder alertRemove = new AlertDialog.Builder(this);
    	if(countSelected > 0) {
    		// For example, with three rows marked the prompt reads "remove 3 selected files".
    		alertRemove.setMessage("Do you want to remove " + Integer.toString(countSelected) + " selected files from this group?")
    		.setCancelable(false)
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			  public void onClick(DialogInterface dialog, int id) {
    				  dialog.dismiss();
    		      	}
    		    		})
    		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
    					removeSelectedFiles();
    				}
    		    });
    	}else {
    		alertRemove.setMessage("Please select the file to be removed from the list.").setCancelable(false)
    		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    		    }
    		});
    	}

		AlertDialog alertDialog = alertRemove.create();
		alertDialog.show();
    }
    
    private void removeSelectedFiles(){
		SummaryListAdapter adapt = (SummaryListAdapter)listBrowse.getAdapter();
		Vector<BrowseRow> rows = adapt.getRows();
		
		// Walking backwards keeps the indices still to visit valid after each removal. For rows
		// [A*, B*, C], B goes at index 1, then A at index 0, leaving [C]; a forward loop would
		// skip the row that follows each removed one.
		for(int x = rows.size()-1; x>=0; x--){
			BrowseRow r = rows.elementAt(x);
			if(r.isSelected()){
				rows.removeElementAt(x);
			}
		}		
		// the selected rows are gone, so nothing is selected anymore
		countSelected = 0;
		btnRemove.setText("Remove\n(" + Integer.toString(countSelected) + ")");
		// The vector was changed in place, so the list is redrawn to reflect the removal.
		listBrowse.invalidateViews();
    }
    
	private void onClick_btnDone() {           
		Uri intentData = Uri.parse("content://" + "hidefiles" + "/");
		SummaryListAdapter adapt = (SummaryListAdapter)listBrowse.getAdapter();
		Vector<BrowseRow> rows = adapt.getRows();
		Intent intent = new Intent(null, intentData);
		intent.putExtra("COUNT", rows.size());
		// Each row is keyed by its own index, so the loop direction does not matter. The output
		// uses the same "COUNT"/"PATH_n"/"NAME_n" layout that init reads.
		for(int x = rows.size()-1; x>=0; x--){
			BrowseRow row = rows.elementAt(x);
			intent.putExtra("PATH_" + Integer.toString(x), "" + row.getPath());
			intent.putExtra("NAME_" + Integer.toString(x), row.getName());
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void onClick_btnCancel() {
    	AlertDialog.Builder alertExit = new AlertDialog.Builder(this);
		alertExit.setMessage(getString(R.string.browsing_cancel))
			.setCancelable(false)
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
			    	  dialog.dismiss();
			       }
			   })
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
			    	  dialog.dismiss();
			    	  cancelActivity();
			      }
			});
		AlertDialog alertDialog = alertExit.create();
		alertDialog.show();
	}
	
	private void cancelActivity() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
    private void openFile(BrowseRow file){
		// Path and name are joined with "/". For example, "/sdcard/Docs" and "a.pdf" give
		// "/sdcard/Docs/a.pdf", extension "pdf", and the MIME type registered for that extension,
		// or null when the extension is unknown.
		String url = file.getPath() + "/" + file.getName();	
		String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
		String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file.getPath() + "/" + file.getName())), mime);
		// A chooser is used so the user picks the viewing app; its title names the extension.
		startActivity(Intent.createChooser(intent,"Open " + extension));
	}
	
    public void onListItemClick(ListView l, View v, int position, long id) {
    	if(viewOnly) {
    		SummaryListAdapter adapt = (SummaryListAdapter)listBrowse.getAdapter();
    		openFile(adapt.getRow(position));
    	}else {
    		SummaryListAdapter adapt = (SummaryListAdapter)listBrowse.getAdapter();    		
    		// toggleIsSelected returns the row's new state: true adds one to the count, false
    		// takes one away.
    		if(adapt.getRow(position).toggleIsSelected()) countSelected++;
    		else countSelected--;
    		btnRemove.setText("Remove\n(" + Integer.toString(countSelected) + ")");
    		listBrowse.invalidateViews();
    	}
    }
}
