package com.welmeTra;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app with Robolectric as its host (README: the start command). It creates welmeTra through the
 * activity lifecycle, lets its 16 ms timer run for a moment, prints what the main screen shows and writes a
 * PNG of the window to target/welmeTra.png (drawn when Robolectric's native graphics mode is on, see README).
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		welmeTra a = Robolectric.buildActivity(welmeTra.class).create().start().resume().visible().get();
		for (int t = 0; t < 1000; t += 16) {
			Thread.sleep(16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		StringBuilder felder = new StringBuilder();
		for (int i = 0; i < 18; i++)
			felder.append(i == 0 ? "" : " ").append(a.mBuf.buffer[a.mBuf.CAdr[i]]);
		System.out.println("welmeTra: " + a.getTitle());
		System.out.println("display layout: " + a.DisplayLayout + ", "
				+ (a.mBuf.openCon ? "connected, unit " + a.mBuf.snr : "not connected"));
		System.out.println("fields 0..17: " + felder);
		View w = a.getWindow().getDecorView();
		Bitmap bild = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
		w.draw(new Canvas(bild));
		try (FileOutputStream o = new FileOutputStream("target/welmeTra.png")) {
			bild.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("window picture: target/welmeTra.png");
	}
}
