package com.welmeTra;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class welmeTra extends Activity implements SensorEventListener   {
	public int Bheight;
	public int Bwidth;
	public ImageView Display;
	public ImageView DisplayL;
	public ImageView DisplayX;
	public FrameLayout Preview;
	public ImageView Progress;
	public RelativeLayout Tastatur;
	public int berechneEnd;
	public int berechneStart;
	public Bitmap bm_displayl;
	public Canvas c_l;
	public Paint lpaint;
	public CameraPreview mPreview;
	public Bitmap p;
	public int wert;
	public welmeTraService mBuf;
	private float scale;
	private int mex;
	public boolean showProgress;
	public boolean cancelProgress;
	public boolean mHand;
	public int Cpos;
	public int Cpos_alt;
	public float x;
	public float y;
	public boolean showLaser;
	public boolean showWifi;
	public boolean showIR;
	public int DisplayLayout;
	public int frame;
	public boolean frame_calc;
	public boolean showF;
	public int Display_Rotation;
	public Camera mCamera;
	public int calcWidth;
	public int calcHeight;
	public int outWidth;
	public int outHeight;
	public int frame_buffer[];
	public Bitmap resizedBitmap;
	int max[][]; // absolute min und max mit pos
	int min[][];
	boolean Laser_OK[];
	int Rotwerte;
	int maxrot[][];
	int maxpos[][];
	int delta_pos[];
	int gut_pos[];
	int LaserPixel[][];
	public int d0;
	public int d1;

	// Sucht zeilenweise die Laserlinie im Kamerabild und zeichnet die Treffer ein
	public void calcFrame() {
		Thread ct = new Thread(new Runnable(){
			@Override
			public void run() {
				// frame_calc stays true while this worker thread runs and is cleared only after
				// Display_Frame returns.
				frame_calc = true;
				int rt0 = 0, gn0 = 0, rt1 = 0, rt2 = 0, gn1 = 0, gn2 = 0, adr = 0, ma0, ma1, ma2, mi0, mi1, mi2, wert = 0, bl0;
				int x = 0, y = 0, ma01, ma02, ma12, mi01, mi02, mi12, xz, LPos = 0, za = 0;
				// Divides before Math.abs, so Integer.MIN_VALUE cannot overflow. Example: mi_y =
				// -12345 gives 1234, which is capped to 999. LaserPixel needs at least 1000 rows.
				LPos = mBuf.mi_y / 10;
				LPos = Math.abs(LPos);
				if (LPos > 999) LPos = 999; 
				int Zeilenstart = berechneStart;
				for (y = 0; y < Bheight; y++) {
					 adr = Zeilenstart;
					 Zeilenstart += Bwidth;
					 rt1 = 0; rt2 = 0; gn1 = 0; gn2 = 0; ma0 = 0; ma1 = 0; ma2 = 0; mi0 = 0; mi1 = 0; mi2 = 0;
					 max[y][0] = 0; max[y][1] = 0; max[y][2] = 0;
					 min[y][0] = 0; min[y][1] = 0; min[y][2] = 0;
					 for (x = berechneStart; x < berechneEnd; x++) {
							rt0 = rt1; gn0 = gn1; rt1 = rt2; gn1 = gn2; 
							rt2 = (frame_buffer[adr] >> 16) & 0xff; 
							gn2 = (frame_buffer[adr] >> 8) & 0xff;
							adr += 1;
							if (rt0 > gn0) {
							  if (rt1 > gn1) {	
								if (rt2 > gn2) {
									// wert is how much the red-over-green excess grows across the
									// three-pixel window, so a large value marks a rising red
									// edge. Example: excess 10 two pixels back and 120 now gives
									// 110. Only windows where red beats green in all three pixels
									// are scored.
									wert = rt2 - rt0 + gn0 - gn2;
									// Keeps the three strongest rise positions in descending
									// strength. A row with no positive score leaves all positions
									// at 0.
									if (wert > ma0)  {
										ma2 = ma1; ma1 = ma0; ma0 = wert;
										max[y][2] = max[y][1];
										max[y][1] = max[y][0];
										max[y][0] = x;
									}
									else if (wert > ma1) {
										ma2 = ma1; ma1 = wert; 
										max[y][2] = max[y][1];
										max[y][1] = x;
									}
									else if (wert > ma2) {
										ma2 = wert;
										max[y][2] = x;
									}
									// Mirror of the rise score: a large value marks the falling
									// red edge. min keeps the three strongest fall positions,
									// strongest first.
									wert = rt0 - rt2 + gn2 - gn0;
									if (wert > mi0)  {
										mi2 = mi1; mi1 = mi0; mi0 = wert;
										min[y][2] = min[y][1];
										min[y][1] = min[y][0];
										min[y][0] = x;
									}
									else if (wert > mi1) {
										mi2 = mi1; mi1 = wert; 
										min[y][2] = min[y][1];
										min[y][1] = x;
									}
									else if (wert > mi2) {
										mi2 = wert;
										min[y][2] = x;
									}
								  }
								} 
							}	 
					 }	
					 
					 ma01 = Math.abs(max[y][0] - max[y][1]);
					 ma02 = Math.abs(max[y][0] - max[y][2]);
					 ma12 = Math.abs(max[y][1] - max[y][2]);
					 d0 = ma01;
					 // Reorders the three positions so the closest pair sits in slots 0 and 1. d0
					 // gets their distance. Ties keep the order. d0 and d1 are fields, so after
					 // the loop they hold the last row's values.
					 if ((ma01 > ma12) && (ma02 > ma12)) {
						 d0 = ma12;
						 wert = max[y][0];
						 max[y][0] = max[y][1];
						 max[y][1] = max[y][2];
						 max[y][2] = wert; 
					 }
					 else if ((ma01 > ma02) && (ma12 > ma02)) {
						 d0 = ma02;
						 wert = max[y][1];
						 max[y][1] = max[y][2];
						 max[y][2] = wert; 
					 }
					 mi01 = Math.abs(min[y][0] - min[y][1]);
					 mi02 = Math.abs(min[y][0] - min[y][2]);
					 mi12 = Math.abs(min[y][1] - min[y][2]);
					 d1 = mi01;
					 if ((mi01 > mi12) && (mi02 > mi12)) {
						 d1 = mi12;
						 wert = min[y][0];
						 min[y][0] = min[y][1];
						 min[y][1] = min[y][2];
						 min[y][2] = wert; 
					 }
					 else if ((mi01 > mi02) && (mi12 > mi02)) {
						 d1 = mi02;
						 wert = min[y][1];
						 min[y][1] = min[y][2];
						 min[y][2] = wert; 
					 }

					 // Accepts the row when the two closest rises lie within 5 of their midpoint.
					 delta_pos[y] = (max[y][0] + max[y][1]) / 2;
					 gut_pos[y] = 0;
					 LaserPixel[LPos][y] = 0;
					 Laser_OK[y] = false;
					 if (((delta_pos[y] + 5) > max[y][0]) &&
						 ((delta_pos[y] - 5) < max[y][0]) && 
						 ((delta_pos[y] + 5) > max[y][1]) &&
						 ((delta_pos[y] - 5) < max[y][1])) {
						 gut_pos[y] = delta_pos[y]; 
						 LaserPixel[LPos][y] = gut_pos[y];
						 Laser_OK[y] = true;
					 } 
					 
					 // Midpoint of the strongest rise and the strongest fall. Both must lie within
					 // 10 of it. This result replaces gut_pos and LaserPixel from the check above.
					 delta_pos[y] = (max[y][0] + min[y][0]) / 2;
					 int Toleranz = 10;
					 if (((delta_pos[y] + Toleranz) > max[y][0]) &&
						 ((delta_pos[y] - Toleranz) < max[y][0]) && 
						 ((delta_pos[y] + Toleranz) > min[y][0]) &&
						 ((delta_pos[y] - Toleranz) < min[y][0])) {
						 gut_pos[y] = delta_pos[y];
						 LaserPixel[LPos][y] = gut_pos[y];
					 }
					 else {
						 LaserPixel[LPos][y] = 0; 
						 gut_pos[y] = 0; 
					 }
				 }
				 // Starts at 4 and stops 4 before the end, so every neighbour index from y-3 to
				 // y+3 stays inside the arrays.
				 for (y = 4; y < Bheight-4; y++) {
					 za = y * Bwidth; 
					 Laser_OK[y] = false;
					 LaserPixel[LPos][y] = 0;
					 gut_pos[y] = 0; 
					 // A row counts as laser when its rise/fall midpoint stays close to its
					 // neighbours. The narrower limit applies to adjacent rows, the wider one to
					 // rows farther away. The one-sided tests below cover the ends of a line.
					 if (Math.abs(delta_pos[y] - delta_pos[y-1]) < 3 &&
					     Math.abs(delta_pos[y] - delta_pos[y+1]) < 3 &&
					     Math.abs(delta_pos[y] - delta_pos[y-2]) < 7 && 
					     Math.abs(delta_pos[y] - delta_pos[y+2]) < 7) {
					     Laser_OK[y] = true; 
					 }
					 else if (Math.abs(delta_pos[y] - delta_pos[y+1]) < 3 &&
						      Math.abs(delta_pos[y] - delta_pos[y+2]) < 5 &&
						      Math.abs(delta_pos[y] - delta_pos[y+3]) < 7) {
						      Laser_OK[y] = true; 
					 }
					 else if (Math.abs(delta_pos[y] - delta_pos[y-1]) < 3 &&
							  Math.abs(delta_pos[y] - delta_pos[y-2]) < 5 &&
							  Math.abs(delta_pos[y] - delta_pos[y-3]) < 7) {
						      Laser_OK[y] = true; 
					 }
					 
				     if (gut_pos[y] > 0) frame_buffer[gut_pos[y] + za] = 0xff00ff00;
					 if (Laser_OK[y] == true) {
						 frame_buffer[max[y][1] + za] = 0xff00ff00;
						 frame_buffer[max[y][0] + za] = 0xffffff00;
						 frame_buffer[min[y][1] + za] = 0xff0000ff;
						 frame_buffer[min[y][0] + za] = 0xff00ffff;
					 }
				 }				
				 // Farbwerte der Mittelzeile als Kurven einzeichnen
				 adr = (Bheight/2*Bwidth)+(Bwidth/2); 
			     for(x = 0; x < Bheight/2; x++) { 
				 	rt0 = (frame_buffer[adr] >> 16) & 0xff; 
					gn0 = (frame_buffer[adr] >>  8) & 0xff;
					bl0 = (frame_buffer[adr] >>  0) & 0xff; 				            		
					adr += 1;
					// Red excess over green, clamped at 0.
					bl0 = rt0 - gn0;
					if (bl0 < 0) bl0 = 0;
					frame_buffer[(x*Bwidth)+rt0] = 0xffff0000;
					frame_buffer[(x*Bwidth)+gn0] = 0xff00ff00;
					frame_buffer[(x*Bwidth)+bl0] = 0xff0000ff;
				 } 
				 for (y = 4; y < Bheight-4; y++) {
					 za = y * Bwidth; 
				     xz = gut_pos[y] - (Bwidth / 2);
				     if (gut_pos[y] != 0) {
				    	 if (xz > 10 && xz < Bheight/2) {
				    		 frame_buffer[za + xz] = 0xff000000; 
				    		 frame_buffer[za + xz +1] = 0xff000000; 
				    	 }
				     }
				 }
				 Bitmap bm = Bitmap.createBitmap(frame_buffer, Bwidth, Bheight, Bitmap.Config.ARGB_8888);
				 // Called on the worker thread, not the UI thread.
				 Display_Frame(bm);
				 frame_calc = false;
			}});
			ct.start();
	}
	
	
	// Prüft, ob die hellsten Rotwerte einer Zeile dicht beieinander liegen
	public void maxrot_maxpos(int y) {
		 Laser_OK[y] = true;  
		 int abstand = 0;
		 int gpos = 0;
		 int kpos = Bwidth-1;
		 int za = y * Bwidth; 
		 for (int i = 0; i < Rotwerte; i++) {
			 maxrot[y][i] = 0;
			 maxpos[y][i] = 0; 
		 }
		 for (int x = 0; x < Bwidth; x++) {
			 int rot = (frame_buffer[za + x] >> 16) & 0xff; 
			 // Inserts into a descending top list of Rotwerte red values. The shift drops the last
			 // entry. The strict > lets the leftmost pixel win ties.
			 for (int i = 0; i < Rotwerte; i++) {
				 if (rot > maxrot[y][i]) {
					 for (int ii = Rotwerte-2; ii >= i ; ii--) {
						 maxrot[y][ii+1] = maxrot[y][ii];
						 maxpos[y][ii+1] = maxpos[y][ii];
					 }
					 maxrot[y][i] = rot; 
					 maxpos[y][i] = x; 
					 break;
				 }
			 }
		 }
		 // Needs Rotwerte >= 4. Example: positions 100, 102, 103, 101 span 3, so the row stays OK.
		 // Fewer than four lit pixels leave zeros, which widen the span.
		 for (int i = 0; (i < 4); i++) {
			
			 if (maxpos[y][i] > gpos) gpos = maxpos[y][i];
			 if (maxpos[y][i] < kpos) kpos = maxpos[y][i];
		 } 
		 abstand = gpos - kpos;
		 if (abstand > 5) {
			 Laser_OK[y] = false;
		 }
	}
	
	public boolean saveFrameJPG(Bitmap fbmp) {
		boolean ok = false;
		// A null file means nothing is written and false is returned.
		File file = getOutputMediaFile(1);
		if (file != null) {
			FileOutputStream fos = null;
		    try {
		    	fos = new FileOutputStream(file);
		    	BufferedOutputStream bos = new BufferedOutputStream(fos);
		    	// Quality 100 means the least JPEG compression.
		    	fbmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		    	bos.flush();
		    	bos.close();
		    } catch (FileNotFoundException e) {
		    	return ok;
		    } catch (IOException e) {
		    	return ok;
		    }
		    Toast.makeText(getApplicationContext(),"File: " + file, Toast.LENGTH_LONG).show();
		    ok = true;
		} 
		return ok;
	}

	public void Display_Frame(Bitmap bm) {
		// calcHeight/2 indexes the per-row arrays, so it must be below Bheight.
		int xpos = calcHeight/2;
		lpaint.setColor(Color.WHITE);
		Bitmap bl = resizeBitmap(bm, outWidth, outHeight);
		// The scaled frame is drawn first and bm_displayl on top of it, so the overlay's opaque
		// parts hide the frame.
		c_l.drawBitmap(bl, 8, 68, lpaint);
		c_l.drawBitmap(bm_displayl, 0, 0, lpaint);
		
		lpaint.setColor(Color.BLACK);
		c_l.drawRect(8, 8, 372, 50, lpaint);
		lpaint.setColor(Color.YELLOW);
		c_l.drawText("Frame: " + frame, 12  , 25, lpaint);
		c_l.drawText("X: " + mBuf.mi_x, 150, 25, lpaint);
		c_l.drawText("Y: " + mBuf.mi_y, 230, 25, lpaint);
		c_l.drawText("Z: " + mBuf.mi_z, 310, 25, lpaint);
		c_l.drawText("R: " + mBuf.mi_z, 390, 25, lpaint);
		c_l.drawText("Size: " + calcWidth, 12, 45, lpaint);
		c_l.drawText("/  " + calcHeight, 100, 45, lpaint);
		
		lpaint.setColor(Color.GREEN);
		int xs = 12;
		c_l.drawText("" + gut_pos[xpos], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + max[xpos][0], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + max[xpos][1], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + max[xpos][2], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + min[xpos][0], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + min[xpos][1], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + min[xpos][2], xs, 468, lpaint);
		xs+=40;
		showF = true;
	}
	
	 public Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
	  	 resizedBitmap = null;
		 int width = bm.getWidth(); 
		 // Clamped to 1 so the scale divisions below can never divide by zero.
		 if (width <= 0) width = 1;
		 int height = bm.getHeight();
		 if (height <= 0) height = 1;

		 float scaleWidth = ((float) newWidth) / width;
		 float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		 Matrix matrix = new Matrix();
		 // RESIZE THE BIT MAP
		 matrix.postScale(scaleWidth, scaleHeight);
		 try
		 {
		 // "RECREATE" THE NEW BITMAP
			 resizedBitmap = Bitmap.createBitmap(
					 bm, 0, 0, width, height, matrix, false);
			 bm = resizedBitmap;
		 } 
		 catch (IllegalArgumentException iae) {
			 iae.printStackTrace();
		 }
		 return bm;
		 }

	 
	 public Bitmap rotateBitmap(Bitmap bmap, int winkel) {
		 int width = bmap.getWidth(); 
		 if (width <= 0) width = 1;
		 int height = bmap.getHeight();
		 if (height <= 0) height = 1;

		// CREATE A MATRIX FOR THE MANIPULATION
		 Matrix mtx = new Matrix();
		 mtx.postRotate(winkel);
		 try
		 {
		 // "RECREATE" THE NEW BITMAP
			 Bitmap rotatedBitmap = Bitmap.createBitmap(
					 bmap, 0, 0, width, height, mtx, false);
			 bmap = rotatedBitmap;
		 } catch (IllegalArgumentException iae) {
			 iae.printStackTrace();
		 }

		return bmap;
	}

	private void releaseCamera() {
		// Nulling after release keeps a second call from releasing twice. This also turns laser
		// mode off.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		showLaser = false;
		menuRefresh();
	}
	
	
	public void setDisplay() {
	    mex = 0;
	    if (showWifi == true && DisplayLayout != 4) showWifi = false; 
	    if (showIR == true && DisplayLayout != 4) IRStop();
	    // Views are hidden by scaling them to 0 rather than removing them.
	    if (showLaser == false) {
		    Tastatur.setScaleX(scale);
		    Tastatur.setScaleY(scale);
			if (showProgress == true) {
			    Display.setAlpha(0.5f);
			    DisplayX.setAlpha(0.5f);
			    DisplayL.setAlpha(0.5f);
				Progress.setScaleX(scale);
				Progress.setScaleY(scale);
			} else {
				Progress.setScaleX(0);
				Progress.setScaleY(0);
				Display.setAlpha(1);
				DisplayX.setAlpha(1);
			    DisplayL.setAlpha(0);
			}
		    Display.setScaleX(scale);
		    Display.setScaleY(scale);
		    DisplayX.setScaleX(scale);
		    DisplayX.setScaleY(scale);
		    DisplayL.setScaleX(0);
		    DisplayL.setScaleY(0);
			Preview.setScaleX(0);
			Preview.setScaleY(0);
			Preview.destroyDrawingCache();
			Preview.removeAllViews();
			releaseCamera();
	    } 
	    else
	    if (showLaser == true) {
	    	showProgress = false;
	    	cancelProgress = true;
	    	Tastatur.setScaleX(scale);
	    	Tastatur.setScaleY(scale);
	    	Display.setAlpha(1);
		    Display.setScaleX(0);
		    Display.setScaleY(0);
	    	DisplayX.setAlpha(1);
		    DisplayX.setScaleX(0);
		    DisplayX.setScaleY(0);
		    Progress.setScaleX(0);
		    Progress.setScaleY(0);
		    DisplayL.setAlpha(1);
		    DisplayL.setScaleX(scale);
		    DisplayL.setScaleY(scale);
			// The camera preview stays attached but invisible: alpha 0 and scale 0.
			Preview.setAlpha(0);
			Preview.setScaleX(0);
			Preview.setScaleY(0);
		    mCamera = getCameraInstance();
	    	mCamera.setDisplayOrientation(270);
			mPreview = new CameraPreview(this, mCamera);
			Preview.addView(mPreview);
			Preview.setRotation(0);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    if (showLaser == false)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Display_Rotation= getWindowManager().getDefaultDisplay().getRotation();
	    Tastatur.setRotation(0);
	    Progress.setRotation(0);
	    Display.setRotation(0);
	    DisplayX.setRotation(0);
	    // Only DisplayL is turned 90 degrees, matching the fixed portrait orientation and the 270
	    // display orientation of the camera.
	    DisplayL.setRotation(90);
	    Display.setClickable(true);
	 }
	
	public void set_mHand(boolean mh) {
		mHand = mh;
		// Hand mode restores the saved Cpos. Otherwise Cpos resets to 10.
		if (mHand == true) {
			mBuf.setHand((byte)1);
			Cpos = Cpos_alt;
		}
		else {
			mBuf.setHand((byte)0);
			Cpos = 10;
		}
		if (DisplayLayout == 0) { 
			// Redraws the 18 values 0..17 for layout 0.
			for (int p=0; p<=17; p++) {
				zeig_Wert(p,false);
			}
			zeig_Hand(true);				
		}
	}
}
