package com.welmeTra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEventListener;

public class welmeTra extends Activity implements SensorEventListener {

	public  welmeTraService mBuf;
	public  int  Cpos;     // Cursor-Position
	public  int  Ccolor;   // Cursor-Farbe
	public  int  bgcolor;  // Hintergrundfarbe
	public  float[] cposX;  // x-Positionen Cursor
	public  float[] cposY;  // y-Positionen Cursor
	public  float x,y;
	public  int dx_hand,dx_mu,dx_mod,dy_hand,dy_mu,dy_mod;
	public  boolean  gelb;
	public  int  Zehner, Einer;
	public  int  wert;
	public  boolean mHand;
	public  boolean mJoint;
	public  Bitmap hand, handg, cmslage0, cmslage1, cmslage2;
	public  Bitmap   brenner,brenner0,wire,wire1,fari_vor,fari_rueck,rotation;
	public  Bitmap[] mu,mod;
	public  Bitmap[] z;
	public  Canvas c;
	public  Paint  paint;
	public  Paint  gpaint;
	public  String[]   Schiene;
	public  int sType;
	public  float sFaktor;
	public  int z_X,z_Ri;
	public  int  DisplayLayout;
	public  boolean selftest_running, cancelProgress;
	public  boolean selftest, selftest_zeigen;
	
	// zeigt Muster
	public void zeig_Muster(boolean zg){
		gpaint.setTextSize(22); 
		gpaint.setColor(0xffc00000);
		
		// Bits 1–2 of buffer[119] select the display. 0x04 shows the rail name from Schiene, with
		// an out-of-range sType falling back to 0. 0x06 and 0x02 show fixed labels and allow the
		// pattern redraw.
		if ((mBuf.buffer[119] & 0x06) == 0x04){
		  if (sType >= Schiene.length){
			  sType = 0;
		  }
		  c.drawText(Schiene[sType],440,356, gpaint);
		} else	  {
		  if ((mBuf.buffer[119] & 0x06) == 0x06){ 
			  c.drawText("Cutter/Welder",440,356,gpaint);
		  }
		  if ((mBuf.buffer[119] & 0x06) == 0x02){
			  c.drawText("3D-Cladding",440,356,gpaint);
		  }
		  // Each a_neu bit marks a pending redraw of one field (0x0200 pattern, 0x0100 mode,
		  // 0x1000 position, 0x0010 direction, 0x0008 wire, 0x8000 MLAG, 0x0400 clock). Clearing
		  // it means later calls draw nothing until it is set again.
		  if ((mBuf.a_neu & 0x0200) != 0){
			  mBuf.a_neu &= ~0x0200;
			  x = 376; 
			  y = 98; 
			  Zehner = (mBuf.buffer[809] & 0x07);
			  if (Zehner >= mu.length){
				  Zehner = 0;
			  }
			  c.drawRect(x, y, x+dx_mu, y+dy_mu,paint); 
			  // When z_test leaves z_X at -1, patterns 0 and 1 are drawn swapped. Only the bitmap
			  // index changes, not buffer[809].
			  if (Zehner <= 1) {
				  z_test();
				  if (z_X == -1){
					  if (Zehner == 0){
						  Zehner = 1;
					  } else {
						  Zehner = 0;
					  }
				  }
			  }
			  c.drawBitmap(mu[Zehner],x,y,paint);
			  zeig_Wert(11,zg);
			  zeig_Wert(9,zg);
			  zeig_Wert( 5,zg);
			  zeig_Wert( 7,zg);
			  zeig_cmslage(false);
			  
			  if (zg) zeigen();
		  }
		}
	  }	
	
	// zeigt Modusauswahl
	public void zeig_mod(boolean zg){
		if ((mBuf.buffer[119] & 0x06) == 0x04) return;
		if ((mBuf.a_neu & 0x0100) != 0){
		  mBuf.a_neu &= ~0x0100;
		  x = 424;
		  y = 98;
		  Zehner = (mBuf.buffer[830] & 0x07);		    
		  if (Zehner >= mod.length) Zehner = 0;
		  c.drawRect(x, y, x+dx_mod, y+dy_mod,paint); 
		  c.drawBitmap(mod[Zehner],x,y,paint);
		  neueTasten();
		  zeig_Wert( 5,zg);
		  zeig_Wert( 7,zg);
		  zeig_cmslage(false);
		  
		  if (zg) zeigen();
		} 
	  }	

