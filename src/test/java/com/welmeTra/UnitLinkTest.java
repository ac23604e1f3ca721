package com.welmeTra;

import static com.welmeTra.MainTest.press;
import static com.welmeTra.MainTest.tick;
import static com.welmeTra.MainTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.welmeTra.stubs.Unit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app and the unit's stand-in over Bluetooth: connect, live status, keys, decoder test, exit. */
@Config(shadows = ShortBitmapDescriptions.class) // long runs: bound the legacy canvas texts
@RunWith(RobolectricTestRunner.class)
public class UnitLinkTest {

	static final String ADDRESS = "00:11:22:33:44:55";

	Unit unit = new Unit("123456");
	ActivityController<welmeTra> app; // started last
	Bild bild; // its display canvas

	@After
	public void off() {
		if (!app.get().isFinishing()) app.pause().stop().destroy(); // its timer ends
		unit.stop();
	}

	/** Runs the timer until c holds, at most 10 s. */
	static void until(BooleanSupplier c) {
		for (long ende = System.currentTimeMillis() + 10000; !c.getAsBoolean(); tick(16))
			assertTrue("timed out", System.currentTimeMillis() < ende);
	}

	/** The display's canvas, which also notes the texts, bitmaps and lines that the app draws on it. */
	static class Bild extends Canvas {
		final StringBuilder texte = new StringBuilder();
		final List<Object[]> bilder = new ArrayList<Object[]>();
		final List<Float> linien = new ArrayList<Float>(); // start y of each line

		Bild(Bitmap b) {
			super(b);
		}

		@Override
		public void drawText(String t, float x, float y, Paint p) {
			texte.append('[').append(t).append(']');
			super.drawText(t, x, y, p);
		}

		@Override
		public void drawBitmap(Bitmap b, float x, float y, Paint p) {
			bilder.add(new Object[] { b, (int) x, (int) y });
			super.drawBitmap(b, x, y, p);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
			linien.add(y0);
			super.drawLine(x0, y0, x1, y1, p);
		}

		boolean zeigt(Bitmap b, int x, int y) {
			for (Object[] e : bilder)
				if (e[0] == b && (Integer) e[1] == x && (Integer) e[2] == y) return true;
			return false;
		}
	}

	welmeTra start() {
		app = Robolectric.buildActivity(welmeTra.class).setup();
		tick(100);
		welmeTra a = app.get();
		a.c = bild = new Bild(a.bmp);
		return a;
	}

	/** The person's way from the menu to the unit: the device list and a tap on the unit's row. */
	static void pick(welmeTra a) {
		pick(a, d -> {});
	}

	static void pick(welmeTra a, Consumer<DeviceListActivity> vorher) {
		ShadowActivity s = shadowOf(a);
		s.clickMenuItem(R.id.secure_connect_scan);
		ShadowActivity.IntentForResult liste = s.getNextStartedActivityForResult();
		assertEquals(1, liste.requestCode);
		DeviceListActivity d = Robolectric.buildActivity(DeviceListActivity.class, liste.intent).setup().get();
		vorher.accept(d);
		ListView paired = d.findViewById(R.id.paired_devices);
		assertEquals("MD 123456\n" + ADDRESS, paired.getItemAtPosition(0));
		assertTrue(shadowOf(paired).performItemClick(0));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		s.receiveResult(liste.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
	}

	/** The app started with Bluetooth on and connected to the unit. */
	welmeTra connected() throws IOException {
		unit.attach("MD 123456", ADDRESS);
		welmeTra a = start();
		pick(a);
		until(() -> a.roteTastatur && a.mBuf.snr.equals("123456"));
		return a;
	}

	static void hold(welmeTra a, int key, int ms) {
		View k = a.findViewById(MainTest.KEYS[key - 1]);
		touch(k, MotionEvent.ACTION_DOWN);
		tick(ms);
		touch(k, MotionEvent.ACTION_UP);
		tick(100);
	}

	static int wort(byte[] m, int a) {
		return (m[a] & 0xFF) << 8 | (m[a + 1] & 0xFF);
	}

	@Test
	public void connectThroughTheEnableRequestAndTheDeviceListThenDisconnect() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		welmeTra a = start();
		assertNull(a.mService);
		shadowOf(a).clickMenuItem(R.id.secure_connect_scan);
		ShadowActivity.IntentForResult an = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(an.intent, Activity.RESULT_CANCELED, null); // declined
		assertEquals(a.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertNull(a.mService);
		shadowOf(a).clickMenuItem(R.id.secure_connect_scan);
		an = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3, an.requestCode);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, an.intent.getAction());
		unit.attach("MD 123456", ADDRESS); // Bluetooth comes on, the unit is paired
		shadowOf(a).receiveResult(an.intent, Activity.RESULT_OK, null);
		assertNotNull(a.mService);
		assertTrue(a.mBuf == a.mService);

