/*
 * Checks how MainActivity recovers masked files that sit in the "hfile" folder of the storage
 * root. Files written there straight to disk make a "Files Recovery" row appear, and confirming
 * that row unmasks them into "hfile-recover". Other tests cover the Cipher round trip, the
 * launcher moving masked files out of the root, and group rows that keep their menu and colour
 * after the recovery row is bound. The "media" provider is registered before each test so the
 * app's media queries get an answer.
 */
package com.tellavel.tools.hidefiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavel.tools.hidefiles.db.MyDBAdapter;
import com.tellavel.tools.hidefiles.db.MyGroup;
import com.tellavel.tools.hidefiles.prop.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
	/**
	 * The folder under the storage root that holds masked files.
	 */
	private final File hidden = new File(Ui.storage(), "hfile");

	@Before
	public void setUp() {
		Ui.media();
	}

	private static int rows(MainActivity main) {
		// Row count of the main list, which tells whether the recovery row was added.
		return ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
	}

	@Test
	public void lostMaskedFilesComeBackUnderTheirNamesAndTheGroupKeepsItsOwn() throws Exception {
		GroupsTest.mainWithGroup();
		// Masked names written straight to disk, with no record made by the test.
		Ui.file(hidden, Cipher.cipher("Lazy Fox.png"));
		Ui.file(hidden, Cipher.cipher("XYZ-2024.mp4"));

		MainActivity main = Ui.openMain();
		// Two rows: the group and the recovery row.
		assertEquals(2, rows(main));
		Ui.tap(Ui.row((RecyclerView) main.findViewById(R.id.recycler_view), "Files Recovery"));
		assertTrue(Ui.message().startsWith("Perform recovery?"));
		Ui.press(DialogInterface.BUTTON_POSITIVE);

		List<String> reports = new ArrayList<>();
		// Collects the messages of every shown dialog, since the recovery report need not be the
		// latest one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(android.R.id.message);
			reports.add(message.getText().toString());
		}
		assertTrue(reports.toString(), reports.stream().anyMatch(m -> m.startsWith("2 file(s) are recovered")));
		File recovered = new File(Ui.storage(), "hfile-recover");
		assertTrue(new File(recovered, "Lazy Fox.png").exists());
		assertTrue(new File(recovered, "XYZ-2024.mp4").exists());
		// Exactly the two unmasked names, with nothing else left in the folder.
		assertEquals(2, recovered.list().length);
		// The recovery row is gone once nothing is left to recover.
		assertEquals(1, rows(main));

		Ui.tap(Ui.row((RecyclerView) main.findViewById(R.id.recycler_view), "Holiday"));
		// The group still unhides its own two files under docs.
		assertEquals("2 files are set to VISIBLE", Ui.toast());
		assertTrue(new File(Ui.storage(), "docs/a.txt").exists() && new File(Ui.storage(), "docs/b.jpg").exists());
	}

	@Test
	public void noRecoveryRowWhileTheDatabaseTracksEveryMaskedFile() throws Exception {
		GroupsTest.mainWithGroup();
		// Only the group row, with no recovery row.
		assertEquals(1, rows(Ui.openMain()));
	}

	@Test
	public void decipherUndoesCipherForEveryLetterAndDigit() {
		String name = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.txt";
		String masked = Cipher.cipher(name);
		// Masked names end in ".h2d" and no longer hold the alphabet in order.
		assertTrue(masked.endsWith(".h2d"));
		assertFalse(masked.contains("abcdefghijklmnopqrstuvwxyz"));
		assertEquals(name, Cipher.decipher(masked));
	}

	@Test
	public void launchMovesMaskedFilesOfTheStorageRootIntoTheHiddenFolder() throws Exception {
		hidden.mkdirs();
		String masked = Cipher.cipher("photo.jpg");
		// One masked file and one plain file at the root; launching moves only the masked one.
		Ui.file(Ui.storage(), masked);
		Ui.file(Ui.storage(), "notes.txt");

		Robolectric.buildActivity(HideFiles.class).setup();
		assertTrue(new File(hidden, masked).exists());
		assertFalse(new File(Ui.storage(), masked).exists());
		assertTrue(new File(Ui.storage(), "notes.txt").exists());
	}

	@Test
	public void groupRowsBoundAfterTheRecoveryRowKeepTheirMenu() throws Exception {
		MyDBAdapter dba = new MyDBAdapter(RuntimeEnvironment.getApplication()).open();
		// Twenty groups plus one lost file make a list longer than the screen, so rows are bound
		// while scrolling; after Ui.row has bound the recovery row, every one of the first 20 rows
		// must still show its edit button and white text.
		for (int i = 0; i < 20; i++) {
			dba.insertGroup(new MyGroup(MyGroup.INVALID_GROUP_ID, "Group " + i, MyGroup.STATUS_VISIBLE, Ui.storage().getPath()));
		}
		dba.close();
		Ui.file(hidden, Cipher.cipher("lost.png"));
		RecyclerView list = Ui.openMain().findViewById(R.id.recycler_view);
		Ui.row(list, "Files Recovery");
		list.scrollToPosition(0);
		for (int i = 0; i < 20; i++) {
			list.scrollToPosition(i);
			Ui.idle();
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			assertEquals(View.VISIBLE, row.findViewById(R.id.btn_edit).getVisibility());
			assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.text_group)).getCurrentTextColor());
		}
	}
}
