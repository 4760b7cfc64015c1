/*
 * Robolectric tests of BrowsingActivity, driven through its views and menu: list and grid modes,
 * picture and video galleries, the Summary screen that removes picks, long-press actions, rotation
 * and the mode dialog. setUp lays out docs, Camera and Movies folders under the test storage. open
 * starts a browser on that storage and answers its group-name dialog. Small helpers read names,
 * icons, card colours and the badge text back from the screen for the assertions.
 */
package com.tellavel.tools.hidefiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavel.tools.hidefiles.adapter.BrowseRecycleAdapter;
import com.tellavel.tools.hidefiles.adapter.IconBrowseRecycleAdapter;
import com.tellavel.tools.hidefiles.adapter.ImageRecycleAdapter;
import com.tellavel.tools.hidefiles.custom.ModeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private final File docs = new File(Ui.storage(), "docs");
	private final File camera = new File(Ui.storage(), "Camera");

	@Before
	public void setUp() throws Exception {
		Ui.media();
		// Runs AsyncTask work on the calling thread, so a folder load has finished before the next
		// line asserts on it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new File(docs, "Sub").mkdirs();
		new File(docs, "alpha").mkdirs();
		for (String name : new String[] {"c.jpg", "B.txt", "a.txt", "noext"}) {
			Ui.file(docs, name);
		}
		Ui.file(camera, "p1.jpg");
		Ui.file(camera, "p2.png");
		Ui.file(new File(Ui.storage(), "Movies"), "v.mp4");
	}

	private static ActivityController<BrowsingActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowsingActivity.class)
				.putExtra("STORAGE", Ui.storage().getPath());
		// setup() carries the activity through create, start and resume; the name is entered only
		// afterwards, because that is when the name dialog is showing.
		ActivityController<BrowsingActivity> controller = Robolectric.buildActivity(BrowsingActivity.class, intent).setup();
		GroupsTest.name("Trip");
		return controller;
	}

	private static RecyclerView list(Activity browser) {
		return browser.findViewById(R.id.recycle);
	}

	private static List<String> names(BrowsingActivity browser) {
		// Names come from the adapter in its order, so rows not laid out on screen are counted
		// too.
		BrowseRecycleAdapter adapter = (BrowseRecycleAdapter) list(browser).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			names.add(adapter.getRow(i).getName());
		}
		return names;
	}

	private static int icon(BrowsingActivity browser, String name) {
		ImageView icon = Ui.row(list(browser), name).findViewById(R.id.icon);
		// The resource id the row's icon was created from, to be compared against file_icon and
		// file_icon_selected.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static int card(BrowsingActivity browser, String name) {
		// The gallery tests expect GREEN for a picked picture, WHITE for an unpicked one and RED
		// for one owned by another group.
		return ((CardView) Ui.row(list(browser), name)).getCardBackgroundColor().getDefaultColor();
	}

	private static ActionMenuItemView summaryIcon(BrowsingActivity browser) {
		Ui.idle();
		ArrayList<View> found = new ArrayList<>();
		// The menu item is found by its content description; get(0) throws if no view is labelled
		// "Summary".
		browser.getWindow().getDecorView().findViewsWithText(found, "Summary", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return (ActionMenuItemView) found.get(0);
	}

	/** What the badge layer of the menu icon draws. */
	private static List<String> badge(BrowsingActivity browser) {
		LayerDrawable icon = (LayerDrawable) summaryIcon(browser).getItemData().getIcon();
		List<String> texts = new ArrayList<>();
		// The layer is drawn into a Canvas that only records drawText calls, so an empty list
		// means no number was drawn and ["2"] means two picks.
		icon.findDrawableByLayerId(R.id.ic_badge).draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void listModeSortsFoldersThenFilesAndPicksFollowTheBadge() {
		// A folder starting with "-" tests where punctuation sorts.
		new File(docs, "-old").mkdirs();
		BrowsingActivity browser = open().get();
		GroupsTest.pick(browser, "docs");
		// Expected order: the parent entry "...", then folders, then files, each compared
		// case-insensitively (alpha before Sub, a.txt before B.txt). The file noext is absent from
		// the list.
		assertEquals(List.of("...", "-old", "alpha", "Sub", "a.txt", "B.txt", "c.jpg"), names(browser));

		GroupsTest.pick(browser, "a.txt", "c.jpg");
		assertEquals(R.drawable.file_icon_selected, icon(browser, "a.txt"));
		assertEquals(List.of("2"), badge(browser));
		// Picking a.txt again unpicks it, so the badge drops from 2 to 1.
		GroupsTest.pick(browser, "a.txt");
		assertEquals(R.drawable.file_icon, icon(browser, "a.txt"));
		assertEquals(List.of("1"), badge(browser));

		// "..." goes up a level, where docs is listed again.
		GroupsTest.pick(browser, "...");
		assertTrue(names(browser).contains("docs"));
	}

	@Test
	public void gridModeIsKeptForTheNextBrowser() {
		ActivityController<BrowsingActivity> controller = open();
		shadowOf(controller.get()).clickMenuItem(R.id.action_icon);
		assertTrue(list(controller.get()).getAdapter() instanceof IconBrowseRecycleAdapter);
		assertTrue(list(controller.get()).getLayoutManager() instanceof GridLayoutManager);
		GroupsTest.pick(controller.get(), "docs", "B.txt");
		assertEquals(1, controller.get().countSelectedFiles());
		// The first browser is fully destroyed before another is opened, so grid mode can only
		// come from a stored setting.
		controller.pause().stop().destroy();

		assertTrue(list(open().get()).getAdapter() instanceof IconBrowseRecycleAdapter);
	}

	@Test
	public void galleriesShowAlbumsThenPicturesThatCanBePicked() {
		BrowsingActivity browser = open().get();
		shadowOf(browser).clickMenuItem(R.id.action_video);
		assertEquals("Movies (1)", Ui.textOf(Ui.row(list(browser), "Movies (1)")));

		shadowOf(browser).clickMenuItem(R.id.action_image);
		// Two albums: Camera and docs (docs holds c.jpg).
		assertEquals(2, list(browser).getAdapter().getItemCount());
		Ui.tap(Ui.row(list(browser), "Camera (2)"));
		assertEquals(2, list(browser).getAdapter().getItemCount());
		GroupsTest.pick(browser, "p1.jpg");
		assertEquals(Color.GREEN, card(browser, "p1.jpg"));
		assertEquals(Color.WHITE, card(browser, "p2.png"));
		assertEquals(List.of("1"), badge(browser));

		// The first back press returns from the pictures to the albums; the second one closes the
		// browser.
		browser.onBackPressed();
		Ui.idle();
		assertEquals("Camera (2)", Ui.textOf(Ui.row(list(browser), "Camera (2)")));
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aPictureOfAnotherGroupIsRefused() throws Exception {
		MainActivity main = GroupsTest.mainWithGroup();
		// Tapping the group first makes its files visible again, so b.jpg is back in docs next to
		// c.jpg.
		Ui.tap(Ui.row((RecyclerView) main.findViewById(R.id.recycler_view), "Holiday"));
		BrowsingActivity browser = GroupsTest.browse(GroupsTest.add(main));
		GroupsTest.name("Other");
		shadowOf(browser).clickMenuItem(R.id.action_image);
		Ui.tap(Ui.row(list(browser), "docs (2)"));
		// b.jpg shows as taken (red) before any tap, and the pick that follows is refused.
		assertEquals(Color.RED, card(browser, "b.jpg"));
		GroupsTest.pick(browser, "b.jpg");
		assertEquals("FAILED! The file has been selected by another group.", Ui.toast());
		assertEquals(0, browser.countSelectedFiles());
	}

	/** Opens Summary from the menu icon, marks the rows at the given positions and removes them. */
	private static Summary summary(BrowsingActivity browser, int... marked) {
		Ui.tap(summaryIcon(browser));
		// The menu icon starts Summary; the test builds Summary itself from the recorded intent.
		Intent intent = shadowOf(browser).getNextStartedActivity();
		Summary summary = Robolectric.buildActivity(Summary.class, intent).setup().get();
		ListView rows = summary.findViewById(R.id.list_browse);
		for (int position : marked) {
			// Positions index the ListView's visible children, so they only work while every row
			// is on screen.
			rows.performItemClick(rows.getChildAt(position), position, position);
		}
		// Always ends with Remove: with nothing marked this brings up the "select the file"
		// prompt, and with marks it asks for confirmation. Either way, the caller answers the
		// dialog.
		Ui.tap(button(summary, 1));
		return summary;
	}

	/** Summary's buttons: 0 Done, 1 Remove, 2 Cancel. */
	private static Button button(Summary summary, int position) {
		GridView buttons = summary.findViewById(R.id.grid_browse_buttons);
		// A button built by the adapter with no recycled view; the tests rely on the tap reaching
		// Summary, as the following assertions show.
		return (Button) buttons.getAdapter().getView(position, null, buttons);
	}

	private static void done(BrowsingActivity browser, Summary summary) {
		Ui.tap(button(summary, 0));
		// Summary's result code and data are handed to the browser by hand, keyed by the intent
		// that started Summary.
		shadowOf(browser).receiveResult(summary.getIntent(), shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
		Ui.idle();
	}

	@Test
	public void summaryListsThePicksAndRemovesTheMarkedOnes() {
		BrowsingActivity browser = open().get();
		GroupsTest.pick(browser, "docs", "c.jpg", "a.txt", "B.txt");
		Summary summary = summary(browser);
		// This is the prompt from tapping Remove with nothing marked.
		assertEquals("Please select the file to be removed from the list.", Ui.message());
		Ui.press(DialogInterface.BUTTON_POSITIVE);

		ListView rows = summary.findViewById(R.id.list_browse);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			shown.add(Ui.textOf(rows.getChildAt(i)));
		}
		// Rows show full paths, in the same case-insensitive order as the browser.
		assertEquals(List.of(docs + "/a.txt", docs + "/B.txt", docs + "/c.jpg"), shown);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		// The button label counts the marked rows: two marks give "Remove\n(2)".
		assertEquals("Remove\n(2)", button(summary, 1).getText().toString());
		Ui.tap(button(summary, 1));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		// Only B.txt remains after a.txt and c.jpg are removed.
		assertEquals(1, rows.getAdapter().getCount());

		done(browser, summary);
		assertEquals(List.of("1"), badge(browser));
		assertEquals(R.drawable.file_icon_selected, icon(browser, "B.txt"));
		assertEquals(R.drawable.file_icon, icon(browser, "a.txt"));
	}

	@Test
	public void summaryCancelAsksFirst() {
		BrowsingActivity browser = open().get();
		GroupsTest.pick(browser, "docs", "a.txt");
		Summary summary = summary(browser);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		Ui.tap(button(summary, 2));
		assertEquals(summary.getString(R.string.browsing_cancel), Ui.message());
		// Cancel waits for the confirmation; it only finishes on the positive answer, and then
		// returns RESULT_CANCELED.
		assertFalse(summary.isFinishing());
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(summary.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(summary).getResultCode());
	}

	@Test
	public void summaryDoneInAGalleryUpdatesThePictures() {
		BrowsingActivity browser = open().get();
		shadowOf(browser).clickMenuItem(R.id.action_image);
		Ui.tap(Ui.row(list(browser), "Camera (2)"));
		GroupsTest.pick(browser, "p1.jpg", "p2.png");
		// Row 0 is p1.jpg, so p1.jpg is the one removed.
		Summary summary = summary(browser, 0);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		done(browser, summary);

		assertEquals(1, browser.countSelectedFiles());
		assertEquals(Color.WHITE, card(browser, "p1.jpg"));
		assertEquals(Color.GREEN, card(browser, "p2.png"));
	}

	private static void longPress(BrowsingActivity browser, String name, String item) {
		// A long click opens the row's menu, and the menu item is chosen by its title.
		Ui.row(list(browser), name).performLongClick();
		Ui.idle();
		Ui.menu(item);
	}

	@Test
	public void longPressOpensRenamesAndDeletesFiles() {
		BrowsingActivity browser = open().get();
		GroupsTest.pick(browser, "docs");

		longPress(browser, "a.txt", "Open");
		Intent chooser = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Open wraps a view intent in a chooser; the file path is carried as the intent's data.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(new File(docs, "a.txt").getPath(), view.getData().getPath());

		longPress(browser, "a.txt", "Rename");
		Ui.find(Ui.dialog().getWindow().getDecorView(), EditText.class).setText("renamed.txt");
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Rename file is done!", Ui.toast());
		assertTrue(new File(docs, "renamed.txt").exists());
		assertFalse(new File(docs, "a.txt").exists());

		longPress(browser, "c.jpg", "Delete");
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("File is deleted!", Ui.toast());
		assertFalse(new File(docs, "c.jpg").exists());
		// The deleted file also disappears from the listing, not just from the disk.
		assertFalse(names(browser).contains("c.jpg"));

		longPress(browser, "alpha", "Delete");
		// Deleting a folder is refused with a message.
		assertEquals("This version is not able to delete folder yet.", Ui.message());
	}

	@Test
	public void rotationKeepsModeFolderPicksAndName() {
		ActivityController<BrowsingActivity> controller = open();
		GroupsTest.pick(controller.get(), "docs", "B.txt");
		// recreate() builds a new activity. The name dialog is not answered again, yet the name
		// Trip must still show.
		controller.recreate();
		BrowsingActivity browser = controller.get();

		assertTrue(names(browser).contains("B.txt"));
		assertEquals(R.drawable.file_icon_selected, icon(browser, "B.txt"));
		assertEquals(1, browser.countSelectedFiles());
		assertEquals("Trip", ((TextView) browser.findViewById(R.id.text_group_name)).getText().toString());
	}

	@Test
	public void modeDialogSwitchesTheBrowserAndCloses() {
		BrowsingActivity browser = open().get();
		ModeDialog dialog = new ModeDialog(browser, BrowsingActivity.MODE_LIST);
		dialog.show();
		Ui.idle();
		View radio = dialog.findViewById(R.id.radio_icon);
		long now = SystemClock.uptimeMillis();
		// A down event, then an up event 50 ms later at the same point, make one tap on the radio
		// button.
		radio.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		radio.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Ui.idle();
		assertFalse(dialog.isShowing());
		assertTrue(list(browser).getAdapter() instanceof IconBrowseRecycleAdapter);
	}
}
