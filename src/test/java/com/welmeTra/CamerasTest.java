package com.welmeTra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import com.welmeTra.stubs.ActionCam;
import com.welmeTra.stubs.IrCamera;
import com.welmeTra.stubs.Pc;
import com.welmeTra.stubs.Unit;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** IR camera, WiFi action cam and PC link, each from the option menu to its result. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	// lets the app's timer and threads work, one UI task at a time, until cond holds; fails after ms
	private static void warte(String was, long ms, BooleanSupplier cond) throws InterruptedException {
		long ende = System.currentTimeMillis() + ms;
		ShadowLooper ui = shadowOf(Looper.getMainLooper());
		while (!cond.getAsBoolean()) {
			assertTrue(was, System.currentTimeMillis() < ende);
			if (ui.isIdle()) Thread.sleep(5);
			else ui.runOneTask();
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// a tap at canvas point (x, y) of the 720-wide screen scale the app uses
	private static void tap(welmeTra a, int x, int y) {
		float f = a.getResources().getDisplayMetrics().widthPixels / 720f;
		touch(a.Display, MotionEvent.ACTION_DOWN, x * f, y * f);
		touch(a.Display, MotionEvent.ACTION_UP, x * f, y * f);
	}

	private static int fotos() {
		File[] f = new File(Environment.getExternalStorageDirectory(), "welmeTra/Camera").listFiles();
		return f == null ? 0 : f.length;
	}

	@Test
	public void irCameraShowsTheHeatPictureSetsTheMarkerSavesAndStops() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		welmeTra a = Robolectric.buildActivity(welmeTra.class).setup().get();
		ShadowActivity s = shadowOf(a);
		s.clickMenuItem(R.id.ir);
		Intent enable = s.getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		IrCamera cam = new IrCamera();
		cam.tempo = 0;
		cam.attach("IR-Camera_0000", "00:11:22:33:44:66");	// the user switched Bluetooth on
		s.receiveResult(enable, Activity.RESULT_OK, null);
		assertEquals(4, a.DisplayLayout);
		warte("frames", 20000, () -> a.ir_frames >= 3 && a.ir_frames_alt >= 3);
		assertEquals(cam.spitze, a.tmax);
		assertEquals(cam.platte, a.tmin);
		assertEquals(cam.sensor, a.ta);
		assertEquals(31 - 8, a.mposx);	// the app mirrors the sensor rows
		assertEquals(12, a.mposy);
		assertTrue(((BitmapDrawable) a.Display.getDrawable()).getBitmap() == a.bmp_i);

		// the spot moves: maximum and picture follow (unscaled: 9 cells a sensor pixel, 2 cut at each border,
		// filled from the top), hottest colour there, coldest on the plate
		cam.x = 20;
		cam.y = 5;
		warte("moved", 20000, () -> {
			Bitmap b = a.bmp_irb;
			return a.mposx == 11 && a.mposy == 5 && b.getPixel(11 * 9 + 2, 5 * 9 + 2) == a.Palette1[255]
					&& b.getPixel(270, 5) == a.Palette1[0];
		});
		assertTrue(zuletzt(a.bmp_i, "(284 x 212)").endsWith("scale " + 552f / 284 + " " + 412f / 212 + "]] at (10,32)"));
		int sx = 10 + (31 - 20) * 552 / 32 + 8, sy = 32 + 5 * 412 / 24 + 8;	// its place on the canvas
		// marker on the spot reads about its peak, on the far corner the plate
		tap(a, sx, sy);
		int n = a.ir_frames;
		warte("marker", 20000, () -> a.ir_frames > n + 1);
		assertTrue("Tpos " + a.tpos, a.tpos > cam.spitze * 8 / 10);
		tap(a, 12, 440);
		int m = a.ir_frames;
		warte("marker", 20000, () -> a.ir_frames > m + 1);
		assertTrue("Tpos " + a.tpos, Math.abs(a.tpos - cam.platte) < 100);

		// key 1 saves the frame shown, once however long it is held; key 9 beside it shows unpressed
		int vorher = fotos(), toasts = ShadowToast.shownToastCount();
		View k1 = a.findViewById(R.id.imageButton1);
		touch(k1, MotionEvent.ACTION_DOWN, 5, 5);
		warte("saved", 5000, () -> fotos() > vorher);
		long gehalten = System.currentTimeMillis() + 1500;
		warte("held", 5000, () -> System.currentTimeMillis() > gehalten);
		assertEquals(toasts + 1, ShadowToast.shownToastCount()); // "File: ..."
		Drawable[] dr = ReflectionHelpers.getField(a, "dr");
		assertTrue(((ImageButton[]) ReflectionHelpers.getField(a, "mKey"))[8].getBackground() == dr[8 + (a.mHand ? 48 : 0)]);
		touch(k1, MotionEvent.ACTION_UP, 5, 5);

		// the corner button stops the stream and closes the link
		tap(a, 600, 470);
		assertEquals(0, a.DisplayLayout);
		assertFalse(a.showIR);
		assertEquals(a.getString(R.string.close_camera_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(cam.ende(5000));
		assertFalse(cam.verbunden());
	}

	@Test
	public void irFramesWithAWrongChecksumAreNotShown() throws Exception {
		IrCamera cam = new IrCamera();
		cam.gestoert = true;
		cam.tempo = 0;
		Unit.bond(null, "00:11:22:33:44:02"); // paired too, its name not known
		cam.attach("IR-Camera_0000", "00:11:22:33:44:66");
		welmeTra a = Robolectric.buildActivity(welmeTra.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.ir);	// Bluetooth is on: no request
		assertEquals(4, a.DisplayLayout);
		// the pipe holds five frames and a bit: the app has read at least four of these
		warte("sent", 20000, () -> cam.bilder >= 10);
		assertEquals(0, a.ir_frames);
		cam.gestoert = false;
		warte("frames", 20000, () -> a.ir_frames >= 1);
		assertEquals(cam.spitze, a.tmax);
	}

	/** BitmapFactory as on a device: bytes that do not decode give null, where the legacy shadow throws. */
	@Implements(BitmapFactory.class)
	public static class DeviceBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeByteArray(byte[] data, int offset, int length) {
			try {
				return ShadowBitmapFactory.decodeByteArray(data, offset, length);
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	@Test
	@Config(shadows = DeviceBitmapFactory.class)
	public void wifiCamStreamsZoomsSavesAndEndsWhenFramesStop() throws Exception {
		ActionCam cam = new ActionCam("/live");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welmeTra", 0).edit()
				.putString("wifi_host", "127.0.0.1").putInt("wifi_port", cam.port).putString("wifi_path", "/live")
				.commit();
		welmeTra a = Robolectric.buildActivity(welmeTra.class).setup().get();
		ShadowActivity s = shadowOf(a);
		s.clickMenuItem(R.id.wifi);
		assertEquals(4, a.DisplayLayout);
		// the 640x360 frame sits at (10, 80): its dark blue ground at frame (10, 220)
		warte("frame shown", 20000, () -> nah(ActionCam.GRUND, a.bmp.getPixel(20, 300)));
		assertTrue(cam.anfrage, cam.anfrage.startsWith("GET /live HTTP/1.1"));
		assertTrue(((BitmapDrawable) a.Display.getDrawable()).getBitmap() == a.bmp);
		assertFalse(nah(ActionCam.GRUND, a.bmp.getPixel(655, 30)));

		// key 6 zooms: 330x250 from (156, 60), twice the size, then fills the canvas from its corner
		View k6 = a.findViewById(R.id.imageButton7);
		touch(k6, MotionEvent.ACTION_DOWN, 5, 5);
		warte("zoom", 5000, () -> a.wifi_zoom);
		touch(k6, MotionEvent.ACTION_UP, 5, 5);
		warte("zoomed frame", 20000, () -> zuletzt(a.bmp, " bytes ")	// the last frame decoded
				.matches(".*\\(156,60\\) with width 330 and height 250 .*scale 2.0 2.0]]"));
		// a frame that does not decode is skipped while zoomed; the stream goes on
		cam.kaputt = true;
		warte("error 2", 20000, () -> a.wifi_err == 2);
		cam.kaputt = false;
		warte("frames again", 20000, () -> a.wifi_err == 0 && a.wifi_frames >= 2);

		// transfer menu, default_t: the frame shown is saved
		int vorher = fotos();
		s.clickMenuItem(R.id.ic_menu);
		Intent menu = s.getNextStartedActivityForResult().intent;
		DialogTransferActivity d = Robolectric.buildActivity(DialogTransferActivity.class, menu).setup().get();
		d.findViewById(R.id.default_t).performClick();
		s.receiveResult(menu, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		warte("saved", 10000, () -> fotos() > vorher);
		File[] f = new File(Environment.getExternalStorageDirectory(), "welmeTra/Camera").listFiles();
		byte[] jpg = Files.readAllBytes(f[0].toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		assertEquals(660, saved.getWidth());

		// the camera goes off: no more frames, the view ends
		cam.stop();
		warte("view ends", 30000, () -> a.DisplayLayout == 0);
		assertFalse(a.showWifi);
	}

	// b's legacy text of what was drawn into it (where, how scaled): the line from the last s on
	private static String zuletzt(Bitmap b, String s) {
		String d = shadowOf(b).getDescription();
		return d.substring(d.lastIndexOf(s)).split("\n")[0];
	}

	private static boolean nah(int rgb, int pixel) {
		return Math.abs(Color.red(pixel) - (rgb >> 16 & 255)) + Math.abs(Color.green(pixel) - (rgb >> 8 & 255))
				+ Math.abs(Color.blue(pixel) - (rgb & 255)) < 40;
	}

	@Test
	public void pcLinkTakesTheBufferImageFromThePc() throws Exception {
		welmeTra a = Robolectric.buildActivity(welmeTra.class).setup().get();
		ShadowActivity s = shadowOf(a);
		s.clickMenuItem(R.id.create_server_socket);
		ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, r.intent.getAction());
		assertEquals(welmeTra.REQUEST_DISCOVERABLE, r.requestCode);
		s.receiveResult(r.intent, 300, null);	// discoverable for 300 s
		warte("server", 5000, () -> ShadowToast.showedToast(a.getString(R.string.server_created)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.server_start)));

		Pc pc = new Pc("PC", "00:11:22:33:44:77");
		pc.connect((BluetoothServerSocket) ReflectionHelpers.getField(a, "mServerSocket"));
		byte[] image = new byte[a.mBuf.buffer.length];
		for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7 + i / 256);
		pc.send(image);
		warte("shut", 5000, () -> ShadowToast.showedToast(a.getString(R.string.server_shut)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.server_connected)));
		// from the point tables on; before them the app keeps its live values and current parameters
		assertArrayEquals(Arrays.copyOfRange(image, 0x530, image.length), Arrays.copyOfRange(a.mBuf.buffer, 0x530, image.length));
	}
}
