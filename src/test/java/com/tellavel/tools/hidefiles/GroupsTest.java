/*
 * End-to-end tests of groups through MainActivity, BrowsingActivity and Summary, plus static
 * helpers that BrowserTest reuses. add goes through the Add button, its confirmation and the
 * storage permission, and returns the intent MainActivity started. browse builds that browser,
 * name answers the group-name dialog, and pick taps rows by name. save then passes the browser's
 * result back by hand. mainWithGroup chains these steps into a hidden group Holiday, which most
 * tests start from.
 */
package com.tellavel.tools.hidefiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavel.tools.hidefiles.db.MyDBAdapter;
import com.tellavel.tools.hidefiles.db.MyFile;
import com.tellavel.tools.hidefiles.db.MyGroup;
import com.tellavel.tools.hidefiles.prop.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	private final File docs = new File(Ui.storage(), "docs");
	private final File hidden = new File(Ui.storage(), "hfile");

	@Before
	public void setUp() {
		Ui.media();
	}

	/** Add -> Yes -> the permission, granted the first time -> the browser, opened as MainActivity opens it. */
	static Intent add(MainActivity main) {
		// Read before tapping, so the grant steps run only when the permission is not yet held; a
		// test that calls add twice skips them the second time.
		boolean held = main.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		Ui.tap(main.findViewById(R.id.btn_add));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		if (!held) {
			ShadowActivity.PermissionsRequest request = askedPermission(main);
			shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// The activity's callback is called directly with a granted result; grantPermissions
			// also makes later permission checks pass.
			main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[] {PackageManager.PERMISSION_GRANTED});
		}
		return shadowOf(main).getNextStartedActivity();
	}

	/** The storage permission that MainActivity asked for, past the system's screen that asks. */
	private static ShadowActivity.PermissionsRequest askedPermission(MainActivity main) {
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// The request shows up as a started activity; it is taken off the queue here so that add
		// returns the browser's intent instead.
		shadowOf(main).getNextStartedActivity();
		return request;
	}

	static BrowsingActivity browse(Intent intent) {
		return Robolectric.buildActivity(BrowsingActivity.class, intent).setup().get();
	}

	static void name(String name) {
		((EditText) Ui.dialog().findViewById(R.id.editTextDialogUserInput)).setText(name);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
	}

	static void pick(BrowsingActivity browser, String... names) {
		RecyclerView list = browser.findViewById(R.id.recycle);
		for (String name : names) {
			// Names are tapped in order, so a folder is given first and the files inside it after.
			Ui.tap(Ui.row(list, name));
		}
	}

	/** Saves the browser and hands its result back to MainActivity. */
	static void save(MainActivity main, Intent started, BrowsingActivity browser) {
		Ui.tap(browser.findViewById(R.id.fab));
		assertTrue(browser.isFinishing());
		// The result is passed by hand, keyed by the intent that started the browser.
		shadowOf(main).receiveResult(started, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		Ui.idle();
	}

	/** A group of docs/a.txt and docs/b.jpg, made as a user makes it. */
	static MainActivity mainWithGroup() throws Exception {
		File docs = new File(Ui.storage(), "docs");
		Ui.file(docs, "a.txt");
		Ui.file(docs, "b.jpg");
		MainActivity main = Ui.openMain();
		Intent started = add(main);
		BrowsingActivity browser = browse(started);
		name("Holiday");
		pick(browser, "docs", "a.txt", "b.jpg");
		save(main, started, browser);
		// Closes the create_done message that saving leaves showing.
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		return main;
	}

	static Vector<MyFile> filesInDb(MainActivity main) {
		MyDBAdapter dba = new MyDBAdapter(main).open();
		// Closed in finally, so a failed load still releases the database.
		try {
			return dba.loadFilesData();
		} finally {
			dba.close();
		}
	}

	private static Vector<MyGroup> groupsInDb(MainActivity main) {
		MyDBAdapter dba = new MyDBAdapter(main).open();
		try {
			// Only groups of the test storage path are loaded.
			return dba.loadGroupsData(Ui.storage().getPath());
		} finally {
			dba.close();
		}
	}

	private static int groupIcon(MainActivity main) {
		RecyclerView list = main.findViewById(R.id.recycler_view);
		ImageView icon = Ui.row(list, "Holiday").findViewById(R.id.img_icon);
		// Returns group_icon_invis for a hidden group and group_icon_vis for a visible one.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addingAGroupHidesItsFilesUnderMaskedNames() throws Exception {
		Ui.file(docs, "a.txt");
		Ui.file(docs, "b.jpg");
		MainActivity main = Ui.openMain();
		Intent started = add(main);
		assertEquals(BrowsingActivity.class.getName(), started.getComponent().getClassName());
		BrowsingActivity browser = browse(started);
		name("Holiday");
		pick(browser, "docs", "a.txt", "b.jpg");
		save(main, started, browser);

		assertEquals(main.getString(R.string.create_done), Ui.message());
		assertFalse(new File(docs, "a.txt").exists() || new File(docs, "b.jpg").exists());
		String[] masked = hidden.list();
		assertEquals(2, masked.length);
		for (String name : masked) {
			// Each masked name has a hex prefix, two dot-separated parts and the .h2d suffix;
			// Cipher.decipher must give back one of the original names.
			assertTrue(name, name.matches("[0-9a-f]+\\.[^.]+\\.[^.]+\\.h2d"));
			assertTrue(name, Cipher.decipher(name).equals("a.txt") || Cipher.decipher(name).equals("b.jpg"));
		}
		assertEquals(1, groupsInDb(main).size());
		assertEquals(MyGroup.STATUS_INVISIBLE, groupsInDb(main).get(0).status);
		assertEquals(2, filesInDb(main).size());
		assertEquals(R.drawable.group_icon_invis, groupIcon(main));
	}

	@Test
	public void deniedPermissionExplainsWhyItIsNeeded() {
		MainActivity main = Ui.openMain();
		Ui.tap(main.findViewById(R.id.btn_add));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = askedPermission(main);
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(main.getString(R.string.write_permission), Ui.message());
		// When the permission is denied the reason is shown and no browser is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void savingWithoutAGroupNameIsRefused() throws Exception {
		MainActivity main = Ui.openMain();
		BrowsingActivity browser = browse(add(main));
		// Dismisses the name dialog without a name, so the first save has none at all; the empty
		// name entered later is refused with a second message.
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		Ui.tap(browser.findViewById(R.id.fab));
		assertEquals("Please input group name", Ui.message());
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		name("");
		Ui.tap(browser.findViewById(R.id.fab));
		assertEquals(browser.getString(R.string.error_no_group_name), Ui.message());
		assertFalse(browser.isFinishing());
	}

	@Test
	public void tappingTheGroupShowsAndHidesItsFiles() throws Exception {
		MainActivity main = mainWithGroup();
		RecyclerView list = main.findViewById(R.id.recycler_view);

		// Each tap toggles the group. Visible moves both files back to docs and empties hfile; the
		// next tap hides them again.
		Ui.tap(Ui.row(list, "Holiday"));
		assertEquals("2 files are set to VISIBLE", Ui.toast());
		assertTrue(new File(docs, "a.txt").exists() && new File(docs, "b.jpg").exists());
		assertEquals(0, hidden.list().length);
		assertEquals(R.drawable.group_icon_vis, groupIcon(main));

		Ui.tap(Ui.row(list, "Holiday"));
		assertEquals("2 files are set as HIDDEN file", Ui.toast());
		assertEquals(2, hidden.list().length);
		assertEquals(R.drawable.group_icon_invis, groupIcon(main));
	}

	private static void popup(MainActivity main, String item) {
		RecyclerView list = main.findViewById(R.id.recycler_view);
		// Opens the popup from the row's edit button and picks an item by its title.
		Ui.tap(Ui.row(list, "Holiday").findViewById(R.id.btn_edit));
		Ui.menu(item);
	}

	@Test
	public void aHiddenGroupCannotBeViewedEditedOrDeleted() throws Exception {
		MainActivity main = mainWithGroup();
		// All three actions are refused while the group is hidden; nothing is started, and the
		// group stays in the database.
		for (String item : new String[] {"View", "Edit", "Delete"}) {
			popup(main, item);
			assertEquals("FAILED! You should set Holiday to VISIBLE first!", Ui.toast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		assertEquals(1, groupsInDb(main).size());
	}

	@Test
	public void viewListsTheFilesOfAVisibleGroup() throws Exception {
		MainActivity main = mainWithGroup();
		Ui.tap(Ui.row((RecyclerView) main.findViewById(R.id.recycler_view), "Holiday"));
		popup(main, "View");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertTrue(view.getBooleanExtra("VIEW", false));
		Summary summary = Robolectric.buildActivity(Summary.class, view).setup().get();
		android.widget.ListView files = summary.findViewById(R.id.list_browse);
		assertEquals(2, files.getAdapter().getCount());
	}

	@Test
	public void editAddsAThirdFileAndHidesAllThree() throws Exception {
		MainActivity main = mainWithGroup();
		Ui.file(docs, "c.png");
		Ui.tap(Ui.row((RecyclerView) main.findViewById(R.id.recycler_view), "Holiday"));
		// Edit needs a visible group, hence the tap first. The browser then opens with the name
		// and both existing picks.
		popup(main, "Edit");
		Intent started = shadowOf(main).getNextStartedActivity();
		BrowsingActivity browser = browse(started);
		assertEquals("Holiday", ((android.widget.TextView) browser.findViewById(R.id.text_group_name)).getText().toString());
		assertEquals(2, browser.countSelectedFiles());
		pick(browser, "docs", "c.png");
		save(main, started, browser);

		assertEquals(3, filesInDb(main).size());
		assertEquals(3, hidden.list().length);
		// After saving, all three files are masked again and docs is empty.
		assertEquals(0, docs.list().length);
		assertEquals(MyGroup.STATUS_INVISIBLE, groupsInDb(main).get(0).status);
	}

	@Test
	public void deleteDropsTheGroupAndLeavesItsFiles() throws Exception {
		MainActivity main = mainWithGroup();
		// Made visible first, so after the delete the files are back in docs while the group and
		// file rows are gone.
		Ui.tap(Ui.row((RecyclerView) main.findViewById(R.id.recycler_view), "Holiday"));
		popup(main, "Delete");
		assertEquals("Holiday is deleted!", Ui.toast());
		assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		assertEquals(0, groupsInDb(main).size());
		assertEquals(0, filesInDb(main).size());
		assertTrue(new File(docs, "a.txt").exists() && new File(docs, "b.jpg").exists());
	}

	@Test
	public void filesOfAnotherGroupCannotBePicked() throws Exception {
		MainActivity main = mainWithGroup();
		Ui.tap(Ui.row((RecyclerView) main.findViewById(R.id.recycler_view), "Holiday"));
		// Holiday is visible, so a.txt is in docs, but it still belongs to Holiday and the pick is
		// refused.
		BrowsingActivity browser = browse(add(main));
		name("Other");
		pick(browser, "docs", "a.txt");
		assertEquals("FAILED! The file has been selected by another group.", Ui.toast());
		assertEquals(0, browser.countSelectedFiles());
	}

	@Test
	public void logoutOpensTheLoginAndSettingOpensMainSetting() {
		MainActivity main = Ui.openMain();
		Ui.tap(main.findViewById(R.id.btn_setting));
		Intent setting = shadowOf(main).getNextStartedActivity();
		assertEquals(MainSetting.class.getName(), setting.getComponent().getClassName());
		// MainSetting receives the same storage path that MainActivity was opened with.
		assertEquals(Ui.storage().getPath(), setting.getStringExtra("STORAGE"));

		Ui.tap(main.findViewById(R.id.btn_logout));
		assertEquals(HideFiles.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
