package com.welmeTra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;
import java.io.File;
import java.util.Timer;

public class welmeTra extends Activity implements SensorEventListener {
	
	public int anzahlX = 10;
	public int anzahlY = 10;
	public float accLX[]=new float[20];
	public float accLY[]=new float[20];
	private float accXMax = 0;
	private float accYMax = 0;
	public int zaccX=0;
	public int zaccY=0;
	public float accX=0;
	public float accY=0;
	public float accZ=0;
	public boolean waage = false;

	public BluetoothAdapter mBluetoothAdapter;
	// Member object for the services
	
    public welmeTraService mService;
    public welmeTraService mBuf;
  
    public boolean changed;
    
    private ImageButton mKey[];
    private int pressedKey;
    public boolean toffen;
    public boolean blend_small;
    public boolean mHand;
    public boolean selftest;
    public boolean selftest_running;
    public boolean selftest_zeigen;
    public int d;
    public boolean showLaser;
    public boolean showWifi;
    public boolean saveWifi;
    public boolean showIR;
    public boolean showLaser_alt;
    public int DisplayLayout;

    public boolean mJoint;
    public boolean mCutter;
    public boolean mCladding;
	
    public int AccelerometerX;
    public int AccelerometerY;
    private ActivityManager activityManager;
    
    private SensorManager sensorManager;
    public float vaccX, vaccY, vaccZ;
    private float laccX, laccY, laccZ;
    
    private PowerManager.WakeLock wakeLock;
    public int n;
    public int TimerCount;
    public Timer t;
    public int jpP;
    public Bitmap bmp_J;
    public Canvas jpC;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler;
//==============================================================================================================================
    
    private void addListenerOnImageButton(){

     	// Each button owns one bit of pressedKey: button i sets bit i on ACTION_DOWN and clears it
     	// on ACTION_UP. Only bits 0..11 are used, and the 16-bit clear masks also drop any higher
     	// bits.
     	mKey[0] = (ImageButton) findViewById(R.id.imageButton1);
        mKey[0].setOnTouchListener(new View.OnTouchListener() {
        	@Override
           public boolean onTouch(View v, MotionEvent event) { 
        		// Only the first button resets TimerCount.
        		TimerCount=0;
        		if(event.getAction()==MotionEvent.ACTION_DOWN) {
        		   pressedKey |= 0x01; 
        		}  else if (event.getAction() == MotionEvent.ACTION_UP) {
        	       pressedKey &= 0xfffe;
        		}
        		// Returning false leaves the event to the button's own handling.
        		return false;
           }  
         });
        
        mKey[1] = (ImageButton) findViewById(R.id.imageButton2);
        mKey[1].setOnTouchListener(new View.OnTouchListener() {
      	   public boolean onTouch(View v, MotionEvent event) { 
      		   if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	pressedKey |= 0x02;
             } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	 pressedKey &= 0xfffd;
             }
              return false;
         }     
       });
        
        mKey[2] = (ImageButton) findViewById(R.id.imageButton3);
        mKey[2].setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) { 
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			pressedKey |= 0x04;
        		} else if(event.getAction() == MotionEvent.ACTION_UP) {
        			pressedKey &= 0xfffb;
        		}
               return false;
      }      
    });
           
        mKey[3] = (ImageButton) findViewById(R.id.imageButton4);
        mKey[3].setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) { 
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			pressedKey |= 0x08;
        	    } else if(event.getAction() == MotionEvent.ACTION_UP) {
            	    pressedKey &= 0xfff7;
        	    }
                return false;
           }     
        });
           
        mKey[4] = (ImageButton) findViewById(R.id.imageButton5);
        mKey[4].setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) { 
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			pressedKey |= 0x10;
        		} else if(event.getAction() == MotionEvent.ACTION_UP) {
        		    pressedKey &= 0xffef;
        		   }
        		return false;
        		}    
        });
           
        mKey[5] = (ImageButton) findViewById(R.id.imageButton6);
        mKey[5].setOnTouchListener(new View.OnTouchListener() {
         	public boolean onTouch(View v, MotionEvent event) { 
         		if(event.getAction() == MotionEvent.ACTION_DOWN) {
         			pressedKey |= 0x20;
         		} else if(event.getAction() == MotionEvent.ACTION_UP) {
         		    pressedKey &= 0xffdf;
         		   }
         		return false;
         	}     
         });
        
        mKey[6] = (ImageButton) findViewById(R.id.imageButton7);
        mKey[6].setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { 
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	   pressedKey |= 0x40;
            	} else if(event.getAction() == MotionEvent.ACTION_UP) {
            	   pressedKey &= 0xffbf;
            	}
            	return false;
            }     
        });
           
        mKey[7] = (ImageButton) findViewById(R.id.imageButton8);
        mKey[7].setOnTouchListener(new View.OnTouchListener() {
        	 public boolean onTouch(View v, MotionEvent event) { 
        	    if(event.getAction() == MotionEvent.ACTION_DOWN) {
        		   pressedKey |= 0x80;
        	    } else if(event.getAction() == MotionEvent.ACTION_UP) {
        	        pressedKey &= 0xff7f;
        	       }
        		return false;
        	 }     
        });
           
        mKey[8] = (ImageButton) findViewById(R.id.imageButton9); 
        mKey[8].setOnTouchListener(new View.OnTouchListener() {
          	public boolean onTouch(View v, MotionEvent event) { 
          	   if(event.getAction() == MotionEvent.ACTION_DOWN) {
          		  pressedKey |= 0x0100;
          	   } else 	if(event.getAction() == MotionEvent.ACTION_UP) {
          		  // Shift key. In layout 0, a release within 500 ms of the last recorded release
          		  // leaves bit 8 set, which latches shift. Any other release clears it and
          		  // restarts the 500 ms window.
          		  long thisTime=System.currentTimeMillis();
        		  if((thisTime-shiftTime) < 500) {
        			 if(DisplayLayout==0) pressedKey |= 0x0100;
        			 else  {
        				pressedKey &= 0xfeff;
        				shiftTime = thisTime;
        			 }
        		  } else {// Key Abfrage wird mit Flexibler Shift angewendet
        			pressedKey &= 0xfeff;
        			shiftTime = thisTime;
        		  }
          	   }
          	   return false;
          	}     
        });
           
        mKey[9] = (ImageButton) findViewById(R.id.imageButton10);
        mKey[9].setOnTouchListener(new View.OnTouchListener() {
           	public boolean onTouch(View v, MotionEvent event) { 
           		if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   pressedKey |= 0x200;
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    pressedKey &= 0xfdff;
               }
           		return false;
           }    
        });
           
        mKey[10] = (ImageButton) findViewById(R.id.imageButton11);
        mKey[10].setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { 
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   pressedKey |= 0x400;
            	}  else if(event.getAction() == MotionEvent.ACTION_UP) {
            	   pressedKey &= 0xfbff;
            	}
                return false;
            }    
        });
           
        mKey[11] = (ImageButton) findViewById(R.id.imageButton12);
        mKey[11].setOnTouchListener(new View.OnTouchListener() {
           	public boolean onTouch(View v, MotionEvent event) { 
           		if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   pressedKey |= 0x0800;
            	} else 	if(event.getAction() == MotionEvent.ACTION_UP) {
                   pressedKey &= 0xf7ff;
               }
           		return false;
           	}    
        });
     }
    
   
	public FrameLayout Preview; 

    public boolean tbar;
    
    private long shiftTime;
    public boolean zbar;
	