	// zeigt MD-Snr
	public void zeig_Snr(boolean zg){
		
		paint.setColor(0xff000000);
		paint.setTextSize(20);
		c.drawText(mBuf.snr,516,107,paint);
		// paint must end in bgcolor and size 16, because the drawRect calls that clear a field
		// before redrawing use the same paint.
		paint.setColor(bgcolor);
		paint.setTextSize(16);
			
		if (zg) zeigen();
	  }	

	// zeigt DW-Position
	public void zeig_Po(boolean zg){
		
		if ((mBuf.a_neu & 0x1000) != 0){
		  mBuf.a_neu &= ~0x1000; 
		  x = 40;
		  y = 470;
		  // The high byte comes first, and the result is padded to four digits.
		  wert  =  mBuf.buffer[825] * 256;
		  wert +=  mBuf.buffer[826];
		  String str = String.valueOf(wert);
		  while (str.length() < 4) str = "0" + str;
		  c.drawRect(x, y-16,x+50, y+8, paint);
		  paint.setColor(0xff000000);
		  paint.setTextSize(20);
		  c.drawText(str, x, y, paint);
		  paint.setTextSize(16);
		  paint.setColor(bgcolor);
		
		  if (zg) zeigen();
		}
	  }	

	// zeigt Betriebszustand an
	public void zeig_Berr(){
            
		if (mBuf.zeigt_berr && mBuf.mi_berr == 0)
		{  // Fehlerbildschirm loeschen    
       	   mBuf.zeigt_berr = false;
       	   mBuf.zeigen = true;
		}
		
		// The restart-after-reset check comes first, and while it applies the error screen branch
		// below is skipped.
		if (mBuf.openCon && mBuf.mi_status == 0)
		{  // Wiederanlauf nach Reset
		   mBuf.send_nachReset();
		   set_mHand(mHand);
		   zeig_Hand(true);
		   if (mBuf.zeigt_berr){
			   mBuf.zeigt_berr = false;
			   mBuf.zeigen = true;
		   }
		}
		else
		if (mBuf.openCon && mBuf.mi_berr >= 1 && mBuf.mi_berr <= 14 ){
		  // Abbruch Schnitt und Selbsttest
 		  if (mBuf.mi_berr <= 8){
 	       	  cancelProgress = true;
 	       	  mBuf.abbruch     = true;
	       	  selftest_running = false;
 	       	  selftest_zeigen  = false;
 	       	  selftest         = false;
 		  }
  		  DisplayLayout = 0;  
	      zeigAlles(true);
	      // berr is indexed by mi_berr-1, with 13 remapped to entry 14 and code 10 using entry 12
	      // as its second line, so the array needs at least 15 entries.
	      String be = getResources().getStringArray(R.array.berr)[mBuf.mi_berr-1];
		  if (mBuf.mi_berr == 13)  be = getResources().getStringArray(R.array.berr)[14];
		   
		  if (mBuf.mi_berr == 9 || mBuf.mi_berr == 10){
			   paint.setColor(0xffff7010);
			   c.drawRect(100,200,560,350,paint);
			   paint.setTextSize(24);
			   paint.setColor(0xff000000);			   
			   c.drawText(be,150, 250, paint);	
			   
		  	   String st2;
			   if (mBuf.mi_berr == 9){
			      String sze = String.valueOf(mBuf.mi_Restzeit);
		          st2 = "Delay:  " + sze; 
			   } else   st2 = getResources().getStringArray(R.array.berr)[12];
				  
			   c.drawText(st2,150, 300, paint);	
		  } else	{
		      paint.setColor(0xffff7010);
			  c.drawRect(100,200,560,350,paint);
			  paint.setTextSize(24);
			  paint.setColor(0xff000000);
  		      c.drawText(be,150, 280, paint);	
		  }
		  paint.setTextSize(16);
		  paint.setColor(bgcolor);
	      
		  // Marks the error screen as shown, so zeig_Draht stays idle and the screen is cleared
		  // once mi_berr returns to 0.
		  mBuf.zeigt_berr = true;
		  zeigen();

		}
	}	
	
	// zeigt Rotation-Joint an
	public void zeig_rotation(boolean zg) {
		if (mJoint == true) {
			x = 264; y = 407;
			c.drawRect(x,y,x+64,y+32,paint);
			c.drawBitmap(rotation,x,y,paint);
			if (zg) zeigen();
		}
	}	
	
