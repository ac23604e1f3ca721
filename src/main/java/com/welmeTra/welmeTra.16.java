package com.welmeTra;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class welmeTra extends Activity implements SensorEventListener
{
public boolean waage = false;

public int tzx = 0;
public int tzy = 0;
public float tposx, tposy;
public welmeTraService mBuf;		// Service Bufferdaten
public boolean changed;
private int pressedKey;
public boolean toffen;
public int	x_o, y_o;
public int[] ty;

private int mex = 0;
private int widthPixels;
public boolean blend_small;
public int cposx, cposy;
public int sType;
public int sSize;
public ImageView Display;
public int DisplayLayout;
public boolean showLaser;
public boolean showIR;

public boolean mJoint;
public boolean mCutter;
public boolean mCladding;
public int z_X, z_Y, z_Z, z_R, z_Ri;
public float factor;
public float x_offset;
public float y_offset;
public double winkel;
public boolean winkel_stellen;
public double kreis;
public boolean kreis_stellen;
public Camera mCamera;
public Camera.Parameters parameters;
public int TimerCount;
public int repeat;
public int repeat_fast;
private long longTime;
public boolean tbar;
public Camera.AutoFocusCallback autofocusCallback;

private void z_test() {
	// Every sign starts at +1, and each mode only flips some of them to -1.
	z_X = z_Y = z_Z = z_R = z_Ri = 1;
	// Bits 4 and 5 of buffer[119] give a mode from 0 to 3.
	byte mode = (byte) ((mBuf.buffer[119] >> 4) & 0x03);

    if (mJoint == false) {
    		switch (mode) {
    			case 0:
		    		break;
    			case 1:
    				z_X = -1;
    				z_Y = -1;
    				z_Ri = -1;
		    		break;
		    	case 2:
		    		z_Y = -1;
		    		z_Ri = -1;
			    	break;
		    	case 3:
		    		z_X = -1;
			    	break;
    		}
    }
    else {
		switch (mode) {
			case 0:
				z_Ri = -1;
		    	break;
			case 1:
				z_X = -1;
				z_Y = -1;
				break;
			case 2:
				z_Y = -1;
				z_Ri = -1;
		    	break;
			case 3:
				z_X = -1;
				break;
		}
    }
}

/**
 * Swaps direction codes 3/10 and 6/8 according to the mode. All other codes pass through
 * unchanged.
 */
private byte vh_test(byte code) {
	byte mode = (byte) ((mBuf.buffer[119] >> 4) & 0x03);
	// With showLaser set, only the mode 0 mapping applies.
	if (showLaser) mode = 0;
    if (mJoint == false) {
    		switch (mode) {
			case 0:
				break;
			case 1:
				if (code == 3) code = 10;
				else if (code == 6) code = 8;
				else if (code == 8) code = 6;
				else if (code == 10) code = 3;
				break;
			case 2:
				if (code == 3) code = 10;
				else if (code == 10) code = 3;
				break;
			case 3:
				if (code == 6) code = 8;
				else if (code == 8) code = 6;
				break;
    		}
    }
    else {
		switch (mode) {
			case 0:
			case 2:
				if (code == 3) code = 10;
				else if (code == 10) code = 3;
				break;
			case 1:
			case 3:
				if (code == 6) code = 8;
				else if (code == 8) code = 6;
				break;
		}
    }
	return code;
}

private void addListenerOnDisplay() {
	Display.setOnTouchListener(new View.OnTouchListener()
	{
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
			TimerCount = 0;
			pressedKey = 0;
			toffen = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				longTime = System.currentTimeMillis();
				// Both axes are scaled by the width, which keeps the aspect. A width of 1440 maps
				// x 1000 to 500.
				tposx = event.getX() * 720f / widthPixels;
				tposy = event.getY() * 720f / widthPixels;
				if (DisplayLayout == 0) {
					if (tposx < (widthPixels / 2))
						mex = -1;
					else
						mex = 1;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (showIR) {
					// The bottom-right corner acts as a button; anywhere else sets the target.
					if (tposx > 570 && tposy > 440)
						Display_pressed();
	                else {
						tzx = (int) tposx;
						tzy = (int) tposy;
						// The target is clamped to x 10..562 and y 32..444.
						if (tzx < 10) tzx = 10;
						if (tzy < 32) tzy = 32;
						if (tzx > 562) tzx = 562;
						if (tzy > 444) tzy = 444;
	                }
				}
				else {
					// Touches shorter than 400 ms count as taps. A longer touch clears cposx to
					// -1.
					if (System.currentTimeMillis() - longTime < 400) {
						if (DisplayLayout == 0 && !(tposx > 500 && tposy > 400)) {
							if (mBuf.buffer[810] == 1) {
								cposx = (int) tposx;
								cposy = (int) tposy;
							}
						}
						else {
							cposx = -1;
							Display_pressed();
						}
					}
					else cposx = -1;
				}	
				mex = 0;
			}
        // Returning false leaves the event to the view's own handling.
        return false;
     }
	});
};

