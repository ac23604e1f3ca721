package com.welmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.welmeTra.stubs.Unit;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Program view and its modes, spirit level, help pictures and self test, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProgramViewTest {

	static final int[] KEYS = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
			R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8, R.id.imageButton9,
			R.id.imageButton10, R.id.imageButton11, R.id.imageButton12 };

	welmeTra a;
	Unit u;

	@After
	public void unitOff() {
		if (u != null) u.stop();
		if (a != null) a.t.cancel(); // no timer of this test runs on in the next
	}

	// runs the main looper's tasks one by one (the 16 ms timer posts one a tick) till ok, 10 s at most
	void until(String what, java.util.function.BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		while (!ok.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			try {
				if (l.isIdle()) Thread.sleep(4);
				else l.runOneTask();
				// a bitmap drawn into another adds its record to the other's: keep the records' ends
				for (java.lang.reflect.Field f : welmeTra.class.getFields())
					if (f.get(a) instanceof Bitmap) {
						ShadowBitmap b = shadowOf((Bitmap) f.get(a));
						if (b.getDescription().length() > 9999) b.setDescription(b.getDescription().substring(5000));
					}
			} catch (InterruptedException | IllegalAccessException e) {
			}
		}
	}

	// the unit switched on, the app started and connected to it through the device list (request 1)
	void connect() throws Exception {
		u = new Unit("654321");
		u.attach("welmeTra MD", "00:11:22:33:44:55");
		start();
		shadowOf(a).clickMenuItem(R.id.secure_connect_scan);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
		until("connected", () -> a.mBuf.openCon && "654321".equals(a.mBuf.snr));
	}

	// lets the activity's 16 ms timer run for about ms milliseconds
	void tick(int ms) {
		long end = System.currentTimeMillis() + ms;
		until("idle", () -> System.currentTimeMillis() > end && shadowOf(Looper.getMainLooper()).isIdle());
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	// a tap at (x, y) in the 720-wide coordinates of the display code
	void tap(int x, int y) {
		View d = a.findViewById(R.id.Display);
		float f = a.getResources().getDisplayMetrics().widthPixels / 720f;
		touch(d, MotionEvent.ACTION_DOWN, x * f, y * f);
		touch(d, MotionEvent.ACTION_UP, x * f, y * f);
		tick(50);
	}

	// keys 1..12 as on the keypad (9 = shift), held together till the timer has acted on them (oldKey), let go likewise
	void press(int... keys) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			for (int k : keys)
				touch(a.findViewById(KEYS[k - 1]), action, 10, 10);
			until("keys read", () -> (int) getField(a, "oldKey") == (int) getField(a, "pressedKey"));
		}
		tick(60);
	}

	void start() {
		a = Robolectric.buildActivity(welmeTra.class).setup().get();
		tick(100);
	}

	static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		tick(50);
	}

	static int le(byte[] b, int adr, int n) {
		int w = 0;
		for (int i = n - 1; i >= 0; i--) w = w << 8 | (b[adr + i] & 0xFF);
		return w << (32 - 8 * n) >> (32 - 8 * n);
	}

	// the n-th last circle drawn on c (its record keeps the paint, not the colour it had)
	static RectF arc(Canvas c, int n) {
		ShadowLegacyCanvas s = Shadow.extract(c);
		return s.getDrawnArc(s.getArcPaintHistoryCount() - n).oval;
	}

	Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.Display)).getDrawable()).getBitmap();
	}

	// ---------------------------------------------------------------- job 1

	@Test
	public void programViewZoomsMovesAndSwitchesJointCutterAndCladding() throws Exception {
		connect();
		byte[] m = a.mBuf.buffer;
		tap(690, 480); // corner of the main display
		assertEquals(1, a.DisplayLayout);
		until("blended in", () -> !a.blend_small);

		// zoom and move: navigation point at the origin plus the offsets
		press(2); // zoom +
		assertEquals(0.11f, a.factor, 1e-4);
		for (int i = 0; i < 5; i++)
			press(1); // zoom - (legacy graphics fail on a bitmap wholly beside the picture: contour's ends)
		assertEquals(0.06f, a.factor, 1e-4);
		press(8); // right
		press(11); // down
		assertEquals(10, (int) a.x_offset);
		assertEquals(10, (int) a.y_offset);
		assertEquals(a.bmp_g, shown());
		assertEquals(new RectF(340, 260, 350, 270), arc(a.c_g, 1)); // its last circle

		// joint: key 5 switches it on, program 20, mode bits 1-2 = 2
		press(5);
		assertTrue(a.mJoint);
		assertEquals(20, a.mBuf.mi_prog);
		until("mode 2", () -> ((m[119] >> 1) & 3) == 2); // a status in flight may bring the old byte once
		press(5); // rename the profile
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.newName_edit)).setText("ROHR1");
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals('R' - 32, m[39680 + a.sType * 32]);
		assertEquals(0, m[39680 + a.sType * 32 + 5]);
		press(2); // value a + 1
		int a0 = le(m, 39680 + a.sType * 32 + 6, 2);
		press(6); // set the joint up
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(-a0, le(m, 7352, 3)); // direction bit 4 clear: negative
		press(9); // shift leaves joint
		assertFalse(a.mJoint);

		// cutter: key 10, then store the position as points 0 and 1
		press(10);
		assertTrue(a.mCutter);
		until("mode 3", () -> ((m[119] >> 1) & 3) == 3);
		press(10);
		press(2);
		press(10);
		assertEquals(1, a.mBuf.Pl);
		press(9);
		assertFalse(a.mCutter);

		// cladding: key 12, a new contour, a control point put in where the carriage stands, a new zero
		press(12);
		assertTrue(a.mCladding);
		until("mode 1", () -> ((m[119] >> 1) & 3) == 1);
		assertEquals(2, m[8193]); // points 0..2 at x -5000, 0, 5000
		press(5); // cPplus > cPl: dialog for new data
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, m[8192]);
		u.x = 2500;
		// drawn at the new position (standing on point 1 had made it the current point)
		until("position", () -> a.mBuf.pmi_x == 2500 && a.mBuf.cPplus == 3);
		press(10); // between points 1 and 2: the new point 2
		assertEquals(3, m[8193]);
		assertEquals(2500, le(m, 8192 + 2 * 12 + 3, 2));
		assertEquals(5000, le(m, 8192 + 3 * 12 + 3, 2));
		for (int i = 0; i < 4; i++)
			press(1); // to point 0
		assertEquals(0, m[8192]);
		press(5); // cPplus <= cPl: dialog for a new zero at point 0 (x -5000)
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, m[8194]);
		assertEquals(0, le(m, 8192 + 3, 2));
		assertEquals(10000, le(m, 8192 + 3 * 12 + 3, 2));
		until("sent", () -> u.mem[8195] == 0 && u.mem[8192 + 3 * 12 + 4] == m[8192 + 3 * 12 + 4]);
	}

	@Test
	public void aPointPutInBeforeAFarZeroMovesItAndTheLiveArrowTurnsByTheLiveAngleAlone() throws Exception {
		connect();
		byte[] m = a.mBuf.buffer;
		tap(690, 480);
		until("blended in", () -> !a.blend_small);
		press(12); // cladding
		until("mode 1", () -> ((m[119] >> 1) & 3) == 1);
		// 200 points 100 apart, each at 45 degrees, the zero at point 150; the carriage (x 0) between points 100 and 101
		for (int i = 0; i < 200; i++) {
			m[8192 + i * 12 + 3] = (byte) (i * 100 - 10050);
			m[8192 + i * 12 + 4] = (byte) ((i * 100 - 10050) >> 8);
			m[8192 + i * 12 + 7] = 45;
		}
		m[8192] = (byte) 200;
		m[8193] = (byte) 199;
		m[8194] = (byte) 150;
		a.mBuf.zeigen = true;
		until("read", () -> a.mBuf.cPl == 199 && a.mBuf.cPnull == 150);
		java.util.List<Bitmap> pfeile = new java.util.ArrayList<Bitmap>();
		a.c_g = new Canvas(a.bmp_g) {
			@Override
			public void drawBitmap(Bitmap b, float x, float y, android.graphics.Paint p) {
				pfeile.add(b);
				super.drawBitmap(b, x, y, p);
			}
		};
		press(10); // the new point 101
		assertEquals(200, a.mBuf.cPl);
		assertEquals(151, a.mBuf.cPnull);
		assertEquals((byte) 151, m[8194]);
		pfeile.clear();
		m[8192] = 100; // on stored point 100: its arrow turned 45 degrees, the carriage's (r 0) not turned
		a.mBuf.zeigen = true;
		until("drawn", () -> a.mBuf.cPplus == 100 && pfeile.size() > 2);
		assertEquals(92, pfeile.get(pfeile.size() - 1).getHeight());
		assertTrue(pfeile.get(pfeile.size() - 2).getHeight() > 92);
	}

	@Test
	public void aLoadedFileBringsItsModeAndPoints() throws Exception {
		byte[] b = new byte[65536];
		b[119] = 6; // cutter
		b[1280 + 19] = 1; // Pl of program 0
		b[0x4000 + 12 + 1] = 0x07; // cutter point 1: Y 0x7D0 = 2000
		b[0x4000 + 12] = (byte) 0xD0;
		b[0x4000 + 12 + 3] = (byte) 0xE8; // X 0x3E8 = 1000
		b[0x4000 + 12 + 4] = 0x03;
		File f = new File(Environment.getExternalStorageDirectory(), "welmeTra/Workspace/cut.rdo");
		start();
		java.nio.file.Files.write(f.toPath(), b);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welmeTra", Context.MODE_PRIVATE).edit()
				.putString("selectedFile", f.getPath()).commit(); // as the explorer leaves it
		shadowOf(a).clickMenuItem(R.id.ic_file);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(400, r.requestCode);
		shadowOf(a).receiveResult(r.intent, 1, null);
		tick(50);
		assertTrue(a.mCutter && !a.mJoint && !a.mCladding);
		assertEquals(3, (a.mBuf.buffer[119] >> 1) & 3);
		assertEquals(1, a.mBuf.Pl);
		tap(690, 480);
		until("blended in", () -> !a.blend_small);
		press(2); // point 1: the line to it turns blue
		assertEquals(1, a.mBuf.Pplus);
		assertEquals(a.bmp_g, shown());
		ShadowLegacyCanvas g = Shadow.extract(a.c_g); // its last line: from point 1 (x 1000 y 2000) to 0
		var l = g.getDrawnLine(g.getLinePaintHistoryCount() - 1);
		assertEquals(new RectF(435, 55, 335, 255), new RectF(l.startX, l.startY, l.stopX, l.stopY));
		assertEquals(Color.BLUE, l.paint.getColor());
	}

	// ---------------------------------------------------------------- job 2

	void tilt(Sensor s, float x, float y, int n) {
		for (int i = 0; i < n; i++) {
			SensorEvent e = SensorEventBuilder.newBuilder().setSensor(s).setTimestamp(SystemClock.elapsedRealtimeNanos())
					.setValues(new float[] { x, y, 9.8f }).build();
			shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
					.sendSensorEventToListeners(e);
		}
		tick(20);
	}

	@Test
	public void spiritLevelFollowsTheSensorAndKeepsItsCalibration() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		ActivityController<welmeTra> c = Robolectric.buildActivity(welmeTra.class).setup();
		a = c.get();
		tick(100);
		shadowOf(a).clickMenuItem(R.id.decoder_test); // without a unit: the level
		tick(50);
		assertEquals(3, a.DisplayLayout);
		assertTrue(a.waage);
		tilt(acc, 1f, -0.5f, 30);
		assertTrue(a.zaccX > 800 && a.zaccX <= 900);
		assertTrue(a.zaccY < -400 && a.zaccY >= -450);
		// the bubbles drawn last: moved from (313,199), (42,161), one to its end (X/3 > 140)
		assertTrue(shadowOf(shown()).getDescription()
				.matches("(?s).*blase_hor at \\(453,201\\)\n[^\n]*/blase at \\(46,286\\)\n[^\n]*/striche"));

		// calibration: keys 8 X+, 6 X-, 3 Y+, 11 Y-
		press(8);
		press(8);
		press(3);
		assertEquals(2, a.AccelerometerX);
		assertEquals(1, a.AccelerometerY);
		press(1); // back to zero
		assertEquals(0, a.AccelerometerX);
		press(7); // take the level as it lies: -15 * sum of the last 20 samples / 2
		assertTrue(a.AccelerometerX < -100);
		int ax = a.AccelerometerX, ay = a.AccelerometerY;
		press(6);
		assertEquals(ax - 1, a.AccelerometerX);
		c.pause().stop().destroy();

		start();
		assertEquals(ax - 1, a.AccelerometerX);
		assertEquals(ay, a.AccelerometerY);
	}

	@Test
	public void calibrationStaysWithin1000() {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welmeTra", Context.MODE_PRIVATE).edit()
				.putInt("AccelerometerX", 1000).putInt("AccelerometerY", -1000).commit();
		start();
		shadowOf(a).clickMenuItem(R.id.decoder_test);
		tick(50);
		press(8);
		press(11);
		assertEquals(1000, a.AccelerometerX);
		assertEquals(-1000, a.AccelerometerY);
		press(6);
		press(3);
		assertEquals(999, a.AccelerometerX);
		assertEquals(-999, a.AccelerometerY);
	}

	// ---------------------------------------------------------------- job 3

	// key 5 opens the help menu (request 500); its button's code comes back
	void help(int button, int code) {
		press(5);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(HelpActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(500, r.requestCode);
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, r.intent).setup().get();
		h.findViewById(button).performClick();
		assertEquals(code, shadowOf(h).getResultCode());
		shadowOf(a).receiveResult(r.intent, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		tick(50);
	}

	@Test
	public void helpPicturesShowInLayout2AndBackOrATapLeave() {
		start();
		help(R.id.help3, 4);
		assertEquals(2, a.DisplayLayout);
		Bitmap p = a.resizeBitmap(((BitmapDrawable) a.getResources().getDrawable(R.drawable.help3)).getBitmap(), 660, 500);
		assertTrue(shadowOf(shown()).getDescription().endsWith("\n" + shadowOf(p).getDescription())); // drawn last
		a.onBackPressed();
		assertEquals(0, a.DisplayLayout);

		help(R.id.help0, 1);
		assertEquals(2, a.DisplayLayout);
		tap(300, 300);
		assertEquals(0, a.DisplayLayout);

		help(R.id.ok, 7); // OK: layout 2 with its own picture
		assertEquals(2, a.DisplayLayout);
		press(9); // shift leaves it
		assertEquals(0, a.DisplayLayout);
	}

	// ---------------------------------------------------------------- job 4

	// the check program in the cache folder: a whole buffer, program 0 with points 0 and 1
	static void selfCheck() throws Exception {
		byte[] b = new byte[65536];
		b[1280 + 19] = 1; // Pl
		b[1280 + 48 + 12 + 1] = 0x10; // point 1: Y 4096
		b[1280 + 20] = 1; // multi
		java.nio.file.Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "SelfCheck.rdo").toPath(), b);
	}

	void prepare() {
		shadowOf(a).clickMenuItem(R.id.self_test);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	// one run of the carriage: moving for ms milliseconds, the battery a percent lower after it
	void run(int ms) {
		int n = a.st_run;
		u.gakt = 1;
		until("moving", () -> a.mBuf.mi_gakt != 0);
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) tick(20);
		u.akku--;
		u.gakt = 0;
		until("run " + n + " counted", () -> a.st_run == n + 1);
	}

	static File[] records() {
		File[] f = new File(Environment.getExternalStorageDirectory(), "welmeTra/Self-Test").listFiles();
		return f == null ? new File[0] : f;
	}

	@Test
	public void selfTestMeasures21RunsDrawsThemAndSavesItsRecord() throws Exception {
		selfCheck();
		connect();
		prepare();
		assertEquals(1, a.DisplayLayout);
		assertTrue(a.selftest);
		assertEquals(1, a.mBuf.Pl);
		press(12); // start
		assertTrue(a.selftest_running);
		assertEquals(a.getString(R.string.self_started), ShadowToast.getTextOfLatestToast());
		for (int p = 0; p <= 20; p++)
			run(p == 7 ? 1650 : 650); // 1 s, run 7 2 s (rounded)
		until("finished", () -> !a.selftest_running);
		assertEquals(1, a.lauf[0]);
		assertEquals(1, a.lauf[7]);
		assertEquals(0, a.lauf[20]);
		assertEquals(99, a.vbat[0]);
		assertEquals(79, a.vbat[20]);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.self_ok)));
		// the table's last circles are runs 1..20: run 7 one second late, a dot one column right of the centre
		assertEquals(new RectF(95 + 20, 7 * 18 + 95, 105 + 20, 7 * 18 + 105), arc(a.c_t, 14));
		assertEquals(new RectF(95, 6 * 18 + 95, 105, 6 * 18 + 105), arc(a.c_t, 15));
		File[] f = records();
		assertEquals(1, f.length);
		java.util.List<String> l = java.nio.file.Files.readAllLines(f[0].toPath());
		assertEquals(f[0].getName(), l.get(0));
		assertEquals("21", l.get(1));
		assertEquals("1 99", l.get(2));
		assertEquals("1 92", l.get(9));
	}

	@Test
	public void withoutTheCheckProgramTheSelfTestDoesNotStart() throws Exception {
		start();
		prepare();
		assertEquals(a.getString(R.string.sc_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(a.selftest);
		press(12); // the cladding key again
		assertFalse(a.selftest_running);
		assertTrue(a.mCladding);
	}

	@Test
	public void shiftOrAUnitErrorAbortsTheSelfTest() throws Exception {
		selfCheck();
		connect();
		prepare();
		press(12);
		run(650);
		press(9); // shift
		assertFalse(a.selftest_running);
		u.gakt = 1; // a run no longer counted
		tick(300);
		u.gakt = 0;
		tick(300);
		assertEquals(1, a.st_run);

		prepare();
		press(12);
		run(650);
		u.berr = 3; // Motor Z overload
		until("aborted", () -> !a.selftest_running);
		assertEquals(0, a.DisplayLayout);
		assertTrue(a.mBuf.zeigt_berr);
		assertEquals(0, records().length);
	}
}
