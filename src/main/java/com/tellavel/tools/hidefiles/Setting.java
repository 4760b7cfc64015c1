/*
 * Lets the user set a password by typing it twice, and stores it through MyPass only when both
 * entries match and are non-empty. On the first-run path, the STORAGE value it was given is handed
 * on to MainActivity before this screen closes.
 */
package com.tellavel.tools.hidefiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tellavel.tools.hidefiles.prop.MyPass;

/**
 * Sets the password: typed twice, then saved with MyPass. Started with INIT on the first run (it
 * then opens MainActivity on STORAGE), and without it from MainSetting (it then closes).
 */
public class Setting extends Activity {
	private EditText editPassword;
	private EditText editConfirm;
	/**
	 * Defaults to false when the INIT extra is absent, so a start without INIT only closes after
	 * saving.
	 */
	private boolean init;
	/**
	 * Null when STORAGE is absent; it is passed on to MainActivity unchanged.
	 */
	private String storage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		Intent i = getIntent();
		init = i.getBooleanExtra("INIT", false);
		storage = i.getStringExtra("STORAGE");

		editPassword = findViewById(R.id.edit_new_password);
		editConfirm = findViewById(R.id.edit_confirm_password);
		Button btnSave = findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_btnSave();
			}
		});
	}

	private void onClick_btnSave() {
		String password = editPassword.getText().toString();
		// Two cases are rejected, both with the same message and before anything is stored: an
		// empty entry (length < 1), and any difference from the confirmation (compareTo != 0,
		// case-sensitive, so "abc" against "abd" fails).
		if (password.length() < 1 || password.compareTo(editConfirm.getText().toString()) != 0) {
			showMessage(getString(R.string.password_mismatch));
			return;
		}
		MyPass.setPassword(this, password);
		if (init) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("STORAGE", storage);
			startActivity(intent);
		}
		// Runs on both paths, after startActivity when init is set, so this screen is closed once
		// the password has been saved.
		finish();
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, final int id) {
		                dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