//==============================================================================================================================

	public void onBackPressed() {
	    // Clear all held keys first and abort a running Bluetooth transfer. Then go back one
	    // level: laser view, then Wifi or IR, then layout 0, and only from layout 0 the exit
	    // dialog.
	    pressedKey=0;
	    toffen = true;
        if(mBuf.aBlue) mBuf.abbruch = true;
		if(showLaser) { showLaser = false; setDisplay(); 
		} else { 
	 	if(DisplayLayout != 0 ) {
			 if(showWifi)  WifiStop(); else if (showIR) IRStop();
	 		 else {
	 			if(waage)  waage= false;
	 			DisplayLayout = 0; blend_small=true; 
	 			mBuf.zeigen = true;
	 			test_HandNull(0);
	 		 }
	 	} else createExitDialog();
			} 	
	}
	
	public void onStart() {
		super.onStart();
		
		 // falls BT noch nicht aktiviert wurde
		if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled()) { 
		// The service is only created when an adapter exists and is enabled. Without one, mBuf may
		// stay null, so the buffer is loaded only if it exists.
		if (mBluetoothAdapter != null && mService == null) mService = new welmeTraService(this, mHandler);
		    if (mService != null) mBuf = mService;
		}   
		if(mBuf != null) load_buffer();
			
		 Prefs_get();
		 TimerCount = 0;
		 // The isHeld check keeps the lock from being acquired twice, since onDestroy releases it
		 // only once.
		 if (!wakeLock.isHeld()) wakeLock.acquire(); 
	 }
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) { 
		
	}
	public void onSensorChanged(SensorEvent event) {
		if(waage) {
			int z = 18;
			int anzx,anzy,dX,dY;
			int neuX,neuY;
			boolean zzeig = false;
		// Each axis is averaged half and half with its previous value, so a step from 0 to 2 shows
		// up as 1, then 1.5, 1.75.
		vaccX =( vaccX + event.values[0])/2;
		vaccY =( vaccY + event.values[1])/2;
		vaccZ =( vaccZ + event.values[2])/2;
		
		// Shift the history one slot towards the end, newest at index 0. It runs from the top down
		// so no value is overwritten before it is copied; d+1 reaches at most 19, the last index
		// of the 20-element arrays.
		for(int d=z;d>=0;d--) {
			accLX[d+1] = accLX[d];
			accLY[d+1] = accLY[d];
		}
		// The history stores the averaged value before the AccelerometerX/Y offset is added below.
		accLX[0] = vaccX;
		accLY[0] = vaccY;
		
		vaccX += AccelerometerX/300.0;// Sensibilitaet
		vaccY += AccelerometerY/300.0;// Sensibilitaet
		
		accX = vaccX - laccX;// UeberschwingX
		accX= Math.abs(accX);
	    laccX=vaccX;
		accY = vaccY - laccY;// UeberschwingY
		accY= Math.abs(accY);
	    laccY=vaccY;
	    accZ = vaccZ - laccZ;// UeberschwingZ
		accZ= Math.abs(accZ);
		laccZ=vaccZ;

		// Scaled target from the newest sample only: accLX[0] = 1.0 with AccelerometerX = 0 gives
		// 900. It only sets the window length; the value shown comes from the window average
		// further down.
		neuX = (int)((accLX[0] + AccelerometerX/300.0) * 900);
		neuY = (int)((accLY[0] + AccelerometerY/300.0) * 900);

		int dddX = Math.abs(neuX-zaccX);
		int dddY = Math.abs(neuY-zaccY);
		// Window length shrinks as the display lags further behind: a gap of 350 gives 10 - 3 = 7
		// samples, a gap of 900 or more gives 1. So large movements react fast and small ones are
		// smoothed.
		anzahlX = dddX / 100;
		anzahlY = dddY / 100;
		anzahlX = 10 - anzahlX;
		anzahlY = 10 - anzahlY;
		
		if(anzahlX>10) anzahlX=10;
		if(anzahlY>10) anzahlY=10;
		// The lower bound keeps the divisor at least 1 and the averaging loops within indices
		// 0..9.
		if(anzahlX<1) anzahlX=1;
		if(anzahlY<1) anzahlY=1;
		
		
		accXMax= 0;
		accYMax= 0;
		for(anzx=0;anzx<anzahlX;anzx++) accXMax +=accLX[anzx];
	    accXMax /=anzahlX;
	    for(anzy=0;anzy<anzahlY;anzy++)	accYMax +=accLY[anzy];
	    accYMax /=anzahlY;

	    neuX = (int)((accXMax + AccelerometerX/300.0) * 900);
		neuY =((int)((accYMax + AccelerometerY/300.0) * 900));
		// zaccX moves a third of the remaining gap per event, at least 1 unit. From 0 towards 300
		// it steps to 100, then 167, and so on.
		dX = Math.abs(neuX-zaccX)/3;
		dY = Math.abs(neuY-zaccY)/3;
		if(dX < 1)dX=1;
		if(dY < 1)dY=1;
		
		
		if(neuX>zaccX) {
			zaccX += dX;
			// Clamp so the step never passes the target; the opposite branch then cannot fire in
			// the same event.
			if(zaccX >neuX) zaccX=neuX;
			zzeig = true;
		}
		
		if(neuX<zaccX) {
			zaccX -= dX;
			if(zaccX <neuX) zaccX=neuX;
			zzeig = true;
		}
		
		if(neuY>zaccY) {
			zaccY += dY;
			if(zaccY >neuY) zaccY=neuY;
			zzeig = true;
		}
		if(neuY<zaccY) {
			zaccY -= dY;
			if(zaccY <neuY) zaccY=neuY;
			zzeig = true;
		}
		  // Redraw only when a displayed value actually moved.
		  if(zzeig) zeigAlles(true);
		} else {
		 // While waage is off, raw readings are kept so averaging starts from the current position
		 // when it is switched on.
		 vaccX = event.values[0];
		 vaccY = event.values[1];
		}
     }
	 		
	public synchronized void onResume() {
		super.onResume();
		
		 TimerCount = 0;
		 if (!wakeLock.isHeld()) wakeLock.acquire();

	     if (mBluetoothAdapter != null) {
		 // Start the Bluetooth services
	     if (mService != null) { if(mService.getState() == 0) mService.start(); }
	     }    
		
		if (showWifi) Wifi();
		
		// showLaser_alt restores the laser view once after a resume and is consumed here.
		showLaser=false;
		if(showLaser_alt) {showLaser_alt = false; showLaser = true;  }
		setDisplay();
		menuRefresh();
	}
	


	public synchronized void onPause() {
        // Clear held keys, because an ACTION_UP can be missed while paused.
        pressedKey = 0; toffen = true;
		super.onPause();
		Preview.destroyDrawingCache();
		Preview.removeAllViews();
		releaseCamera();
		if(waage) waage=false;
	}
	
	public void onStop() {
		super.onStop();
	}
	
	@SuppressLint("Wakelock")
	public void onDestroy() {
		super.onDestroy();
		// The buffer is saved before the connection and service are shut down.
		save_buffer();
		Preview.destroyDrawingCache();
		Preview.removeAllViews();
		releaseCamera();
		if (mBuf.openCon) {
          	// send00 goes out while openCon is still true, before the service is stopped.
          	mBuf.send00();
			mBuf.openCon = false;
		}
		if(t != null) { t.cancel(); t=null;}
	    if (mService != null) mService.stop();
			
	    sensorManager.unregisterListener(this);
		
        if (wakeLock.isHeld()) wakeLock.release();
        
        
        activityManager.killBackgroundProcesses("com.welmeTra");

		finish();
	}
	
	public void onSleep() {
		// Sleep is sent only over an open connection; teardown runs either way.
		if (mBuf.openCon) mBuf.SendSleep();
		onDestroy();
	}
	
	private final void setStatus(int resId){
		getActionBar().setDisplayShowTitleEnabled(false); 
	};

	private final void setStatus(CharSequence subTitle){
		getActionBar().setDisplayShowTitleEnabled(false);
	};
	
	public static String selectedFile="";
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity aborts a running Bluetooth transfer, whatever the request code.
		if(mBuf.aBlue) mBuf.abbruch = true;
		switch (requestCode) {
		case 1:
			if (mService != null && resultCode == Activity.RESULT_OK) {
				tbar = true;
				mBuf.mbar = true;
				zbar = true;
				connectDevice(data, true);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				// The buffer is saved and reloaded around creating the new service so its contents
				// carry over.
				if(mBuf != null) save_buffer();
				mService = new welmeTraService(this, mHandler);
				if (mService != null) mBuf = mService;
				else mBuf = new welmeTraService(this, null);
				if(mBuf != null) load_buffer();
				break;
			}
			Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			break;
		case 100:
			if (resultCode == Activity.RESULT_OK) Toast.makeText(getApplicationContext(), getString(R.string.file_saved), Toast.LENGTH_LONG).show();
			break;
		case 200:
			if (resultCode == Activity.RESULT_OK) Toast.makeText(getApplicationContext(), getString(R.string.file_saved), Toast.LENGTH_LONG).show();
			break;
		case 300:
			// A result code of 1..8 is a menu choice, and anything below 1 counts as no data.
			if (resultCode >= 1) {
				tbar = false;
				switch (resultCode) {
				case 1: {
					Intent e_intent = new Intent(this, ExplorerActivity.class);
					e_intent.putExtras(e_intent);
					startActivityForResult(e_intent, 400);
					break;
				}
				case 2:
					tbar = true;
					zeig_mbar(true);
					save();
					break;
				case 3:
					if (DisplayLayout == 1) {
						if (!mJoint && !mCutter && !mCladding) mBuf.get_aktuell_buf();
						if (mJoint) mBuf.hol_Joint();
						if (mCutter) mBuf.hol_Cutter();
						if (mCladding) mBuf.hol_Cladding();
						break;
					}
					mBuf.get_aktuell_buf();
					break;
				case 4:
					if (DisplayLayout == 1) {
						if (!mJoint && !mCutter && !mCladding) {
							tbar = true;
							zeig_mbar(true);
							send_aktuell();
							break;
						}
						transfer_neu();
						break;
					}
					tbar = true;
					zeig_mbar(true);
					send_aktuell();
					break;
				case 5:
					hol_20();
					break;
				case 6:
					send_20();
					break;
				case 7:
					send_ram();
					break;
				case 8:
					tbar = true;
					zeig_mbar(true);
					if (showWifi) {
						saveWifi = true;
						break;
					}
					saveQM();
					break;
				default:
					break;
				}
				// Choices 3..6 need a connected unit. The choice still ran, and the warning comes
				// afterwards.
				if (!mBuf.openCon && resultCode >= 3 && resultCode <= 6) {
					Toast.makeText(this, getString(R.string.no_unit), Toast.LENGTH_LONG).show();
				}
				break;
			}
			Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
			break;
		case 310:
			if (resultCode != 0) {
				mBuf.Sleep(1000);
				AcceptServerThread();
			}
			break;
		case 320:
			if (resultCode != 0) {
				mBuf.Sleep(10);
				IR();
			}
			break;
		case 400:
			if (resultCode == 1) load();
			break;
		case 500:
			// Help pages are zero-based, so result code 1 opens page 0.
			if (resultCode >= 1) show_Help(resultCode - 1);
			break;
		default:
			break;
		}
		// The small preview is redrawn after every result, whatever the request code.
		zeig_small_bmp(true, true);
	}

