package com.welmeTra;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.widget.ImageButton;
import java.util.Timer;

/**
 * Activity that draws a 12-key on-screen keypad from a key mask, one bit per key with key t at bit
 * 1 << t, and receives sensor events.
 */
public class welmeTra extends Activity
		implements
		SensorEventListener {

	public boolean wifi_zoom;
	public int zoom_count;
	
	/**
	 * Each array holds 20 recent samples per axis. The level view sums all of them, so every slot
	 * counts even before it has been filled.
	 */
	public float[] accLX = new float[20];
	public float[] accLY = new float[20];
	public boolean waage = false;
	
	private Drawable taste_empty,taste_step,taste_mm,taste_new,taste_new_pressed;
	private Drawable taste_minus3,taste_minus3_pressed,taste_plus3_pressed,taste_plus3;
	private Drawable taste_cladding,taste_cladding_off,taste_cladding_pressed;
	private Drawable taste_joint,taste_joint_off,taste_joint_pressed,taste_joint_neu,taste_joint_neu_pressed,taste_joint_center,taste_joint_center_pressed;
	private Drawable taste_cursor_hoch,taste_cursor_links,taste_cursor_rechts,taste_cursor_tief;
	private Drawable taste_cursor_hoch_pressed,taste_cursor_links_pressed,taste_cursor_rechts_pressed,taste_cursor_tief_pressed;
	private Drawable taste_cutter,taste_cutter_off,taste_cutter_pressed,taste_start,taste_start_pressed;
	/**
	 * Images come in groups of 12, one per key, each followed by its pressed group 12 entries
	 * later. For example, dr[53] and dr[65], or dr[30] and dr[42].
	 */
	private Drawable [] dr;
	private ImageButton[] mKey;
	public Resources res;
	public welmeTraService mBuf;
	public int DisplayLayout;
	public int d;
	public boolean mJoint,mHand,mCutter,mCladding,showIR,selftest,selftest_running,selftest_zeigen,cancelProgress,winkel_stellen,kreis_stellen;
	/**
	 * The step key only ever sets this to 0 or 1.
	 */
	public byte mStep;
	public Timer t;
	private int oldKey;
	public boolean toffen;
	public int AccelerometerX,AccelerometerY;
	
	// Sets the background drawable of each on-screen key from the pressed-key bits,
	// the current display layout and the active tool mode.
	public void test_HandNull (int pKey) {
		int i,k,bit,nt;
		
		neueTasten();
		
		// Hand mode is cleared before k is derived, so layout 3 never draws the +48 hand set. In
		// layout 1 it is cleared only while cutter or cladding is active.
		if (DisplayLayout==3 && mHand==true) set_mHand(false);
		if (DisplayLayout==1 && (mCutter || mCladding) && mHand==true) {
			set_mHand(false);
			zeig_small_bmp(true,true);
		}
		
		// pKey must be exactly 64, i.e. key 6 alone. With any other key also held, the zoom does
		// not toggle.
		if (DisplayLayout==4 && pKey==64 && toffen) {
			wifi_zoom=!wifi_zoom;
			zoom_count=5;
		}
		
  	  	// As in layout 4, only key 6 alone counts. While mBuf.zeigt_berr is set it sends code 7
  	  	// instead of toggling hand mode.
  	  	if (DisplayLayout==0 && pKey==64 && toffen) {
			if (mBuf.zeigt_berr==false) {
				mHand=!mHand;
				set_mHand(mHand);
			} else {
				mBuf.sendT((byte) (7));
			}
		}
		
  	  	// The background index is the key number plus offsets, with the pressed image 12 slots
  	  	// further on. nt adds 24 while key 8 is held and k adds 48 in hand mode, so key 11 pressed
  	  	// with both gives dr[11+12+24+48] = dr[95], and dr must hold at least 96 entries. k is
  	  	// taken after the mHand changes above, so a toggle already shows in this call.
  	  	bit=1; k=(mHand?48:0);
  	  	nt=0;

  	  	// Actions tied to a set bit run on every call that sees the bit, not only when the key
  	  	// goes down. The cancel path below is the only one gated on oldKey being 0.
  	  	if ((pKey & 256)!=0) {
  	  		nt=24;
  	  		if (oldKey==0) {
  	  			cancelProgress=true;
  	  			mBuf.abbruch=true;
  	  			selftest_zeigen=false;
  	  			selftest=false;
  	  			selftest_running=false;
  	  		}
  	  	}
  	  	
		if (DisplayLayout==1 || DisplayLayout==2) { 
	  	  	// bit is shared by the three mode loops and never reset between them, so only one of
	  	  	// mJoint, mCutter and mCladding may be true at a time. Every branch that sets one of
	  	  	// them clears the other two.
	  	  	if (mJoint || mCutter || mCladding) {
	  	  		// This local t hides the Timer field t for the rest of the mode block.
	  	  		int Pp,Pl,t;
	  	  		if (mJoint) {
	  	  			for (t=0; t<=11; t++) {
	  	  				if (t<2) {
		  					if ((pKey & bit)==0) {
		  						mKey[t].setBackgroundDrawable(dr[t]); 
		  	  				} else {
		  	  					mKey[t].setBackgroundDrawable(dr[t+12]);
		  	  				}
	  	  				} else {
	  	  					if (t==2) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch_pressed);
	  	  						}
	  	  					}
	  	  					if (t==3) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch_pressed);
	  	  						}
	  	  					}
	  	  					if (t==10) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief_pressed);
	  	  						}
	  	  					}
	  	  					if (t==11) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief_pressed);
	  	  						}
	  	  					}
	  	  					if (t==8) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_off);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_pressed);
	  	  							mJoint=false; mCutter=false; mCladding=false;
	  	  							setMode();
	  	  						}									
	  	  					}
	  	  					if (t==4) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_neu);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_neu_pressed);
	  	  							onRenameJoint();
	  	  						}									
	  	  					}
	  	  					if (t==5) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_fertig)));
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_fertig))));
	  	  							onSetJointTin();
	  	  						}									
	  	  					}
	  	  					if (t==6 || t==7 || t==9) {
	  	  						mKey[t].setBackgroundDrawable(taste_empty);	
	  	  					}
	  	  				}
	  	  				bit=bit<<1;
	  	  			}
	  	  		}
	  	  		if (mCutter) {
	  	  			for (t=0; t<=11; t++) { 
	  	  				if (t==0 || t==1 || t==4 || t==6 || t==9 || t==8) {
		  					if (t==0) {
		  	  					if ((pKey & bit)==0) {
		  	  						mKey[t].setBackgroundDrawable(dr[53]); 
		  	  	  				} else {
		  			  				mKey[t].setBackgroundDrawable(dr[65]);	
		  	  	  				}
	  	  					}
	  		  				if (t==1) {
		  	 					if ((pKey & bit)==0) {
		  	 						mKey[t].setBackgroundDrawable(dr[55]); 
		  	 	  				} else {
		  	 	  					mKey[t].setBackgroundDrawable(dr[67]); 		
		  	 	  				}
	  	 	  				}
	  	  					if (t==8) {
		  	  					if ((pKey & bit)==0) {
		  	  						mKey[t].setBackgroundDrawable(taste_cutter_off);
		  	  	  				} else {
		  	  						mKey[t].setBackgroundDrawable(taste_cutter_pressed);	
			  						mJoint=false; mCutter=false; mCladding=false;
		  							setMode();
		  	  	  				}
	  	  					}
	  	  					if (t==6) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(dr[30]);
	  	  	  					} else {
	  	  	  						mKey[t].setBackgroundDrawable(dr[42]);
	  	  	  					}	
	  	  	  				}
	  	  					if (t==9) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(dr[25]);	
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(dr[37]);	
	  	  						}
	  	  	  				}
	  	  					if (t==4) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_empty);	
	  	  						} else {
									mKey[t].setBackgroundDrawable(taste_empty);										
	  	  						}
	  	  	  				}
	  	  				} else {
		  					if ((pKey & bit)==0) {
		  						mKey[t].setBackgroundDrawable(dr[t]); 
		  	  				} else {
		  	  					mKey[t].setBackgroundDrawable(dr[t+12]);
		  	  				}
	  	  				}
	  	  				bit=bit<<1;
	  	  			}
	  	  		}
	  	  		if (mCladding) {
	  	  			for (t=0; t<=11; t++) {
	  	  				// While an angle or circle value is being set, keys 6 and 7 are blank and
	  	  				// the other keys switch to the adjust images.
	  	  				if (winkel_stellen || kreis_stellen) {
		  	  				if (t==0 || t==1 || t==2 || t==3 || t==4 || t==8 || t==10 || t==11 || t==5 || t==9) {
		  	  					if (t==0) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(dr[53]); 
		  	  						} else {
		  			  					mKey[t].setBackgroundDrawable(dr[65]);	
		  	  						}
		  	  					}
		  		  				if (t==1) {
				  					if ((pKey & bit)==0) {
				  						mKey[t].setBackgroundDrawable(dr[55]); 
			  	  					} else {
				  			  			mKey[t].setBackgroundDrawable(dr[67]); 		
			  	  					}
			  	  				}
		  	  					if (t==8) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(taste_cladding_off);
		  	  	  				} else {
		  	  							mKey[t].setBackgroundDrawable(t_pressed(res.getDrawable(R.drawable.taste_cladding)));	
			  	  						mJoint=false; mCutter=false; mCladding=false;
			  	  						winkel_stellen=false; kreis_stellen=false;
		  								setMode();
		  	  	  					}
		  	  					}
		  	  					if (t==3) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_kreis_plus)));
		  	  	  					} else {
		  	  	  						mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_kreis_plus))));	
		  	  	  					}
		  	  	  				}
		  	  					if (t==4) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,t_normal(0,res.getDrawable(R.drawable.taste_fertig))));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_fertig))));
		  	  						}
		  	  	  				}		  	  	  				
		  	  					if (t==5) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_plus3)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_plus3))));
		  	  						}
		  	  	  				}
		  	  					if (t==9) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_minus3)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_minus3))));
		  	  						}
		  	  	  				}
		  	  					if (t==11) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_kreis_minus)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_kreis_minus))));
		  	  						}
		  	  	  				}
		  	  					if (t==2) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_winkel_links)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_winkel_links))));
		  	  						}
		  	  	  				}
		  	  					if (t==10) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_winkel_rechts)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_winkel_rechts))));
		  	  						}
		  	  	  				}
		  	  				} else {
			  					mKey[t].setBackgroundDrawable(taste_empty);		
		  	  				}
			  	  		} else {
			  	  			// Keys 3, 5, 7 and 11 are not listed here, so they fall through to the
			  	  			// generic dr[t] / dr[t+12] pair.
			  	  			if (t==0 || t==1 || t==4 || t==6 || t==9 || t==2 || t==10 || t==8) {
			  	  				if (t==0) {
		  	  						if ((pKey & bit)==0) {
		  		  						mKey[t].setBackgroundDrawable(dr[53]); 
		  		  	  				} else {
		  		  	  					mKey[t].setBackgroundDrawable(dr[65]); 		
		  		  	  				}
		  	  					}
		  		  				if (t==1) {
	  					  			if ((pKey & bit)==0) {
	  					  				mKey[t].setBackgroundDrawable(dr[55]); 
	  				  	  			} else {
	  				  	  				mKey[t].setBackgroundDrawable(dr[67]); 		
	  				  	  			}
	  					  		}
		  	  					if (t==8) {
		  	  						if ((pKey & bit)==0) {
			  		  						mKey[t].setBackgroundDrawable(taste_cladding_off);	
		  	  	  					} else {
		  	  	  						mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_cladding))));
			  		  						mJoint=false; mCutter=false; mCladding=false;
			  		  						winkel_stellen=false; kreis_stellen=false;
			  		  						setMode();
		  	  	  					}
		  	  	  				}
		  	  					if (t==6) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(dr[30]);	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(dr[42]);
			  		  	  				}
		  	  	  				}
		  	  					if (t==9) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(dr[25]);	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(dr[37]);	
			  		  	  				}
		  	  	  				}
		  	  					if (t==2) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(t_normal(1,res.getDrawable(R.drawable.taste_links2)));	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(t_pressed(t_normal(1,res.getDrawable(R.drawable.taste_links2))));	
			  		  	  				}
		  	  	  				}
		  	  					if (t==10) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(t_normal(1,res.getDrawable(R.drawable.taste_rechts2)));	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(t_pressed(t_normal(1,res.getDrawable(R.drawable.taste_rechts2))));	
			  		  	  				}
		  	  	  				}
			  	  				if (t==4) {
			  	  					// Both bytes are read as unsigned, e.g. -1 becomes 255, so the
			  	  					// comparison runs over 0..255.
			  	  					Pp=mBuf.buffer[8192]; if (Pp<0) Pp=256+Pp;
			  	  					Pl=mBuf.buffer[8193]; if (Pl<0) Pl=256+Pl;
			  	  					if (Pp>=Pl) {
			  	  						if ((pKey & bit)==0) {
			  	  							mKey[t].setBackgroundDrawable(taste_new);	
			  	  						} else {
			  	  							mKey[t].setBackgroundDrawable(taste_new_pressed);	
			  	  						}
			  	  					} else {
			  	  						if ((pKey & bit)==0) {
			  	  							mKey[t].setBackgroundDrawable(dr[33]);	
			  	  						} else {
			  	  							mKey[t].setBackgroundDrawable(dr[45]);	
			  	  						}
			  	  	  				}
			  	  				}
			  	  			} else {
			  					if ((pKey & bit)==0) {
			  						mKey[t].setBackgroundDrawable(dr[t]); 
			  	  				} else {
			  	  					mKey[t].setBackgroundDrawable(dr[t+12]);
			  	  				}
			  	  			}
	  	  				}
	  	  				bit=bit<<1;
	  	  			}
	  	  		}
	  	  	} else { // ... (!mJoint && !mCutter && !mCladding)
	  	  		for (int t=0; t<=11; t++) {
	  	  			if (t==0) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_minus3); 
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_minus3_pressed);	
		  	  			}
	  	  			}
	  	  			if (t==1) {
	  	 				if ((pKey & bit)==0) {
	  	 					mKey[t].setBackgroundDrawable(taste_plus3); 
	  	 	  			} else {
	  	 	  				mKey[t].setBackgroundDrawable(taste_plus3_pressed);	
	  	 	  			}
  	  				}
	  	  			if (t==2) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_hoch);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_hoch_pressed);
		  	  			}
	  	  			}
	  	  			if (t==5) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_links);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_links_pressed);
		  	  			}
	  	  			}
	  	  			if (t==7) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_rechts);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_rechts_pressed);
		  	  			}
	  	  			}
	  	  			if (t==10) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_tief);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_tief_pressed);
		  	  			}
	  	  			}
	  	  			// Setting a mode flag here does not change the rest of this loop. Keys 5 to 11
	  	  			// are still drawn with the no-mode images, and the mode layout appears on the
	  	  			// next call. The same holds for key 8 leaving a mode in the loops above.
	  	  			if (t==4) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_joint); 
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_joint_pressed);
		  	  				mJoint=true;
		  	  				mCutter=false; mCladding=false;
		  	  				onSetJoint();
		  	  			}
	  	  			}
	  	  			// In self-test key 9 gets no background here and keeps whatever it last had.
	  	  			// Key 11 becomes the start key instead of cladding.
	  	  			if (t==9 && !selftest) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cutter);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cutter_pressed);
		  	  				mCutter=true; mJoint=false; mCladding=false;
		  	  				mBuf.send_init_Cutter();
		  	  				setMode();
		  	  			}
	  	  			}
	  	  			if (t==11 && !selftest) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cladding);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cladding_pressed);
		  	  				mCladding=true;
		  	  				mJoint=false;
		  	  				mCutter=false;
		  	  				// This starts the cladding counter one above buffer[8193], so key 4
		  	  				// first shows taste_new. The sum wraps as a byte: 127 stores -128
		  	  				// (read back as 128), and 255 (-1) stores 0, which then reads as less
		  	  				// than 255.
		  	  				mBuf.buffer[8192]=(byte) (1+mBuf.buffer[8193]);
		  	  				setMode();
		  	  			}
	  	  			}
	  	  			if (t==11 && selftest) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_start);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_start_pressed);
		  	  				start_Self_Test();
		  	  			}
	  	  			}
	  	  			if (t==3) {
		  	  			if ((pKey & bit)==0) {
		  	  				if (mStep==0) {
		  	  					mKey[t].setBackgroundDrawable(taste_step);
		  	  				} else {
		  	  					mKey[t].setBackgroundDrawable(taste_mm);
		  	  				}
		  	  			} else {
		  	  				// The pressed step key always shows dr[18]. Each call with bit 3 set
		  	  				// flips mStep between 0 and 1 and copies it into buffer[57350], so
		  	  				// repeated calls while held keep flipping it.
		  	  				mKey[t].setBackgroundDrawable(dr[18]);
		  	  				if (mStep==0) {
		  	  					mStep=1;
		  	  				} else {
		  	  					mStep=0;
		  	  				}
		  	  				mBuf.buffer[57350]=mStep;
		  	  				mBuf.zeigen=true;
		  	  			}
	  	  			}
	  	  			if (t==6) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_joint_center);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_joint_center_pressed);
		  	  			}
	  	  			}
	  	  			if (t==8) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(dr[t]); 
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(dr[t+12]);
		  	  			}
	  	  			}
	  	  			bit=bit<<1;
	  	  		}
			}
		} else {
  	  			// With showIR in layout 4, only keys 0 and 8 get images. All other keys are blank.
  	  			if (DisplayLayout==4 && showIR) {
  	  				for (i=0; i<=11; i++) {
  	  					if (!(i==0 || i==8)) {
  	  						mKey[i].setBackgroundDrawable(taste_empty);
  	  					} else {
  	  						if (i==8) {
  	  							if ((pKey & bit)==0) {
  	  								mKey[i].setBackgroundDrawable(dr[i+nt+k]);
  	  	  						} else {
									mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);	
  	  	  						}
  	  						} if (i==0) {
  	  	  						if ((pKey & bit)==0) {
  	  								mKey[i].setBackgroundDrawable(t_normal(0,t_normal(0,res.getDrawable(R.drawable.taste_save))));
  	  	  						} else {
  	  	  							mKey[i].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_save))));
  	  	  						}
  	  	  						
  	  	  					}
  	  					}
  	  				}
  	  			} else {
  	  				if (!waage && (DisplayLayout==0 || DisplayLayout==4)) {
	  	  	  			for (i=0; i<=11; i++) {
	  	  	  				// In layout 4, key 6 shows the zoom state instead of its press state:
	  	  	  				// minus while zoomed, plus otherwise. This applies only while key 8 is
	  	  	  				// not held.
	  	  	  				if (i==6 && DisplayLayout==4 && (nt==0)) {
		  	  	  				if (wifi_zoom) {
		  		  	  				mKey[i].setBackgroundDrawable(taste_minus3);
		  	  	  				} else {
		  		  	  				mKey[i].setBackgroundDrawable(taste_plus3);	
		  	  	  				}
		  	  	  			} else {
		  	  	  				if ((pKey & bit)==0) {
		  	  	  					mKey[i].setBackgroundDrawable(dr[i+nt+k]);
		  	  	  				} else {
		  	  	  					mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);
		  	  	  				}
		  	  	  			}
	  	  	  				bit=bit<<1;
	  	  	  			}
	  	  	  		} else {
		  	  	  		if (waage) {
		  	  	  			float mLX,mLY;
		  	  	  			for (i=0; i<=11; i++) {
		  	  	  				if (i==1 || i==3 || i==4 || i==8 || i==9 || i==11) {
		  	  	  					mKey[i].setBackgroundDrawable(taste_empty);
		  	  	  				} else {
		  	  	  					if (i==2 || i==5 || i==7 || i==8 || i==10) {
			  	  	  					if ((pKey & bit)==0) {
				  	  	  					mKey[i].setBackgroundDrawable(dr[i+nt+k]);
				  	  	  				} else {
				  	  	  					mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);
				  	  	  				}
		  	  	  					}
		  	  	  					if (i==0) {
			  	  	  					if ((pKey & bit)==0) {
			  	  	  						mKey[i].setBackgroundDrawable(dr[33]);
			  	  		  	  			} else {
			  	  		  	  				mKey[i].setBackgroundDrawable(dr[45]);	
			  	  		  	  				// Pressing key 0 resets the stored level offsets to
			  	  		  	  				// zero.
			  	  		  	  				AccelerometerX=0; AccelerometerY=0;
			  	  		  	  			}
		  	  	  					}
		  	  	  					if (i==6) {
			  	  	  					if ((pKey & bit)==0) {
			  	  	  						mKey[i].setBackgroundDrawable(dr[30]);
			  	  		  	  			} else {
			  	  		  	  				mKey[i].setBackgroundDrawable(dr[42]);
			  	  		  	  				mLX=0; mLY=0;
			  	  		  	  				// This loop variable d hides the field d.
			  	  		  	  				for (int d=0; d<=19; d++) {
			  	  		  	  					mLX+=accLX[d]; mLY+=accLY[d];
			  	  		  	  				}
			  	  		  	  				// The 20 samples per axis are summed, scaled by -15
			  	  		  	  				// and averaged with the stored value. For example,
			  	  		  	  				// samples of 0.1 sum to 2.0, giving -30, and a stored
			  	  		  	  				// 10 becomes (10 - 30) / 2 = -10. Both the cast and
			  	  		  	  				// the division truncate toward zero.
			  	  		  	  				mLX*=-15; mLY*=-15;
			  	  		  	  				AccelerometerX=(AccelerometerX+(int) mLX)/2;
			  	  		  	  				AccelerometerY=(AccelerometerY+(int) mLY)/2;
			  	  		  	  			}
		  	  	  					}
		  	  	  				}
			  	  	  			bit=bit<<1;
		  	  	  			}
		  	  	  		} else {
			  	  	  		// In the remaining layouts without level mode, only keys 2, 3, 5, 7,
			  	  	  		// 8, 10 and 11 are drawn. The others stay blank even when pressed.
			  	  	  		for (i=0; i<=11; i++) {
			  	  	  			if ((pKey & bit)==0) {
			  	  	  				if (i==2 || i==3 || i==5 || i==7 || i==8 || i==10 || i==11) {
				  	  	  				mKey[i].setBackgroundDrawable(dr[i+nt+k]);
				  	  	  				} else {
				  	  	  					mKey[i].setBackgroundDrawable(taste_empty);
				  	  	  				}
			  	  	  			} else {
			  	  	  				if (i==2 || i==3 || i==5 || i==7 || i==8 || i==10 || i==11) {
			  	  	  					mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);
			  	  	  				} else {
			  	  	  					mKey[i].setBackgroundDrawable(taste_empty);
			  	  	  				}
			  	  	  			}
			  	  	  			bit=bit<<1;
			  	  	  		}
		  	  	  		}
		  	  	  	}
  	  			}
		}
	}

}
