/*
 * Settings screen with a two-entry list and an SD card checkbox. The list opens password change
 * (Setting, given the STORAGE root) or PasswordRecoveryActivity, and the checkbox stores its
 * preference through MyPass.
 */
package com.tellavel.tools.hidefiles;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.tellavel.tools.hidefiles.db.MyDBAdapter;
import com.tellavel.tools.hidefiles.db.MyFile;
import com.tellavel.tools.hidefiles.db.MyGroup;
import com.tellavel.tools.hidefiles.prop.MyPass;

import java.io.File;
import java.util.Vector;

public class MainSetting extends ListActivity {

	/**
	 * Positions here match the cases in onListItemClick: 0 changes the password and 1 opens
	 * password recovery.
	 */
	String[] items = { "Change Password", "Password Recovery"};

	public String PARENT_DIR;
	private CheckBox cbSdcard;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		// Passed on to Setting as its STORAGE extra.
		PARENT_DIR = i.getStringExtra("STORAGE");
		
		setContentView(R.layout.main_setting);

		setListAdapter(new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_1, items));

		cbSdcard = findViewById(R.id.cb_sdcard);
		cbSdcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cbSdcard_onCheckedChanged(isChecked);
			}
		});
					
		// The listener is attached before the stored value is applied. If the stored value differs
		// from the checkbox's initial state, setChecked fires the listener, which writes the same
		// value back through MyPass.
		boolean bSdcard = MyPass.getSDCardSetting(MainSetting.this);
		cbSdcard.setChecked(bSdcard);		
	}
	
	private void cbSdcard_onCheckedChanged(boolean isChecked) {
		// Each toggle is saved at once; there is no separate save step.
		MyPass.setSDCardSetting(MainSetting.this, isChecked);
	}

	public void onListItemClick(ListView parent, View v, int position, long id) {

		// Any other position does nothing.
		switch (position) {
		case 0:
			changePassword();
			break;
		case 1:
			passwordRecovery();
			break;
		}
	}

	private void filesRecovery() {
		
    	MyDBAdapter dba = new MyDBAdapter(MainSetting.this);
    	Vector<MyFile> mfs = new Vector<MyFile>();
		try {
			dba.open();
			
	    	Vector<MyGroup> groups = dba.loadGroupsData(PARENT_DIR);
	    	for (int t=0; t<groups.size(); t++) {
	    		MyGroup mg = groups.elementAt(t);
	    		if (mg.status == MyGroup.STATUS_INVISIBLE) {
	    			// load all files associated with this group
	    	    	Vector<MyFile> vMyFile = dba.loadFilesData(mg.id);
	    	    	for (int u=0; u<vMyFile.size(); u++) {
	    	    		MyFile mf = vMyFile.elementAt(u);
	    	    		
	    	    		// filter accepts only h1d files
	    	        	int ext = mf.maskName.lastIndexOf(".");
	    	    		if (ext != -1) {
	    	    			// supported file type
	    	    			String whatext = mf.maskName.substring(ext);
	    	    			if (whatext.compareToIgnoreCase(".h1d") == 0) {
	    	    				mfs.add(vMyFile.elementAt(u));
	    	    			}
	    	    		}
	    	    	}	    	    	
	    		}
	    	}
		}
		finally {
			dba.close();
		}

    	File hiddenDirectory = new File("sdcard/hfile");
		Vector<String> newVecFiles = new Vector<String>();
    	File[] hiding_files = hiddenDirectory.listFiles();
    	if (hiding_files == null) {
    		Toast.makeText(MainSetting.this, "No files found in 'sdcard/hfile' folder", Toast.LENGTH_SHORT).show();
    		return;
    	}
	    for(int i=0 ; i < hiding_files.length; i++) {
	    	if (hiding_files[i].isFile()) {

	    		// filter accepts only h1d files
	        	String filename = hiding_files[i].getName();
	        	int ext = filename.lastIndexOf(".");
	    		if (ext != -1) {
	    			// supported file type
	    			String whatext = filename.substring(ext);
	    			if (whatext.compareToIgnoreCase(".h1d") == 0) {
	    				newVecFiles.add(hiding_files[i].getName());	    				
	    			}
	    		}
	    	}
	    }    	
	    
	    if (newVecFiles.size() > mfs.size()) {
		    for (int j=0; j<newVecFiles.size(); j++) {
				String name = newVecFiles.elementAt(j);	    				
				for (int k=0; k<mfs.size(); k++) {
					MyFile mf = mfs.elementAt(k);
					if (mf.maskName.compareTo(name) == 0) {
						break;
					}
				}
			}
	    }
	    else {
    		Toast.makeText(MainSetting.this, "No files can be recovered", Toast.LENGTH_SHORT).show();
	    }
	    
	}
	
	private void passwordRecovery() {
		startActivity(new Intent(MainSetting.this, PasswordRecoveryActivity.class));
	}

	private void changePassword() {
		// Setting needs the same STORAGE root this screen received.
		Intent i = new Intent( MainSetting.this, Setting.class);
		i.putExtra("STORAGE", PARENT_DIR);
		startActivity(i);
	}
}
