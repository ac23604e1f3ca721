package com.welmeTra;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.IOException;

/**
 * Vorschau der Kamera fuer die Laser-Triangulation. Ist der Context ein welmeTra mit
 * previewCallback, bekommt dieser die Bilder.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final Context mContext;
	private final Camera mCamera;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, Camera camera) {
		super(context);
		mContext = context;
		mCamera = camera;
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	// vor Android 3.0 noetig
	}

	public void surfaceCreated(SurfaceHolder holder) {
		starte(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (holder.getSurface() == null) return;
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
		}
		starte(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {	// Kamera schon freigegeben
		}
	}

	private void starte(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			if (mContext instanceof welmeTra && ((welmeTra) mContext).previewCallback != null)
				mCamera.setPreviewCallback(((welmeTra) mContext).previewCallback);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
		}
	}
}
