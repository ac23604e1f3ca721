package com.welmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startShowsTheMainScreen() {
		ActivityController<welmeTra> c = Robolectric.buildActivity(welmeTra.class).setup();
		welmeTra a = c.get();
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		int[] keys = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5,
				R.id.imageButton6, R.id.imageButton7, R.id.imageButton8, R.id.imageButton9, R.id.imageButton10,
				R.id.imageButton11, R.id.imageButton12 };
		for (int k : keys)
			assertTrue(a.findViewById(k) instanceof ImageButton);
		assertEquals(0, a.DisplayLayout);
	}
}
