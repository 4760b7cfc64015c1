/*
 * Runs the login screen that gates access to hidden files. On creation it builds a storage
 * chooser, loads a banner ad, reads the saved password and recovery state from shared preferences,
 * and moves any files matching HideFilter from the external storage root into the hidden folder.
 * With no password, or an empty one, it sends the user to Setting for first-time setup. A correct
 * password saves the storage choice and opens MainActivity with the chosen path. The recovery
 * link's visibility follows the PR_QUESTION preference and the result of the setup activity.
 */
package com.tellavel.tools.hidefiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellavel.tools.hidefiles.prop.HideFilter;
import com.tellavel.tools.hidefiles.prop.MyPass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HideFiles extends Activity {
	/**
	 * Candidate storage roots for the spinner; "/sdcard" is always listed, and at most one of the
	 * two card paths is added, the first that exists.
	 */
	public static final String STORAGE = "/sdcard";
	
	public static final String SAMSUNG_STORAGE1 = "/storage/extSdCard";
	public static final String SAMSUNG_STORAGE2 = "/mnt/extSdCard";
	
	private TextView textRecovery;
	
	public static final String ALREADY_LOGIN = "ALREADY_LOGIN";
	public static final String RECOVERY_MODE = "RECOVERY_MODE";
	public static final String PR_QUESTION = "PR_QUESTION";
	public static final String PR_ANSWER = "PR_ANS";
	/**
	 * Sentinel values stored under PR_QUESTION: -1 means no recovery question yet and triggers the
	 * setup prompt, while -2 means the user chose never and the link stays hidden.
	 */
	public static final int PR_QUESTION_NOT_SETUP = -1;
	public static final int PR_QUESTION_REJECT = -2;
	/**
	 * Request codes for PasswordRecoveryActivity; onActivityResult reacts only to the setup code,
	 * so validation results are not handled here.
	 */
	public final int ACTIVITY_SETUP_RECOVERY = 1212;
	public final int ACTIVITY_VALIDATE_RECOVERY = 1213;
	public EditText editPassword;
	public Button btnLogin;
	private String password;
	private int recovery;
	
	public ImageView imgPromo;
	
	private AdView ad;
	
	Spinner spinStorage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		
		TextView textPrivacy = findViewById(R.id.text_privacy);
		textPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPrivacyPolicy();
				
			}
		});
	}
	
	private void showPrivacyPolicy() {
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://www.hidefiles-app.example/privacy/hidefiles.php"));
		startActivity(intent);
	}

	/**
	 * Field assignment order matters here: textRecovery must be found before launchForTheFirstTime
	 * or setupPasswordRecovery run, because both hide it.
	 */
	private void init() {
		setContentView(R.layout.login);
		Log.i("HideFiles", "SDCard: " + Environment.getExternalStorageDirectory().getPath());
		
		spinStorage = findViewById(R.id.spin_storage);
		List<String> list = new ArrayList<String>();
		list.add(STORAGE);
		if (new File(SAMSUNG_STORAGE1).exists()) {
			list.add(SAMSUNG_STORAGE1);
		} else if (new File(SAMSUNG_STORAGE2).exists()) {
			list.add(SAMSUNG_STORAGE2);
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinStorage.setAdapter(dataAdapter);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved index is restored only when a card path was found; for example, with
		// ["/sdcard", "/storage/extSdCard"] and a stored 1, the card is preselected.
		if (spinStorage.getCount() > 1) {
			int index = settings.getInt("STORAGE", 0);
			spinStorage.setSelection(index);
			Log.d("Test", "Storage: " + index);
		}
		
		
		imgPromo = findViewById(R.id.img_promo);
		imgPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_imgPromo(v);
				
			}
		});
		
		ad = findViewById(R.id.ad);
		// The builder registers two device ids as test devices before the request is built and
		// loaded into the view.
		AdRequest adRequest = new AdRequest.Builder() 
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		.addTestDevice("85983F1C3305A89454F77E2D1ABC2FB7")
		.build(); 
		ad.loadAd(adRequest);
		
		btnLogin = findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_btnLogin(v);
			}
		});
		
		// Defaults to -1 when nothing is stored, so a fresh install is treated as having no
		// recovery question.
		recovery  = settings.getInt(PR_QUESTION, PR_QUESTION_NOT_SETUP);
		editPassword = findViewById(R.id.edit_password);
		editPassword.setOnEditorActionListener(new PasswordEditorListener());
		password = MyPass.getPassword(this);
		
		textRecovery = findViewById(R.id.text_forget_password);
		textRecovery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startPasswordRecoveryActivity(false, PasswordRecoveryActivity.MODE_VALIDATE);
			}
		});
		
		// A null or empty stored password both mean no login exists yet, so the setup dialog is
		// shown instead of the recovery prompt.
		if (password == null) {
			launchForTheFirstTime();
		}
		else if (password.length() < 1) {
			launchForTheFirstTime();
		} else {
			if (recovery == PR_QUESTION_NOT_SETUP) {
				setupPasswordRecovery();
			} else if (recovery == PR_QUESTION_REJECT) {
				textRecovery.setVisibility(View.GONE);
			}
		}
		// Runs on every creation, before any password is entered.
		moveHiddenFilesToFolder();
	}
	
	class PasswordEditorListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			try {
				// Search and Done actions log in directly; only otherwise is the key event checked
				// for an Enter key-down. A null event then throws, and the catch turns that into
				// false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || 
						actionId == EditorInfo.IME_ACTION_DONE || (
						event.getAction() == KeyEvent.ACTION_DOWN &&
	                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					onClick_btnLogin(btnLogin);
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			// Always returns false, so the editor still applies its default handling after a login
			// attempt.
			return false;
		}
		
	}
	
	/**
	 * Writes the recovery status synchronously with commit, so it is saved before the dialog's
	 * next step runs.
	 */
	public void updatePasswordRecoveryIndex(int status) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PR_QUESTION, status);
		editor.commit();
	}
	
	public void startPasswordRecoveryActivity(boolean alreadyLogin, int recoveryMode) {
		Intent intent = new Intent(this, PasswordRecoveryActivity.class);
		intent.putExtra(ALREADY_LOGIN, alreadyLogin);
		intent.putExtra(RECOVERY_MODE, recoveryMode);
		// Validation mode is started with its own request code
		if (recoveryMode != PasswordRecoveryActivity.MODE_VALIDATE) {
			// Any other mode sets up the question, and onActivityResult follows its result.
			startActivityForResult(intent, ACTIVITY_SETUP_RECOVERY);
		} else {
			startActivityForResult(intent, ACTIVITY_VALIDATE_RECOVERY);
		}
	}
	
	/**
	 * Offers three choices: OK opens recovery setup in update mode, Not now hides the link only
	 * for this screen without saving anything, so the prompt returns on the next launch, and Never
	 * stores -2.
	 */
	public void setupPasswordRecovery() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Password Recovery");
		builder.setMessage(R.string.password_recovery_confirm);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				startPasswordRecoveryActivity(false, PasswordRecoveryActivity.MODE_UPDATE);
			}
		});
		builder.setNeutralButton(R.string.not_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				textRecovery.setVisibility(View.GONE);
			}
		});
		builder.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				updatePasswordRecoveryIndex(PR_QUESTION_REJECT);
				textRecovery.setVisibility(View.GONE);
			}
		});
		// Not cancelable, so one of the three buttons must be chosen.
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * Lists the external storage root with HideFilter and renames each match into root +
	 * HIDDEN_DIR + "/" + name. For example, root/a.jpg goes to root + HIDDEN_DIR + "/a.jpg".
	 * listFiles returns null if the root can't be listed, and then nothing moves.
	 */
	private void moveHiddenFilesToFolder() {
		File f = new File(Environment.getExternalStorageDirectory().getPath());
		File files[] = f.listFiles( new HideFilter() );

		if (files != null) {
			String fileLocation = Environment.getExternalStorageDirectory().getPath() + MainActivity.HIDDEN_DIR + "/";
			for (int i = 0; i < files.length; i++) {
				File file = new File(fileLocation + files[i].getName());
				files[i].renameTo(file);
			}
		}
	}
	
	/**
	 * Passes INIT=true and the selected storage path to Setting, then finishes so Back does not
	 * return to this login screen.
	 */
	private void startSetting() {
		Intent intent = new Intent(this, Setting.class);
		intent.putExtra("INIT", true);
		intent.putExtra("STORAGE", (String)spinStorage.getSelectedItem());
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shown when no password is stored; the link is hidden because there is nothing to recover
	 * yet.
	 */
	private void launchForTheFirstTime() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please backup your data to be hidden when trying for the firstime. Thank you.")
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, final int id) {
		        	   dialog.dismiss();
		        	   startSetting();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		
		textRecovery.setVisibility(View.GONE);
	}
	
	private void onClick_btnStorage() {
		
	}
	
	private void onClick_btnLogin(View v) {
		// Requires an exact, case-sensitive match with the stored password.
		if (editPassword.getText().toString().compareTo(password) == 0) {
			// The storage position is saved only when there was a real choice, which mirrors the
			// restore rule in init.
			if (spinStorage.getCount() > 1) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("STORAGE", spinStorage.getSelectedItemPosition());
				editor.commit();
			}
			setResult(Activity.RESULT_OK, new Intent(null, Uri.parse("content://hidefiles/")));
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("STORAGE", (String)spinStorage.getSelectedItem());
			startActivity(intent);
			finish();
		} else {
			showMessage("Incorrect password!");
			// A wrong password clears the field so the next attempt starts empty.
			editPassword.setText("");
		}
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
	
	/**
	 * Stores 2 under promo_click, so onResume's check for values above 1 keeps the image hidden on
	 * later visits.
	 */
	private void onClick_imgPromo(View v) {
		imgPromo.setVisibility(View.GONE);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("promo_click", 2);
		editor.commit();
		
		Intent browserIntent = new Intent("android.intent.action.VIEW");
		browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tellavel.games.roborevenge"));
		startActivity(browserIntent);
	}
	
	/**
	 * onResume runs after onCreate, so imgPromo is already bound when this check hides it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		int promoClick = settings.getInt("promo_click", 0);
		if (promoClick > 1) {
			imgPromo.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful setup shows the recovery link; any other result, including a cancel, hides
		// it for this screen.
		if (requestCode == ACTIVITY_SETUP_RECOVERY) {
			if (resultCode == RESULT_OK) {
				textRecovery.setVisibility(View.VISIBLE);
			} else {
				textRecovery.setVisibility(View.GONE);
			}
		}
	}
}
