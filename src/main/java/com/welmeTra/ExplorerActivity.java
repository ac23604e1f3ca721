/*
 * Shows a two-list file browser: the upper list holds the parent row, subfolders, sibling folders
 * and a Recycled entry, and the lower list holds the files of the current folder. getDir rebuilds
 * both lists from the file system and starts a BmpTask that swaps in thumbnails for pictures and
 * package icons. Clicks go through the listeners to file dialogs or, for folders, to
 * DialogActivity, whose bit-packed result onActivityResult unpacks into settings changes and
 * folder actions. Copy, recycle and delete work runs on plain threads that talk to the UI only
 * through shared fields such as inProgress, work_in_background, cancelProgress, mProgress,
 * new_dirPath, deleteFile and ErrorString. A Timer ticking every 100 ms on the UI thread reads
 * those fields to navigate, show errors, toggle the title-bar spinner and run a deferred delete,
 * while save_ini and load_ini keep settings and clipboard paths in SharedPreferences.
 */
package com.welmeTra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its fields double as the messages passed between the UI thread, the polling Timer and the worker
 * threads, so most state here is written in one place and acted on somewhere else.
 */
public class ExplorerActivity extends Activity {

	/**
	 * Shows the current folder; several handlers read its text back as the current path before
	 * stepping up or down, so it must stay in step with what getDir listed.
	 */
	private TextView myPath;

	public String iniBuffer;
	/**
	 * Parent of the Recycled bin; onCreate reads it from the settings key CacheDir with "/" as
	 * default, and save_ini does not write it.
	 */
	public String CacheDir = "/";
	/**
	 * Path the current file or folder action works on; the file listeners, onActivityResult and
	 * the menu set it, and rename, save-as and the folder dialogs read it.
	 */
	private String completePath;
	private String filename;
	/**
	 * Marker for the top-level listing; getDir uses the flat layout with no parent row only when
	 * its normalised path equals this value.
	 */
	private String root;
	/**
	 * Folder to reopen; load_ini fills it from the lastPath key, which save_ini writes from
	 * myRoot.
	 */
	public String lastPath;

	private boolean isRooted = false;
	public boolean isRootedTest = true;
	/**
	 * Choice index of the file dialog, kept between dialogs so the last choice stays selected; the
	 * Back button resets it to 0.
	 */
	private int adsc = 0;
	/**
	 * Low byte of the folder dialog result, which selects the folder action in onActivityResult.
	 */
	private int adsc_folder = 0;

	/**
	 * Sorted names of the readable subfolders; list1 position p maps to item_dir[p-1] in the
	 * normal layout and to item_dir[p] at root.
	 */
	private List<String> item_dir = null;
	/**
	 * getDir first collects names here and then overwrites each with its full path, so the file
	 * listeners can pass an entry straight on as a path.
	 */
	private List<String> item_file = null;
	/**
	 * Sorted names of folders beside the current one, excluding the current folder itself.
	 */
	private List<String> item_odir = null;
	/**
	 * After getDir this is the very same list object as item_file and is what BmpTask turns into
	 * thumbnail rows.
	 */
	private List<String> item_path = null;

	/**
	 * Folder being shown or acted on; handlers often rebuild it from myPath before changing it,
	 * and onPause saves it as lastPath.
	 */
	private String myRoot = "/";
	/**
	 * Last folder visited outside "/com.welmeTra/"; Back, the parent row and the menu return here
	 * from the app's own folders.
	 */
	private String oldRoot = "/";

	private ListView list1 = null;
	private ListView list2 = null;
	/**
	 * Number of list1 rows that map into item_dir, parent row included; positions at or past it
	 * belong to item_odir and then Recycled. Example: one parent row plus three subfolders gives
	 * 4.
	 */
	private int count_folders = 0;

	/**
	 * Side output of get_currentIcon that doBmpTask reads right after the call to pick the
	 * thumbnail handling.
	 */
	private int currentIcon = 0;
	private Drawable dIcon;
	public Bitmap dBitmap;
	public Bitmap pBitmap;
	/**
	 * MIME type chosen by get_currentIcon together with currentIcon; the file click listener reads
	 * it right after calling that method.
	 */
	private String fileType = "*/*";

	private String otherPath;
	private String actual;

	private File f;
	private File[] files;

	/**
	 * mProgress is raised by worker threads, and the doProgress watcher advances the dialog bar
	 * until it catches up.
	 */
	public ProgressDialog mProgressDialog;
	public int mProgress;
	/**
	 * Written and read only through save_ini and load_ini in this class.
	 */
	public static int PictureW = 2048;
	public static int PictureH = 1536;

	/**
	 * Parallel lists forming a most-recently-used thumbnail cache: bmpName[i] is the path of
	 * bmpThumb[i], newest first, capped at 1000 entries by get_bmpIcon.
	 */
	public List<String> bmpName = null;
	public List<Bitmap> bmpThumb = null;
	public boolean bmpT = false;
	public boolean stopT = true;

	/**
	 * Settings flags; on_long_click_folder sends them to DialogActivity as three leading
	 * characters, and onActivityResult reads them back from bits 0x100, 0x200 and 0x400.
	 */
	public boolean show_all = true;
	public boolean useRecycled = true;
	public boolean exploreRoot = false;

	/**
	 * selectedFile is the file handed back to the caller; copyFile and copyFolder serve as file
	 * and folder clipboards and all three persist through save_ini.
	 */
	public String selectedFile = "";
	public String copyFile = "";
	public String copyFolder = "";
	public String newN = "";
	public String newPath = "";

	/**
	 * Any non-empty text here is toasted once by the Timer and then cleared; the folder and paste
	 * workers reset it when they start.
	 */
	public String ErrorString = "";
	/**
	 * Path awaiting a deferred delete by the Timer; the paste worker clears it to call that delete
	 * off.
	 */
	public String deleteFile = "";
	private Timer t;
	/**
	 * inProgress marks a running folder job; cancelProgress is raised by Back or the progress
	 * Cancel button and polled by the workers.
	 */
	public boolean inProgress = false;
	public boolean cancelProgress = false;
	/**
	 * In onExecuteFolder, true means copy and keep the sources, false means move them.
	 */
	public boolean memo = true;
	public boolean clean = false;
	public EditText userInput;
	/**
	 * Source and target folders of the running folder job, read by its worker thread.
	 */
	public String sFo = "";
	public String tFo = "";
	/**
	 * Folder the Timer should list once no work runs; a string shorter than two characters means
	 * nothing is pending.
	 */
	public String new_dirPath = "";

	public SharedPreferences settings;
	/**
	 * Current state of the title-bar spinner, kept so the Timer only calls
	 * setProgressBarIndeterminateVisibility on a change.
	 */
	public boolean mProgressAction = false;
	/**
	 * Set while a paste or folder copy worker runs; it holds back the Timer's navigation and
	 * deferred delete.
	 */
	public boolean work_in_background = false;

	public CheckBox checkbox_useRecycled;
	public CheckBox checkbox_showAll;
	public CheckBox checkbox_explore;

	/**
	 * Result code taken from DialogActivity, with its flag bits stripped, and passed by end_dialog
	 * to setResult.
	 */
	public int dialogResult = 0;
	public boolean[] checkedItems = new boolean[10];
	/**
	 * Row maps for the two lists, each with an image and a name key as SimpleAdapter expects;
	 * getDir replaces them on each call.
	 */
	ArrayList<HashMap<String, Object>> data_dir = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> data_file = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> li = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch row map reused by getDir and doBmpTask, which replace it with a new map for each
	 * row.
	 */
	HashMap<String, Object> rowMap_f = new HashMap<String, Object>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; this one provides the title-bar
		// spinner the Timer toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(mProgressAction);

		setContentView(R.layout.explorer);
		this.dialogResult = 0;

		this.bmpName = new ArrayList<String>();
		this.bmpThumb = new ArrayList<Bitmap>();

		this.settings = getSharedPreferences("com.welmeTra", MODE_PRIVATE);

		this.CacheDir = this.settings.getString("CacheDir", "/");

		// Placeholder values; load_ini below replaces lastPath with the stored or default folder.
		this.root = "//";
		this.lastPath = (this.root);

		this.myPath = (TextView) findViewById(R.id.path);

		if (this.exploreRoot) {
			this.root = "//";
			testRoot();
		}

		load_ini();
		// A stored folder that no longer exists or has become a file is dropped, so startup falls
		// back to root.
		File lP = new File(this.lastPath);
		if (!lP.isDirectory()) {
			this.lastPath = "";
		}
		if (this.lastPath == "")
			this.lastPath = this.root;
		if (this.lastPath != this.root) {
			this.myRoot = this.lastPath;
		} else
			this.myRoot = this.root;

		// Ticks every 100 ms from the start; each tick hops to the UI thread, so the shared fields
		// are read and views touched there. onDestroy cancels it.
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// A pending navigation posted by a worker is taken only when no work runs;
						// a target that is not a directory is discarded.
						if ((ExplorerActivity.this.new_dirPath.length() >= 2)
								&& (!ExplorerActivity.this.inProgress)
								&& (!ExplorerActivity.this.work_in_background)) {
							ExplorerActivity.this.f = new File(
									ExplorerActivity.this.new_dirPath);
							if (ExplorerActivity.this.f.isDirectory()) {
								ExplorerActivity.this.myRoot = ExplorerActivity.this.new_dirPath;
								ExplorerActivity.this.new_dirPath = "";
								ExplorerActivity.this
										.getDir(ExplorerActivity.this.myRoot);
							} else {
								ExplorerActivity.this.new_dirPath = "";
							}
						}

						// Errors posted by workers are shown once and cleared, so the next tick
						// does not repeat them.
						if (!ExplorerActivity.this.ErrorString.contentEquals("")) {
							Toast.makeText(
									ExplorerActivity.this.getApplicationContext(),
									ExplorerActivity.this.ErrorString, Toast.LENGTH_LONG).show();
							ExplorerActivity.this.ErrorString = "";
						}

