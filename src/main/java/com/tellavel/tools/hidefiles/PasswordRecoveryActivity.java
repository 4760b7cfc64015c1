/*
 * Lets the user either store a recovery question and answer or, later, prove they know the answer
 * to see the app password. The "RECOVERY_MODE" extra of the launching intent picks the mode in
 * onCreate, which also loads the saved question index and answer from the default shared
 * preferences. The done button routes to onClick_btnDone, which writes those preferences in update
 * mode or compares the typed answer in validate mode. Success paths end through done(), which
 * returns RESULT_OK. The "forget answer" link instead hands an encrypted copy of the password to a
 * mail app and finishes without calling setResult.
 */
package com.tellavel.tools.hidefiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellavel.tools.hidefiles.prop.JavaEncryption;
import com.tellavel.tools.hidefiles.prop.MyPass;

public class PasswordRecoveryActivity extends Activity {
	private Spinner spinQuestion;
	private EditText editAnswer;
	private TextView textQuestion;
	
	public static final int MODE_UPDATE 	= 1;
	public static final int MODE_VALIDATE 	= 2;
	/**
	 * Only MODE_UPDATE is tested in onClick_btnDone, so any value other than MODE_UPDATE is
	 * handled there as validation.
	 */
	private int mode;
	
	/**
	 * Holds the answer stored under "PR_ANS", or an empty string when none has been saved; in that
	 * case an empty typed answer passes validation.
	 */
	private String myAnswer;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recovery);
		
		spinQuestion = findViewById(R.id.spin_rec_question);
		editAnswer = findViewById(R.id.edit_rec_answer);
		textQuestion = findViewById(R.id.text_rec_aid1);
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.password_recovery_questions, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinQuestion.setAdapter(adapter);
		
		Intent intent = getIntent();
		// A missing extra falls back to MODE_UPDATE, so a plain launch edits the question and
		// answer.
		mode = intent.getIntExtra("RECOVERY_MODE", MODE_UPDATE);
		
		final Button button = findViewById(R.id.button_rec_done);
		button.setOnClickListener(new Button.OnClickListener() {
		     public void onClick(View v) {
		         onClick_btnDone();
		     }
		 });
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		myAnswer = prefs.getString("PR_ANS", "");
		int quest = prefs.getInt("PR_QUESTION", 0);
		// A missing index defaults to 0, the first question. The selection is set before the mode
		// check so validate mode can read the text at that position.
		spinQuestion.setSelection(quest);
		
		TextView fgtAns = findViewById(R.id.text_forget_answer);
		fgtAns.setOnClickListener((view) -> {
			forgetAnswer();
		});
				
		if(mode==MODE_VALIDATE){
			// In validate mode the stored question is shown as fixed text and the spinner is
			// hidden, so the user cannot switch questions.
			textQuestion.setText(spinQuestion.getItemAtPosition(quest).toString());
			spinQuestion.setVisibility(View.GONE);
		}else {
			// The "forget answer" link is only offered while validating.
			fgtAns.setVisibility(View.GONE);
		}
	}

	private void forgetAnswer() {
		String pass = MyPass.getPassword(this);
		JavaEncryption enc = new JavaEncryption();
		String passEnc = "";
		try {
			// If encryption throws, passEnc stays empty and the mail still goes out with only the
			// template text.
			passEnc = enc.encrypt(pass, JavaEncryption.KEY);
		} catch (Exception e) { }
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
				.fromParts("mailto", "recovery@mail.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.forget_title));
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.forget_text) + passEnc);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.forget_promot)));
		// The activity finishes right after handing off to the chooser, so the user does not come
		// back to the recovery screen.
		finish();
	}
	
	private void done() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void onClick_btnDone() {
		String answer = editAnswer.getText().toString();
		int selQuestion = spinQuestion.getSelectedItemPosition();
		
		if(mode==MODE_UPDATE){
			// An empty answer is rejected with a warning, and nothing is written.
			if(answer.length() > 0) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("PR_ANS", answer);
				edit.putInt("PR_QUESTION", selQuestion);
				// commit() writes synchronously, so both values are stored before the success
				// dialog appears.
				edit.commit();
				showMessageAndExit(R.string.pr_success);
			}else {
				showMessage(R.string.pr_warning);
			}
		}else if(answer.compareToIgnoreCase(myAnswer)==0) {
			String pass = MyPass.getPassword(this);
			String msg = getResources().getString(R.string.pr_show_pass) + "\n" + pass;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(R.string.title_recovery);
	    	builder.setMessage(msg);	    	
	    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {
	    		   dialog.dismiss();
	    		   // RESULT_OK is only returned after the user dismisses the dialog that shows the
	    		   // password.
	    		   done();
	    	   }
	    	});
	    	builder.show();
		}else {
			// On a wrong answer the activity stays open so the user can try again.
			showMessage(R.string.pr_show_fail);
		}
	}
	
	private void showMessageAndExit(int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.title_recovery);
    	builder.setMessage(msgId);	    	
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int id) {
    		   dialog.dismiss();
    		   done();
    	   }
    	});
    	builder.show();		
    }
    /**
     * Same dialog as showMessageAndExit, but the activity is left open.
     */
    private void showMessage(int msgId) {   	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.title_recovery);
    	builder.setMessage(msgId);	    	
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int id) {
    		   dialog.dismiss();
    	   }
    	});
    	builder.show();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_password_recovery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here without any further action.
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}
}