		pick(a, d -> { // a scan finds another device before the unit's row is tapped
			BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
			d.findViewById(R.id.button_scan).performClick();
			assertTrue(ad.isDiscovering());
			d.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
					ad.getRemoteDevice("66:77:88:99:AA:BB")));
			d.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			tick(16);
			ListView neu = d.findViewById(R.id.new_devices);
			assertEquals(1, neu.getCount());
			assertTrue(((String) neu.getItemAtPosition(0)).endsWith("66:77:88:99:AA:BB"));
		});
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		until(() -> a.roteTastatur && a.mBuf.snr.equals("123456")); // verbunden asked for the serial number
		assertTrue(a.mBuf.openCon);
		assertEquals(3, a.mService.getState());
		assertEquals(a.getString(R.string.title_connected_to) + " MD 123456", ShadowToast.getTextOfLatestToast());
		assertTrue(a.Tastatur.getBackground() == a.Tastatur_rot);
		until(() -> !a.zbar && !a.mbar && a.bar.getVisibility() == View.GONE);

		shadowOf(a).clickMenuItem(R.id.secure_connect_scan); // now it disconnects
		assertFalse(a.mBuf.openCon);
		until(() -> !a.roteTastatur);
		assertTrue(a.Tastatur.getBackground() == a.Tastatur_normal);
		assertEquals(1, a.mService.getState());
	}

	@Test
	public void aFailedConnectAndADroppedLinkAreReported() throws Exception {
		BluetoothDevice d = unit.attach("MD 123456", ADDRESS);
		BluetoothSocket sock = d.createRfcommSocketToServiceRecord(Unit.SPP);
		shadowOf(sock).setConnectException(new IOException("out of reach")); // the shadow throws it on a closed socket
		sock.close();
		welmeTra a = start();
		pick(a);
		until(() -> a.getString(R.string.title_unable).equals(ShadowToast.getTextOfLatestToast()));
		until(() -> !a.zbar && !a.mbar);
		assertFalse(a.mBuf.openCon);
		assertFalse(a.roteTastatur);

		unit.attach("MD 123456", ADDRESS);
		pick(a);
		until(() -> a.roteTastatur);
		unit.stop(); // the unit goes off
		until(() -> a.getString(R.string.title_lost).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.mBuf.openCon);
		until(() -> !a.roteTastatur);
		assertTrue(a.Tastatur.getBackground() == a.Tastatur_normal);
	}

	@Test
	public void theDisplayShowsTheUnitsLiveStatus() throws Exception {
		welmeTra a = connected();
		Calendar mittag = Calendar.getInstance();
		mittag.set(2026, Calendar.MARCH, 24, 12, 0, 0);
		unit.uhr = mittag.getTimeInMillis() - System.currentTimeMillis();
		unit.an = System.currentTimeMillis() - 3723000; // on for 1 h 2 min 3 s
		unit.x = 1234;
		unit.y = -70000;
		unit.z = 321;
		unit.r = -45;
		unit.akku = 57;
		unit.draht = 1;
		unit.mem[112] = 1; // amplitude 256 + 47
		unit.mem[113] = 47;
		unit.mem[831] = 1; // backwards
		unit.mem[825] = 1; // position 256 + 200: both bytes unsigned
		unit.mem[826] = (byte) 200;
		bild.texte.setLength(0);
		bild.bilder.clear();
		until(() -> a.mBuf.mi_r == -45 && a.mBuf.AKKU == 57 && a.mBuf.mi_fari == 1);
		tick(400);
		// mode byte 119 bit 7 clear: RD200, whose y steps are 0.098 mm
		for (String t : new String[] { "[123.4]", "[-6860.0]", "[0456]", "[32.1]", "[-45]", "[24 12:0", "[01:02.", "[57]" })
			assertTrue(t, bild.texte.toString().contains(t));
		assertEquals(303, a.mBuf.mi_amp1);
		assertTrue(bild.zeigt(a.z[3], 484, (int) a.cposY[0]) && bild.zeigt(a.z[0], 516, (int) a.cposY[0])
				&& bild.zeigt(a.z[3], 548, (int) a.cposY[0]));
		assertTrue(bild.zeigt(a.wire1, 436, 270));
		assertTrue(bild.zeigt(a.fari_rueck, 264, 180));

		unit.berr = 11;
		until(() -> a.mBuf.zeigt_berr);
		assertTrue(bild.texte.toString().contains("[11: Battery low]"));
		unit.berr = 0;
		until(() -> !a.mBuf.zeigt_berr);
	}

	@Test
	public void keysAndValuesGoToTheUnit() throws Exception {
		welmeTra a = connected();
		welmeTraService s = a.mBuf;
		assertTrue(a.mHand);
		until(() -> unit.mem[810] == 1); // setHand

		// a value edit is written into the unit's memory
		press(a, 8);
		press(a, 2);
		int cell = s.CAdr[a.Cpos];
		until(() -> unit.mem[cell] == s.buffer[cell] && s.buffer[cell] != 0);
		// P+ (field 10) goes as both bytes
		for (int i = a.Cpos; i < 10; i++)
			press(a, 8);
		assertEquals(10, a.Cpos);
		press(a, 2);
		press(a, 2);
		until(() -> wort(unit.mem, 851) == 2);
		// program + while P_pressed: stellprog
		press(a, 9, 12);
		until(() -> unit.mem[93] == 1 && !s.P_pressed);

		// hand off (key 7): direction keys move the unit while held
		press(a, 7);
		assertFalse(a.mHand);
		until(() -> unit.mem[810] == 0);
		hold(a, 3, 500);
		until(() -> unit.taste == 0);
		int y = unit.y;
		assertTrue(y > 0);
		until(() -> s.mi_y == y);
		tick(200);
		assertEquals(y, unit.y); // released: it stands
		// teach keys: P+ stores the position in point Pplus, Pl makes it the last point
		int p = s.Pplus;
		press(a, 9, 2);
		until(() -> s.Pplus == p + 1 && !s.work);
		int punkt = 0x500 + 300 + 48 + p * 12; // program 1
		assertEquals(y & 0xFF, unit.mem[punkt] & 0xFF);
		assertEquals(y & 0xFF, s.buffer[punkt] & 0xFF);
		press(a, 9, 1);
		until(() -> wort(unit.mem, 818) == p + 1 && wort(s.buffer, 818) == p + 1);

		// the unit reports a reset: send_nachReset
		unit.status = 0;
		until(() -> unit.status == 1);
	}

	@Test
	public void cutterModeTeachesAPointAndDrivesBackToIt() throws Exception {
		welmeTra a = connected();
		MainTest.tap(a, 600, 450); // program view
		assertEquals(1, a.DisplayLayout);
		press(a, 10); // cutter: send_init_Cutter, mode byte and send_MODE
		assertTrue(a.mCutter);
		until(() -> (unit.mode >> 1 & 3) == 3);
		unit.x = 300;
		until(() -> a.mBuf.mi_x == 300);
		press(a, 10); // position into point 0
		hold(a, 8, 300); // X+
		until(() -> unit.taste == 0 && unit.x > 300);
		press(a, 7); // drive to point 0
		until(() -> unit.x == 300);
	}

	/** The last decoder picture (63 samples, 8 traces each) shows samples b. */
	boolean zeigtProben(int b) {
		int n = bild.linien.size() - 63 * 8;
		for (int i = 0; i < 63 * 8; i++)
			if (n < 0 || bild.linien.get(n + i) != 140 + i % 8 / 2 * 82 + i % 8 % 2 * 20 - (b >> i % 8 & 1) * 10)
				return false;
		return true;
	}

	@Test
	public void decoderTestDrawsTheUnitsSamplesUntilATapOrBack() throws Exception {
		welmeTra a = connected();
		unit.x = 1;
		unit.y = 2;
		unit.z = 3; // Gray codes 01 11 10 00: samples 0x2D
		shadowOf(a).clickMenuItem(R.id.decoder_test);
		assertEquals(3, a.DisplayLayout);
		until(() -> unit.decoder && zeigtProben(0x2D)); // drawn again once the samples are in, no key needed
		unit.x = unit.y = unit.z = 0;
		press(a, 9); // any key: on its release the test restarts and the new samples are drawn
		until(() -> zeigtProben(0));
		MainTest.tap(a, 300, 300);
		assertEquals(0, a.DisplayLayout);
		until(() -> !unit.decoder);

		shadowOf(a).clickMenuItem(R.id.decoder_test);
		until(() -> unit.decoder);
		a.onBackPressed();
		assertEquals(0, a.DisplayLayout);
		until(() -> !unit.decoder);
	}

	@Test
	public void exitSendsTheEndAndSleepPutsTheUnitToSleep() throws Exception {
		welmeTra a = connected();
		press(a, 7); // hand off
		View k = a.findViewById(MainTest.KEYS[2]);
		touch(k, MotionEvent.ACTION_DOWN); // Y+ held while the other hand exits
		until(() -> unit.taste == 3);
		shadowOf(a).clickMenuItem(R.id.ic_exit);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> unit.taste == 0);
		assertEquals(0, a.mService.getState());
		assertTrue(a.isFinishing());

		unit.stop();
		welmeTra b = connected();
		b.onBackPressed(); // Back on layout 0
		d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		until(() -> unit.schlaf);
		assertEquals(0, b.mService.getState());
	}
}