public void transfer_neu() {
	// Sends only when mi_gakt is 0. changed is cleared either way.
	if(mBuf.mi_gakt==0) {
	if(mJoint) { mBuf.send_Joint(); jpP = 0;
		// Joint starts with a fresh 660x500 bitmap and jpP at 0.
		bmp_J = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		jpC = new Canvas(bmp_J);
		}  
	if(mCutter) mBuf.send_Cutter();
	if(mCladding) mBuf.send_Cladding();
	}
	changed = false;
}

public void load() {
 get_lastPath();
 load_selectedFile(selectedFile);
 }

public void load_selectedFile(String sFile) {
	   // Reset the error first so the checks below reflect this load only.
	   mBuf.error = "ok";
	   File sF = new File(sFile);
	   if(sF != null) Toast.makeText(getApplicationContext(), "File: "+ sFile, Toast.LENGTH_LONG).show(); 
	   if((sF != null) && sFile.endsWith(".rdo")) { 
		   load_rdo(sF);
			if(mBuf.error == "fnf") {
				 Toast.makeText(this, getString(R.string.sc_not_found), Toast.LENGTH_LONG).show(); 
	   			 selftest = false; selftest_running=false; selftest_zeigen=false;
	   			 return;
			} 
			
		  // Only .rdo files refresh program, Pplus and hand state here; the other extensions rely
		  // on their own loaders.
		  mBuf.get_mi_prog();
		  mBuf.Pplus = 0;
		  mBuf.set_Pplus();
		  mBuf.set_aktuell_buf();
		  if(!showWifi && !showIR) {
		    set_mHand(true);
		    test_HandNull(0);
		  }
		 zeig_small_bmp(true, true);
	    }

	   if((sF != null) && sFile.endsWith(".rdj")) load_rdj(sF);
	   if((sF != null) && sFile.endsWith(".rdc")) load_rdc(sF);
	   if((sF != null) && sFile.endsWith(".rd3")) load_rd3(sF);
	   if((sF != null) && sFile.endsWith(".mon")) load_mon(sF);
	   
	   if(mBuf.error != "ok") Toast.makeText(getApplicationContext(), "Load ERROR", Toast.LENGTH_LONG).show();
	   // setMode runs even after a load error or an unknown extension.
	   setMode();
}
	
