package com.tellavel.tools.hidefiles;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What a user does and reads on the screens that the tests drive, and the files they hold. */
final class Ui {
	private Ui() {
	}

	/** The emulated storage root, where /sdcard points on a device. */
	static File storage() {
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		return root;
	}

	static File file(File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(name.getBytes());
		}
		return file;
	}

	/** Registers the media store stand-in, as the device would have it. */
	static void media() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	static MainActivity openMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("STORAGE", storage().getPath());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a button (DialogInterface.BUTTON_*) of the dialog on top. */
	static void press(int which) {
		Dialog dialog = dialog();
		View button = dialog instanceof androidx.appcompat.app.AlertDialog
				? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
				: ((android.app.AlertDialog) dialog).getButton(which);
		tap(button);
	}

	/** The item view of the row of a list whose text is the given one. */
	static View row(RecyclerView list, String text) {
		idle();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			idle();
			View item = list.findViewHolderForAdapterPosition(i).itemView;
			if (text.equals(textOf(item))) {
				return item;
			}
		}
		fail("no row " + text);
		return null;
	}

	static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = textOf(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** Taps the item with the given title in the popup menu on top. */
	static void menu(String title) {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = find(content, ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