	// zeigt CMS-Lage an
	public void zeig_cmslage(boolean zg){
		
		int pbmuster = mBuf.buffer[809] & 0x07;
		int pbmode   = mBuf.buffer[830] & 0x07;
		x = 33; y = 262;
		
		if ((mBuf.buffer[119] & 0x06) == 0x04) {
		  c.drawBitmap(cmslage2,x,y,paint);
		} else {
	  	  // Pattern 4 with mode 2 selects cmslage1. This is the same combination that changes the
	  	  // scaling of positions 5 and 7 in zeig_Wert.
	  	  if(pbmuster == 0x04 && pbmode == 0x02){
			  c.drawBitmap(cmslage1,x,y,paint);
		  } else	  {
			  c.drawBitmap(cmslage0,x,y,paint);
		  }
		}
		if (zg) zeigen();
	  }	

	// zeigt Vor/Rueckwaerts-Fahrt
	public void zeig_Fari(boolean zg){
		if (DisplayLayout == 4) return;
		z_test();
		if ((mBuf.a_neu & 0x0010) != 0){
		  mBuf.a_neu &= ~0x0010;
		  x = 264; 
		  y = 180;
		  wert    = mBuf.buffer[831];
		  c.drawRect(x, y, x+64, y+26,paint); 
		  // Forward or backward depends on whether buffer[831] is zero and on z_Ri. A z_Ri other
		  // than 1 or -1 leaves the field blank.
		  if (wert == 0 && z_Ri ==  1) c.drawBitmap(fari_vor ,x,y,paint);
		  if (wert == 0 && z_Ri == -1) c.drawBitmap(fari_rueck ,x,y,paint);
		  if (wert != 0 && z_Ri ==-1) c.drawBitmap(fari_vor  ,x,y,paint);
		  if (wert != 0 && z_Ri == 1) c.drawBitmap(fari_rueck,x,y,paint);
		  if (zg) zeigen();
		}
	  }	

	// zeigt Brenner an
	public void zeig_Brenner(boolean zg){
		  x = 436; y = 174;
		  c.drawRect(x, y, x+32,y+64, paint);
		  wert = (mBuf.buffer[811]) & 0xff;
		  if ((wert & 0x01) == 0)
			  c.drawBitmap(brenner0,x,y,paint);
		  else
			  c.drawBitmap(brenner,x,y,paint);
		  if (zg) zeigen();
	  }	

	// zeigt Draht
	public void zeig_Draht(boolean zg){
		if (mBuf.zeigt_berr || DisplayLayout == 4) return;
		if ((mBuf.a_neu & 0x0008) != 0){
			mBuf.a_neu &= ~0x0008;
	   		int ix = 436,
	   		    iy = 270;
			c.drawRect(ix, iy, ix+32,iy+32, paint);
			if (mBuf.mi_draht == 0)
				c.drawBitmap(wire,ix,iy,paint);
			else
				c.drawBitmap(wire1,ix,iy,paint);
			if (zg) zeigen();
		}
	  }	

	// zeigt MLAG-Wert (Position 17)
	public void zeig_mi_MLAG(boolean zg){
		if ((mBuf.a_neu & 0x8000) != 0){
			if (Cpos == 17){
				gelb = true;
			} else {
				gelb = false;
			}
			int eww = mBuf.CAdr[17];
			mBuf.mi_MLAG = mBuf.buffer[eww];
			mBuf.buffer[7616] = mBuf.mi_MLAG;
			x = cposX[17];
			y = cposY[17];
			// On an out-of-range value, the buffer slot, its copy in buffer[7616] and mi_MLAG are
			// all reset to 0.
			if (zeig_zahl(mBuf.buffer[eww]) == false){
				mBuf.buffer[eww]  = 0;
				mBuf.buffer[7616] = 0;
				mBuf.mi_MLAG      = 0;
			}
			mBuf.a_neu &= ~0x8000;
			paint.setColor(bgcolor);
			if (zg) zeigen();
		}
	  }
	
