package com.welmeTra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNativeCanvas;

/**
 * Robolectric's legacy canvas fails (a negative arraycopy) on a bitmap that lies wholly left or right of its picture,
 * where a device draws nothing. The app draws its arrows wherever a contour's point lies, so this shadow, set for all
 * tests in robolectric.properties, leaves such a bitmap out. Native graphics keep their own canvas.
 */
@Implements(value = Canvas.class, shadowPicker = ClippedCanvas.Picker.class)
public class ClippedCanvas extends ShadowLegacyCanvas {
	@Override
	@Implementation
	protected void drawBitmap(Bitmap b, float left, float top, Paint paint) {
		if (getWidth() == 0 || (left < getWidth() && left + b.getWidth() > 0)) super.drawBitmap(b, left, top, paint);
	}

	public static class Picker extends GraphicsShadowPicker<Object> {
		public Picker() {
			super(ClippedCanvas.class, ShadowNativeCanvas.class);
		}
	}
}
