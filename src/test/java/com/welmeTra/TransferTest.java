package com.welmeTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import com.welmeTra.stubs.Unit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Transfer menu, fetch and send with the unit's stand-in, program files and QM record. */
@Config(shadows = ShortBitmapDescriptions.class) // long runs: bound the legacy canvas texts
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	static final String ADR = "00:11:22:33:44:55";
	static final int[] AKTUELL = { 0x500, 0x62C, 800, 853 }; // Programm 0 und Arbeitsbereich

	static void until(BooleanSupplier c, int ms) {
		long ende = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			assertTrue("timeout", System.currentTimeMillis() < ende);
			MainTest.tick(8);
		}
	}

	// Werte 0..96, wie die Anzeige sie in ihren Zellen stehen laesst
	static void fill(byte[] b, int von, int bis, int seed) {
		for (int i = von; i < bis; i++)
			b[i] = (byte) ((i * 7 + seed) % 97);
	}

	static void same(byte[] x, byte[] y, int... b) {
		for (int i = 0; i < b.length; i += 2)
			assertArrayEquals("at " + b[i], Arrays.copyOfRange(x, b[i], b[i + 1]), Arrays.copyOfRange(y, b[i], b[i + 1]));
	}

	/** Starts the app with the unit attached and connects through the menu and the device list. */
	static welmeTra connect(Unit u) throws Exception {
		u.attach("MD", ADR);
		welmeTra a = MainTest.start();
		shadowOf(a).clickMenuItem(R.id.secure_connect_scan);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADR));
		until(() -> a.mBuf.openCon && u.snr.equals(a.mBuf.snr) && !a.mBuf.work, 5000);
		return a;
	}

	/** Option menu ic_menu, then the transfer dialog's button; its result goes back to the app. */
	static void menu(welmeTra a, int button, int mode) {
		shadowOf(a).clickMenuItem(R.id.ic_menu);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(300, r.requestCode);
		assertEquals(DialogTransferActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(mode, r.intent.getIntExtra("Mode", -1));
		DialogTransferActivity d = Robolectric.buildActivity(DialogTransferActivity.class, r.intent).setup().get();
		d.findViewById(button).performClick();
		shadowOf(a).receiveResult(r.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	/** The unit holds its answers until the animation runs in the direction laden, then the transfer ends. */
	static void animated(welmeTra a, Unit u, Runnable start, boolean laden, Runnable waehrend) {
		synchronized (u) {
			start.run();
			until(() -> a.showProgress, 700); // the link waits 1 s for an answer
			assertEquals(laden, a.laden);
			waehrend.run();
		}
		until(() -> !a.showProgress && !a.mBuf.work, 20000);
		MainTest.tick(50);
	}

	static void animated(welmeTra a, Unit u, int button, int mode, boolean laden) {
		animated(a, u, () -> menu(a, button, mode), laden, () -> {});
	}

	/** Load through the transfer menu and the explorer, which leaves the file in the prefs. */
	static void load(welmeTra a, File f, int mode) {
		menu(a, R.id.load, mode);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(400, r.requestCode);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welmeTra", Context.MODE_PRIVATE).edit()
				.putString("lastPath", f.getParent()).putString("selectedFile", f.getPath()).commit();
		shadowOf(a).receiveResult(r.intent, 1, new Intent().putExtra("dialogResult", 1));
	}

	static File workspace(String name) {
		return new File(Environment.getExternalStorageDirectory(), "welmeTra/Workspace/" + name);
	}

	@Test
	public void transferMenuOpensWithTheViewsModeAndWarnsWithoutAUnit() {
		welmeTra a = MainTest.start();
		menu(a, R.id.cancel, 0);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_data)));
		menu(a, R.id.hol_20, 0);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_unit)));
		assertEquals(101, a.mBuf.progress);
		MainTest.tap(a, 600, 450); // program view
		MainTest.press(a, 10); // cutter
		assertTrue(a.mCutter);
		menu(a, R.id.cancel, 2);
	}

	@Test
	public void fetchingShowsTheAnimationAndThenTheUnitsData() throws Exception {
		Unit u = new Unit("123456");
		fill(u.mem, 0x500, 0x500 + 21 * 300, 1);
		u.mem[0x50A] = 1; // hand on, as the app has set it
		System.arraycopy(u.mem, 0x500, u.mem, 800, 48); // program 0 is the current one
		u.mem[852] = 3; // Pplus
		System.arraycopy(u.mem, 0x530 + 3 * 12 + 9, u.mem, 848, 3);
		fill(u.mem, 8192, 11204, 3);
		welmeTra a = connect(u);

		animated(a, u, R.id.hol_aktuell, 0, true);
		same(u.mem, a.mBuf.buffer, AKTUELL);
		assertEquals(3, a.mBuf.Pplus);
		assertFalse(a.mBuf.zeigen); // shown

		MainTest.press(a, 9, 6); // key -122: all programs 100 ticks later
		until(() -> a.hol_20_neu < 5, 10000);
		animated(a, u, () -> until(() -> a.mBuf.progress < 101, 500), true, () -> {});
		same(u.mem, a.mBuf.buffer, 0x500, 0x500 + 21 * 300);

		MainTest.tap(a, 600, 450);
		MainTest.press(a, 12); // cladding
		animated(a, u, R.id.hol_aktuell, 3, true);
		same(u.mem, a.mBuf.buffer, 8192, 11204);
		assertEquals(u.mem[8192], a.mBuf.cPplus);
	}

	@Test
	public void sendingLeavesTheAppsDataInTheUnit() throws Exception {
		Unit u = new Unit("123456");
		u.mem[119] = (byte) 0x80; // an RD500, as the app takes it (zeig_MODE)
		welmeTra a = connect(u);
		byte[] b = a.mBuf.buffer;
		fill(b, 0x500, 0xE000, 4);
		b[851] = 0;
		b[852] = 2;

		MainTest.tap(a, 600, 450);
		MainTest.press(a, 10); // cutter: fetch the list, change it, send it back (transfer_neu)
		animated(a, u, R.id.hol_aktuell, 2, true);
		fill(b, 0x4000, 0x4000 + 1201 * 12, 5);
		animated(a, u, R.id.send_aktuell, 2, false);
		same(b, u.mem, 0x500, 0x62C, 0x4000, 0x4000 + 1201 * 12);

		MainTest.tap(a, 200, 300);
		animated(a, u, R.id.send_aktuell, 0, false);
		same(b, u.mem, AKTUELL);
		animated(a, u, R.id.send_20, 0, false);
		same(b, u.mem, 0x500, 0x500 + 21 * 300);
		animated(a, u, R.id.send_ram, 0, false);
		same(b, u.mem, 0, 86, 93, 0xE000); // 86..92 the unit's clock
	}

	@Test
	public void backOrATapAbortsATransfer() throws Exception {
		Unit u = new Unit("123456");
		fill(u.mem, 0x500, 0x500 + 21 * 300, 6);
		welmeTra a = connect(u);
		fill(a.mBuf.buffer, 0x500, 0xE000, 7);

		animated(a, u, () -> menu(a, R.id.send_ram, 0), false, () -> a.onBackPressed());
		assertEquals(0, u.mem[0xDFFF]); // the end was not sent
		assertEquals(101, a.mBuf.progress);

		MainTest.tap(a, 600, 450);
		animated(a, u, () -> menu(a, R.id.hol_20, 0), true, () -> MainTest.tap(a, 200, 300));
		assertFalse(u.mem[0x500 + 21 * 300 - 1] == a.mBuf.buffer[0x500 + 21 * 300 - 1]); // not fetched
		assertEquals(0, a.DisplayLayout);
	}

	@Test
	public void loadingAFileFillsItsPartAndSetsTheMode() throws Exception {
		int[][] parts = { { 7280, 7580, 39576, 39583, 39680, 40640 }, { 1280, 1580, 16384, 30796 }, { 8192, 11204 } };
		String[] ext = { ".rdj", ".rdc", ".rd3" };
		byte[] q = new byte[65536];
		fill(q, 0, q.length, 10);
		q[7290] = 1; // joint (program 20): hand on as in the app, profile, size and program in range
		q[39577] = 5;
		q[39578] = 3;
		q[39582] = 20;
		for (int i = 39846; i < 39872; i += 2) { // profile 5: 13 equal values keep within the joint view's limits
			q[i] = 44;
			q[i + 1] = 1;
		}
		q[1290] = 0; // cutter (program 0): hand off as the cutter mode sets it
		welmeTra a = MainTest.start();
		for (int t = 0; t < 3; t++) {
			File f = workspace("p" + ext[t]);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			for (int i = 0; i < parts[t].length; i += 2)
				o.write(q, parts[t][i], parts[t][i + 1] - parts[t][i]);
			Files.write(f.toPath(), o.toByteArray());
			load(a, f, 0);
			assertEquals("ok", a.mBuf.error);
			same(q, a.mBuf.buffer, parts[t]);
			assertEquals(t == 0, a.mJoint);
			assertEquals(t == 1, a.mCutter);
			assertEquals(t == 2, a.mCladding);
			assertEquals(new int[] { 4, 6, 2 }[t], a.mBuf.buffer[119] & 6);
		}

		// a whole buffer (.rdo), opened with the app while Bluetooth is on: it is the buffer after the start
		q[119] = (byte) 0x80; // no mode
		File rdo = workspace("alles.rdo");
		Files.write(rdo.toPath(), q);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		welmeTra b = Robolectric.buildActivity(welmeTra.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(rdo))).setup().get();
		same(q, b.mBuf.buffer, 0x2000, 0x8000);
		assertEquals(q[8192], b.mBuf.cPplus);
		assertFalse(b.mJoint || b.mCutter || b.mCladding);
	}

	@Test
	public void aProgramLoadedWhileConnectedKeepsItsHeaderAndIsSentAsItIs() throws Exception {
		Unit u = new Unit("123456");
		welmeTra a = connect(u);
		byte[] q = new byte[65536];
		fill(q, 16384, 30796, 11);
		int[] kopf = { 1289, 3, 1291, 1, 1294, 2, 1305, 3, 1306, 2, 1310, 2, 1311, 1 }; // Muster, Brenner, MLAG, DW position, mod, Fari
		for (int i = 0; i < kopf.length; i += 2)
			q[kopf[i]] = (byte) kopf[i + 1];
		File f = workspace("bahn.rdc");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(q, 1280, 300);
		o.write(q, 16384, 30796 - 16384);
		Files.write(f.toPath(), o.toByteArray());
		load(a, f, 0);
		MainTest.tick(1000); // the unit's status polls, its header unchanged
		animated(a, u, R.id.send_aktuell, 0, false);
		same(q, u.mem, 1280, 1580);
	}

	@Test
	public void aMissingOrBrokenFileIsReported() throws Exception {
		welmeTra a = MainTest.start();
		load(a, workspace("weg.rdo"), 0);
		assertEquals("fnf", a.mBuf.error);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.sc_not_found)));
		File mon = workspace("kaputt.mon");
		Files.write(mon.toPath(), "QM\nzwei\n".getBytes());
		load(a, mon, 0);
		assertTrue(ShadowToast.showedToast("Load ERROR"));
	}

	@Test
	public void savingWritesTheModesFileThatLoadsBackTheSame() throws Exception {
		welmeTra a = MainTest.start();
		MainTest.tap(a, 600, 450);
		MainTest.press(a, 12); // cladding
		fill(a.mBuf.buffer, 8192, 11204, 20);
		byte[] vorher = a.mBuf.buffer.clone();
		menu(a, R.id.save, 3);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.newName_edit)).setText("naht");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainTest.tick(20);
		File f = workspace("naht.rd3");
		assertEquals(11204 - 8192, f.length());
		assertTrue(ShadowToast.showedToast(a.getString(R.string.data_saved) + "\n" + f.getPath()));

		fill(a.mBuf.buffer, 8192, 11204, 21);
		load(a, f, 3);
		same(vorher, a.mBuf.buffer, 8192, 11204);
	}

	@Test
	public void qmSaveWritesARecordIntoTheQmFolder() throws Exception {
		welmeTra a = MainTest.start();
		menu(a, R.id.default_t, 0);
		File[] qm = new File(Environment.getExternalStorageDirectory(), "welmeTra/QM").listFiles();
		assertEquals(1, qm.length);
		assertTrue(qm[0].getName(), qm[0].getName().matches("QM_\\d{8}_\\d{6}\\.mon"));
		assertEquals(qm[0].getName(), a.selftest_Name);
		load(a, qm[0], 0); // the record reads back
		assertEquals("ok", a.mBuf.error);
	}
}