public void setMode() {
		// Byte 119 carries the mode in bits 1 and 2. Joint sets 4, Cladding 2 and Cutter 6. Flags
		// are ORed, so Joint and Cladding together also give 6.
		byte mw = mBuf.buffer[119];
	    mw &= 0xf9;     //Joint  1111 1001  Bit1 Bit2  Mode am Buffer nutzen
		if(mJoint) mw |= 4;
		if(mCutter) mw |= 6;
		if(mCladding) mw |= 2;
	    mBuf.buffer[119] = mw;
	    
		if(mJoint) {
			mBuf.buffer[39582] = 20;
			mBuf.get_mi_prog();
			mBuf.Pplus = 0;
			mBuf.set_Pplus();
		}
		if(mCutter) {    //Cutter = 6  ( Cladding= 2 )
			 int n,m;
			 n=0;
			 while(n<252){
				 // Cutter copies 252 bytes from buffer[16384..16635] to buffer[32816..33067].
				 m = n+16384;
				 mBuf.buffer[32816+n] = mBuf.buffer[m];  // Source und Destination immer buffer !!!!
				 n++;
			 }
			mBuf.buffer[39582] = 0;
			mBuf.get_mi_prog();
			if(mHand) set_mHand(false);
			mBuf.Pplus = 0;
			mBuf.set_Pplus();
		}
		// The mode byte is sent before send_MODE.
		mBuf.send_wbuf(119);// Mode  bits 1-2
		mBuf.send_MODE();
		test_HandNull(0);
		zeig_small_bmp(true, true);
		mBuf.zeigen = true;
	}
}
