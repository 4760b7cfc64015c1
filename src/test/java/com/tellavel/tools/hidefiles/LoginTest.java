/*
 * Drives the login screen (HideFiles), the password recovery screen and the settings screens
 * through Robolectric. Each test checks which activity an action starts, which dialog message
 * appears and what lands in the default shared preferences. Every test first stores "Secret1" as
 * the password, then launches screens fresh through small helpers that type, tap and read the next
 * started intent. Several tests chain screens by handing the intent one activity started to the
 * builder of the next, so the flow follows what a user does.
 */
package com.tellavel.tools.hidefiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellavel.tools.hidefiles.prop.JavaEncryption;
import com.tellavel.tools.hidefiles.prop.MyPass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The same default preferences the screens read and write, so a test can preset values, as the
	 * forgot-password test does, or check what a screen saved.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		// Runs before every test so each starts from a known password; the login and recovery
		// assertions compare against "Secret1".
		MyPass.setPassword(RuntimeEnvironment.getApplication(), "Secret1");
	}

	private static HideFiles launch() {
		// setup() takes the activity through create, start and resume, so a dialog the screen
		// shows while starting is already up when this returns.
		return Robolectric.buildActivity(HideFiles.class).setup().get();
	}

	private static void login(HideFiles login, String password) {
		login.editPassword.setText(password);
		// Ui.tap also idles the main looper, so whatever the click posted has run before the
		// caller asserts.
		Ui.tap(login.btnLogin);
	}

	private static String started(Activity activity) {
		// Reading the next started intent takes it off the shadow's queue, so a second call
		// returns the one after it, or fails on null when none is left.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theRightPasswordOpensMainActivityOnTheChosenStorage() {
		HideFiles login = launch();
		login(login, "Secret1");
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The chosen storage travels as the "STORAGE" extra; with the spinner holding one entry,
		// logging in still leaves no "STORAGE" preference behind.
		assertEquals(HideFiles.STORAGE, main.getStringExtra("STORAGE"));
		assertTrue(login.isFinishing());
		assertEquals(1, ((Spinner) login.findViewById(R.id.spin_storage)).getCount());
		assertFalse(prefs.contains("STORAGE"));

		HideFiles again = launch();
		again.editPassword.setText("Secret1");
		// Pressing Done on the keyboard must log in the same way as the button.
		again.editPassword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(MainActivity.class.getName(), started(again));
	}

	@Test
	public void aWrongPasswordIsRefusedAndCleared() {
		HideFiles login = launch();
		// Only the case of the first letter differs, so the match is case sensitive; the field is
		// emptied and no screen starts.
		login(login, "secret1");
		assertEquals("Incorrect password!", Ui.message());
		assertEquals("", login.editPassword.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static PasswordRecoveryActivity recovery(Intent intent) {
		return Robolectric.buildActivity(PasswordRecoveryActivity.class, intent).setup().get();
	}

	private static void answer(PasswordRecoveryActivity screen, String answer) {
		((EditText) screen.findViewById(R.id.edit_rec_answer)).setText(answer);
		Ui.tap(screen.findViewById(R.id.button_rec_done));
	}

	@Test
	public void theRecoveryQuestionIsSetUpFromTheLoginPrompt() {
		HideFiles login = launch();
		// A fresh launch asks whether to set up recovery, and the positive button opens recovery
		// in MODE_UPDATE.
		assertEquals(login.getString(R.string.password_recovery_confirm), Ui.message());
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(PasswordRecoveryActivity.MODE_UPDATE, intent.getIntExtra(HideFiles.RECOVERY_MODE, 0));

		PasswordRecoveryActivity screen = recovery(intent);
		// An empty answer only warns and stores nothing.
		answer(screen, "");
		assertEquals(screen.getString(R.string.pr_warning), Ui.message());
		assertFalse(prefs.contains(HideFiles.PR_ANSWER));

		((Spinner) screen.findViewById(R.id.spin_rec_question)).setSelection(2);
		// With the third question (index 2) picked, "Rex" is saved together with that index, and
		// confirming the success dialog finishes the screen with RESULT_OK.
		answer(screen, "Rex");
		assertEquals(screen.getString(R.string.pr_success), Ui.message());
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Rex", prefs.getString(HideFiles.PR_ANSWER, null));
		assertEquals(2, prefs.getInt(HideFiles.PR_QUESTION, -1));
	}

	private static int forgotLink(HideFiles login) {
		return login.findViewById(R.id.text_forget_password).getVisibility();
	}

	@Test
	public void notNowHidesTheLinkOnceAndNeverForGood() {
		HideFiles login = launch();
		// Neutral hides the forgot link for this launch only, since the next launch prompts again.
		Ui.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(View.GONE, forgotLink(login));
		launch();
		assertEquals(login.getString(R.string.password_recovery_confirm), Ui.message());

		// Negative stops the prompt for good: the next launch adds no dialog and the link stays
		// hidden.
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		HideFiles next = launch();
		assertEquals(shown, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
		assertEquals(View.GONE, forgotLink(next));
	}

	@Test
	public void forgotPasswordAsksTheStoredQuestion() throws Exception {
		// commit() writes at once, so the launch below already sees question index 1 and the
		// answer "Paris".
		prefs.edit().putInt(HideFiles.PR_QUESTION, 1).putString(HideFiles.PR_ANSWER, "Paris").commit();
		HideFiles login = launch();
		Ui.tap(login.findViewById(R.id.text_forget_password));
		Intent intent = shadowOf(login).getNextStartedActivity();

		PasswordRecoveryActivity screen = recovery(intent);
		// Index 1 of the question array, matching the stored PR_QUESTION.
		String question = login.getResources().getStringArray(R.array.password_recovery_questions)[1];
		assertEquals(question, ((TextView) screen.findViewById(R.id.text_rec_aid1)).getText().toString());
		answer(screen, "London");
		assertEquals(screen.getString(R.string.pr_show_fail), Ui.message());
		// "pARIS" passes where "London" failed, so the answer check ignores case; the success
		// message carries the password on a new line.
		answer(screen, "pARIS");
		assertEquals(screen.getString(R.string.pr_show_pass) + "\nSecret1", Ui.message());

		// A second screen from the same intent tests the forgot-answer link: it opens a chooser
		// around a mailto intent whose text is forget_text followed by the password as hex cipher
		// text, then finishes.
		screen = recovery(intent);
		Ui.tap(screen.findViewById(R.id.text_forget_answer));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		String forget = screen.getString(R.string.forget_text);
		assertTrue(text.startsWith(forget));
		// Both the local decrypt and the app's JavaEncryption must turn the suffix back into
		// "Secret1", which ties the mail format to both.
		assertEquals("Secret1", decrypt(text.substring(forget.length())));
		assertEquals("Secret1", new JavaEncryption().decrypt(text.substring(forget.length()), JavaEncryption.KEY));
		assertTrue(screen.isFinishing());
	}

	/** DES-CBC with the app's key and a zero IV, the hex that the recovery mail carries. */
	private static String decrypt(String hex) throws Exception {
		// Two hex digits make one byte, so "0aff" gives 10 and -1 as Java bytes; a trailing odd
		// digit is dropped.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("12121313".getBytes(), "DES"), new IvParameterSpec(new byte[8]));
		return new String(des.doFinal(bytes), "UTF-8");
	}

	@Test
	public void privacyAndPromoLinksOpenTheirPages() {
		HideFiles login = launch();
		Ui.tap(login.findViewById(R.id.text_privacy));
		Intent privacy = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		// Checks only that the address contains "privacy", not the whole link.
		assertTrue(privacy.getDataString().contains("privacy"));

		Ui.tap(login.imgPromo);
		Intent promo = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, promo.getAction());
		assertTrue(promo.getDataString().contains("details?id="));
		// Tapping the promo hides it, and a new launch keeps it hidden, so the choice outlives the
		// screen.
		assertEquals(View.GONE, login.imgPromo.getVisibility());
		assertEquals(View.GONE, launch().imgPromo.getVisibility());
	}

	private static MainSetting settings() {
		// Passes the storage path in the same "STORAGE" extra the login screen puts on
		// MainActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSetting.class).putExtra("STORAGE", "/sdcard");
		MainSetting settings = Robolectric.buildActivity(MainSetting.class, intent).setup().get();
		// Idles once more so work posted during setup has run before the list is read.
		Ui.idle();
		return settings;
	}

	private static Intent item(MainSetting settings, int position) {
		ListView list = settings.findViewById(android.R.id.list);
		// Clicks the row with id equal to its position and returns the intent the click started,
		// or null if none.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void theSdCardBoxIsStoredAndShownAgain() {
		// The box starts checked; unticking it stores false through MyPass, and a new settings
		// screen reads that value back.
		CheckBox box = settings().findViewById(R.id.cb_sdcard);
		assertTrue(box.isChecked());
		Ui.tap(box);
		assertFalse(MyPass.getSDCardSetting(RuntimeEnvironment.getApplication()));
		assertFalse(((CheckBox) settings().findViewById(R.id.cb_sdcard)).isChecked());
	}

	@Test
	public void changePasswordReplacesTheOldOne() {
		Intent intent = item(settings(), 0);
		// getBooleanExtra defaults to false, so this passes whether INIT is absent or false.
		assertFalse(intent.getBooleanExtra("INIT", false));
		Setting setting = Robolectric.buildActivity(Setting.class, intent).setup().get();
		((EditText) setting.findViewById(R.id.edit_new_password)).setText("Other2");
		((EditText) setting.findViewById(R.id.edit_confirm_password)).setText("Other2");
		Ui.tap(setting.findViewById(R.id.btn_save));
		assertTrue(setting.isFinishing());
		// Saving finishes the screen without starting another.
		assertNull(shadowOf(setting).getNextStartedActivity());

		HideFiles login = launch();
		// The same login screen is reused because a refused attempt leaves it open; the old
		// password now fails and the new one logs in.
		login(login, "Secret1");
		assertEquals("Incorrect password!", Ui.message());
		login(login, "Other2");
		assertEquals(MainActivity.class.getName(), started(login));
	}

	@Test
	public void passwordRecoveryOpensInUpdateModeAlsoAfterNever() {
		launch();
		// Chooses "never" on the launch prompt, yet settings item 1 still opens recovery with the
		// question spinner shown and saves an answer.
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		Intent intent = item(settings(), 1);
		assertEquals(PasswordRecoveryActivity.class.getName(), intent.getComponent().getClassName());
		PasswordRecoveryActivity screen = recovery(intent);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.spin_rec_question).getVisibility());
		answer(screen, "Rex");
		assertEquals(screen.getString(R.string.pr_success), Ui.message());
	}
}
