/*
 * Tests MyDBAdapter against the Robolectric application's database, opened before and closed after
 * each test. group inserts one group and then one file row per name, all pointing at that group,
 * with masked name "x.<name>.h2d" under storage + "/hfile". The tests check group listing per
 * storage, which files count as hidden or as owned by another group, and that a group's mode is
 * stored.
 */
package com.tellavel.tools.hidefiles;

import static org.junit.Assert.assertEquals;

import com.tellavel.tools.hidefiles.db.MyDBAdapter;
import com.tellavel.tools.hidefiles.db.MyFile;
import com.tellavel.tools.hidefiles.db.MyGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final MyDBAdapter dba = new MyDBAdapter(RuntimeEnvironment.getApplication());

	@Before
	public void open() {
		dba.open();
	}

	@After
	public void close() {
		dba.close();
	}

	private int group(String name, int status, String storage, String... files) {
		// The returned row id is narrowed to int and used as the group id of every file row.
		int id = (int) dba.insertGroup(new MyGroup(MyGroup.INVALID_GROUP_ID, name, status, storage));
		Vector<MyFile> rows = new Vector<>();
		for (String file : files) {
			rows.add(new MyFile(MyFile.INVALID_FILE_ID, id, file, "/docs", "x." + file + ".h2d", storage + "/hfile", ""));
		}
		dba.insertFiles(rows);
		return id;
	}

	private static List<String> names(List<? extends Object> rows) {
		List<String> names = new ArrayList<>();
		for (Object row : rows) {
			// Any row that is not a MyGroup is cast to MyFile, so other types would throw.
			names.add(row instanceof MyGroup ? ((MyGroup) row).name : ((MyFile) row).name);
		}
		return names;
	}

	@Test
	public void groupsAreListedPerStorage() {
		group("old", 0, "");
		group("internal", 0, "/sdcard");
		group("card", 0, "/storage/extSdCard");
		// The group with empty storage is listed for /sdcard but not for the card, in insertion
		// order.
		assertEquals(List.of("old", "internal"), names(dba.loadGroupsData("/sdcard")));
		assertEquals(List.of("card"), names(dba.loadGroupsData("/storage/extSdCard")));
	}

	@Test
	public void onlyHiddenGroupsCountAndOtherGroupsFilesAreNotAllowed() {
		int hidden = group("hidden", MyGroup.STATUS_INVISIBLE, "/sdcard", "a.txt", "b.txt");
		int shown = group("shown", MyGroup.STATUS_VISIBLE, "/sdcard", "c.txt");
		assertEquals(2, dba.countHiddenFiles());
		assertEquals(List.of("a.txt", "b.txt"), names(dba.loadAllHiddenFilesData()));
		// Files of every other group are returned, whatever their status. Only the invisible
		// group's two files count as hidden.
		assertEquals(List.of("c.txt"), names(dba.loadNotAllowedFiles(hidden)));
		assertEquals(shown, dba.loadNotAllowedFiles(hidden).get(0).groupId);
		assertEquals(List.of("a.txt", "b.txt"), names(dba.loadNotAllowedFiles(shown)));
	}

	@Test
	public void groupsKeepTheirStoredMode() {
		MyGroup high = new MyGroup(MyGroup.INVALID_GROUP_ID, "high", 0, "/sdcard");
		high.mode = MyGroup.MODE_HIGH;
		int id = (int) dba.insertGroup(high);
		assertEquals(MyGroup.MODE_HIGH, dba.getGroup(id).mode);
		assertEquals(MyGroup.MODE_HIGH, dba.loadGroupsData("/sdcard").get(0).mode);
	}
}
