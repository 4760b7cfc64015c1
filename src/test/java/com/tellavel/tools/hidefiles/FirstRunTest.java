/*
 * Tests the first run: a freshly built HideFiles asks for a backup and then hands over to Setting
 * with INIT and its STORAGE. Setting is then checked on both outcomes. Matching passwords are
 * stored and MainActivity opens on the storage passed in; rejected input only shows a message.
 */
package com.tellavel.tools.hidefiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.tellavel.tools.hidefiles.prop.MyPass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void freshInstallAsksForBackupThenOpensSettingWithStorage() {
		HideFiles login = Robolectric.buildActivity(HideFiles.class).setup().get();
		assertTrue(Ui.message().startsWith("Please backup your data"));

		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("INIT", false));
		assertEquals(HideFiles.STORAGE, next.getStringExtra("STORAGE"));
		assertTrue(login.isFinishing());
	}

	private Setting type(String password, String confirm) {
		// Built as on the first run, with a made-up storage path, so the hand-off to MainActivity
		// can be checked.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Setting.class)
				.putExtra("INIT", true).putExtra("STORAGE", "/storage/x");
		Setting setting = Robolectric.buildActivity(Setting.class, intent).setup().get();
		((EditText) setting.findViewById(R.id.edit_new_password)).setText(password);
		((EditText) setting.findViewById(R.id.edit_confirm_password)).setText(confirm);
		Ui.tap(setting.findViewById(R.id.btn_save));
		return setting;
	}

	@Test
	public void twoEqualPasswordsAreStoredAndMainActivityOpens() {
		Setting setting = type("s3cret", "s3cret");
		assertEquals("s3cret", MyPass.getPassword(setting));
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/storage/x", next.getStringExtra("STORAGE"));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void emptyOrUnequalPasswordsShowTheMessageAndStoreNothing() {
		// One pair for each of Setting's rejections: empty, and different by one letter. Each
		// round builds a new Setting, and the stored password must stay empty after both.
		for (String[] pair : new String[][] {{"", ""}, {"abc", "abd"}}) {
			Setting setting = type(pair[0], pair[1]);
			assertEquals(setting.getString(R.string.password_mismatch), Ui.message());
			assertEquals("", MyPass.getPassword(setting));
			// Null means no activity was started.
			assertNull(shadowOf(setting).getNextStartedActivity());
		}
	}
}
