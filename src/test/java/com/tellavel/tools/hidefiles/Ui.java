package com.tellavel.tools.hidefiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What a user does and reads on the screens that the tests drive. */
final class Ui {
	private Ui() {
	}

	/** Lets the main thread run what the last action posted. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view) {
		view.performClick();
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the dialog on top (a platform or an AppCompat AlertDialog). */
	static String message() {
		TextView text = dialog().findViewById(android.R.id.message);
		return text.getText().toString();
	}

	/** Taps a button (DialogInterface.BUTTON_*) of the dialog on top. */
	static void press(int which) {
		Dialog dialog = dialog();
		View button = dialog instanceof androidx.appcompat.app.AlertDialog
				? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
				: ((android.app.AlertDialog) dialog).getButton(which);
		tap(button);
	}
}