private void Display_pressed() {
	if (showLaser == false) {
		if (mBuf.aBlue) mBuf.abbruch = true;
		if (DisplayLayout != 0) {
			if (DisplayLayout == 4) {
				WifiStop();
				IRStop();
			}
			if (DisplayLayout == 3) mBuf.StopDecoderTest();
			if (waage) {waage = false; test_HandNull(0);}
			DisplayLayout = 0;
			blend_small = true;
			mBuf.zeigen = true;
		}
		else {
			// A press toggles between layout 0 and layout 1.
			DisplayLayout = 1;
			blend_small = true;
			zeigAlles(true);
		}
		test_HandNull(0);
	}
	if (showLaser) {
		setAreas();
		// Autofocus runs after setAreas, so it uses the new areas.
		mCamera.autoFocus(autofocusCallback);
	}
}
	
private void set_viewSize(int key) {

	if (DisplayLayout == 1) {
	if (mJoint == false && mCutter == false && mCladding == false) {
		// A call does nothing while repeat is 2 or more. The first press sets 25, a longer first
		// delay. At 1 it is reset to a shorter gap, so held keys repeat faster.
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 3;		
		
		switch (key) {
			case 0:
				zeig_small_bmp(true, true);
				return;
			case 1:
				if (factor > 0.001) factor -= 0.01; 
				break;
			case 2:
				if (factor < 1) factor += 0.01; 
				break;
			case 3:
				y_offset -= 10;
				break;
			case 6:
				x_offset -= 10;
				break;
			case 7:
				float xPix = mBuf.mi_x * z_X * factor;
				float yPix = -mBuf.mi_y * z_Y * factor;
				// Centers the view on the current position. mi_x 1000, z_X 1 and factor 0.1 give
				// xPix 100 and x_offset -164.
				x_offset = -64 - (int) xPix;
				y_offset = -16 - (int) yPix;
				berechneTin(mBuf.mi_prog);
				float ty_t = (0 - ty[1]) * z_Y * factor;
				// Moves the view 150 toward the side where ty[1] lies.
				if (ty_t > 0) y_offset -= 150;
				if (ty_t < 0) y_offset += 150;
				break;
			case 8:
				x_offset += 10;
				break;
			case 10:
				y_offset += 10;
				break;
		}
		zeig_small_bmp(true, false);
	}
	if (mCladding) {
		// While the angle or circle is being set, keys are offset by 100, so the same buttons
		// reach cases 101 to 111.
		if (winkel_stellen == false && kreis_stellen == false) key = vh_test((byte) key);
		else key += 100;
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 5;		// langsamer und schneller
		switch (key) {
			case 0:
			case 100:
				zeig_cladding_bmp();
				if (changed) {
					tbar = true;
					transfer_neu();
				}
				return;
			case 1:
			case 101:
				// After 20 repeats the gap drops from 5 to 2.
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				
				mBuf.cPplus = mBuf.buffer[8192];
				// Bytes are signed, so adding 0x100 reads the entry as 0..255. For example, -56
				// becomes 200.
				if (mBuf.cPplus < 0) mBuf.cPplus += 0x100;
				if (mBuf.cPplus > 0) mBuf.cPplus -= 1;
				mBuf.buffer[8192] = (byte) mBuf.cPplus;
				zeig_cladding_bmp();
				break;
			case 102:
			case 2:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				mBuf.cPplus = mBuf.buffer[8192];
				if (mBuf.cPplus < 0) mBuf.cPplus += 0x100;
				mBuf.cPl = mBuf.buffer[8193];
				if (mBuf.cPl < 0) mBuf.cPl += 0x100;
				// cPplus goes up to at most 200, and to at most cPl + 1, the same slot that case
				// 105 jumps to.
				if (mBuf.cPplus < 200 && mBuf.cPplus <= mBuf.cPl) mBuf.cPplus += 1;
				mBuf.buffer[8192] = (byte) mBuf.cPplus;
				zeig_cladding_bmp();
				break;
			case 3:
				// In this mode, key 3 is sent as 0x86 and key 10 as 0x88.
				key = (int) 0x0086;
				repeat = 0;
				mBuf.sendT((byte) key);
				break;
			case 4:
			case 6:
			case 8:
			case 11:
				repeat = 0;
				mBuf.sendT((byte) key);
				break;
			case 103:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				// The angle moves in steps of 0.5 within -45..45.
				if (winkel < 45) {
					winkel += 0.5;
					berechne_Winkel(winkel);
					zeig_cladding_bmp();
				}
				break;
			case 104:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				// The circle moves in steps of 10 and stays at or below 20000.
				if (kreis < 20000) {
					kreis += 10;
					berechne_Kreis(kreis);
					zeig_cladding_bmp();
				}
				break;
			case 5:
				int Pp = mBuf.buffer[8192];
				if (Pp < 0) Pp += 0x100;
				int Pl = mBuf.buffer[8193];
				if (Pl < 0) Pl += 0x100;
				if (Pp >= Pl)
					onDialog_new_rd3();
				else
					onDialog_zero_rd3();
				break;
			case 111:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				if (kreis > 100) {
					kreis -= 10;
					berechne_Kreis(kreis);
					zeig_cladding_bmp();
				}
				break;
			case 110:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				if (winkel > -45) {
					winkel -= 0.5;
					berechne_Winkel(winkel);
					zeig_cladding_bmp();
				}
				break;
			case 106:
				if (factor < 1) {
					factor += 0.01;
					zeig_cladding_bmp();
				}
				break;
			case 105:
				mBuf.cPplus = mBuf.cPl + 1;
				mBuf.buffer[8192] = (byte) mBuf.cPplus;
				winkel_stellen = false;
				kreis_stellen = false;
				zeig_cladding_bmp();
				tbar = true;
				transfer_neu();
				break;
			case 109:
				if (factor > 0.001) {
					factor -= 0.01;
					zeig_cladding_bmp();
				}
				break;
			case 10:
				key = (int) 0x0088;
				repeat = 0;
				mBuf.sendT((byte) key);
				break;
			case 7:
				mBuf.drive_to_pos(hol_cPunkt(mBuf.cPplus,0), mBuf.mi_y, hol_cPunkt(mBuf.cPplus,2), hol_cPunkt(mBuf.cPplus,3));
				repeat = 20;
				break;
			case 9:
				int xs = mBuf.mi_x;
				int cPunkt = cPunkt_suchen();
				int zs = mBuf.mi_z;
				int rs = mBuf.mi_r;
				// Inserts after the found point and shifts the rest up. The count grows by one,
				// and cPnull moves too if it was at or after the insert slot.
				if (cPunkt <= 250) {
					cPunkt_verschieben(cPunkt);
					cPunkt += 1;
					cPunkt_einfuegen(cPunkt, xs, zs, rs);
					mBuf.cPl++;
					mBuf.buffer[8193] = (byte)mBuf.cPl;
					if (cPunkt <= (byte) mBuf.cPnull) {
						mBuf.cPnull++;
						mBuf.buffer[8194] = (byte)mBuf.cPnull;
					}
				}
				else if (cPunkt == 254) {
					cPunkt = mBuf.cPplus;
					xs = hol_cPunkt(mBuf.cPplus, 0);
					cPunkt_einfuegen(cPunkt, xs, zs, rs);
				}
				mBuf.cPplus = mBuf.cPl + 1;
				mBuf.buffer[8192] = (byte)mBuf.cPplus;
				zeig_cladding_bmp();
				repeat = 20;
				break;
		}
	}
	if (mCutter) {
		key = vh_test((byte) key);
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 5;		// langsamer und schneller
		switch (key) {
			case 0:
				zeig_cutter_bmp();
				if (changed) {
					tbar = true;
					transfer_neu();
				}
				return;
			case 1:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				
				mBuf.hol_Pplus();
				mBuf.move_320zu500();
				if (mBuf.Pplus > 0) mBuf.Pplus -= 1;
				mBuf.move_500zu320(true);
				mBuf.send_wbuf(mBuf.CAdr[10]);
				zeig_cutter_bmp();
				break;
			case 2:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				mBuf.hol_Pplus();
				mBuf.move_320zu500();
				if (mBuf.Pplus < 1200 && mBuf.Pplus <= mBuf.Pl) mBuf.Pplus++;
				mBuf.move_500zu320(true);
				mBuf.send_wbuf(mBuf.CAdr[10]);
				zeig_cutter_bmp();
				break;
			case 3:
			case 4:
			case 6:
			case 8:
			case 10:
			case 11:
				repeat = 0;
				break;
			case 7:
				mBuf.drive_to_pos(hol_Punkt(mBuf.Pplus,0), hol_Punkt(mBuf.Pplus,1), hol_Punkt(mBuf.Pplus,2), hol_Punkt(mBuf.Pplus,3));
				repeat = 20;
				break;
			case 9:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				mBuf.hol_Pplus();
				mBuf.move_320zu500();
				mBuf.set_PCoords();
				if (mBuf.Pl < mBuf.Pplus) {
					mBuf.Pl = mBuf.Pplus;
					mBuf.set_Pl();
					mBuf.move_320zu500();
					mBuf.move_4000zu530();
					mBuf.move_500zu8000();
				}
				mBuf.send_init_Cutter();
				zeig_cutter_bmp();
				break;
		}
		// Only the direction keys set repeat to 0, so only they are sent.
		if (repeat == 0) 
			mBuf.sendT((byte) key);
	}
	if (mJoint) {
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 5;		// langsamer und schneller
		switch (key) {
			case 0:
				zeig_joint_bmp(0);
				if (changed) {
					tbar = true;
					transfer_neu();
				}
				break;
			case 1:
				// Two-byte value at adr2 (low byte) and adr2 + 1 (high byte). Example: sType 1,
				// sSize 2 gives 0x9B00 + 32 + 4 + 6 = 0x9B2A.
				int adr2 = 0x9B00 + sType * 32 + sSize * 2 + 6;
				if (mBuf.buffer[adr2] != 0 || mBuf.buffer[adr2 + 1] != 0) {
					// Decrement with borrow. Low 0, high 2 becomes low 0xFF, high 1. The value
					// never goes below 0.
					if (mBuf.buffer[adr2] == 0) {
						mBuf.buffer[adr2 + 1]--;
						mBuf.buffer[adr2] = (byte) (-1);
					}
					else mBuf.buffer[adr2]--;
				}
				// Keeps the first-press delay of 25; otherwise the key repeats after 3.
				if (repeat !=25) repeat = 3;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 2:
				adr2 = 0x9B00 + sType * 32 + sSize * 2 + 6;
				if (mBuf.buffer[adr2 + 1] <= 64) {
					// Increment with carry. Low -1 (0xFF) wraps to 0 and the high byte goes up.
					// Nothing changes once the high byte is above 64.
					if (mBuf.buffer[adr2] == -1) {
						mBuf.buffer[adr2 + 1]++;
						mBuf.buffer[adr2] = 0;
					}
					else mBuf.buffer[adr2]++;
				}
				if (repeat !=25) repeat = 3;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 3: //Mat Typ
				if (sType > 0) mBuf.buffer[39577]--;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 10: //Mat Typ
				if (sType < 29) mBuf.buffer[39577]++;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 4: //Mat Size
				if (mBuf.buffer[39578] > 0) mBuf.buffer[39578]--;
				zeig_joint_bmp(0);
				break;
			case 11: //Mat Size
				if (mBuf.buffer[39578] < 12) mBuf.buffer[39578]++;
				zeig_joint_bmp(0);
				break;
		}
	}
	}
}

private void setAreas() {
	 // set Rectangles
    Rect rect = new Rect(-100, -600, 900, -200);

	parameters = mCamera.getParameters();
	
	// Areas are set only when the camera supports both focus and metering areas.
	if (parameters.getMaxNumFocusAreas() > 0 && parameters.getMaxNumMeteringAreas() > 0) {
		
	    // create a new Array with the Rectangle
	    List<Camera.Area> areas = new ArrayList<Camera.Area>();
	    // 1000 is the highest weight an area can have.
	    areas.add(new Camera.Area(rect, 1000));

	    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);

	    // set the Areas
	    parameters.setFocusAreas(areas);
	    parameters.setMeteringAreas(areas);
	    try {
        mCamera.setParameters(parameters);
	    }
    	catch(RuntimeException e)
    	{
    		Toast.makeText(getApplicationContext(), "No Camera Focus Areas ", Toast.LENGTH_LONG).show();			    		
    	}
	}
}
}