						// The spinner goes on as soon as any work starts and, in the block below,
						// off when all work has ended.
						if (((ExplorerActivity.this.inProgress) || (ExplorerActivity.this.work_in_background))
								&& (!ExplorerActivity.this.mProgressAction)) {
							ExplorerActivity.this.mProgressAction = true;
							ExplorerActivity.this
									.setProgressBarIndeterminateVisibility(ExplorerActivity.this.mProgressAction);
						}

						if ((!ExplorerActivity.this.inProgress)
								&& (!ExplorerActivity.this.work_in_background)) {
							if (ExplorerActivity.this.mProgressAction) {
								ExplorerActivity.this.mProgressAction = false;
								ExplorerActivity.this
										.setProgressBarIndeterminateVisibility(ExplorerActivity.this.mProgressAction);
							}
							// The deferred delete runs only once work_in_background is clear.
							// After a recycle, the original file is therefore removed only after
							// its copy into Recycled has finished. When no copy is started
							// (recycling off, empty file, or already under Recycled), the file is
							// deleted on the next tick.
							if (!ExplorerActivity.this.deleteFile
									.contentEquals("")) {
								File fd = new File(ExplorerActivity.this.deleteFile);
								if (fd.isFile()) {
									fd.delete();
								}
								ExplorerActivity.this.deleteFile = "";
								// After the delete, the folder shown in myPath is listed again so
								// the removed file drops out of the list.
								ExplorerActivity.this.myRoot = ExplorerActivity.this.myPath
										.getText().toString();
								ExplorerActivity.this
										.getDir(ExplorerActivity.this.myRoot);
							}
						}
					}
				});
			}
		}, 0L, 100L);

		// First listing, after the Timer is running so any work started from here is picked up by
		// it.
		getDir(this.myRoot);
	}

	/**
	 * Resets both flags on every call and reports false, so isRooted stays false whatever the
	 * device.
	 */
	public boolean testRoot() {
		this.isRooted = false;
		this.isRootedTest = true;
		return false;
	}

	/**
	 * Runs on the BmpTask worker and rebuilds the file rows in path order: pictures get a cached
	 * or newly decoded 32-pixel thumbnail, package files their app icon bitmap, others keep their
	 * type icon. It writes li, rowMap_f, currentIcon, fileType, pBitmap and dBitmap, which the UI
	 * thread also uses.
	 */
	public ArrayList<HashMap<String, Object>> doBmpTask(List<String> paths) {
		int n;
		String act;
		this.li = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i <= paths.size() - 1; i++) {
			// The text after the last slash becomes the row name; for example /sdcard/a/b.jpg
			// yields b.jpg.
			n = paths.get(i).lastIndexOf("/");
			act = paths.get(i).substring(n + 1,
					paths.get(i).length());
			this.rowMap_f = new HashMap<String, Object>();
			FileDirRow fdr = new FileDirRow(get_currentIcon(act),
					act);

			// currentIcon was set by the get_currentIcon call in the FileDirRow construction just
			// above, so it tells this file's type.
			if (this.currentIcon == R.drawable.ic_pics) {
				if (get_bmpIcon(paths.get(i)))
					this.rowMap_f.put("image", this.pBitmap);
				else {
					this.rowMap_f.put("image", fdr.getFileDirIcon());
				}
			} else if (this.currentIcon == R.drawable.ic_app) {
				// get_apkIcon leaves dBitmap set to the package icon or, when that cannot be read,
				// to the error icon, and that bitmap becomes the row image.
				fdr = new FileDirRow(get_apkIcon(paths.get(i)),
						act);
				this.rowMap_f.put("image", this.dBitmap);
			} else {
				this.rowMap_f.put("image", fdr.getFileDirIcon());
			}
			this.rowMap_f.put("name", fdr.getFileDirText());
			this.li.add(this.rowMap_f);
		}
		return this.li;
	}

	/**
	 * Saves settings and the current folder on leaving, except when myRoot is the root string
	 * itself.
	 */
	public void onPause() {
		super.onPause();

		if (this.myRoot != this.root) {
			save_ini();
		}
	}

	/**
	 * Reloads settings, which also resets myRoot to the stored folder; the list on screen is not
	 * rebuilt here.
	 */
	public void onResume() {
		super.onResume();
		load_ini();
	}

	/**
	 * Stops the polling Timer so it no longer posts work to a destroyed activity.
	 */
	public void onDestroy() {
		super.onDestroy();
		t.cancel();
	}

	/**
	 * Writes every setting and clipboard path in one commit, which stores them before returning;
	 * CacheDir is not among them.
	 */
	public void save_ini() {
		SharedPreferences.Editor editor = this.settings.edit();

		editor.putString("lastPath", this.myRoot);
		editor.putString("selectedFile", this.selectedFile);

		editor.putString("copyFile", this.copyFile);
		editor.putString("copyFolder", this.copyFolder);

		editor.putBoolean("exploreRoot", this.exploreRoot);
		editor.putBoolean("show_all", this.show_all);
		editor.putBoolean("useRecycled", this.useRecycled);

		editor.putInt("PictureW", PictureW);
		editor.putInt("PictureH", PictureH);

		editor.commit();
	}

	/**
	 * The default start folder is welmeTra under external storage, and the picture size defaults
	 * to 2048 x 1536. PictureW and PictureH are static, so all instances share them.
	 */
	public void load_ini() {
		this.root = "//";
		this.lastPath = this.settings.getString(
				"lastPath",
				Environment.getExternalStorageDirectory().getPath()
						+ "/welmeTra");
		this.selectedFile = this.settings.getString("selectedFile", "");

		this.copyFile = this.settings.getString("copyFile", "");
		this.copyFolder = this.settings.getString("copyFolder", "");

		this.exploreRoot = this.settings.getBoolean("exploreRoot", false);
		this.show_all = this.settings.getBoolean("show_all", true);
		this.useRecycled = this.settings.getBoolean("useRecycled", true);

		ExplorerActivity.PictureW = this.settings.getInt("PictureW", 2048);
		ExplorerActivity.PictureH = this.settings.getInt("PictureH", 1536);

		// myRoot follows the loaded folder, so the next getDir or save_ini uses it.
		this.myRoot = this.lastPath;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key opens the folder menu for the current folder.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			on_long_click_folder(this.myRoot);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While idle, folders under com.welmeTra return to oldRoot, and folders ending in Camera, QM
	 * or Self-Test go up one level; from any other folder Back leaves. While work runs, Back
	 * requests cancellation instead.
	 */
	public void onBackPressed() {
		if ((!this.inProgress) && (!this.work_in_background)) {
			int i;
			// contains matches anywhere in the path, so any folder below com.welmeTra goes back to
			// oldRoot.
			if (this.myRoot.contains("com.welmeTra")) {
				this.myRoot = this.oldRoot;
				getDir(this.myRoot);
			} else if (this.myRoot.endsWith("Camera")) {
				// Drops the last path segment; for example /sdcard/DCIM/Camera becomes
				// /sdcard/DCIM.
				i = this.myRoot.lastIndexOf("/");
				this.myRoot = this.myRoot.substring(0, i);
				getDir(this.myRoot);
			} else if (this.myRoot.endsWith("QM")) {
				i = this.myRoot.lastIndexOf("/");
				this.myRoot = this.myRoot.substring(0, i);
				getDir(this.myRoot);
			} else if (this.myRoot.endsWith("Self-Test")) {
				i = this.myRoot.lastIndexOf("/");
				this.myRoot = this.myRoot.substring(0, i);
				getDir(this.myRoot);
			} else
				super.onBackPressed();
		} else {
			// The workers poll cancelProgress, so the job stops at its next check and the activity
			// stays open.
			this.cancelProgress = true;
			Toast.makeText(getApplicationContext(),
					getString(R.string.canceled), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads s as a decimal number from its last character leftwards, with m as the place value;
	 * strings of two characters or fewer give 0. Example: "123" gives 3*1 + 2*10 + 1*100 = 123,
	 * while "42" gives 0.
	 */
	public int String_to_Integer(String s) {
		int l = s.length();
		int m = 1;
		int n = 0;
		if (l > 2) {
			for (int i = l - 1; i >= 0; i--) {
				int c = s.charAt(i) - '0';

				n += c * m;
				m *= 10;
			}
		}
		return n;
	}

	/**
	 * Normalises dirPath, fills item_dir, item_odir and item_file, builds the row maps for both
	 * lists, installs fresh adapters and listeners, and then starts a BmpTask to replace the file
	 * rows with thumbnails. It also sets actual and otherPath, which the list1 listeners use to
	 * tell the two layouts apart.
	 */
	public void getDir(String dirPath) {
		// oldRoot holds the last folder outside "/com.welmeTra/". Back and the parent row return
		// there from folders inside it. It is recorded before the path is normalised.
		if (!dirPath.contains("/com.welmeTra/"))
			this.oldRoot = dirPath;
		// Paths of zero or one character become root, so an empty path and "/" both list the top
		// level.
		if (dirPath.length() <= 1)
			dirPath = "//";
		// tPath keeps the single-slash form for display and for file paths, while dirPath gets a
		// doubled leading slash so it can equal root.
		String tPath = dirPath;
		// Example: "/sdcard" becomes "//sdcard" in dirPath while tPath stays "/sdcard".
		if ((dirPath.length() > 1) && (dirPath.charAt(0) == '/')
				&& (dirPath.charAt(1) != '/'))
			dirPath = "/" + dirPath;

		// the storage root itself is replaced by the home folder
		if (dirPath.endsWith("/0/") || dirPath.endsWith("/0")) {
			dirPath = Environment.getExternalStorageDirectory().getPath()
					+ "/welmeTra";
			this.myRoot = dirPath;
			this.completePath = this.myRoot;
			dirPath = this.myRoot;
			tPath = dirPath;
		}
		File lP = new File(dirPath);
		// A missing folder falls back to the welmeTra home folder. A path that is not a
		// directory falls back to the top-level listing.
		if (!lP.exists()) {
			this.myRoot = Environment.getExternalStorageDirectory().getPath()
					+ "/welmeTra";
			this.completePath = this.myRoot;
			dirPath = this.myRoot;
			tPath = dirPath;
			lP = new File(dirPath);
		}
		if (!lP.isDirectory()) {
			dirPath = "//";
			tPath = "/";
		}

		// A doubled leading slash is stripped for display; for example "//" is shown as "/".
		if ((tPath.length() > 1) && (tPath.charAt(0) == '/')
				&& (tPath.charAt(1) == '/'))
			tPath = tPath.substring(1, tPath.length());
		this.myPath.setText(tPath);

		// All item lists are built anew on each call, and the adapters below take the new objects.
		this.count_folders = 0;

		this.item_dir = new ArrayList<String>();
		this.item_file = new ArrayList<String>();
		this.item_odir = new ArrayList<String>();
		this.item_path = new ArrayList<String>();

		this.f = new File(dirPath);
		this.files = this.f.listFiles();

		this.actual = "";
		this.otherPath = "";

		this.data_dir = new ArrayList<HashMap<String, Object>>();
		this.data_file = new ArrayList<HashMap<String, Object>>();

		int i;
		// Any folder other than root shows a parent row, sorted subfolders, sorted sibling folders
		// and then Recycled, except inside com.welmeTra.
		if (!dirPath.equals(this.root)) {

			// actual is the current folder's name and otherPath its parent; for example
			// //sdcard/DCIM gives DCIM and //sdcard.
			i = dirPath.lastIndexOf("/");
			this.actual = dirPath.substring(i + 1, dirPath.length());
			this.otherPath = dirPath.substring(0, i);

			for (File file1 : this.files) {
				// Hidden entries show only when show_all is on; unreadable entries are left out
				// either way.
				if (((!file1.isHidden()) || (this.show_all))
						&& (file1.canRead())) {
					if (file1.isDirectory())
						this.item_dir.add(file1.getName());
					else {
						this.item_file.add(file1.getName());
					}
				}
			}
			Collections.sort(this.item_dir);
			Collections.sort(this.item_file);

			// Siblings come from the parent folder's listing, skipping the current folder by name;
			// the tPath length test leaves them out when "/" is shown.
			File[] ofiles = new File(this.otherPath).listFiles();
			for (File ofile1 : ofiles) {
				if ((tPath.length() > 1)
						&& ((!ofile1.isHidden()) || (this.show_all))
						&& (ofile1.canRead()) && (ofile1.isDirectory())
						&& (!ofile1.getName().contentEquals(this.actual)))
					this.item_odir.add(ofile1.getName());
			}
			Collections.sort(this.item_odir);

			// The parent row is always first and counted, so for 1 <= p < count_folders list1
			// position p maps to item_dir[p-1].
			this.currentIcon = R.drawable.ic_openfolder;
			FileDirRow fdr = new FileDirRow(this.currentIcon, ".." + '/'
					+ this.actual);
			HashMap<String, Object> rowMap_d = new HashMap<String, Object>();
			rowMap_d.put("image", fdr.getFileDirIcon());
			rowMap_d.put("name", fdr.getFileDirText());
			this.data_dir.add(rowMap_d);
			this.count_folders += 1;

			this.currentIcon = R.drawable.ic_bluefolder;
			for (String idir : this.item_dir) {
				FileDirRow fdr1 = new FileDirRow(this.currentIcon, idir);
				HashMap<String, Object> rowMap_d1 = new HashMap<String, Object>();
				rowMap_d1.put("image", fdr1.getFileDirIcon());
				rowMap_d1.put("name", fdr1.getFileDirText());
				this.data_dir.add(rowMap_d1);
				this.count_folders += 1;
			}

			// Siblings are added but not counted, so they follow count_folders in position order.
			this.currentIcon = R.drawable.ic_folder;
			for (String idir : this.item_odir) {
				FileDirRow fdr1 = new FileDirRow(this.currentIcon, idir);
				HashMap<String, Object> rowMap_d1 = new HashMap<String, Object>();
				rowMap_d1.put("image", fdr1.getFileDirIcon());
				rowMap_d1.put("name", fdr1.getFileDirText());
				this.data_dir.add(rowMap_d1);
			}

			// The Recycled row comes last among the folders; the listeners reach it once the
			// position passes all siblings.
			if (!dirPath.contains("com.welmeTra")) {
				this.currentIcon = R.drawable.ic_recyclebin;
				FileDirRow fdr1 = new FileDirRow(this.currentIcon, "Recycled");
				HashMap<String, Object> rowMap_d1 = new HashMap<String, Object>();
				rowMap_d1.put("image", fdr1.getFileDirIcon());
				rowMap_d1.put("name", fdr1.getFileDirText());
				this.data_dir.add(rowMap_d1);
			}
			int count = 0;
			for (String idir : this.item_file) {
				this.rowMap_f = new HashMap<String, Object>();
				FileDirRow fdr1 = new FileDirRow(
						get_currentIcon(idir), idir);
				this.rowMap_f.put("image", fdr1.getFileDirIcon());
				this.rowMap_f.put("name", fdr1.getFileDirText());
				this.data_file.add(this.rowMap_f);
				// Each name is replaced in place by its full path, which the file listeners and
				// BmpTask need. Example: tPath /sdcard/DCIM and name a.jpg store
				// /sdcard/DCIM/a.jpg.
				this.item_file.set(count, tPath + "/" + idir);
				count++;
			}
		} else {
			this.f = new File(dirPath);
			this.files = this.f.listFiles();
			for (File file1 : this.files) {
				if (((!file1.isHidden()) || (this.show_all))
						&& (file1.canRead())) {
					if (file1.isDirectory()) {
						this.item_dir.add(file1.getName());
						this.currentIcon = R.drawable.ic_folder;
						FileDirRow fdr = new FileDirRow(this.currentIcon,
								file1.getName());
						HashMap<String, Object> rowMap_d = new HashMap<String, Object>();
						rowMap_d.put("image", fdr.getFileDirIcon());
						rowMap_d.put("name", fdr.getFileDirText());
						this.data_dir.add(rowMap_d);
					} else {
						this.rowMap_f = new HashMap<String, Object>();
						FileDirRow fdr = new FileDirRow(
								get_currentIcon(file1.getName()), file1
										.getName());
						this.rowMap_f.put("image", fdr.getFileDirIcon());
						this.rowMap_f.put("name", fdr.getFileDirText());
						this.data_file.add(this.rowMap_f);
						// At root the full paths are built from myRoot rather than from tPath.
						this.item_file.add(this.myRoot + "/" + file1.getName());
					}
				}
			}
			this.currentIcon = R.drawable.ic_recyclebin;
			FileDirRow fdr = new FileDirRow(this.currentIcon, "Recycled");

			HashMap<String, Object> rowMap_d = new HashMap<String, Object>();
			rowMap_d.put("image", fdr.getFileDirIcon());
			rowMap_d.put("name", fdr.getFileDirText());
			this.data_dir.add(rowMap_d);
		}
		// The image and name keys map to the icon and text views of the icon_row layout.
		String[] from = { "image", "name" };
		int[] to = { R.id.fd_Icon, R.id.fd_Text };
		SimpleAdapter adapter_d = new SimpleAdapter(getApplicationContext(),
				this.data_dir, R.layout.icon_row, from, to);
		SimpleAdapter adapter_f = new SimpleAdapter(getApplicationContext(),
				this.data_file, R.layout.icon_row, from, to);

		// Listeners are attached again on every call; they index into the item lists built above.
		this.list1 = ((ListView) findViewById(R.id.list1));
		this.list1.setAdapter(adapter_d);
		this.list1.setOnItemClickListener(this.itemClickListener_dir);
		this.list1.setOnItemLongClickListener(this.itemLongClickListener_dir);

		this.list2 = ((ListView) findViewById(R.id.list2));
		this.list2.setAdapter(adapter_f);
		this.list2.setOnItemClickListener(this.itemClickListener_file);
		this.list2.setOnItemLongClickListener(this.itemLongClickListener_file);

		// item_path becomes the same list as item_file, so BmpTask sees the full paths.
		this.item_path = this.item_file;

		// A new task on each call builds the thumbnail rows off the UI thread and installs its own
		// adapter on list2 when done.
		BmpTask bmpTask = new BmpTask();
		try {
			bmpTask.execute(new Void[0]);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private int get_currentIcon(String fileName) {
		String fName = fileName.toLowerCase();

		String[] pics = getResources().getStringArray(R.array.pics);
		String[] htms = getResources().getStringArray(R.array.htms);
		String[] texts = getResources().getStringArray(R.array.texts);
		String[] pdfs = getResources().getStringArray(R.array.pdfs);
		String[] apps = getResources().getStringArray(R.array.apps);
		String[] videos = getResources().getStringArray(R.array.videos);
		String[] audios = getResources().getStringArray(R.array.audios);

		for (String fType : pics) {
			if (fName.endsWith(fType)) {
				this.currentIcon = R.drawable.ic_pics;
				this.fileType = "image/*";
				return this.currentIcon;
			}
		}
		for (String fType : htms) {
			if (fName.endsWith(fType)) {
				this.currentIcon = R.drawable.ic_web;
				this.fileType = "text/html";
				return this.currentIcon;
			}
		}
		for (String fType : texts) {
			if (fName.endsWith(fType)) {
				this.currentIcon = R.drawable.ic_text;
				this.fileType = "text/*";
				return this.currentIcon;
			}
		}
		for (String fType : pdfs) {
			if (fName.endsWith(fType)) {
				this.currentIcon = R.drawable.ic_pdf;
				this.fileType = "application/pdf";
				return this.currentIcon;
			}
		}
		for (String fType : apps) {
			if (fName.endsWith(fType)) {
				this.currentIcon = R.drawable.ic_app;
				this.fileType = "application/vnd.android.package-archive";
				return this.currentIcon;
			}
		}
		for (String fType : videos) {
			if (fName.endsWith(fType)) {
				this.currentIcon = R.drawable.ic_video;
				this.fileType = "video/*";
				return this.currentIcon;
			}
		}
		for (String fType : audios) {
			if (fName.endsWith(fType)) {
				this.currentIcon = R.drawable.ic_audio;
				this.fileType = "audio/*";
				return this.currentIcon;
			}
		}
		// These fixed suffixes apply only to names that no resource array matched.
		if (fName.endsWith(".ini")) {
			this.currentIcon = R.drawable.ic_ini;
			this.fileType = "text/*";
			return this.currentIcon;
		}

		if (fName.endsWith(".rdo")) {
			this.currentIcon = R.drawable.ic_rdo;
			this.fileType = "*/*";
			return this.currentIcon;
		}
		if (fName.endsWith(".rdj")) {
			this.currentIcon = R.drawable.ic_rdj;
			this.fileType = "*/*";
			return this.currentIcon;
		}
		if (fName.endsWith(".rdc")) {
			this.currentIcon = R.drawable.ic_rdc;
			this.fileType = "*/*";
			return this.currentIcon;
		}
		if (fName.endsWith(".rd3")) {
			this.currentIcon = R.drawable.ic_rd3;
			this.fileType = "*/*";
			return this.currentIcon;
		}
		if (fName.endsWith(".mon")) {
			this.currentIcon = R.drawable.ic_mon;
			this.fileType = "text/*";
			return this.currentIcon;
		}
		if (fName.endsWith(".muc")) {
			this.currentIcon = R.drawable.ic_muc;
			this.fileType = "text/*";
			return this.currentIcon;
		}

		this.currentIcon = R.drawable.ic_file;
		this.fileType = "*/*";

		return this.currentIcon;
	}

	/**
	 * Takes the full path stored in item_file at the clicked position, derives the file name, and
	 * calls get_currentIcon for its side effect on fileType before opening the action dialog.
	 */
	private final AdapterView.OnItemClickListener itemClickListener_file = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int i = ExplorerActivity.this.item_file.get(position).lastIndexOf("/");
			ExplorerActivity.this.filename = ExplorerActivity.this.item_file
					.get(position).substring(i + 1,
							ExplorerActivity.this.item_file.get(position).length());

			ExplorerActivity.this.completePath = ExplorerActivity.this.item_file
					.get(position);

			ExplorerActivity.this.get_currentIcon(ExplorerActivity.this.filename);

			ExplorerActivity.this.on_click_file(
					ExplorerActivity.this.completePath,
					ExplorerActivity.this.fileType);
		}
	};

	/**
	 * Marks the file as selectedFile and saves it at once without closing the activity; returning
	 * true consumes the long press, so no click follows.
	 */
	private final AdapterView.OnItemLongClickListener itemLongClickListener_file = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			int i = ExplorerActivity.this.item_file.get(position).lastIndexOf("/");
			ExplorerActivity.this.filename = ExplorerActivity.this.item_file.get(position).substring(i + 1,
					ExplorerActivity.this.item_file.get(position).length());
			ExplorerActivity.this.completePath = ExplorerActivity.this.item_file.get(position);

			ExplorerActivity.this.selectedFile = ExplorerActivity.this.completePath;
			ExplorerActivity.this.save_ini();
			Toast.makeText(ExplorerActivity.this
					.getApplicationContext(), ExplorerActivity.this
					.getString(R.string.selected_file)
					+ " " + ExplorerActivity.this.completePath, Toast.LENGTH_SHORT).show();

			return true;
		}
	};

	/**
	 * Maps a list1 position to a folder using the layout getDir built; myRoot is first reset from
	 * myPath so it matches what is on screen.
	 */
	private final AdapterView.OnItemClickListener itemClickListener_dir = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ExplorerActivity.this.myRoot = ExplorerActivity.this.myPath.getText()
					.toString();
			// actual is empty after the root layout, where positions index item_dir directly and
			// the single row after them is Recycled.
			if (ExplorerActivity.this.actual == "") {
				if (ExplorerActivity.this.item_dir.size() > position) {
					ExplorerActivity.this.myRoot = (ExplorerActivity.this.myRoot + '/' + ExplorerActivity.this.item_dir
							.get(position));
					ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
				} else {
					// The bin lives at CacheDir/Recycled and is created on first use; if it cannot
					// be made, myRoot is unchanged and the current folder is listed again.
					File f = new File(ExplorerActivity.this.CacheDir + "/Recycled");
					if (!f.isDirectory())
						f.mkdirs();
					if (f.isDirectory())
						ExplorerActivity.this.myRoot = (ExplorerActivity.this.CacheDir + "/Recycled");
					ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
				}
			} else if (position == 0) {
				// Position 0 is the parent row. From a Recycled folder inside com.welmeTra it
				// returns to oldRoot instead of the literal parent.
				int i = 0;
				if (ExplorerActivity.this.myRoot.contains("/com.welmeTra")
						&& ExplorerActivity.this.myRoot.endsWith("Recycled"))
					ExplorerActivity.this.myRoot = ExplorerActivity.this.oldRoot;
				else {
					// Up one level; for example /sdcard/DCIM becomes /sdcard.
					i = ExplorerActivity.this.myRoot.lastIndexOf("/");
					ExplorerActivity.this.myRoot = ExplorerActivity.this.myRoot.substring(0, i);
				}
				ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
			} else if (position >= ExplorerActivity.this.count_folders) {
				if (position - ExplorerActivity.this.count_folders < ExplorerActivity.this.item_odir
						.size()) {
					// A sibling's path is the parent of myRoot plus the sibling's name.
					int i = ExplorerActivity.this.myRoot.lastIndexOf("/");
					ExplorerActivity.this.myRoot = ExplorerActivity.this.myRoot.substring(0, i);
					ExplorerActivity.this.myRoot = (ExplorerActivity.this.myRoot
							+ '/' + ExplorerActivity.this.item_odir.get(position
									- ExplorerActivity.this.count_folders));
					ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
				} else {
					File f = new File(ExplorerActivity.this.CacheDir
							+ "/Recycled");
					if (!f.isDirectory())
						f.mkdirs();
					ExplorerActivity.this.myRoot =(ExplorerActivity.this.CacheDir + "/Recycled");
					ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
				}
			} else {
				// A position p below count_folders maps to item_dir[p-1] because the parent row
				// takes position 0.
				ExplorerActivity.this.myRoot = (ExplorerActivity.this.myRoot
						+ '/' + ExplorerActivity.this.item_dir.get(position - 1));
				ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
			}
		}
	};

	/**
	 * Uses the same position mapping as the click listener but opens the folder menu for the
	 * resolved path instead of listing it. On the parent row the menu is for the current folder,
	 * and inside a com.welmeTra Recycled folder that row only resets myRoot and opens nothing.
	 */
	private final AdapterView.OnItemLongClickListener itemLongClickListener_dir = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ExplorerActivity.this.myRoot = ExplorerActivity.this.myPath.getText()
					.toString();

			if (ExplorerActivity.this.actual == "") {
				if (ExplorerActivity.this.item_dir.size() > position) {
					ExplorerActivity.this.myRoot = (ExplorerActivity.this.myRoot + '/' + ExplorerActivity.this.item_dir
							.get(position));
					ExplorerActivity.this.on_long_click_folder(ExplorerActivity.this.myRoot);
				} else {
					File f = new File(ExplorerActivity.this.CacheDir
							+ "/Recycled");
					if (!f.isDirectory())
						f.mkdirs();
					ExplorerActivity.this.myRoot = (ExplorerActivity.this.CacheDir + "/Recycled");
					ExplorerActivity.this.on_long_click_folder(ExplorerActivity.this.myRoot);
				}
			} else if (position == 0) {
				if (ExplorerActivity.this.myRoot.contains("/com.welmeTra")
						&& ExplorerActivity.this.myRoot.endsWith("Recycled"))
					ExplorerActivity.this.myRoot = ExplorerActivity.this.oldRoot;
				else
					ExplorerActivity.this.on_long_click_folder(ExplorerActivity.this.myRoot);
			} else if (position >= ExplorerActivity.this.count_folders) {
				if (position - ExplorerActivity.this.count_folders < ExplorerActivity.this.item_odir
						.size()) {
					int i = ExplorerActivity.this.myRoot.lastIndexOf("/");
					ExplorerActivity.this.myRoot = ExplorerActivity.this.myRoot.substring(0, i);
					ExplorerActivity.this.myRoot = (ExplorerActivity.this.myRoot
							+ '/' + ExplorerActivity.this.item_odir.get(position
									- ExplorerActivity.this.count_folders));
					ExplorerActivity.this.on_long_click_folder(ExplorerActivity.this.myRoot);
				} else {
					File f = new File(ExplorerActivity.this.CacheDir
							+ "/Recycled");
					if (!f.isDirectory())
						f.mkdirs();
					ExplorerActivity.this.myRoot = (ExplorerActivity.this.CacheDir + "/Recycled");
					ExplorerActivity.this.on_long_click_folder(ExplorerActivity.this.myRoot);
				}
			} else {
				ExplorerActivity.this.myRoot = (ExplorerActivity.this.myRoot + '/' + ExplorerActivity.this.item_dir
						.get(position - 1));
				ExplorerActivity.this.on_long_click_folder(ExplorerActivity.this.myRoot);
			}

			return true;
		}
	};

	/**
	 * Shows a horizontal progress dialog sized to max and starts a watcher thread that, every 50
	 * ms, advances the bar one step for each rise of mProgress since its last look. The watcher
	 * ends when mProgress reaches max or the dialog closes. Cancel raises cancelProgress and
	 * pushes mProgress to max so the watcher stops.
	 */
	public void doProgress(int max) {
		final int MAX_PROGRESS = max;

		// Clears any earlier cancel so the new job starts uncancelled.
		this.cancelProgress = false;

		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setIcon(R.drawable.ic_progress);
		this.mProgressDialog.setTitle(R.string.progress_dialog);

		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.mProgressDialog.setMax(MAX_PROGRESS);

		this.mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getText(R.string.alert_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ExplorerActivity.this.cancelProgress = true;
						ExplorerActivity.this.mProgress = MAX_PROGRESS;
						ExplorerActivity.this.mProgressDialog.dismiss();
					}
				});
		this.mProgress = 0;

		this.mProgressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				int mP = 0;
				try {
					while ((ExplorerActivity.this.mProgress < MAX_PROGRESS)
							&& (ExplorerActivity.this.mProgressDialog.isShowing())) {

						Thread.sleep(50L);

						// mP tracks how much of mProgress the bar already shows; for example mP 2
						// and mProgress 5 give three increments.
						for (; (ExplorerActivity.this.mProgress > mP)
								&& (ExplorerActivity.this.mProgressDialog
										.isShowing()); mP++)
							ExplorerActivity.this.mProgressDialog
									.incrementProgressBy(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted watcher counts as a cancel, so the worker stops too.
					ExplorerActivity.this.cancelProgress = true;
				}
			}
		}).start();
	}

	/**
	 * Builds a title from the name, R/W/H flags and byte size, then shows a single-choice dialog
	 * whose OK runs the action picked by adsc; the Back button returns the file to the caller
	 * through end_dialog(1).
	 */
	private void on_click_file(final String completePath, final String fileType) {
		String title = this.filename + " / ";
		File f = new File(completePath);
		// Example title: a.txt / RW Bytes:120.
		if (f.canRead())
			title += "R";
		if (f.canWrite())
			title += "W";
		if (f.isHidden())
			title += "H";

		title += " Bytes:";
		title += f.length();

		LayoutInflater factory = LayoutInflater.from(this);
		View alertView = factory.inflate(R.layout.alert_view, null);

		AlertDialog aD = new AlertDialog.Builder(this).setView(alertView)
				.setIcon(get_currentIcon(this.filename)).setTitle(title)
				.setSingleChoiceItems(R.array.select_dialog_items2, this.adsc,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ExplorerActivity.this.adsc = whichButton;
							}
						}).setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNeutralButton(R.string.alert_dialog_back,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ExplorerActivity.this.adsc = 0;

								ExplorerActivity.this.selectedFile = completePath;
								ExplorerActivity.this.end_dialog(1);
							}
						})
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cases 0 to 5 are open, share, rename, recycle, copy and save-as;
								// any other index does nothing.
								switch (ExplorerActivity.this.adsc) {
								case 0:
									// Files with these endings are returned to the caller as the
									// selection instead of being opened; this test is case
									// sensitive, unlike get_currentIcon.
									if ((completePath.endsWith("rdo"))
											|| (completePath.endsWith("rdj"))
											|| (completePath.endsWith("rdc"))
											|| (completePath.endsWith("rd3"))) {
										ExplorerActivity.this.selectedFile = completePath;
										ExplorerActivity.this.end_dialog(1);
									} else {
										ExplorerActivity.this.openFile(
												completePath, fileType);
									}
									break;
								case 1:
									ExplorerActivity.this
											.shareFile(completePath);
									break;
								case 2:
									ExplorerActivity.this.onRenameFile();
									break;
								case 3:
									// Set before recycleFile starts the copy, whose worker drops it
									// if the copy does not go through. work_in_background, set
									// before that thread starts, holds back the timer's delete.
									ExplorerActivity.this.deleteFile = completePath;
									ExplorerActivity.this
											.recycleFile(completePath);
									break;
								// Only remembers the file; a later paste from the folder menu
								// copies it.
								case 4:
									ExplorerActivity.this.copyFile = completePath;
									break;
								case 5:
									ExplorerActivity.this.copyFile = completePath;
									ExplorerActivity.this.onSaveAs();
								}
							}
						}).show();
		// For package and picture files the dialog icon is replaced after showing, with the app
		// icon or a preview.
		if (fileType == "application/vnd.android.package-archive") {
			get_apkIcon(completePath);
			aD.setIcon(this.dIcon);
		}
		if (fileType == "image/*") {
			// makeBmpIcon samples the image down toward 160 pixels on its larger side; a null
			// result keeps the type icon.
			int maxSize = 160;
			this.pBitmap = makeBmpIcon(completePath, maxSize);
			if (this.pBitmap != null) {
				aD.setIcon(new BitmapDrawable(getResources(), this.pBitmap));
			}
		}
	}

	/**
	 * Saves settings, then hands result back both as the result code and as the dialogResult
	 * extra, and closes the activity.
	 */
	public void end_dialog(int result) {
		save_ini();
		this.dialogResult = result;
		Intent dialogR = new Intent();
		Bundle dataResult = new Bundle();
		dataResult.putInt("dialogResult", this.dialogResult);
		dialogR.putExtras(dataResult);
		setResult(this.dialogResult, dialogR);
		finish();
	}

	/**
	 * Sends the file with ACTION_SEND and a file Uri; if no app accepts it, the same intent is
	 * tried once more and then a toast reports that no app was found.
	 */
	public void shareFile(String cPath) {
		File file = new File(cPath);

		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			i.setType("*/*");
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.setType("*/*");
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_app), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void openFile(String cPath, String fType) {
		String fType_new = fType;
		if (fType == "text/html")
			fType_new = "*/*";
		File file = new File(cPath);
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(file), fType_new);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fType_new = "*/*";
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(file), fType_new);
				startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_app), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Prefills the name from completePath; OK renames the file within its folder and lists myRoot
	 * again. An empty entry renames nothing but still shows the toast.
	 */
	private void onRenameFile() {
		int n = this.completePath.lastIndexOf("/");
		String sText = this.completePath.substring(n + 1,
				this.completePath.length());
		String sTitle = getString(R.string.rename_file);

		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry,
				null);
		this.userInput = ((EditText) textEntryView
				.findViewById(R.id.newName_edit));
		this.userInput.append(sText);

		this.newN = "";
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_ini).setTitle(
				sTitle).setMessage(sText).setView(textEntryView).setPositiveButton(
				R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ExplorerActivity.this.newN = ExplorerActivity.this.userInput
								.getText().toString();
						int n = ExplorerActivity.this.completePath.lastIndexOf("/");
						if (!ExplorerActivity.this.newN.contentEquals("")) {
							File fo = new File(ExplorerActivity.this.completePath);
							// Example: /sdcard/a.txt renamed to b.txt becomes /sdcard/b.txt.
							ExplorerActivity.this.newPath = (ExplorerActivity.this.completePath
									.substring(0, n) + "/" + ExplorerActivity.this.newN);
							File fn = new File(ExplorerActivity.this.newPath);
							fo.renameTo(fn);
							ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
						}
						Toast
								.makeText(
										ExplorerActivity.this
												.getApplicationContext(),
										ExplorerActivity.this
												.getString(R.string.new_file_name)
												+ ExplorerActivity.this.newN,
										Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Copies copyFile to a name the user enters; Default.rdo and SelfCheck.rdo go into CacheDir
	 * and any other name goes next to completePath. The whole file is read into memory first, and
	 * errors are only logged.
	 */
	private void onSaveAs() {
		int n = this.completePath.lastIndexOf("/");
		String sText = this.completePath.substring(n + 1,
				this.completePath.length());
		String sTitle = getString(R.string.title_save_as);

		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry,
				null);
		this.userInput = ((EditText) textEntryView
				.findViewById(R.id.newName_edit));
		this.userInput.append(sText);

		this.newN = "";
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_ini).setTitle(
				sTitle).setMessage(sText).setView(textEntryView).setPositiveButton(
				R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ExplorerActivity.this.newN = ExplorerActivity.this.userInput
								.getText().toString();
						int n = ExplorerActivity.this.completePath.lastIndexOf("/");
						if (!ExplorerActivity.this.newN.contentEquals("")) {
							if ((ExplorerActivity.this.newN
									.contentEquals("Default.rdo"))
									|| (ExplorerActivity.this.newN
											.contentEquals("SelfCheck.rdo")))
								ExplorerActivity.this.newPath = (ExplorerActivity.this.CacheDir + "/" + ExplorerActivity.this.newN);

							else
								ExplorerActivity.this.newPath = (ExplorerActivity.this.completePath
										.substring(0, n) + "/" + ExplorerActivity.this.newN);
							try {
								File cf = new File(ExplorerActivity.this.copyFile);
								byte[] bytes = null;
								File df = new File(ExplorerActivity.this.newPath);

								FileInputStream fIn = new FileInputStream(cf);

								long length = cf.length();

								// The buffer holds the whole file; an OutOfMemoryError here is
								// caught below and leaves the target unwritten.
								bytes = new byte[(int) length];

								int offset = 0;
								int numRead = 0;
								// read may return fewer bytes than asked, so the loop runs until
								// the buffer is full or the stream ends.
								while ((offset < bytes.length)
										&& ((numRead = fIn.read(bytes, offset,
												bytes.length - offset)) >= 0)) {
									offset += numRead;
								}
								fIn.close();

								FileOutputStream fos = new FileOutputStream(df);
								BufferedOutputStream bos = new BufferedOutputStream(
										fos);
								try {
									bos.write(bytes);
									bos.flush();
									bos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (Exception | OutOfMemoryError e) {
								e.printStackTrace();
							}
							ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
						}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Puts the three settings as "1" or "0" in the order show_all, useRecycled, exploreRoot before
	 * the folder path, for example "101/sdcard/DCIM", and opens DialogActivity for a result with
	 * request code 0.
	 */
	private void on_long_click_folder(String comPath) {
		String cPath = "";
		if (this.show_all)
			cPath += "1";
		else
			cPath += "0";
		if (this.useRecycled)
			cPath += "1";
		else
			cPath += "0";
		if (this.exploreRoot)
			cPath += "1";
		else
			cPath += "0";

		cPath += comPath;

		Bundle out_data = new Bundle();
		out_data.putString("completePath", cPath);

		Intent d_intent = new Intent(this, DialogActivity.class);
		d_intent.putExtras(out_data);
		startActivityForResult(d_intent, 0);
	}

	/**
	 * Unpacks the DialogActivity result: bits 0x100, 0x200 and 0x400 carry show_all, useRecycled
	 * and exploreRoot, and the low byte picks the folder action. Settings are saved before the
	 * action runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than RESULT_OK only shows whether recycling is on.
		if (resultCode == RESULT_OK) {
			Bundle in_data = data.getExtras();
			int int_data = in_data.getInt("dialogResult", 0);

			this.dialogResult = int_data;
			this.adsc_folder = 0;
			if (this.dialogResult != 0) {
				boolean flagSet = false;

				// Subtracting the flag bit leaves the action and the other flags; for example
				// 0x103 with show_all unchanged becomes action 3.
				if ((int_data & 0x100) != 0) {
					flagSet = true;
					this.dialogResult -= 256;
				}
				// A changed setting clears the low byte with 0xFF00, so no folder action runs, and
				// the list reloads from the home folder.
				if (flagSet != this.show_all) {
					this.show_all = flagSet;
					this.dialogResult &= 65280;

					this.root = Environment.getExternalStorageDirectory()
							.getPath() + "/welmeTra";
					getDir(this.root);
				}
				flagSet = false;
				if ((int_data & 0x200) != 0) {
					flagSet = true;
					this.dialogResult -= 512;
				}
				if (flagSet != this.useRecycled) {
					this.useRecycled = flagSet;
					this.dialogResult &= 65280;
				}

				flagSet = false;
				if ((int_data & 0x400) != 0) {
					flagSet = true;
					this.dialogResult -= 1024;
				}
				if (flagSet != this.exploreRoot) {
					this.exploreRoot = flagSet;
					this.dialogResult &= 65280;

					this.exploreRoot = false;

					if (this.exploreRoot) {
						this.isRootedTest = false;
						testRoot();
						if (this.isRooted)
							this.root = ("/");
					} else {
						this.root = (Environment.getExternalStorageDirectory()
								.getPath() + "/welmeTra");
					}
					getDir(this.root);
				}
				save_ini();

				// The action byte is read only after all three flag bits were removed.
				this.adsc_folder = (this.dialogResult & 0xFF);
				this.completePath = this.myRoot;

				switch (this.adsc_folder) {
				case 0:
				default:
					break;
				case 1:
					onCreateFolder(this.completePath);
					break;
				case 2:
					onPasteFile(this.completePath);
					// The paste runs on a worker; setting new_dirPath lets the Timer list this
					// folder again once the worker ends.
					this.new_dirPath = this.myPath.getText().toString();
					break;
				case 3:
					onCreateNewFile(this.completePath);
					break;
				case 4:
					// show returns at once, so the lines below run before the user answers; on OK
					// the rename dialog lists the parent itself.
					onRenameFolder(this.completePath);
					this.myRoot = this.myPath.getText().toString();

					File f = new File(this.myRoot);
					if (!f.isDirectory()) {
						int j = this.myRoot.lastIndexOf("/");
						this.myRoot = this.myRoot.substring(0, j);
					}
					getDir(this.myRoot);
					break;
				case 5:
					// With clean true the folder's files are recycled or deleted.
					onExecuteFolder("", this.completePath, true);
					break;
				case 6:
					// Remembers this folder as the folder clipboard and saves it at once.
					this.copyFolder = this.myRoot;
					save_ini();
					break;
				case 7:
					// Copies the remembered folder's files into this folder.
					onExecuteFolder(this.copyFolder, this.completePath, false);
				}
			}
		} else {
			String re;
			if (this.useRecycled)
				re = getString(R.string.recycle);
			else
				re = getString(R.string.recycle_not);
			Toast.makeText(getApplicationContext(), re + "\n", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With clean true, the folder's files move into Recycled, or are deleted when recycling is off
	 * or the folder is inside com.welmeTra. With clean false, the files of copyFolder are copied
	 * into a same-named folder under targetFolder. Only plain files are handled; subfolders are
	 * never descended into.
	 */
	private void onExecuteFolder(String sourceFolder, String targetFolder,
			boolean clean) {
		// Waits for a running job for at most about 1000 sleeps of 1 ms, then goes on either way.
		wait_inProgress();

		int count_files = 0;
		int count_dirs = 0;

		this.memo = (!clean);
		this.sFo = sourceFolder;
		this.tFo = targetFolder;

		// sText keeps the leading slash; for example /sdcard/Notes gives /Notes.
		int n = this.tFo.lastIndexOf("/");
		String sText = this.tFo.substring(n, this.tFo.length());
		// Paths of two characters or fewer, such as "/", are refused with a toast.
		if (this.tFo.length() <= 2) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.not_executed), Toast.LENGTH_LONG).show();
		} else {
			if (clean) {
				if (this.tFo.contains("/com.welmeTra")) {
					deleteFolder(this.tFo);
					return;
				}
				if (!this.useRecycled) {
					deleteFolder(this.tFo);
					return;
				}
				if (this.useRecycled) {
					this.sFo = this.tFo;
					// A folder itself named Recycled is stored as _Recycled inside the bin so it
					// does not clash with the bin's own path.
					if (sText.contentEquals("/Recycled"))
						sText = "/_Recycled";
					// Example: CacheDir /c and folder /sdcard/Notes move to /c/Recycled/Notes.
					this.tFo = (this.CacheDir + "/Recycled" + sText);
				}
			} else {
				if (this.tFo.contains("/com.welmeTra"))
					return;
				// Copying out of com.welmeTra turns the copy into a move.
				if (this.sFo.contains("/com.welmeTra"))
					this.memo = false;
				n = this.sFo.lastIndexOf("/");
				sText = this.sFo.substring(n, this.sFo.length());

				// Example: copyFolder /sdcard/Notes pasted into /sdcard/Backup gives
				// /sdcard/Backup/Notes.
				this.tFo = this.tFo + sText;
			}
			File fs = new File(this.sFo);
			if (fs.exists()) {
				File[] sfiles = fs.listFiles();
				for (File file : sfiles)
					if (file.isDirectory())
						count_dirs++;
					else
						count_files++;
			} else {
				return;
			}

			// Recycling refuses a folder that holds subfolders; copying just skips them, since the
			// worker handles plain files only.
			if ((count_dirs != 0) && (clean)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.not_executed), Toast.LENGTH_LONG).show();
				return;
			}

			if (this.tFo.contains("/Recycled/Recycled")) {
				n = this.tFo.lastIndexOf("/");
				this.tFo = this.tFo.substring(n, this.tFo.length());
			}
			File nP = new File(this.tFo);
			if (!nP.exists())
				nP.mkdirs();
			// Both flags go up before the worker starts, so the Timer holds back navigation and
			// deferred deletes until the job ends.
			if (nP.isDirectory()) {
				this.inProgress = true;
				this.work_in_background = true;

				// After the job the Timer comes back here; a path of three characters or fewer is
				// replaced by the storage root.
				this.new_dirPath = this.myPath.getText().toString();
				if (this.new_dirPath.length() <= 3) {
					this.new_dirPath = Environment.getExternalStorageDirectory()
							.getPath();
				}
				// The bar counts files, while the worker below raises mProgress once per entry,
				// folders included.
				doProgress(count_files);

				new Thread(new Runnable() {
					public void run() {
						File fs = new File(ExplorerActivity.this.sFo);
						File[] sfiles = fs.listFiles();
						int bufferSize = 8192;
						ExplorerActivity.this.ErrorString = "";

						for (File file : sfiles) {
							if (file.isFile()) {
								// copyFile is overwritten with each source, so the file clipboard
								// ends as the last file handled.
								ExplorerActivity.this.copyFile = file.toString();

								File cf = new File(ExplorerActivity.this.copyFile);
								File df = new File(ExplorerActivity.this.tFo
										+ "/"
										+ ExplorerActivity.this.copyFile.substring(
												ExplorerActivity.this.copyFile
														.lastIndexOf("/") + 1,
												ExplorerActivity.this.copyFile
														.length()));
								// kopiert marks a finished copy; only then is the source deleted
								// in a move.
								boolean kopiert = false;
								try {
									InputStream in = new BufferedInputStream(
											new FileInputStream(cf), bufferSize);
									OutputStream out = new BufferedOutputStream(
											new FileOutputStream(df));
									byte[] bytes = new byte[bufferSize];
									while (true) {
										int b = in.read(bytes);
										if (b <= 0)
											break;
										out.write(bytes, 0, b);
									}
									out.flush();
									in.close();
									out.close();
									kopiert = true;
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// On cancel, the loop stops before deleting the source of the file
								// just copied, so that file still exists at its source. A file
								// whose copy failed stays at its source too.
								if (ExplorerActivity.this.cancelProgress)
									break;
								if (kopiert && (!ExplorerActivity.this.memo)
										&& (!ExplorerActivity.this.cancelProgress)) {
									file.delete();
								}
							}

							// Counted per entry, whether or not it was a file.
							ExplorerActivity.this.mProgress += 1;
						}

						// The emptied source folder is removed unless it is a Recycled folder
						// inside com.welmeTra. File.delete removes only an empty directory, so a
						// folder still holding subfolders stays.
						if ((!ExplorerActivity.this.memo)
								&& (!ExplorerActivity.this.cancelProgress)) {
							if ((!ExplorerActivity.this.sFo.endsWith("/Recycled"))
									|| (!ExplorerActivity.this.sFo
											.contains("/com.welmeTra"))) {
								File fi = new File(ExplorerActivity.this.sFo);
								if (fi.isDirectory())
									fi.delete();
							}
							if ((ExplorerActivity.this.sFo.endsWith("/Recycled"))
									&& (!ExplorerActivity.this.sFo
											.contains("/com.welmeTra"))) {
								File fi = new File(ExplorerActivity.this.sFo);
								if (fi.isDirectory())
									fi.delete();
							}
						}
						// Cancel is cleared so the next job starts fresh.
						ExplorerActivity.this.cancelProgress = false;

						ExplorerActivity.this.mProgressDialog.dismiss();

						int i = 0;
						// If the folder shown before the job is gone, for example after a move,
						// the Timer goes to its parent; otherwise it goes to the target folder.
						File fn = new File(ExplorerActivity.this.new_dirPath);
						if (!fn.exists()) {
							i = ExplorerActivity.this.new_dirPath
									.lastIndexOf("/");
							ExplorerActivity.this.new_dirPath = ExplorerActivity.this.new_dirPath
									.substring(0, i);
						} else
							ExplorerActivity.this.new_dirPath = ExplorerActivity.this.tFo;
						// Cleared last, so the Timer acts on new_dirPath only after everything
						// above is done.
						ExplorerActivity.this.inProgress = false;
						ExplorerActivity.this.work_in_background = false;
					}
				}).start();
			}
		}
	}

	/**
	 * Deletes the plain files of tFolder and then the folder, which only goes once empty;
	 * subfolders stay. Without files the work is done on the calling thread, otherwise a worker
	 * deletes them behind a progress dialog. Either way new_dirPath points the Timer at the
	 * folder, or at its parent once the folder is gone.
	 */
	private void deleteFolder(String tFolder) {
		wait_inProgress();

		int count_files = 0;

		final String tF = tFolder;

		File fs = new File(tFolder);
		final File[] sfiles = fs.listFiles();
		for (File file : sfiles) {
			if (file.isFile())
				count_files++;
		}

		if (count_files == 0) {
			this.new_dirPath = tF;
			// A Recycled folder inside com.welmeTra is kept; any other folder is removed if empty.
			if ((!this.new_dirPath.endsWith("/Recycled"))
					|| (!tF.contains("/com.welmeTra"))) {
				File fi = new File(this.new_dirPath);
				if (fi.isDirectory())
					fi.delete();
			}
			File fn = new File(this.new_dirPath);
			if (!fn.exists()) {
				int i = this.new_dirPath.lastIndexOf("/");
				this.new_dirPath = this.new_dirPath.substring(0, i);
			}
		} else {
			// Only inProgress is raised here, which is enough to hold back the Timer.
			this.inProgress = true;
			doProgress(count_files);

			new Thread(new Runnable() {
				public void run() {
					for (File file : sfiles) {
						if (file.isFile()) {
							file.delete();
						}
						ExplorerActivity.this.mProgress += 1;
						// The counter rises before the cancel check, so the bar includes the entry
						// just handled.
						if (ExplorerActivity.this.cancelProgress)
							break;
					}
					ExplorerActivity.this.cancelProgress = false;

					ExplorerActivity.this.mProgressDialog.dismiss();

					ExplorerActivity.this.new_dirPath = tF;
					if ((!ExplorerActivity.this.new_dirPath.endsWith("/Recycled"))
							|| (!ExplorerActivity.this.tFo
									.contains("/com.welmeTra"))) {
						File fi = new File(ExplorerActivity.this.new_dirPath);
						if (fi.isDirectory())
							fi.delete();
					}
					File fn = new File(ExplorerActivity.this.new_dirPath);
					if (!fn.exists()) {
						int i = ExplorerActivity.this.new_dirPath
								.lastIndexOf("/");
						ExplorerActivity.this.new_dirPath = ExplorerActivity.this.new_dirPath
								.substring(0, i);
					}

					ExplorerActivity.this.inProgress = false;
				}
			}).start();
		}
	}

	/**
	 * Called on the folder job paths from onActivityResult, so it blocks the UI thread while it
	 * waits.
	 */
	public void wait_inProgress() {
		if (this.inProgress)
			for (int n = 0; (n < 1000) && (this.inProgress); n++) {
				try {
					Thread.sleep(1L);
				} catch (Exception e) {
				}
			}
	}

	/**
	 * Creates an empty file with the entered name in sText, lists myRoot again and toasts the
	 * path; write with length 0 writes nothing, so the file has zero bytes.
	 */
	private void onCreateNewFile(final String sText) {
		final String sTitle = "Create new file...";

		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry,
				null);
		this.userInput = ((EditText) textEntryView
				.findViewById(R.id.newName_edit));

		this.newN = "";
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_ini).setTitle(
				sTitle).setMessage(sText).setView(textEntryView).setPositiveButton(
				R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ExplorerActivity.this.newN = ExplorerActivity.this.userInput
								.getText().toString();
						ExplorerActivity.this.newPath = (sText + "/" + ExplorerActivity.this.newN);
						if (!ExplorerActivity.this.newN.contentEquals("")) {
							try {
								byte[] bytes = { 0, 0, 0, 0 };
								File fn = new File(ExplorerActivity.this.newPath);

								// FileOutputStream truncates an existing file of that name, so its
								// content is lost.
								FileOutputStream fos = new FileOutputStream(fn);
								BufferedOutputStream bos = new BufferedOutputStream(
										fos);
								try {
									bos.write(bytes, 0, 0);
									bos.flush();
									bos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							ExplorerActivity.this.getDir(ExplorerActivity.this.myRoot);
						}
						Toast
								.makeText(
										ExplorerActivity.this
												.getApplicationContext(),
										ExplorerActivity.this
												.getString(R.string.new_file)
												+ " " + ExplorerActivity.this.newPath,
										Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Copies cPath into CacheDir + "/Recycled" when useRecycled is on. Only non-empty files whose
	 * path does not contain "Recycled" are copied there. This also replaces copyFile, the file
	 * clipboard.
	 */
	private void recycleFile(String cPath) {
		if (this.useRecycled) {
			File fr = new File(cPath);
			if ((fr.isFile()) && (fr.length() >= 1L)
					&& (!cPath.contains("Recycled"))) {
				File fr1 = new File(this.CacheDir + "/Recycled");
				if (!fr1.isDirectory())
					fr1.mkdirs();
				this.copyFile = cPath;
				// An older file of the same name in the bin makes way for this one.
				new File(fr1, fr.getName()).delete();
				onPasteFile(this.CacheDir + "/Recycled");
			}
		}
	}

	/**
	 * Copies copyFile into cPath on a worker. Nothing happens when the target already holds a file
	 * of that name, and empty source files are not copied. Where the copy does not go through, a
	 * pending delete of the source is dropped.
	 */
	private void onPasteFile(String cPath) {
		final String comPath = cPath;
		final String cFile = this.copyFile;
		if (cFile != "") {
			String tText = cFile.substring(
					cFile.lastIndexOf("/") + 1,
					cFile.length());

			String tFile = comPath + '/' + tText;
			File tf = new File(tFile);
			if (tf.exists()) {
				this.deleteFile = "";
				return;
			}
		}
		// Set before the thread starts, so the Timer never sees an idle gap and runs the deferred
		// delete too early.
		this.work_in_background = true;
		new Thread(new Runnable() {
			public void run() {
				String sText = "";
				int bufferSize = 8192;
				boolean kopiert = false;
				if ((cFile != "") && (cFile != comPath))
					try {
						int n = cFile.lastIndexOf("/");
						sText = cFile.substring(n + 1, cFile.length());

						String pasteFile = comPath + "/" + sText;
						ExplorerActivity.this.ErrorString = "";
						File cf = new File(cFile);
						final File df = new File(pasteFile);
						// Empty sources are skipped, leaving kopiert false so a pending delete is
						// dropped.
						if (cf.length() >= 1L) {
							try {
								InputStream in = new BufferedInputStream(
										new FileInputStream(cf), bufferSize);
								OutputStream out = new BufferedOutputStream(
										new FileOutputStream(df));
								byte[] bytes = new byte[bufferSize];
								while (true) {
									int b = in.read(bytes);
									if (b <= 0)
										break;
									out.write(bytes, 0, b);
									// A cancel stops the copy midway; the streams still close and
									// kopiert is set, so the cleanup below removes the partial
									// file.
									if (ExplorerActivity.this.cancelProgress)
										break;
								}
								try {
									out.flush();
									in.close();
									out.close();
									kopiert = true;
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						Toast.makeText(
								ExplorerActivity.this.getApplicationContext(),
								ExplorerActivity.this
										.getString(R.string.exception), Toast.LENGTH_LONG).show();
					}
				if (!kopiert)
					ExplorerActivity.this.deleteFile = "";
				// A cancelled copy leaves no partial file behind, and its source stays.
				if (ExplorerActivity.this.cancelProgress) {
					ExplorerActivity.this.deleteFile = "";
					final String pasteFile = comPath + "/" + sText;
					File fi = new File(pasteFile);
					if (fi.isFile())
						fi.delete();
				}
				// A paste started during a folder job leaves cancelProgress for that job;
				// otherwise it is cleared here.
				if ((!ExplorerActivity.this.inProgress)
						&& (ExplorerActivity.this.cancelProgress))
					ExplorerActivity.this.cancelProgress = false;
				// Cleared last, so the Timer's deferred delete runs only after everything above.
				ExplorerActivity.this.work_in_background = false;
			}
		}).start();
	}

	/**
	 * Asks for a name and creates that folder, with any missing parents, inside cPath, then lists
	 * cPath; the toast shows even for an empty entry.
	 */
	private void onCreateFolder(String cPath) {
		this.completePath = cPath;
		int n = this.completePath.lastIndexOf("/");
		String sText = this.completePath.substring(n + 1,
				this.completePath.length());
		String sTitle = "Create new Folder...";

		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry,
				null);
		this.userInput = ((EditText) textEntryView
				.findViewById(R.id.newName_edit));

		this.newN = "";
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_folder).setTitle(
				sTitle).setMessage(sText).setView(textEntryView).setPositiveButton(
				R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ExplorerActivity.this.newN = ExplorerActivity.this.userInput
								.getText().toString();
						if (!ExplorerActivity.this.newN.contentEquals("")) {
							File nP = new File(ExplorerActivity.this.completePath
									+ "/" + ExplorerActivity.this.newN);
							if (!nP.isDirectory()) {
								nP.mkdirs();
							}
							ExplorerActivity.this
									.getDir(ExplorerActivity.this.completePath);
						}
						Toast
								.makeText(
										ExplorerActivity.this
												.getApplicationContext(),
										ExplorerActivity.this
												.getString(R.string.new_folder)
												+ " " + ExplorerActivity.this.newN,
										Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Renames cPath to the entered name within its parent folder, then lists that parent.
	 */
	private void onRenameFolder(String cPath) {
		this.completePath = cPath;
		int n = this.completePath.lastIndexOf("/");
		String sText = this.completePath.substring(n + 1,
				this.completePath.length());
		String sTitle = getString(R.string.menu_rename_folder);

		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry,
				null);
		this.userInput = ((EditText) textEntryView
				.findViewById(R.id.newName_edit));

		this.newN = "";
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_folder).setTitle(
				sTitle).setMessage(sText).setView(textEntryView).setPositiveButton(
				R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ExplorerActivity.this.newN = ExplorerActivity.this.userInput
								.getText().toString();
						int n = ExplorerActivity.this.completePath.lastIndexOf("/");
						if (!ExplorerActivity.this.newN.contentEquals("")) {
							File fo = new File(ExplorerActivity.this.completePath);
							ExplorerActivity.this.newPath = (ExplorerActivity.this.completePath
									.substring(0, n) + "/" + ExplorerActivity.this.newN);
							File fn = new File(ExplorerActivity.this.newPath);
							fo.renameTo(fn);
							ExplorerActivity.this.getDir(ExplorerActivity.this.completePath
									.substring(0, n));
						}
						Toast
								.makeText(
										ExplorerActivity.this
												.getApplicationContext(),
										ExplorerActivity.this
												.getString(R.string.new_folder_name)
												+ ExplorerActivity.this.newN,
										Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Reads the package archive to load its app icon into dIcon and dBitmap and returns the
	 * drawable's hash; an icon that cannot be read as a bitmap falls back to the error drawable.
	 */
	private int get_apkIcon(String fPath) {
		this.dIcon = null;

		int iconHash = 0;

		PackageManager pm = getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(fPath, PackageManager.GET_ACTIVITIES);

		if (pi != null) {
			ApplicationInfo ai = pi.applicationInfo;
			// loadIcon reads the package's resources from these paths, so they are pointed at the
			// archive file; this is done only on FROYO and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				ai.sourceDir = fPath;
				ai.publicSourceDir = fPath;
			}
			this.dIcon = ai.loadIcon(pm);
			if (this.dIcon instanceof BitmapDrawable) {
				this.dBitmap = ((BitmapDrawable) this.dIcon).getBitmap();
				iconHash = this.dIcon.hashCode();
			}
		}

		if (iconHash == 0) {
			this.dIcon = getResources().getDrawable(R.drawable.ic_error);
			this.dBitmap = ((BitmapDrawable) this.dIcon).getBitmap();
			iconHash = this.dIcon.hashCode();
		}

		return iconHash;
	}

	/**
	 * Looks up fPath in the thumbnail cache: a hit moves the entry to the front, and a miss
	 * decodes a 32-pixel thumbnail and adds it at the front. Returns whether pBitmap now holds a
	 * thumbnail.
	 */
	private boolean get_bmpIcon(String fPath) {
		this.pBitmap = null;

		boolean p = false;
		int index = -1;
		// Linear search, with index tracking the position of bt so both lists can be updated at
		// the same index.
		for (String bt : this.bmpName) {
			index++;
			if (fPath.contentEquals(bt)) {
				this.pBitmap = this.bmpThumb.get(index);

				Bitmap bm = this.bmpThumb.get(index);
				String bn = this.bmpName.get(index);
				this.bmpThumb.remove(index);
				this.bmpName.remove(index);
				this.bmpThumb.add(0, bm);
				this.bmpName.add(0, bn);

				break;
			}
		}
		if (this.pBitmap != null) {
			p = true;
		} else {
			int maxSize = 32;
			this.pBitmap = makeBmpIcon(fPath, maxSize);
			if (this.pBitmap != null) {
				this.bmpThumb.add(0, this.pBitmap);
				this.bmpName.add(0, fPath);
				// Example: after a 1001st entry is added, the oldest one, at index 1000, is
				// removed.
				while (this.bmpThumb.size() >= 1001) {
					this.bmpThumb.remove(1000);
					this.bmpName.remove(1000);
				}
				p = true;
			}
		}
		return p;
	}

	/**
	 * Decodes the image twice: first only its bounds, then its pixels with a sample size taken
	 * from how far the larger side exceeds maxSize. IOExceptions are logged and give null.
	 */
	public Bitmap makeBmpIcon(String fPath, int maxSize) {
		Bitmap bm = null;

		int dstWidth = maxSize;
		int dstHeight = maxSize;
		try {
			InputStream in = new FileInputStream(fPath);
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int inWidth = options.outWidth;
			int inHeight = options.outHeight;

			in = new FileInputStream(fPath);
			options = new BitmapFactory.Options();

			// Example: a 4000x3000 picture with maxSize 32 gives ratio 125; an image smaller than
			// maxSize keeps ratio 1 and is decoded at full size.
			float ratio = Math.max((float) inWidth / dstWidth, (float) inHeight / dstHeight);

			if (ratio <= 1.0F)
				ratio = 1.0F;
			// The ratio is truncated, so 2.9 samples by 2.
			options.inSampleSize = ((int) ratio);

			bm = BitmapFactory.decodeStream(in, null, options);

			in.close();
		} catch (IOException e) {
			Log.e("Image", e.getMessage(), e);
		}

		return bm;
	}

	/**
	 * Scales bm to newWidth x newHeight with a matrix, treating zero sizes as 1 so the division is
	 * defined; if createBitmap rejects the arguments, the original bitmap is returned. Example:
	 * 200x100 to 50x50 scales by 0.25 and 0.5.
	 */
	public Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		if (width <= 0)
			width = 1;
		int height = bm.getHeight();
		if (height <= 0)
			height = 1;
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		try {
			bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		return bm;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.explorer_menu, menu);
		return true;
	}

	/**
	 * myRoot and completePath are reset from the shown path before any menu action.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		this.myRoot = this.myPath.getText().toString();
		this.completePath = this.myRoot;
		switch (item.getItemId()) {

		case R.id.open_menu:
			on_long_click_folder(this.myRoot);
			return true;
		case R.id.back:
			int i;
			// The app's cache folder and Recycled folders inside com.welmeTra go back to oldRoot
			// instead of their literal parent.
			if (this.myRoot.endsWith("com.welmeTra/cache"))
				this.myRoot = this.oldRoot;
			else if ((this.myRoot.contains("/com.welmeTra"))
					&& (this.myRoot.endsWith("Recycled")))
				this.myRoot = this.oldRoot;
			else {
				i = this.myRoot.lastIndexOf("/");
				this.myRoot = this.myRoot.substring(0, i);
			}
			getDir(this.myRoot);
			return true;
		case R.id.open_home_folder:
			this.myRoot = (Environment.getExternalStorageDirectory().getPath() + "/welmeTra");
			getDir(this.myRoot);
			return true;
		case R.id.back_to_main:
			onBackPressed();
			return true;
		}
		return false;
	}

	/**
	 * Holds one row's icon and text; the icon is a drawable id, except in doBmpTask for package
	 * files, where it is the icon hash from get_apkIcon.
	 */
	public class FileDirRow {
		private int file_dir_icon;
		private String file_dir_text;

		public FileDirRow(int file_dir_icon, String file_dir_text) {
			this.file_dir_icon = file_dir_icon;
			this.file_dir_text = file_dir_text;
		}

		public String getFileDirText() {
			return this.file_dir_text;
		}

		public int getFileDirIcon() {
			return this.file_dir_icon;
		}
	}

	/**
	 * Binds Bitmap values to ImageViews; for any other view or value it returns false, so
	 * SimpleAdapter does its own binding for drawable ids and text.
	 */
	public class BmpViewBinder implements SimpleAdapter.ViewBinder {
		public BmpViewBinder() {
		}

		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean p = false;
			if (((view instanceof ImageView)) & ((data instanceof Bitmap))) {
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				p = true;
			}
			return p;
		}
	}

	/**
	 * doInBackground builds the thumbnail rows off the UI thread, and onPostExecute runs on the UI
	 * thread to install them.
	 */
	class BmpTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		BmpTask() {
		}

		protected ArrayList<HashMap<String, Object>> doInBackground(Void... noargs) {
			return ExplorerActivity.this.doBmpTask(ExplorerActivity.this.item_path);
		}

		/**
		 * The new adapter replaces the one getDir set on list2, and BmpViewBinder lets the Bitmap
		 * images show.
		 */
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			String[] from = { "image", "name" };
			SimpleAdapter adapter_f = new SimpleAdapter(
					ExplorerActivity.this.getApplicationContext(), result,
					R.layout.icon_row, from, new int[] { R.id.fd_Icon,
							R.id.fd_Text });
			adapter_f.setViewBinder(new BmpViewBinder());

			ExplorerActivity.this.list2 = ((ListView) ExplorerActivity.this
					.findViewById(R.id.list2));
			ExplorerActivity.this.list2.setAdapter(adapter_f);
		}
	}
}
