package com.welmeTra;

import android.graphics.Bitmap;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy graphics keep, for each bitmap, a text of everything drawn into it, and a bitmap drawn into
 * another carries its whole text along. The app redraws its display bitmaps into each other all the time, so in a
 * long run these texts outgrow the heap. This shadow keeps the last 20000 characters of each, for the tests that
 * run long (@Config(shadows = ShortBitmapDescriptions.class)).
 */
@Implements(Bitmap.class)
public class ShortBitmapDescriptions extends ShadowLegacyBitmap {
	@Override
	public void appendDescription(String s) {
		super.appendDescription(s);
		String d = getDescription();
		if (d.length() > 20000) setDescription(d.substring(d.length() - 20000));
	}
}
