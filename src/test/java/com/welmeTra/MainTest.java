package com.welmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main activity without a unit: start, restart, keypad and display tap. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static final int[] KEYS = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4,
			R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8, R.id.imageButton9,
			R.id.imageButton10, R.id.imageButton11, R.id.imageButton12 };

	/** Lets the activity's 16 ms timer run for about ms milliseconds. */
	static void tick(int ms) {
		for (int t = 0; t < ms; t += 8) {
			try {
				Thread.sleep(8);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void touch(View v, int action) {
		touch(v, action, 10, 10);
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A tap at (x, y) in the 720-wide coordinates the display code works in. */
	static void tap(welmeTra a, int x, int y) {
		View d = a.findViewById(R.id.Display);
		float f = a.getResources().getDisplayMetrics().widthPixels / 720f;
		touch(d, MotionEvent.ACTION_DOWN, x * f, y * f);
		touch(d, MotionEvent.ACTION_UP, x * f, y * f);
		tick(50);
	}

	/** Presses keys 1..12 together (9 is shift), holds them briefly and lets go. */
	static void press(welmeTra a, int... keys) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			for (int k : keys)
				touch(a.findViewById(KEYS[k - 1]), action);
			// held (and let go) till the timer has acted on the keys, so a slow machine neither loses nor repeats them
			long end = System.currentTimeMillis() + 5000;
			do
				tick(16);
			while ((int) getField(a, "oldKey") != (int) getField(a, "pressedKey") && System.currentTimeMillis() < end);
		}
		// two shift releases within 500 ms latch shift in layout 0
		tick(java.util.Arrays.stream(keys).anyMatch(k -> k == 9) ? 520 : 60);
	}

	static welmeTra start() {
		welmeTra a = Robolectric.buildActivity(welmeTra.class).setup().get();
		tick(100);
		return a;
	}

	@Test
	public void startShowsTheMainScreenAndARestartBringsBackTheSavedState() {
		ActivityController<welmeTra> c = Robolectric.buildActivity(welmeTra.class).setup();
		welmeTra a = c.get();
		tick(100);
		for (int k : KEYS)
			assertTrue(a.findViewById(k) instanceof ImageButton);
		ImageView display = a.findViewById(R.id.Display);
		assertNotNull(display.getDrawable());
		assertEquals(255, display.getImageAlpha()); // setDisplay shows it opaque
		assertEquals(1f, display.getAlpha(), 0f);
		assertTrue(a.findViewById(R.id.progress) instanceof ImageView);
		assertEquals(0, a.DisplayLayout);
		a.mBuf.buffer[1000] = 42;
		a.AccelerometerX = 123;
		a.AccelerometerY = -45;
		a.Prefs_set();
		c.pause().stop().destroy();

		c = Robolectric.buildActivity(welmeTra.class).setup();
		welmeTra b = c.get();
		tick(100);
		assertEquals(42, b.mBuf.buffer[1000]);
		assertEquals(123, b.AccelerometerX);
		assertEquals(-45, b.AccelerometerY);
		// an edit outlives a stop and start of the same activity (onStart loads the saved buffer)
		press(b, 2); // Wert + on field 0
		c.pause().stop().start().resume();
		tick(50);
		assertEquals(1, b.mBuf.buffer[b.mBuf.CAdr[0]]);
	}

	@Test
	public void keypadMovesTheCursorAndChangesValuesWithinTheirRange() {
		welmeTra a = start();
		welmeTraService s = a.mBuf;
		assertTrue(a.mHand);
		press(a, 8); // +
		press(a, 8);
		assertEquals(2, a.Cpos);
		press(a, 6); // -
		assertEquals(1, a.Cpos);
		int cell = s.CAdr[1];
		s.buffer[cell] = 98;
		press(a, 2); // Wert +
		press(a, 2);
		assertEquals(99, s.buffer[cell]);
		press(a, 6);
		s.buffer[s.CAdr[0]] = 1;
		press(a, 1); // Wert -
		press(a, 1);
		assertEquals(0, s.buffer[s.CAdr[0]]);

		// program +/- through shift
		int prog = s.buffer[39582];
		press(a, 9, 12);
		assertEquals(prog + 1, s.buffer[39582]);
		press(a, 9, 11);
		assertEquals(prog, s.buffer[39582]);
		// Modus, Muster and Mod cycle their cells
		int modus = s.buffer[832], muster = s.buffer[809], mod = s.buffer[830];
		press(a, 9, 2);
		press(a, 9, 3);
		press(a, 9, 4);
		assertTrue(modus != s.buffer[832]);
		assertTrue(muster != s.buffer[809]);
		assertTrue(mod != s.buffer[830]);
	}

	@Test
	public void aTapOnTheDisplayTogglesTheProgramView() {
		welmeTra a = start();
		tap(a, 200, 300); // a field, not the corner
		assertEquals(0, a.DisplayLayout);
		tap(a, 600, 450);
		assertEquals(1, a.DisplayLayout);
		tap(a, 200, 300);
		assertEquals(0, a.DisplayLayout);
	}
}
