package com.welmeTra;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;

/**
 * This activity turns bit-coded key presses into changes of the buffer in mBuf and sends them on
 * through mBuf.
 */
public class welmeTra extends Activity implements SensorEventListener {
	
	// Variables --------------------------------------------------------------------------------------------------------------------------------------------------------
	public welmeTraService mBuf;

    public boolean waage = false;
    
    /**
     * Cpos indexes CAdr and stays within 0..17.
     */
    public int Cpos,Cpos_alt;
    public int repeat;
    public int prepeat,repeat_fast;
    public int holTimer;
    public int hol_20_neu;

    public int wert,Zehner;
    public byte by;
    public int n;
    
	public int AccelerometerX;
	public int AccelerometerY;
    public int DisplayLayout;

	public Bitmap[] z;
	public Bitmap[] modus;
	public Bitmap[] mu;
	public Bitmap[] mod;
	
	public boolean mJoint;
	public boolean mCutter;
	public boolean mCladding;
	public boolean mHand;

    public boolean showIR;
    
    public boolean tbar;
    
	// Converts the bit-coded key into a key code and handles it according to the current layout
	private void sendKeycode(int pressedKey) {
        // While showIR is set, every key is ignored.
        if (showIR==false) {
    		byte key=0;
			// The 0x100 bit sets the sign bit, which makes these keys negative: 0x104 gives -128 +
			// 3 = -125.
			if((pressedKey & 0x100) != 0) key += (byte)0x80;
        	// The lowest set bit of the low byte gives 1..8, so 0x06 gives 2. Because this byte is
        	// non-zero, the loop always breaks by i=8.
        	if((pressedKey & 0xFF) != 0) {
        		byte testbit=1;
        		for (int i=1;i<=8;i++) {
	        		if((pressedKey & testbit) != 0) {
	        			key += i;
	        			break;
	        		}
        			testbit *=2;
        		}
        	} else if((pressedKey & 0xE00) != 0) {
        		// Bits 0x200, 0x400 and 0x800 give 9, 10 and 11, but only when the low byte is
        		// empty; the lowest of them wins.
        		if((pressedKey & 0x200) != 0) key=(byte)((key & 0x80)+9);
        			else if((pressedKey & 0x400) != 0) key=(byte)((key & 0x80)+10);
        			else if((pressedKey & 0x800) != 0) key=(byte)((key & 0x80)+11);
            }
        	// Layouts other than 0, 3 and 4 act only on the bare 0x100 key (-128). In layout 1
        	// every other key goes to set_viewSize.
        	if((DisplayLayout != 0) && (DisplayLayout != 3) && (DisplayLayout != 4)) {
        		if(key == -128) {
        			repeat=0;
        			mBuf.sendT(key);
        			if(DisplayLayout==2) {
        				onBackPressed();
        			}
        		} else if(DisplayLayout==1) {
        			set_viewSize(key);
        		}
        	} else if(mHand) {
	        		// A held key is handled only while repeat is below 2. A first press (0 or
	        		// less) loads 25 and a press at 1 loads 5, so the first reload is larger than
	        		// the later ones.
	        		if(repeat < 2) {
	        			if (repeat <= 0) {
	        				repeat=25;
	        				repeat_fast=0;
	        			}
	        			if (repeat == 1) repeat = 5; 
	        			switch(key) {
	        			case 1:										// Wert -
	        				// Cpos runs 0..17, so CAdr needs at least 18 entries. These positions
	        				// are read through ptr_to_dez and kept within 0..99.
	        				if (Cpos <= 9 || Cpos >= 16 || Cpos == 13) {
	        					wert=mBuf.ptr_to_dez(mBuf.CAdr[Cpos]);
	        					if (wert>0) wert--;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
	        					if (Cpos==13) {
	        						zeig_small_bmp(true, true);
		        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        				}
	        					if (Cpos==17) {
		        					mBuf.mi_MLAG=(byte)mBuf.CAdr[Cpos];
	        						mBuf.buffer[7616]=mBuf.mi_MLAG;
	        						mBuf.a_neu = mBuf.a_neu & 0xFFFF7FFF;
	        						mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					}
	                			zeig_Wert(Cpos, true);
	        				}	
	        				// Positions 11 and 12 are read as raw signed bytes and kept within
	        				// 0..99.
	        				if (Cpos==11 || Cpos==12) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert>0) wert--;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
		        				zeig_small_bmp(true, true);
	        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					zeig_Wert(Cpos, true);
	        				}	
	        				// Positions 14 and 15 are kept within -99..99. After each change,
	        				// position Cpos-3 (11 or 12) is redrawn as well.
	        				if (Cpos==14 || Cpos==15) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert>(byte)-99) wert--;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
		        				mBuf.move_320zu500();
		        				zeig_small_bmp(true, true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos-3, true);
	        				}	
	        				if (Cpos==10) {
	        					if (repeat_fast<20) repeat_fast++;
	            				// After 20 handled Pplus steps the reload of 5 is replaced by 2,
	            				// which leaves repeat just at the threshold.
	            				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
	        					mBuf.hol_Pplus();
	        					mBuf.move_320zu500();
	        					// Every branch that changes Pplus keeps it within 0..1200.
	        					if(mBuf.Pplus>0) mBuf.Pplus--;
		        				mBuf.move_500zu320(true);
		        				if (DisplayLayout != 4) {
			        				zeig_Wert(Cpos, false);
			        				zeig_Wert(Cpos+1, false);
			        				zeig_Wert(Cpos+2, false);
			        				zeig_Wert(Cpos+3, true);
		        				}
	        				}
	        				mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        				break;
	        			case 2:										// Wert +
	        				if (Cpos <= 9 || Cpos >= 16 || Cpos == 13) {
	        					wert=mBuf.ptr_to_dez(mBuf.CAdr[Cpos]);
	        					if (wert<99) wert++;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
	        					if (Cpos==13) {
		        					mBuf.move_320zu500();
	        						zeig_small_bmp(true, true);
		        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        				}
	        					if (Cpos==17) {
		        					mBuf.mi_MLAG=(byte)mBuf.CAdr[Cpos];
	        						mBuf.buffer[7616]=mBuf.mi_MLAG;
	        						mBuf.a_neu = mBuf.a_neu & 0xFFFF7FFF;
	        						mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					}
	                			zeig_Wert(Cpos, true);
	        				}	
	        				if (Cpos==11 || Cpos==12) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert<99) wert++;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
	        					mBuf.move_320zu500();
		        				zeig_small_bmp(true, true);
	        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					zeig_Wert(Cpos, true);
	        				}	
	        				if (Cpos==14 || Cpos==15) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert<99) wert++;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
		        				mBuf.move_320zu500();
		        				zeig_small_bmp(true, true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos-3, true);
	        				}	
	        				if (Cpos==10) {
	        					if (repeat_fast<20) repeat_fast++;
	            				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
	        					mBuf.hol_Pplus();
	        					mBuf.move_320zu500();
	        					if(mBuf.Pplus<1200) mBuf.Pplus++;
		        				mBuf.move_500zu320(true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos+1, false);
		        				zeig_Wert(Cpos+2, false);
		        				zeig_Wert(Cpos+3, true);
	        				}
	        				mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        				break;	
	        			case 8:										// +
	        				// Cpos stays within 0..17 (+ stops at 17, - at 0), and Cpos_alt
	        				// follows it.
	        				if(Cpos<=16) {
			        			Cpos++;
			        			Cpos_alt=Cpos;
			        			zeig_Wert(Cpos-1, false);
			        			zeig_Wert(Cpos, true);
		        			}
	        				break;
	        			case 6:										// -
			        		if(Cpos>0) {
	        					Cpos--;
			        			Cpos_alt=Cpos;
			        			zeig_Wert(Cpos+1, false);
			        			zeig_Wert(Cpos, true);
	        				}
	        				break;
	        			case 10:									// - SEmp
	        				if (mBuf.mi_SEmp > 0) mBuf.mi_SEmp--;
    						else mBuf.mi_SEmp=0;
    						mBuf.buffer[116]=mBuf.mi_SEmp;
    						mBuf.send_wbuf(116);
        					zeig_SEmp(true);
        					break;
	        			case 11:									// - SenZ
	        				// mi_SenZ is counted as an unsigned byte: decrement stops at 0 and
	        				// increment stops at -1, that is 255.
	        				if (mBuf.mi_SenZ != 0) mBuf.mi_SenZ--;
    						mBuf.buffer[117]=mBuf.mi_SenZ;
    						mBuf.send_wbuf(117);
        					zeig_SenZ(true);
        					break;
	        			case 9:										// Brenner 
		    					by = (byte) (mBuf.buffer[811] & 0x03);
			        			by++;
			        			// This cycles the low two bits 0,1,2,3,0. Writing by & 0x03 also
			        			// clears bits 2..7 of byte 811.
			        			mBuf.buffer[811]=(byte)(by & 0x03);
			        			mBuf.send_wbuf(811);
		        				zeig_Brenner(true);
				        		break;
	        			case 3:										// + SEmp
		        				if (mBuf.mi_SEmp < 9) mBuf.mi_SEmp++;
			        			else mBuf.mi_SEmp=9;
	    						mBuf.buffer[116]=mBuf.mi_SEmp;
	    						mBuf.send_wbuf(116);
			        			zeig_SEmp(true);
	        					break;
	        			case 4:										// + SenZ
	        					if (mBuf.mi_SenZ != -1) mBuf.mi_SenZ++;
	    						mBuf.buffer[117]=mBuf.mi_SenZ;
	    						mBuf.send_wbuf(117);
				        		zeig_SenZ(true);
				        		break;
	        			case -128:
	   	        			repeat=0;
	   	        			mBuf.sendT(key);
	                		break;
	        			case -127:									// Tbar
		        			tbar = true;
		                   	zeig_mbar(true);
			                mBuf.sendT(key);
	        				repeat=25;
	        				repeat_fast=0;
	        				break;
				        case -126:									// Modus
				        	// Each of these keys sets its own a_neu bit: 0x80 for Modus, 0x200 for
				        	// Muster, 0x100 for Mod.
				        	mBuf.a_neu = mBuf.a_neu | 0x00000080;
			                Zehner=mBuf.buffer[832] & 0x07;
	        				Zehner++;
	        				// The stored index stays below modus.length-1, so cycling never
	        				// reaches the last bitmap; with 5 entries it runs 0,1,2,3,0. The &
	        				// 0x07 read limits the starting value to 0..7.
	        				if(Zehner>=modus.length-1) Zehner=0;
	        				mBuf.buffer[832]=(byte)Zehner;
	        				mBuf.move_320zu500();
	        				mBuf.move_500zu8000();
	        				mBuf.send_wbuf(832);
	        				zeig_small_bmp(true, true);
        					zeig_modus(true);
    	        			break;
	        			case -125:									// Muster
	        					mBuf.a_neu = mBuf.a_neu | 0x00000200;
				                Zehner=mBuf.buffer[809] & 0x07;
		        				Zehner++;
		        				// Unlike modus, mu and mod cycle through all of their entries.
		        				if(Zehner>=mu.length) Zehner=0;
		        				mBuf.buffer[809]=(byte)Zehner;
		        				mBuf.move_320zu500();
		        				mBuf.move_500zu8000();
		        				mBuf.send_wbuf(809);
		        				zeig_small_bmp(true, true);
	        					zeig_Muster(true);
	        					break;
				        case -124:									// Mod
		        				mBuf.a_neu = mBuf.a_neu | 0x00000100;
				                Zehner=mBuf.buffer[830] & 0x07;
		        				Zehner++;
		        				if(Zehner>=mod.length) Zehner=0;
		        				mBuf.buffer[830]=(byte)Zehner;
		        				mBuf.move_320zu500();
		        				mBuf.move_500zu8000();
		        				mBuf.send_wbuf(830);
		        				zeig_small_bmp(true, true);
					        	zeig_mod(true);		 
					        	break;
				        case -123:
				        	tbar = true;
				        	zeig_mbar(true);
				        	mBuf.sendT(key);
				        	break;
				        case -122:
				        	mBuf.sendT(key);
				        	repeat=25;
				        	repeat_fast=0;
				        	tbar = true;
				        	zeig_mbar(true);
			        		hol_20_neu=100;
		        			break;
				        case -121:
				        	tbar = true;
				        	zeig_mbar(true);
				        	mBuf.sendT(key);
				        	break;

				        case -118:									// Programm -
				        	mBuf.move_320zu500();
				        	mBuf.move_4000zu530();
							mBuf.move_500zu8000();
				        	mBuf.mi_prog_neu=mBuf.mi_prog;
	        				if(mBuf.mi_prog_neu>0) mBuf.mi_prog_neu--;				// mi_prog_neu -> mi_prog_neu-1
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
				        	mBuf.move_8000zu500();
	        				mBuf.buffer[93]=mBuf.mi_prog_neu;
	        				// This is written again after move_8000zu500, so the new program
	        				// number holds whatever that copy placed there.
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
	        				holTimer=100;
	        				if(mBuf.openCon) mBuf.P_pressed=true;
	        				mBuf.zeigen=true;
	        				break;
				        case -117:									// Programm +
				        	mBuf.move_320zu500();
				        	mBuf.move_4000zu530();
							mBuf.move_500zu8000();
				        	mBuf.mi_prog_neu=mBuf.mi_prog;
	        				// mi_prog_neu stays within 0..20 and always starts from mi_prog, not
	        				// from the previous mi_prog_neu.
	        				if(mBuf.mi_prog_neu<20) mBuf.mi_prog_neu++;				// mi_prog_neu -> mi_prog_neu+1
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
				        	mBuf.move_8000zu500();
	        				mBuf.buffer[93]=mBuf.mi_prog_neu;
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
	        				holTimer=100;
	        				if(mBuf.openCon) mBuf.P_pressed=true;
	        				mBuf.zeigen=true;
	        				break;
	        			case -119:									// cycles bits 4..5 of byte 119
	        					wert=mBuf.buffer[119];
	        					// For example, byte 0x1A has field 1, which becomes 2, giving
	        					// 0x2A; field 3 wraps to 0. The mask 0xCF keeps every other bit.
	        					wert=(wert >> 4) & 3;
	        					wert++;
	        					if(wert>=4) wert=0;
	        					wert <<= 4;
	        					mBuf.buffer[119] = (byte) (mBuf.buffer[119] & 0xCF);
	        					mBuf.buffer[119] = (byte) (mBuf.buffer[119] | wert);
	    						mBuf.send_wbuf(119);
	    						mBuf.zeigen=true;
	        				break;
				        case -120:									// toggles bit 7 of byte 119
				        	tbar = true;
				        	zeig_mbar(true);
				        	// The 0xFF mask keeps wert within 0..255. Byte 39576 mirrors the new
				        	// bit 7 and is 1 when it is set.
				        	wert=mBuf.buffer[119] & 0xFF;
							if((wert & 0x80)==0x80) {
								wert -= 0x80;
					            mBuf.buffer[39576]=0;
						        mBuf.buffer[119] = (byte)wert;
			    			} else {
			    				wert += 0x80;
			    	            mBuf.buffer[39576]=1;
			    	            mBuf.buffer[119] = (byte)wert;
			    			}
					        mBuf.send_wbuf(119);
							mBuf.zeigen=true;
					        break;
	        			case 5:
	        			{
	        				Intent e_intent = new Intent(welmeTra.this,HelpActivity.class);
	                        e_intent.putExtra("Mode",0);
	        				// Later flags override earlier ones, so mCladding (3) wins over
	        				// mCutter (2), which wins over mJoint (1). Layouts other than 1 always
	        				// send 0.
	        				if (DisplayLayout == 1) {
	        					if (mJoint) e_intent.putExtra("Mode",1);
	        					if (mCutter) e_intent.putExtra("Mode",2);
	        					if (mCladding) e_intent.putExtra("Mode",3);
	        				}	 
	        				mBuf.activeBlue();
	        				startActivityForResult(e_intent,500);
	        				repeat=25;
        					repeat_fast=0;
	                		break;
	        			}
	        			default:
	        				break;
	        			}
	        		}
	        	} else if(waage) {
	        		// Only when repeat is 0 or less: each accepted press moves the offset by 1,
	        		// both axes are clamped to -1000..1000, and Prefs_set runs even for unhandled
	        		// keys.
	        		if(repeat < 1) {
	        			if (repeat <= 0) {
	        				repeat=25;
	        				repeat_fast=0;
	        			}
	        			switch(key) {
	        			case 3:										// +Y
	        				AccelerometerY++;
	        				break;
	        			case 6:										// X-
	        				AccelerometerX--;
	        				break;
	        			case 8:										// X+
	        				AccelerometerX++;
	        				break;
	        			case 10:									// Y-
	        				AccelerometerY--;
	        				break;
	        			default:
	        				break;
	        			}

	        			if (AccelerometerX > 1000) AccelerometerX=1000;
	    	        	if (AccelerometerX < -1000) AccelerometerX=-1000;
	    	        	if (AccelerometerY > 1000) AccelerometerY=1000;
	    	        	if (AccelerometerY < -1000) AccelerometerY=-1000;
	    	        	Prefs_set();
	        		}
	        	} else {
	        		key=vh_test(key);
	        		// Every key with the 0x100 bit is negative and so passes this test too. Those
	        		// keys, and key 0, are therefore dropped while repeat is 2 or more.
	        		if(key <= 2) {
	        			if(repeat >= 2) return;
	        			if (repeat <= 0) {
	        				repeat = 25;
	        				repeat_fast = 0;
	        			}	
	        			if (repeat == 1) repeat = 5; 
	        		}
	        		switch(key) {
	     			case 1:										// Pplus -
	        				if(repeat_fast<20) repeat_fast++;
	        				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
		        			mBuf.hol_Pplus();
		        			mBuf.move_320zu500();
		        			if(mBuf.Pplus>0) mBuf.Pplus--;
		        			mBuf.move_500zu320(true);
		        			zeig_Wert(Cpos, false);
		        			zeig_Wert(Cpos+1, false);
		        			zeig_Wert(Cpos+2, false);
		        			zeig_Wert(Cpos+3, true);
		        			mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        			break;
	        		case 2:										// Pplus +
			        		if(repeat_fast<20) repeat_fast++;
			        		if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
		        			mBuf.hol_Pplus();
		        			mBuf.move_320zu500();
		        			if(mBuf.Pplus<1200) mBuf.Pplus++;
		        			mBuf.move_500zu320(true);
		        			zeig_Wert(Cpos, false);
		        			zeig_Wert(Cpos+1, false);
		        			zeig_Wert(Cpos+2, false);
		        			zeig_Wert(Cpos+3, true);
		        			mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        			break;
	        		case -128:
	        		case -122:
	        		case -121:
	        		case -120:
	        		case -119:
	        		case -117:
	 				case 3:
	        		case 4:
	        		case 6:
	 				case 8:
	        		case 10:
	        		case 11:
	        				// These keys are handled only by forwarding: repeat = 0 lets the final
	        				// sendT send them.
	        				repeat = 0;
	        				break;
			        case 5: 
		        			// A transfer happens only when one of the three modes is active and
		        			// mi_gakt is 0.
		        			if (mCutter || mCladding || mJoint) {
		        				if(mBuf.mi_gakt==0) {
	    		                    transfer_neu();
		        				}	
	                    	}
			                break;
	        		case 9:										// Draht
			        			zeig_Draht(true);
			        			break;
	        		case -126:									// P-Koordinaten, Pplus +
	        				// Without openCon the change is made here, limited by prepeat rather
	        				// than repeat. With openCon only the pressed flag is set and the
	        				// method returns, so the key is not sent.
	        				if (!mBuf.openCon) {
	        					if (prepeat >= 1) return;
		        				prepeat = 25;
		                    	mBuf.hol_Pplus();
	        					mBuf.move_320zu500();
	        					mBuf.set_PCoords();
	        					if(mBuf.Pplus<1200) mBuf.Pplus++;
		        				mBuf.move_500zu320(true);
		        				zeig_small_bmp(true, true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos+1, false);
		        				zeig_Wert(Cpos+2, false);
		        				zeig_Wert(Cpos+3, true);
		        				mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        				} else {	
	        					tbar = true;
		                    	zeig_mbar(true);
		                    	if(mBuf.Pplus_pressed == false) mBuf.Pplus_pressed = true;
		                    	return;
	                		}
	                		break;
	        		case -127:									// Pl setzen
	        				if (!mBuf.openCon) {
	        					if (prepeat >= 1) return;
		        				prepeat = 25;
		                    	mBuf.hol_Pplus();
		                    	mBuf.Pl=mBuf.Pplus;		                    	
		                    	mBuf.set_Pl();
	        					mBuf.move_320zu500();
	        					mBuf.move_4000zu530();
							    mBuf.move_500zu8000();
	        				} else {
	        					tbar = true;
		                    	zeig_mbar(true);
		                    	if(mBuf.Pl_pressed == false) mBuf.Pl_pressed = true;
		                    	return;
	                		}
		                	break;	
	        		case -124:									// P = Parameter 
	        				if(repeat_fast<20) repeat_fast++;
	        				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
		        			mBuf.hol_Pplus();
	        				mBuf.move_320zu500();
				        	mBuf.set_Paras();
		                	if(mBuf.Pplus<1200) mBuf.Pplus++;
		                	mBuf.move_500zu320(true);
				        	zeig_small_bmp(true, true);
			        		zeig_Wert(Cpos, false);
			        		zeig_Wert(Cpos+1, false);
			        		zeig_Wert(Cpos+2, false);
			        		zeig_Wert(Cpos+3, true);
		        			mBuf.send_wbuf(mBuf.CAdr[Cpos]);
				        	break;
	        		case -125:									// Fari aus
	            			// Fari writes 0 or 1 to byte 831 and to mi_fari, and sets a_neu bit
	            			// 0x10. Setting repeat to 0 also sends the key.
	            			mBuf.buffer[831] = 0;
	        				mBuf.mi_fari=0;
	    	    	        mBuf.send_wbuf(831);
	                		mBuf.a_neu = mBuf.a_neu | 0x00000010;
	            			zeig_Fari(true);
	                		repeat=0;
	                		break;
	        		case -118:									// Fari ein
            				mBuf.buffer[831] = 1;
	        				mBuf.mi_fari=1;
    	    	    	    mBuf.send_wbuf(831);
    	        	        mBuf.a_neu = mBuf.a_neu | 0x00000010;
                    		zeig_Fari(true);
    	            		repeat=0;
	                		break;
		        	case -123:									// copy current program into its slot, shifted by the current position
		   					if (mBuf.mi_prog!=0) {
		   						// Slots are 300 bytes each from 1280 on, so program 2 uses
		   						// 1880..2179. Program 0 is left out, since its slot would be the
		   						// source at 1280 itself.
		   						int z = mBuf.mi_prog*300 + 1280;
		   						int n;
			   					for(n=0;n<300;n++) {
			   						mBuf.buffer[z+n]=mBuf.buffer[n+1280];
			   					}
			   					// The point table starts 48 bytes into the slot, and 48 + 21
			   					// points * 12 bytes = 300, exactly the slot size.
			   					z += 48;
			   					int Xist=mBuf.mi_x;
			   					int Yist=mBuf.mi_y;
			   					int Zist=mBuf.mi_z;
			   					int Rist=mBuf.mi_r;
			   					// 21 points of 12 bytes: Y (24 bit) at +0, X at +3, Z at +5, R at +7 (16 bit each)
			   					for(n=0;n<21;n++) {
			   						int Xsoll=Math.abs(mBuf.buffer[z+3+n*12] & 0xFF);
			   						Xsoll+=Math.abs(mBuf.buffer[z+4+n*12] & 0xFF)*256;
			   						// Values are little-endian two's complement. Bytes 0xFE 0xFF
			   						// read as 65534 and become -2; adding an Xist of 10 gives 8,
			   						// stored as 0x08 0x00. Only the low two bytes are written
			   						// back, so sums outside 16 bits wrap.
			   						if(Xsoll>=32768) Xsoll-=65536;
			   						Xsoll+=Xist;
			   						mBuf.buffer[z+3+n*12]=(byte)(Xsoll & 0xFF);
			   						Xsoll>>=8;
			   						mBuf.buffer[z+4+n*12]=(byte)(Xsoll & 0xFF);

			   						int Ysoll=Math.abs(mBuf.buffer[n*12+z] & 0xFF);
			   						Ysoll+=Math.abs(mBuf.buffer[z+1+n*12] & 0xFF)*256;
			   						Ysoll+=Math.abs(mBuf.buffer[z+2+n*12] & 0xFF)*65536;
			   						// Y works the same way with 24 bits, so 0xFF 0xFF 0xFF reads
			   						// as -1.
			   						if(Ysoll>=8388608) Ysoll-=16777216;
			   						Ysoll+=Yist;
			   						mBuf.buffer[n*12+z]=(byte)(Ysoll & 0xFF);
			   						Ysoll>>=8;
			   						mBuf.buffer[z+1+n*12]=(byte)(Ysoll & 0xFF);
			   						Ysoll>>=8;
			   						mBuf.buffer[z+2+n*12]=(byte)(Ysoll & 0xFF);

			   						int Zsoll=Math.abs(mBuf.buffer[z+5+n*12] & 0xFF);
			   						Zsoll+=Math.abs(mBuf.buffer[z+6+n*12] & 0xFF)*256;
			   						if(Zsoll>=32768) Zsoll-=65536;
			   						Zsoll+=Zist;
			   						mBuf.buffer[z+5+n*12]=(byte)(Zsoll & 0xFF);
			   						Zsoll>>=8;
			   						mBuf.buffer[z+6+n*12]=(byte)(Zsoll & 0xFF);

			   						int Rsoll=Math.abs(mBuf.buffer[z+7+n*12] & 0xFF);
			   						Rsoll+=Math.abs(mBuf.buffer[z+8+n*12] & 0xFF)*256;
			   						if(Rsoll>=32768) Rsoll-=65536;
			   						Rsoll+=Rist;
			   						mBuf.buffer[z+7+n*12]=(byte)(Rsoll & 0xFF);
			   						Rsoll>>=8;
			   						mBuf.buffer[z+8+n*12]=(byte)(Rsoll & 0xFF);
			   					}
			   					mBuf.move_500zu8000();
			   					mBuf.move_500zu320(false);
			   					send_aktuell();
				        		mBuf.zeigen=true;
				   			}
		    				break;
		        	default:
		        			break;
			        	}	        		
	        		// Only keys whose case leaves repeat at 0 are sent here. Keys 5 and 9 skip the
	        		// gate above, so whether they are sent depends on repeat's earlier value. The
	        		// openCon paths of -126 and -127 return before reaching this line.
	        		if(repeat == 0) mBuf.sendT(key);
	        	}	        	
        }
	}
	

}