	// Malt alle Felder, die Zahlen enthalten
	public void zeig_Wert( int pos, boolean zg )
	{ 

	  if (DisplayLayout == 4) return;

	  // zeig_zahl reads gelb to pick the highlighted digit set for the cursor field.
	  if (Cpos == pos){
		  gelb = true;
	   }else{
		  gelb = false;
	  }
		  
	  int pwe = mBuf.CAdr[pos];
	  x = cposX[pos];
	  y = cposY[pos];
			  
	  // Positions 10, 14 and 15 are not in this branch and are handled further down. An invalid
	  // value is reset to 0 in the buffer.
	  if (pos <= 9 || pos >= 16 || 
		  pos == 13 || pos == 11 || pos == 12){	 
	      if (zeig_zahl(mBuf.buffer[pwe]) == false)
	      {
		     mBuf.buffer[pwe] = 0;
		  }	  	
	      else
	      {
	  // Zusatzanzeige nur bei gueltiger Zahl
	  if (pos==0 || pos==1)  
	  {
		 y = y - 27;
		 x = x + 38;
		 paint.setColor(0xffffffff);
		 c.drawRect(x,y-12, x+30,y+2, paint);
		 paint.setTextSize(16);
		 int pwert = mBuf.buffer[pwe];
		 if (pwert > 99) pwert = 99;
		 paint.setColor(0xff086582);
		 String str = String.valueOf(pwert);
			  
		 while (str.length() < 2) 
		 str = "0" + str;
		 str = str.charAt(0)+"."+str.charAt(1);
	     c.drawText(str, x, y, paint);
		 paint.setColor(bgcolor);
	  }

	  if (pos==2 || pos==3 || pos==4 || pos==6 || pos==12 || pos==8)  
	  {
		 y = y - 27;
		 x = x + 14;
		 paint.setColor(0xffffffff);
		 c.drawRect(x,y-12, x+50,y+2, paint);
	     paint.setTextSize(16);
				  
	     int pwert = mBuf.buffer[pwe];

         // Adds the signed right jog deflection from CAdr[15], then clamps to 0..99 before
         // scaling, so the shown value stays within 0..1485.
         if (pos==12){
        	wert = mBuf.buffer[mBuf.CAdr[15]] & 0xff;
        	// Reinterprets the unsigned byte as signed, so 0xF6 becomes -10.
        	if (wert >= 128) wert = wert - 256;
        	pwert = pwert + wert;	// aktuellen Auslenkungswert aus der Rechts-MD dazu 
       	    if (pwert > 99) pwert = 99;
       	    if (pwert < 0 ) pwert = 0;
         }
        
         // pwert*150000 is a multiple of 10000, so for non-negative values the result is just
         // pwert * 15. For example, 40 becomes 600, shown as "0600".
         pwert = ((pwert * 150000) + 5000)/10000; // ueber Aktuatorkalibrierung
			  
		 paint.setColor(0xff086582);
		 String str = String.valueOf(pwert);
		 while (str.length() < 4) 
		 str = "0" + str;
	     c.drawText(str, x, y, paint);
		 paint.setColor(bgcolor);
	  }

	  if (pos==5 || pos==7) {
		 y = y - 27;
		 x = x + 14;
		 paint.setColor(0xffffffff);
		 c.drawRect(x,y-12, x+50,y+2, paint);
		 paint.setColor(0xff086582);
		 paint.setTextSize(16);
			  
		 int pwert = mBuf.buffer[pwe];
		 String str = String.valueOf(pwert * 3);
		  
		 int pbmuster = mBuf.buffer[809] & 0x07;
		 int pbmode   = mBuf.buffer[830] & 0x07;
		  
		 if (pbmuster == 0x04 && pbmode == 0x02){
		    if (pos==5){
		    	 pwert = ((pwert * 150000) + 5000)/10000; // ueber Aktuatorkalibrierung
		    	 str = String.valueOf(pwert);
		    	 while (str.length() < 4) 
		    	 str = "0" + str;
		    }
		    if (pos==7){
		       pwert = pwert * 2;	
		       pwert = (int) (1000 * sFaktor) * pwert / 100;
		       if (pwert > 999) pwert = 999;
		       str = String.valueOf(pwert);
			   while (str.length() < 3) 
			   str = "0" + str;
			   str = (String) str.subSequence(0, 2) + "." + str.charAt(2);
		    }
		 }
		 else {
		   // Outside pattern 4 with mode 2, patterns above 2 show value*3 with two decimals. For
		   // example, 45 gives 135, shown as "1.35".
		   if (pbmuster > 2)
		   {
		      while (str.length() < 3) 
		      str = "0" + str;
		      str = str.charAt(0)+"."+str.charAt(1)+str.charAt(2);
		      x = x + 2;
		   } else {
				 pwert = ((pwert * 150000) + 5000)/10000; // ueber Aktuatorkalibrierung
				 str = String.valueOf(pwert);
				 while (str.length() < 4) 
				 str = "0" + str;
		   }
		 }
		 c.drawText(str, x, y, paint);
		 paint.setColor(bgcolor);
	  }

	  if (pos==9){
		  y = y - 27;
		  x = x + 20;
		  paint.setColor(0xffffffff);
		  c.drawRect(x,y-12,x+40, y+2, paint);
	      paint.setTextSize(16);
				  
	      int pwert = mBuf.buffer[pwe];
		  if ((mBuf.buffer[119] & 0x06) != 0x04)
		  {
			  	int pbmuster = mBuf.buffer[809] & 0x07;	
			  	if (pbmuster <= 1)
			  	   pwert = pwert * 5;	
			  	else
			  	   pwert = pwert * 2;
		  }
		  // Scales by sFaktor with one implied decimal and caps at 999. For example, sFaktor 1.0
		  // and pwert 25 gives 250, shown as "25.0".
		  pwert = (int) (1000 * sFaktor) * pwert / 100;
		  if(pwert > 999) pwert = 999;  
		   
		  paint.setColor(0xff086582);
	      String str = String.valueOf(pwert);
	      while (str.length() < 3) str = "0" + str;
	      // Padding to three digits first keeps charAt(2) valid when the decimal point is put
	      // before the last digit.
	      str = (String) str.subSequence(0,2) + "." + str.charAt(2);
	      c.drawText(str, x, y, paint);
		  paint.setColor(bgcolor);
		} 
		  
		if (pos==11){
			y = y - 27;
			x = x + 16;
			paint.setColor(0xffffffff);
			c.drawRect(x, y-12, x+50, y+2, paint);
			paint.setTextSize(16);
				  
			int pwert1 = mBuf.buffer[pwe];

			int pbmuster = mBuf.buffer[809] & 0x07;	
		    // The multiplier depends on the pattern: 0–1 times 10, 2–3 times 4, 4 times 2, and 5–7
		    // unchanged. For example, pattern 2, value 20, jog -5 and sFaktor 1.0 give 80, then
		    // 75, then 750, shown as "75.0".
		    if (pbmuster <= 1) pwert1 = pwert1*10 ;
		    if (pbmuster == 2 || pbmuster == 3) pwert1 = pwert1*4; 
		    if (pbmuster == 4) pwert1 = pwert1 * 2; 

		    wert = mBuf.buffer[mBuf.CAdr[14]] & 0xff;	// Fahr-Jog-Auslenkung dazu
		    if (wert >= 128) wert = wert - 256;
		    pwert1 = pwert1 + wert;
		    pwert1 = (int) (1000 * sFaktor) * pwert1 / 100;
		    if(pwert1 > 999) pwert1 = 999;
			if (pwert1 < 0 ) pwert1 = 0;
		    paint.setColor(0xff086582);
		    String str = String.valueOf(pwert1);
		    while (str.length() < 3) {
		      str = "0" + str;
		    }  
		    str = (String) str.subSequence(0,2) + "." + str.charAt(2);
		    c.drawText(str, x, y, paint);
			paint.setColor(bgcolor);
		}

		if (pos==13){
			y = y - 27;
			x = x + 16;
			paint.setColor(0xffffffff);
			c.drawRect(x,y-12, x+40,y+2, paint);
			paint.setTextSize(16);
				  
			int pwert = mBuf.buffer[pwe];
			pwert = pwert * 2; 
		    pwert = (int) (1000 * sFaktor) * pwert / 100;
		    if(pwert > 999) pwert = 999;
		    paint.setColor(0xff086582);
		    String str = String.valueOf(pwert);
		    while (str.length() < 3) {
		      str = "0" + str;
		    }  
		    str = (String) str.subSequence(0,2) + "." + str.charAt(2);
		    c.drawText(str, x, y, paint);
			paint.setColor(bgcolor);
	    }
	      }
	  }
		
		if (pos==14 || pos==15)	{    // Fahr-Jog als Vorzeichen und Betrag
			  wert = mBuf.buffer[pwe] & 0xff;
			  if (wert >= 128)  wert = wert - 256;
			    
			  paint.setColor(bgcolor);
			  c.drawRect(x-0,y-16, x+20,y+8, paint); 
			    
			  paint.setTextSize(32);
		      String str;
			  if (wert >= 0){
			      str = "+";
			      paint.setColor(0xffc40000);
			  } else {
			      str = "-";
			      paint.setColor(0xff086582);
			  }
			  c.drawText(str, x, y+6, paint);
 	  
                paint.setTextSize(16);
			  	if (Cpos == pos){
			    	paint.setColor(Ccolor); 
			  	} else		    
			    	paint.setColor(bgcolor);

			  	// The magnitude is drawn below the sign at a fixed y of 440.
			  	x = x - 4;
			  	y = 440;
			  	wert = Math.abs(wert);
			  	if (zeig_zahl(wert) == false)
			     	mBuf.buffer[pwe] = 0;
			  
			  	paint.setColor(bgcolor);
			}

			if (pos==10){
			
			       mBuf.hol_Pl(mBuf.mi_prog);
			       int pplus = Math.abs(mBuf.buffer[pwe] & 0xff) * 256; 
			       pplus +=    Math.abs(mBuf.buffer[pwe+1] & 0xff);
			       // pplus is a big-endian 16-bit value from pwe and pwe+1, shown as two two-digit
			       // groups, so 1234 shows as 12 and 34. From 10000 upwards the first group fails
			       // zeig_zahl and shows 00.
			       int hi = pplus / 100;
			       zeig_zahl(hi);
			       int lo = pplus - (hi * 100); 
			       x = x + 64;
			       zeig_zahl(lo);
		    }
			paint.setColor(bgcolor);
			if (zg) zeigen();
      }
	
