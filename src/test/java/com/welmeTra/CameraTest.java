package com.welmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welmeTra.stubs.MediaProvider;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The phone camera: laser triangulation on preview frames, photo and video through the camera app. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	static File camera() {
		return new File(Environment.getExternalStorageDirectory(), "welmeTra/Camera");
	}

	static welmeTra start() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		welmeTra a = Robolectric.buildActivity(welmeTra.class).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The menu the window builds after menuRefresh. */
	static Menu menu(welmeTra a) {
		Menu m = new PopupMenu(a, a.Display).getMenu();
		a.onCreateOptionsMenu(m);
		return m;
	}

	/** NV21 frame, dark, with a red laser line (peak bright in the middle, fading to the sides) at column 300 + y/16. */
	static byte[] laserFrame(int w, int h, int peak) {
		byte[] f = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				double d = (x - (300 + y / 16.0)) / 3.0;
				int i = (int) (peak * Math.exp(-d * d));
				f[y * w + x] = (byte) (16 + i / 4);
				if ((x & 1) == 0 && (y & 1) == 0) {
					f[w * h + y / 2 * w + x] = (byte) (128 + i / 2);	// V
					f[w * h + y / 2 * w + x + 1] = (byte) 128;	// U
				}
			}
		return f;
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	static void tap(android.view.View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void laserTriangulationShowsTheLineSavesTheFrameAndReleasesTheCamera() throws Exception {
		welmeTra a = start();
		ShadowActivity sa = shadowOf(a);
		sa.clickMenuItem(R.id.laser_triangulation);
		ShadowLooper.idleMainLooper();
		assertNotNull(menu(a).findItem(R.id.save_frame));
		assertNull(menu(a).findItem(R.id.laser_triangulation));
		Camera cam = a.mCamera;
		ShadowCamera sc = shadowOf(cam);
		assertEquals(270, sc.getDisplayOrientation());
		// the window creates the preview's surface
		FrameLayout preview = (FrameLayout) a.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract((SurfaceView) preview.getChildAt(0)))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		assertTrue(sc.isPreviewing());

		sa.clickMenuItem(R.id.save_frame);
		a.mBuf.mi_z = 3;
		a.mBuf.mi_r = 7;
		sc.invokePreviewCallback(laserFrame(640, 480, 220));
		waitFor(() -> !a.SaveFrame);
		// DisplayL shows the frame (640x480 scaled into the window of the laser picture) with the values of the
		// middle row (y 240, line at 315): positions of the strongest rises and falls of red at its edges
		assertEquals(a.bmp_l, ((BitmapDrawable) a.DisplayL.getDrawable()).getBitmap());
		assertTrue(shadowOf(a.bmp_l).getDescription().contains("Bitmap (640 x 480)"));
		List<String> texts = new ArrayList<String>();
		ShadowLegacyCanvas canvas = Shadow.extract(a.c_l);
		for (int n = 0; n < canvas.getTextHistoryCount(); n++)
			texts.add(canvas.getDrawnTextEvent(n).text);
		assertTrue(texts.toString(), texts.contains("Frame: 1") && texts.contains("Size: 640") && texts.contains("R: 7"));
		int rise = Integer.parseInt(texts.get(texts.size() - 6)), fall = Integer.parseInt(texts.get(texts.size() - 3));
		assertTrue(texts.toString(), rise >= 311 && rise < 315 && fall > 315 && fall <= 320);
		// the first number is the laser position of the middle row: on the line, and 0 in a frame without one
		int pos = Integer.parseInt(texts.get(texts.size() - 7));
		assertTrue(texts.toString(), pos >= rise && pos <= fall);
		sc.invokePreviewCallback(laserFrame(640, 480, 0));
		waitFor(() -> canvas.getTextHistoryCount() >= texts.size() + 14);
		assertEquals("0", canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 7).text);
		File[] saved = camera().listFiles();
		assertEquals(1, saved.length);
		try (FileInputStream in = new FileInputStream(saved[0])) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());	// JPEG
		}
		assertEquals("File: " + saved[0], ShadowToast.getTextOfLatestToast());

		// a tap on the picture's corner focuses on the laser's area
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		tap(a.Display, dm.widthPixels * 600 / 720f, dm.widthPixels * 450 / 720f);
		assertTrue(sc.hasRequestedAutoFocus());
		assertEquals(1, cam.getParameters().getFocusAreas().size());

		sa.clickMenuItem(R.id.camera_explore);
		Intent explorer = sa.getNextStartedActivityForResult().intent;
		ExplorerActivity e = Robolectric.buildActivity(ExplorerActivity.class, explorer).setup().get();
		assertEquals(camera().getPath(), ((TextView) e.findViewById(R.id.path)).getText().toString());
		ShadowLooper.idleMainLooper();
		ListAdapter files = ((ListView) e.findViewById(R.id.list2)).getAdapter();
		assertEquals(1, files.getCount());
		assertEquals(saved[0].getName(), ((Map<?, ?>) files.getItem(0)).get("name"));

		sa.clickMenuItem(R.id.camera_off);
		assertTrue(sc.isReleased());
		assertNull(a.mCamera);
		assertEquals(0, preview.getChildCount());
		assertNotNull(menu(a).findItem(R.id.laser_triangulation));
	}

	@Test
	public void photoAndVideoComeFromTheCameraApp() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		welmeTra a = start();
		ShadowActivity sa = shadowOf(a);
		String[] actions = { MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE };
		int[] items = { R.id.ic_camera_photo, R.id.ic_camera_video };
		String[] kinds = { "IMG_", "VID_" }, ends = { ".jpg", ".mp4" };
		for (int n = 0; n < 2; n++) {
			sa.clickMenuItem(items[n]);
			ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
			assertEquals(actions[n], started.intent.getAction());
			assertEquals(100 * (n + 1), started.requestCode);
			// the camera app records into the output it was given
			Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
				o.write(new byte[100 + n]);
			}
			ShadowToast.reset();
			sa.receiveResult(started.intent, Activity.RESULT_OK, null);
			assertEquals(a.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
			String kind = kinds[n], end = ends[n];
			File[] files = camera().listFiles((d, name) -> name.startsWith(kind) && name.endsWith(end));
			assertEquals(1, files.length);
			assertEquals(100 + n, files[0].length());
		}
	}
}
