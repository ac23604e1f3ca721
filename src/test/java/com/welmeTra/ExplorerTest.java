/*
 * Drives ExplorerActivity through its lists, dialogs and menus on folders made under external
 * storage, and idles the main looper by hand so each click's list update lands before it is read.
 * Each test starts the explorer in the folder saved as lastPath, then checks the path label, the
 * "name" column of both list adapters, started intents, toasts and the "com.welmeTra" preferences.
 * Folder actions go through DialogActivity, whose answer the test feeds back as an action number
 * plus the SHOW and BIN flags; those flags are taken as the new settings, so every such call also
 * sets show-all and the bin. Copies, pastes and deletes finish in the background, so settle must
 * follow them before the file system is checked.
 */
package com.welmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** ExplorerActivity on folders and files that the test makes. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

	/** DialogActivity's flag bits for show-all and the recycle bin, both on by default. */
	static final int SHOW = 256, BIN = 512;
	/**
	 * Shared with the app through the "CacheDir" preference; the Recycled bin and a save as
	 * Default.rdo end up here.
	 */
	File cache;

	@Before
	public void setUp() {
		// BmpTask's rows land in the order they were asked for, not by thread timing.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// welmeTra writes its cache folder (a device's /data/user/0/com.welmeTra/cache) into the prefs.
		cache = new File(Environment.getExternalStorageDirectory().getParentFile(), "data/com.welmeTra/cache");
		cache.mkdirs();
		// The explorer puts its bin at <CacheDir>/Recycled, as the label in the browsing test
		// shows.
		prefs().edit().putString("CacheDir", cache.getPath()).commit();
	}

	static File folder(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// mkdirs also makes missing parents and leaves a folder that already exists as it is.
		f.mkdirs();
		return f;
	}

	static File file(File dir, String name, int size) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			// Writes size zero bytes and truncates a file that is already there; only the length
			// matters to the tests, and size 0 gives the empty file the recycle test needs.
			o.write(new byte[size]);
		}
		return f;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.welmeTra", Context.MODE_PRIVATE);
	}

	static void lastPath(String path) {
		prefs().edit().putString("lastPath", path).commit();
	}

	static ActivityController<ExplorerActivity> start(File dir) {
		// The explorer opens in the folder named by lastPath, so setting it first picks where the
		// test begins.
		lastPath(dir.getPath());
		return Robolectric.buildActivity(ExplorerActivity.class).setup();
	}

	static List<String> rows(ExplorerActivity e, int list) {
		// Idling first runs any list refresh still queued; each adapter item is a map whose "name"
		// entry is the row's text, e.g. "../A" for the folder being listed.
		ShadowLooper.idleMainLooper();
		ListAdapter a = ((ListView) e.findViewById(list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			names.add((String) ((Map<?, ?>) a.getItem(i)).get("name"));
		return names;
	}

	static String label(ExplorerActivity e) {
		return ((TextView) e.findViewById(R.id.path)).getText().toString();
	}

	static void click(ExplorerActivity e, int list, int row) {
		// The click carries only a position, with no row view and id 0; the idle before it makes
		// sure the rows clicked are the current ones.
		ShadowLooper.idleMainLooper();
		((ListView) e.findViewById(list)).performItemClick(null, row, 0);
	}

	static void longClick(ExplorerActivity e, int list, int row) {
		ListView l = (ListView) e.findViewById(list);
		// Calls the long-click listener directly with no row view rather than going through a
		// touch.
		l.getOnItemLongClickListener().onItemLongClick(l, null, row, 0);
	}

	/** Taps a file row, picks an action in its dialog and presses OK. */
	static AlertDialog fileDialog(ExplorerActivity e, int row, int action) {
		click(e, R.id.list2, row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The action is the position in the file dialog's list: in the tests 0 opens, 1 shares, 2
		// renames, 3 recycles, 4 copies and 5 saves as.
		shadowOf(d).clickOnItem(action);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return d;
	}

	static void enterName(String name) {
		// The latest dialog must hold a newName_edit field; this follows rename, save as, new
		// folder and new file.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.newName_edit)).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The folder dialog (DialogActivity) covers the explorer and returns dialogResult; 0 is its Cancel. */
	static String folderDialog(ActivityController<ExplorerActivity> c, int result) {
		// Takes the explorer's pending request, which must be for DialogActivity, so each call
		// uses up exactly one request.
		Intent asked = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(DialogActivity.class.getName(), asked.getComponent().getClassName());
		// Pausing before the result and resuming after it mirrors the explorer being covered by
		// the dialog, so its pause and resume work runs around the answer.
		c.pause();
		// 0 goes back as RESULT_CANCELED; any other value, flags included, goes back as RESULT_OK
		// with the value as dialogResult.
		shadowOf(c.get()).receiveResult(asked, result == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				new Intent().putExtra("dialogResult", result));
		c.resume();
		// The returned completePath shows which folder the dialog was opened on, e.g. "110" plus
		// its path while show-all and the bin are both on.
		return asked.getStringExtra("completePath");
	}

	/** Waits for the copy/delete workers and for the 100 ms timer to apply their delete and relist. */
	static void settle(ExplorerActivity e) throws InterruptedException {
		// Gives up after 10 s without failing, so a worker still busy shows up in the caller's
		// file checks; the do-while sleeps and idles at least once before the first check.
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		} while ((e.inProgress || e.work_in_background || e.deleteFile.length() > 0 || e.new_dirPath.length() > 0)
				&& System.currentTimeMillis() < end);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void startsInTheLastFolderAndListsItsFoldersAndFiles() throws Exception {
		File ws = folder("welmeTra/Workspace");
		folder("welmeTra/Workspace/Sub");
		folder("welmeTra/QM");
		file(ws, "b.rdo", 10);
		file(ws, "a.txt", 3);
		lastPath(ws.getPath());
		ExplorerActivity e = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
		assertEquals(ws.getPath(), ((TextView) e.findViewById(R.id.path)).getText().toString());
		List<String> dirs = rows(e, R.id.list1);
		// The first folder row names the listed folder itself; its subfolders, the other folders
		// beside it and the bin follow.
		assertEquals("../Workspace", dirs.get(0));
		assertTrue(dirs.toString(), dirs.contains("Sub") && dirs.contains("QM") && dirs.contains("Recycled"));
		// File rows are sorted by name: a.txt comes first although it was made second.
		assertEquals("[a.txt, b.rdo]", rows(e, R.id.list2).toString());
	}

	@Test
	public void browsesSubfolderParentSiblingAndRecycledAndUsesTheOptionsMenu() throws Exception {
		File a = folder("welmeTra/A"), b = folder("welmeTra/B"), home = a.getParentFile();
		folder("welmeTra/A/Inner");
		ExplorerActivity e = start(a).get();
		// The order is the listed folder, its subfolder Inner, the sibling B, then the bin.
		assertEquals("[../A, Inner, B, Recycled]", rows(e, R.id.list1).toString());
		click(e, R.id.list1, 1);
		assertEquals(a + "/Inner", label(e));
		click(e, R.id.list1, 0);
		assertEquals(a.getPath(), label(e));
		click(e, R.id.list1, 2);
		assertEquals(b.getPath(), label(e));
		// B has no subfolder, so row 2 here is the bin, and it opens under the cache folder, not
		// under welmeTra.
		click(e, R.id.list1, 2);
		assertEquals(cache + "/Recycled", label(e));
		assertEquals("[../Recycled]", rows(e, R.id.list1).toString());
		click(e, R.id.list1, 0); // leaves the bin for the folder it was opened from
		assertEquals(b.getPath(), label(e));

		// back lists the parent of B, the app's home folder.
		shadowOf(e).clickMenuItem(R.id.back);
		assertEquals(home.getPath(), label(e));
		click(e, R.id.list1, 1);
		shadowOf(e).clickMenuItem(R.id.open_home_folder);
		assertEquals(home.getPath(), label(e));
		shadowOf(e).clickMenuItem(R.id.open_menu);
		Intent menu = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(DialogActivity.class.getName(), menu.getComponent().getClassName());
		// "110" plus the path: show-all and the bin are both on by default.
		assertEquals("110" + home, menu.getStringExtra("completePath"));
		shadowOf(e).clickMenuItem(R.id.back_to_main);
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
	}

	@Test
	public void fileDialogOpensSharesRenamesRecyclesCopiesAndSavesAs() throws Exception {
		File d = folder("welmeTra/F");
		Uri a = Uri.fromFile(file(d, "a.txt", 5));
		ActivityController<ExplorerActivity> c = start(d);
		ExplorerActivity e = c.get();
		AlertDialog dialog = fileDialog(e, 0, 0);
		// The title gives the name, the access and the size in bytes.
		assertEquals("a.txt / RW Bytes:5", shadowOf(dialog).getTitle().toString());
		Intent view = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(a, view.getData());
		assertEquals("text/*", view.getType());
		fileDialog(e, 0, 1);
		Intent send = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(a, send.getParcelableExtra(Intent.EXTRA_STREAM));

		fileDialog(e, 0, 2);
		enterName("b.txt");
		assertFalse(new File(d, "a.txt").exists());
		fileDialog(e, 0, 5);
		enterName("c.txt");
		// Save as with the name Default.rdo writes into the cache folder, not the listed one, so
		// list2 shows only b.txt and c.txt.
		fileDialog(e, 0, 5);
		enterName("Default.rdo");
		assertEquals("[b.txt, c.txt]", rows(e, R.id.list2).toString());
		assertEquals(5, new File(d, "c.txt").length());
		assertEquals(5, new File(cache, "Default.rdo").length());

		fileDialog(e, 1, 3); // c.txt goes into the bin, then the original is deleted
		settle(e);
		assertEquals("[b.txt]", rows(e, R.id.list2).toString());
		assertFalse(new File(d, "c.txt").exists());
		assertEquals(5, new File(cache, "Recycled/c.txt").length());

		fileDialog(e, 0, 4);
		c.pause();
		// The copy action only marks the file; copyFile is in the preferences once the explorer is
		// paused.
		assertEquals(new File(d, "b.txt").getPath(), prefs().getString("copyFile", ""));
	}

	@Test
	public void choosesAFileForTheMainAppWhileALongPressOnlySelects() throws Exception {
		File d = folder("welmeTra/P"), prog = file(d, "prog.rdo", 8), txt = file(d, "a.txt", 3);
		ExplorerActivity e = start(d).get();
		// A long press on a file only stores selectedFile and toasts it; the explorer stays open.
		longClick(e, R.id.list2, 0);
		assertEquals(txt.getPath(), prefs().getString("selectedFile", ""));
		assertEquals(text(R.string.selected_file) + " " + txt, toast());
		assertFalse(e.isFinishing());

		// Opening prog.rdo (row 1, after a.txt) hands it to the main app: the explorer finishes
		// with 1 as code and dialogResult and saves lastPath and selectedFile.
		fileDialog(e, 1, 0);
		assertTrue(e.isFinishing());
		assertEquals(1, shadowOf(e).getResultCode());
		assertEquals(1, shadowOf(e).getResultIntent().getIntExtra("dialogResult", 0));
		assertEquals(d.getPath(), prefs().getString("lastPath", ""));
		assertEquals(prog.getPath(), prefs().getString("selectedFile", ""));
	}

	@Test
	public void folderDialogMakesPastesRenamesCopiesAndDeletesFoldersAndToggles() throws Exception {
		File w = folder("welmeTra/W"), s = folder("welmeTra/W/S"), t = folder("welmeTra/W/T");
		File home = w.getParentFile();
		file(s, "s.txt", 4);
		file(home, ".hidden", 1);
		ActivityController<ExplorerActivity> c = start(w);
		ExplorerActivity e = c.get();
		longClick(e, R.id.list1, 1);
		// Row 1 is S, as the returned path shows; action 1 asks for a name, makes the folder in S
		// and then lists S.
		assertEquals("110" + s, folderDialog(c, 1 + SHOW + BIN));
		enterName("New");
		assertTrue(new File(s, "New").isDirectory());
		assertEquals(s.getPath(), label(e));

		// The menu key opens the folder dialog on the listed folder S; action 3 makes an empty
		// file with the name given.
		e.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		folderDialog(c, 3 + SHOW + BIN);
		enterName("n.txt");
		assertEquals(0, new File(s, "n.txt").length());
		assertEquals("[n.txt, s.txt]", rows(e, R.id.list2).toString());

		fileDialog(e, 1, 4); // s.txt to the clipboard, pasted into the sibling T
		longClick(e, R.id.list1, 2);
		// In S, row 2 is T; action 2 pastes the file copied just before into it.
		assertEquals("110" + t, folderDialog(c, 2 + SHOW + BIN));
		settle(e);
		assertEquals(4, new File(t, "s.txt").length());

		longClick(e, R.id.list1, 1);
		// Row 1 is now New; action 4 renames it.
		folderDialog(c, 4 + SHOW + BIN);
		enterName("Renamed");
		assertTrue(new File(s, "Renamed").isDirectory() && !new File(s, "New").exists());
		assertEquals("[../S, Renamed, T, Recycled]", rows(e, R.id.list1).toString());

		longClick(e, R.id.list1, 0);
		// Action 6 on the listed folder stores it as copyFolder at once, with no pause needed.
		folderDialog(c, 6 + SHOW + BIN);
		assertEquals(s.getPath(), prefs().getString("copyFolder", ""));
		longClick(e, R.id.list1, 2);
		// Action 7 pastes S into T and then lists the copy T/S, while the source keeps its s.txt.
		folderDialog(c, 7 + SHOW + BIN);
		settle(e);
		assertEquals(t + "/S", label(e));
		assertEquals("[n.txt, s.txt]", rows(e, R.id.list2).toString());
		assertEquals(4, new File(s, "s.txt").length());

		longClick(e, R.id.list1, 0);
		// Action 5 on T/S copies it whole into the bin, deletes it and lists its parent T.
		folderDialog(c, 5 + SHOW + BIN);
		settle(e);
		assertFalse(new File(t, "S").exists());
		assertEquals(4, new File(cache, "Recycled/S/s.txt").length());
		assertEquals(t.getPath(), label(e));

		longClick(e, R.id.list1, 0);
		// Only SHOW is set, so show-all stays on and the bin is switched off.
		folderDialog(c, SHOW);
		assertFalse(prefs().getBoolean("useRecycled", true));
		longClick(e, R.id.list1, 0);
		folderDialog(c, 0);
		// Cancel changes nothing; the toast then carries recycle_not, while the bin is off.
		assertEquals(text(R.string.recycle_not) + "\n", toast());
		longClick(e, R.id.list1, 0);
		// Only BIN is set: show-all goes off, the listing moves to the home folder, and the home
		// folder's .hidden is not listed.
		folderDialog(c, BIN);
		assertFalse(prefs().getBoolean("show_all", true));
		assertEquals(home.getPath(), label(e));
		assertEquals("[]", rows(e, R.id.list2).toString());
	}
	@Test
	public void fileRowsPointIntoTheListedFolderAfterTheShowAllToggleAndAFolderRename() throws Exception {
		File sub = folder("welmeTra/Sub"), home = sub.getParentFile(), h = file(home, "h.txt", 7);
		ActivityController<ExplorerActivity> c = start(sub);
		ExplorerActivity e = c.get();
		longClick(e, R.id.list1, 0);
		folderDialog(c, BIN); // show-all off: home is listed
		assertEquals(home.getPath(), label(e));
		longClick(e, R.id.list2, 0);
		// With show-all off, the file rows now belong to the home folder, so row 0 selects h.txt
		// there.
		assertEquals(h.getPath(), prefs().getString("selectedFile", ""));

		longClick(e, R.id.list1, 1);
		folderDialog(c, 4 + BIN);
		enterName("Sub2");
		// Renaming Sub to Sub2 relists the folders, but the file rows must still point into the
		// home folder.
		assertEquals("[../welmeTra, Sub2, Recycled]", rows(e, R.id.list1).toString());
		AlertDialog d = fileDialog(e, 0, 4);
		assertEquals("h.txt / RW Bytes:7", shadowOf(d).getTitle().toString());
		c.pause();
		assertEquals(h.getPath(), prefs().getString("copyFile", ""));
	}
	@Test
	public void fileDialogOpensHtmlAsAnyTypeToastsWhenNoAppFitsAndItsBackReturnsAnyFile() throws Exception {
		File d = folder("welmeTra/G"), bin = file(d, "x.bin", 2);
		file(d, "page.html", 2);
		ExplorerActivity e = start(d).get();
		fileDialog(e, 0, 0);
		assertEquals("*/*", shadowOf(e).getNextStartedActivity().getType());
		// With this check on, an intent that no activity handles is not started, and the explorer
		// toasts no_app instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		fileDialog(e, 0, 0);
		assertNull(shadowOf(e).getNextStartedActivity());
		assertEquals(text(R.string.no_app), toast());

		click(e, R.id.list2, 1);
		// The neutral button hands x.bin to the caller with result 1, whatever its type.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(e).getResultCode());
		assertEquals(bin.getPath(), prefs().getString("selectedFile", ""));
	}

	@Test
	public void emptyFilesAndDeletesWithTheBinOffSkipTheBinAndPastingNeverOverwrites() throws Exception {
		File d = folder("welmeTra/R"), x = folder("welmeTra/R/X"), k = file(d, "k.txt", 3);
		file(d, "e.txt", 0);
		file(x, "k.txt", 1);
		ActivityController<ExplorerActivity> c = start(d);
		ExplorerActivity e = c.get();
		// e.txt has zero bytes and sorts first; recycling it deletes it with no copy in the bin.
		fileDialog(e, 0, 3);
		settle(e);
		assertEquals("[k.txt]", rows(e, R.id.list2).toString());
		assertFalse(new File(cache, "Recycled/e.txt").exists());

		fileDialog(e, 0, 4);
		longClick(e, R.id.list1, 1);
		// X already has a k.txt of 1 byte, and pasting the 3-byte k.txt leaves it unchanged.
		folderDialog(c, 2 + SHOW + BIN);
		settle(e);
		assertEquals(1, new File(x, "k.txt").length());

		longClick(e, R.id.list1, 0);
		// With the bin off, recycling deletes the file directly.
		folderDialog(c, SHOW); // recycle bin off
		fileDialog(e, 0, 3);
		settle(e);
		assertFalse(k.exists());
		assertFalse(new File(cache, "Recycled/k.txt").exists());
	}

	@Test
	public void whatCannotBeCopiedIntoTheBinStaysAndTheBinKeepsTheNewestFileOfAName() throws Exception {
		File d = folder("welmeTra/V"), v = folder("welmeTra/V/Vs"), bin = new File(cache, "Recycled");
		File k = file(d, "k.txt", 3), x = file(v, "x.txt", 2);
		file(cache, "Recycled", 1); // the bin's place is taken by a file
		ActivityController<ExplorerActivity> c = start(d);
		ExplorerActivity e = c.get();
		// A file stands where the bin would be, so the copy into the bin fails and k.txt is kept.
		fileDialog(e, 0, 3);
		settle(e);
		assertTrue(k.exists());

		bin.delete();
		bin.mkdirs();
		file(bin, "k.txt", 1); // an older k.txt
		// The bin's older 1-byte k.txt is replaced by the 3-byte one, and then the source is
		// deleted.
		fileDialog(e, 0, 3);
		settle(e);
		assertFalse(k.exists());
		assertEquals(3, new File(bin, "k.txt").length());

		new File(bin, "Vs/x.txt/in").mkdirs(); // where x.txt would go stands a folder
		longClick(e, R.id.list1, 1);
		// Row 1 is Vs; the folder blocking x.txt's place in the bin makes the copy fail, so x.txt
		// stays.
		folderDialog(c, 5 + SHOW + BIN);
		settle(e);
		assertEquals(2, x.length());
	}

	@Test
	public void backGoesUpFromTheAppsFoldersLeavesFromOthersAndTheTimerEndsWithTheScreen() throws Exception {
		File cam = folder("welmeTra/Camera");
		ActivityController<ExplorerActivity> c = start(cam);
		ExplorerActivity e = c.get();
		// Camera lies inside the app's folder, so back first lists its parent; a second back there
		// finishes.
		e.onBackPressed();
		assertEquals(cam.getParent(), label(e));
		assertFalse(e.isFinishing());
		e.onBackPressed();
		assertTrue(e.isFinishing());
		c.pause().stop().destroy();
		Thread.sleep(200); // a tick already under way at the destroy lands now
		ShadowLooper.idleMainLooper();
		// Set after destroy, this error text must never reach a toast, which shows the timer has
		// stopped.
		e.ErrorString = "late";
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse("late".equals(toast()));
	}

	@Test
	public void folderDialogDropsTheActionOnASettingChangeRefusesFoldersWithSubfoldersAndEmptiesTheBin()
			throws Exception {
		File q = folder("welmeTra/Q"), home = q.getParentFile(), bin = new File(cache, "Recycled");
		folder("welmeTra/Q/Deep");
		bin.mkdirs();
		file(bin, "old.txt", 2);
		ActivityController<ExplorerActivity> c = start(q);
		ExplorerActivity e = c.get();
		longClick(e, R.id.list1, 0);
		folderDialog(c, 1 + BIN); // show-all changes, so no new-folder dialog follows
		// No alert dialog has been shown in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(home.getPath(), label(e));

		longClick(e, R.id.list1, 0);
		folderDialog(c, 0);
		// With the bin on, Cancel leaves the recycle text as the toast.
		assertEquals(text(R.string.recycle) + "\n", toast());
		longClick(e, R.id.list1, 1);
		// The home folder is listed now, and row 1 is Q; Q holds the folder Deep, so the delete is
		// refused and nothing is removed.
		folderDialog(c, 5 + BIN);
		assertEquals(text(R.string.not_executed), toast());
		assertTrue(new File(q, "Deep").isDirectory());

		longClick(e, R.id.list1, 2);
		// Row 2 is the bin; deleting it empties it but keeps the folder itself.
		folderDialog(c, 5 + BIN);
		settle(e);
		assertTrue(bin.isDirectory());
		assertEquals(0, bin.list().length);
	}
}