	// zeichnet 2 digit
	public boolean zeig_zahl( int we )
	  {
		boolean valide = true;
		
	    Zehner = we / 10;
	    Einer = we - Zehner*10;
	    if (Zehner <= -1 || Zehner >= 10 || 
	        Einer  <= -1 || Einer  >= 10  )
	    { 
		       Zehner = 0;
	           Einer  = 0;
	           valide = false;
	   	}
	    
		if (gelb){
			Zehner += 10; 
			Einer  += 10;
		}

		c.drawBitmap(z[Zehner],x,y,paint);
	    c.drawBitmap(z[Einer], x+32, y,paint);
		
	    return valide;
	  }			
	
	// zeigt Handkreuz
	public void zeig_Hand(boolean zg){
		
		x = 184; 
		y = 66;
		c.drawRect(x,y,x+dx_hand, y+dy_hand, paint); 
		if (mHand){
		   // buffer[810] mirrors mHand each time the hand cross is drawn.
		   mBuf.buffer[810] = 1;
		   c.drawBitmap(hand,x,y,paint);
		} else	{
		   mBuf.buffer[810] = 0;
		   c.drawBitmap(handg,x,y,paint);
		}
		if (zg) zeigen();
	  }	
	
	// zeigt Uhrzeit
	public void zeig_Uhr(boolean zg){

		if ((mBuf.a_neu & 0x0400) != 0){
		  mBuf.a_neu &= ~0x0400;
		  byte wzt = mBuf.buffer[86];
		  String szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  String zeit = szt + " ";
		  wzt = mBuf.buffer[87];
		  szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  zeit = zeit + szt + ":";
		  wzt = mBuf.buffer[88];
		  szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  zeit = zeit + szt + ".";
		  wzt = mBuf.buffer[89];
		  szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  zeit = zeit + szt;
		  // Each of the four bytes holds two BCD digits, so valid data gives exactly 11
		  // characters. For example, 0x12,0x34,0x56,0x78 gives "12 34:56.78". A nibble above 9
		  // prints as two characters, and the whole time is then not drawn.
		  if (zeit.length() < 12){
			x = 230; 
			y = 30;
			paint.setTextSize(18);
			c.drawRect(x,y-13, x+130, y+4, paint);
			paint.setColor(0xff000000);
			c.drawText(zeit, x, y, paint);
			paint.setColor(bgcolor);
			paint.setTextSize(16);
			paint.setColor(bgcolor);	  
			paint.setTextSize(16);
		  
			if (zg) zeigen();
		  }
		}
	  }	
	
	}
