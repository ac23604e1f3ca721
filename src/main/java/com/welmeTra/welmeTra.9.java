package com.welmeTra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

public class welmeTra extends Activity implements SensorEventListener {
	public ImageView Display;
	public int Zehner;
	private Sensor accelerometer;
	public int bgcolor;
	public Bitmap bm_blase, bm_blase_hor, bm_display, bm_striche, bm_wasserwaage, bmp;
	public Canvas c;
	public int dx_Mode, dx_modus, dx_z, dy_Mode, dy_modus, dy_z;
	public Paint paint;
	private SensorManager sensorManager;
	public float vaccX, vaccY, vaccZ;
	public int wert;
	public int zaccX = 0;
	public int zaccY = 0;
	public boolean waage = false;
	public welmeTraService mBuf;
	public int[] tx, ty, tz, tr, pg, weg, pbrr, pbrl, pbr;
	public byte by;
	public float x, y;
	public float[] cposY;
	public int sType;
	public float sFaktor, yFaktor;
	public double sinus[], cosinus[];
	public boolean mJoint, mCutter, mCladding;
	public int n;
	public int w1;
	public Bitmap[] z;
	public boolean gelb;
	public Bitmap[] Mode;
	public Bitmap[] modus;

	/**
	 * Lays three points on a line through the origin at angle wi degrees, 5000 units from it on
	 * each side. Example: wi 30 gives 180/30 = 6, sin(pi/6) = 0.5, so points (-4330, -2500), (0,
	 * 0), (4330, 2500); wi 0 gives a horizontal line.
	 */
	private void berechne_Winkel(double wi) {
		double y0, x, tmpx, tmpy;
		y0 = 0.0;
		x = 5000.0;
		tmpy = wi;
		if (tmpy != 0) { // erzeuge den Winkel
			tmpy = 180 / tmpy; // Gradangabe umrechnen
			if (tmpy != 0) {
				y0 = Math.sin(3.14159265 / tmpy);
				x = Math.cos(3.14159265 / tmpy);
			}
		}
		y0 = y0 * 5000.0;
		x = x * 5000.0;
		tmpx = 0 - x;
		tmpy = 0 - y0;
		cPunkt_einfuegen(0, (int) tmpx, (int) tmpy, 0); // fülle alle
		// Kontrollpunkte auf
		tmpx = 0;
		tmpy = 0;
		cPunkt_einfuegen(1, (int) tmpx, (int) tmpy, 0);
		tmpx = x;
		tmpy = y0;
		cPunkt_einfuegen(2, (int) tmpx, (int) tmpy, 0);
		mBuf.buffer[8192] = 3; 		// 3 Kontrollpunkte sollten doch reichen für einen Winkel
		mBuf.buffer[8192 + 1] = 2;
		mBuf.buffer[8192 + 2] = 1;
		// The header counts are mirrored into the service fields so its later reads match the
		// buffer.
		mBuf.cPplus = mBuf.buffer[8192];
		mBuf.cPl = mBuf.buffer[8192 + 1];
		mBuf.cPnull = mBuf.buffer[8192 + 2];
	}
	
	/**
	 * Builds 2*dr+5 points: lead-in at x -5000, the corner (-d/2, -d/2), dr points per quarter
	 * arc, the apex (0, 0) at index dr+2, the corner (d/2, -d/2) and lead-out at x 5000. dr*phi is
	 * 80, 85, 87, 88 or 89, so the table index n*phi never exceeds 89.
	 */
	private void berechne_Kreis(double d) {
		double mx, y0, tt, x;
		int n, nmax, dr, phi;
		dr = 89;
		phi = 1;
		y0 = d / 2.0;
		if (d < 200) {
			dr = 8;
			phi = 10;
		}
		if ((d >= 200) && (d < 400)) {
			dr = 17;
			phi = 5;
		}
		if ((d >= 400) && (d < 1000)) {
			dr = 29;
			phi = 3;
		}
		if ((d >= 1000) && (d < 1500)) {
			dr = 44;
			phi = 2;
		}
		if (d >= 1500) {
			dr = 89;
			phi=1;
		}
		x = 0 - 5000.0;
		tt = 0 - y0;
		cPunkt_einfuegen(0, (int) x, (int) tt, 0); // fülle alle
		tt = 0 - y0;
		x = 0 - y0;
		cPunkt_einfuegen(1, (int) x, (int) tt, 0); // fülle alle
		tt = y0 - y0;
		x = 0;
		cPunkt_einfuegen(dr + 2, (int) x, (int) tt, 0);
		tt = 0 - y0;
		x = y0;
		cPunkt_einfuegen((2 * dr + 3), (int) x, (int) tt, 0);
		tt = 0 - y0;
		x = 5000;
		cPunkt_einfuegen((2 * dr + 4), (int) x, (int) tt, 0);
		// jetzt die restlichen dr Punkte halbkreisförmig anordnen
		n = 1;
		nmax = dr;
		while (n <= nmax) {
			mx = sinus[n * phi];
			y0 = mx * d / 2.0;
			mx = cosinus[n * phi];
			x = mx * d / 2.0;
			tt = 0 - x;
			// Subtracting d/2 puts the arc's top at y 0, level with the apex point.
			cPunkt_einfuegen(n + 1, (int) tt, (int) y0 - (int) d / 2, 0);
			cPunkt_einfuegen((2 * dr + 3 - n), (int) x, (int) y0 - (int) d / 2, 0);
			n = n + 1;
		}
		mBuf.buffer[8192] = (byte) (dr + 2);
		mBuf.buffer[8192 + 1] = (byte) (2 * dr + 4);
		mBuf.buffer[8192 + 2] = (byte) (dr + 2);
		mBuf.cPplus = mBuf.buffer[8192];
		mBuf.cPl = mBuf.buffer[8192 + 1];
		mBuf.cPnull = mBuf.buffer[8192 + 2];
		mBuf.buffer[8204] = 0;
		mBuf.buffer[8204 + 1] = 0;
		mBuf.buffer[8204 + 2] = 0;
		mBuf.buffer[8216] = 0;
		mBuf.buffer[8216 + 1] = 0;
		mBuf.buffer[8216 + 2] = 0;

	}

	/**
	 * A control point is a 12-byte little-endian record at 8192 + p*12: bytes 0-2 hold a signed
	 * 24-bit value, 3-4, 5-6 and 7-8 signed 16-bit values. The word "was" picks one (0: bytes 3-4,
	 * 1: bytes 0-2, 2: z, 3: r); any other value, or p above 250, gives 0.
	 */
	private int hol_cPunkt(int p, int was) {
		if (p > 250) {
			return 0;
		} else {
			if (p < 0)
				p = 0;
			if (p > mBuf.cPl) {
				p = mBuf.cPl;
			}
													// hole nun das ausgesuchte
													// Positionselement
			int fp = p * 12 + 8192; 	// berechne Position im
								// Arbeitsspeicher, Elementlänge 12 Bytes

			switch (was) {
			case 0:

				int wy;
				wy = (mBuf.buffer[fp + 3] & 255)
						+ ((mBuf.buffer[fp + 4] & 255) << 8);
				if (wy >= (1 << 15))
					wy -= (1 << 16);
				return wy; // 65536
			case 1:
				int wx;
				wx = (mBuf.buffer[fp + 0] & 255)
						+ ((mBuf.buffer[fp + 1] & 255) << 8)
						+ ((mBuf.buffer[fp + 2] & 255) << 16);
				if (wx >= (1 << 23))
					wx -= (1 << 24);
				return wx; // 16777216
			case 2: // z Wert
				int wz;
				wz = (mBuf.buffer[fp + 5] & 255)
						+ ((mBuf.buffer[fp + 6] & 255) << 8);
				if (wz >= (1 << 15))
					wz -= (1 << 16);
				return wz; // 65536
			case 3: // r Wert
				int wr;
				wr = (mBuf.buffer[fp + 7] & 255)
						+ ((mBuf.buffer[fp + 8] & 255) << 8);
				if (wr >= (1 << 15))
					wr -= (1 << 16);
				return wr; // 65536
			}

		} // if p


		return 0;
	}

	/**
	 * Reads the track records of program pro (300-byte block from 1328) into tx/ty/tz/tr for
	 * indices 0..bis inclusive, so the arrays need bis+1 slots. fpr points at offset 4 of each
	 * record, so ty is the 24-bit field at offsets 0-2 and tx the 16-bit field at 3-4.
	 */
	private void berechne_tx(byte pro, int bis) {
		int FahrbahnPunkt;
		int fpr;
		fpr = (pro * 300) + 1328 + 4;
		FahrbahnPunkt = 0;
		while (FahrbahnPunkt <= bis) {
			tx[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr - 1] & 255);
			tx[FahrbahnPunkt] = tx[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr] & 255) * 256;
			if (tx[FahrbahnPunkt] >= 32768)
				tx[FahrbahnPunkt] = tx[FahrbahnPunkt] - 65536;

			ty[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr - 4] & 255);
			ty[FahrbahnPunkt] = ty[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr - 3] & 255) * 256;
			ty[FahrbahnPunkt] = ty[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr - 2] & 255) * 65536;
			if (ty[FahrbahnPunkt] >= 8388608) // 2^23
			{
				ty[FahrbahnPunkt] = ty[FahrbahnPunkt] - 16777216; // 2^24
			}
			tz[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr + 1] & 255);
			tz[FahrbahnPunkt] = tz[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr + 2] & 255) * 256;
			if (tz[FahrbahnPunkt] >= 32768)
				tz[FahrbahnPunkt] = tz[FahrbahnPunkt] - 65536;

			// und für das Drehverhalten
			tr[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr + 3] & 255);
			tr[FahrbahnPunkt] = tr[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr + 4] & 255) * 256;
			if (tr[FahrbahnPunkt] >= 32768)
				tr[FahrbahnPunkt] = tr[FahrbahnPunkt] - 65536;

			fpr = fpr + 12; // immer schön 12 Bytes vor, Datensätze 12Bytes
			FahrbahnPunkt = FahrbahnPunkt + 1;
		} // while
	} // procedure berechne_tx

	/**
	 * The arrays need at least 21 slots; entries above Pl stay 0.
	 */
	private void berechneTin(byte pro) {
		int fbp, cP,pbrz;

		for (int i=0;i<21;i++) {		         
			tx[i] = 0;
			ty[i] = 0;
			pbr[i]=0;
			pbrr[i]=0;
			pbrl[i] = 0;
			weg[i] = 0;
			pg[i] = 0;
		}
		mBuf.hol_mod(pro);
		mBuf.hol_multi(pro);
		fbp = (pro * 300) + 1328;
		cP = fbp + 4;
		// With multi mode 2 the coordinates come from program 0's track, while pg, weg and pbr are
		// still read from program pro's records through fbp.
		if (mBuf.mi_multi == 2) {
			cP = 1328 + 4; 			// Mode 0 fahrbahn
			mBuf.hol_Pl((byte)0);
		} else {
			mBuf.hol_Pl(pro);
		}// if multi
		pbrz = (pro * 300) + 1280;
		for (int i=0;i<21;i++) {	
		 if (i <= mBuf.Pl) { 
			tx[i] = Math.abs(mBuf.buffer[cP - 1] & 255);
			tx[i] = tx[i] + Math.abs(mBuf.buffer[cP] & 255) * 256;
			if (tx[i] >= 32768)
				tx[i] = tx[i] - 65536;
			ty[i] = Math.abs(mBuf.buffer[cP - 4] & 255);
			ty[i] = ty[i] + Math.abs(mBuf.buffer[cP - 3] & 255) * 256;
			ty[i] = ty[i] + Math.abs(mBuf.buffer[cP - 2] & 255) * 65536;
			if (ty[i] >= 8388608) // 2^23
			{
				ty[i] = ty[i] - 16777216; // 2^24
			}

			pg[i] = mBuf.buffer[fbp + 10];
			weg[i] = mBuf.buffer[fbp + 11];
			pbr[i]  = mBuf.buffer[fbp + 9];
			// buffer[816] is an offset added to all three widths; a negative sum is clamped to 0.
			// Example: pbr 3, offset 2 gives widths 32, 8 and 5.
			int pbr5 = pbr[i]*10 + mBuf.buffer[816];
			if (pbr5< 0) pbr5 = 0;
			int pbr2 = pbr[i]*2 + mBuf.buffer[816];
			if (pbr2<0) pbr2 = 0;
			int pbr1 = pbr[i] + mBuf.buffer[816];
			if (pbr1<0) pbr1 = 0;
			// Angle setting 0 widens only the left side, any other value up to 1 (negatives too)
			// only the right, 2 or 3 both sides by pbr2, 4 both by pbr1; higher values leave pbrr
			// and pbrl at 0.
			if ((mBuf.buffer[pbrz+9])<=1) {//Angle einstellen
			  if ((mBuf.buffer[pbrz+9]) != 0) {
			    pbrr[i] = tx[i] + pbr5;
			    pbrl[i] = tx[i];
			  } else {
 		 	    pbrl[i] = tx[i] - pbr5;
 		 	    pbrr[i] = tx[i];
		 	  }
			}
		 	if ((mBuf.buffer[pbrz+9]) == 2 ||
		 	    (mBuf.buffer[pbrz+9]) == 3) {//Angle einstellen
	 		    pbrr[i] = tx[i] + pbr2;
		 		pbrl[i] = tx[i] - pbr2;
			}
		 	if ((mBuf.buffer[pbrz+9] )== 4) { //Angle einstellen
		 		pbrr[i] = tx[i] + pbr1;
		 		pbrl[i] = tx[i] - pbr1;
		 	}    // angle
			cP = cP + 12;
			fbp = fbp + 12;
		}
		}

						
	} // berechneTin

	

	public void zeig_Decoderbild() {
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		if (mBuf.openCon) {
			c.drawBitmap(bm_display, 0, 0, paint);
			mBuf.StartDecoderTest();
			c.drawText("Decoder-Test", 50, 60, paint);
			c.drawText("X", 20, 154, paint);
			c.drawText("Y", 20, 236, paint);
			c.drawText("Z", 20, 318, paint);
			c.drawText("R", 20, 400, paint);
			paint.setColor(Color.YELLOW);

			for (int b=0;b<4;b++) {
				c.drawRect(50, 125+b*82, 50+560, 125+40+b*82, paint);
			}
			
			paint.setColor(Color.BLACK);		
			// Each of the 63 sample bytes from 6900 draws eight traces, two per lane X, Y, Z, R; a
			// set bit raises the trace by 10 px.
			for (int i=0;i<63;i++) {
				c.drawLine(75+i*8,140-((mBuf.buffer[6900 +i]&1) * 10), (75+8)+i*8,140-( (mBuf.buffer[6900+i]&1) * 10), paint);
				c.drawLine(75+i*8,160-((mBuf.buffer[6900 +i]>>1 & 1) * 10), 75+i*8+8,160-( ((mBuf.buffer[6900+i]>>1)&1) * 10), paint);
				c.drawLine(75+i*8,222-((mBuf.buffer[6900 +i]>>2 & 1) * 10), 75+i*8+8,222-( (mBuf.buffer[6900+i]>>2&1) * 10), paint);
				c.drawLine(75+i*8,242-((mBuf.buffer[6900 +i]>>3 & 1) * 10), 75+i*8+8,242-( ((mBuf.buffer[6900+i]>>3)&1) * 10), paint);
				c.drawLine(75+i*8,304-((mBuf.buffer[6900 +i]>>4 & 1) * 10), 75+i*8+8,304-( (mBuf.buffer[6900+i]>>4&1) * 10), paint);
				c.drawLine(75+i*8,324-((mBuf.buffer[6900 +i]>>5 & 1) * 10), 75+i*8+8,324-( ((mBuf.buffer[6900+i]>>5)&1) * 10), paint);
				c.drawLine(75+i*8,386-((mBuf.buffer[6900 +i]>>6 & 1) * 10), 75+i*8+8,386-( (mBuf.buffer[6900+i]>>6&1) * 10), paint);
				c.drawLine(75+i*8,406-((mBuf.buffer[6900 +i]>>7 & 1) * 10), 75+i*8+8,406-( ((mBuf.buffer[6900+i]>>7)&1) * 10), paint);
			}
					
		} else {
			// Wasserwaage zeichnen
			paint.setColor(0xff0080c0);		
			// The waage flag keeps the listener from being registered again on every redraw.
			if (!waage) { // Beschleunigungssensor einmalig anmelden
				waage = true;
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);			
			}
			c.drawBitmap(bm_wasserwaage, 0, 0, paint);
			c.drawText(getString(R.string.protractor), 450, 470, paint);
			// und nun eintragen
			paint.setTextSize(32);
			paint.setColor(0xff000080);
			int iwx = zaccX;
			if (iwx>=9000) iwx = 9000;
			if (iwx<=-9000) iwx = -9000;
			int iwy = zaccY;
			if (iwy>=9000) iwy = 9000;
			if (iwy<=-9000) iwy = -9000;
			// Tilt is held in hundredths, clamped to ±9000 and shown with one truncated decimal:
			// 1234 becomes "+12.3".
			int awx = (iwx>=0?iwx:0-iwx);

			String str = "X: ";
			if (iwx>=0) str+="+"; 
			else str+="-";
			int hi, lo;
			hi = awx/100;
			lo = awx-hi*100;
			String astr = String.valueOf(hi);
			str += astr;
			str += ".";
			astr = String.valueOf(lo/10);	
			str += astr;
			c.drawText(str, 346,164, paint);
			int awy = (iwy>=0?iwy:0-iwy);

			str = "Y: ";
			if (iwy>=0) str+="+"; 
			else str+="-";
			hi = awy/100;
			lo = awy-hi*100;
			astr = String.valueOf(hi);
			str += astr;
			str += ".";
			astr = String.valueOf(lo/10);	
			str += astr;
			c.drawText(str, 180,60, paint);
			int wya,wxa, aby, abx;
			wya = 200;
			wxa = 200;
			abx = 0-(iwy)/wya;
			if (abx>15) abx =15;
			if (abx<-15) abx =-15;
			aby = (iwx/wxa);
			if (aby>15) aby = 15;
			if (aby<-15) aby = -15;
			int by,bx;
			// Bubble offsets are clamped asymmetrically (-125..140) so the bubble stays inside the
			// vial artwork.
			bx =(iwx)/3;	
			if (bx>140) bx = 140;
			if (bx<-125) bx = -125;

			by =0- (iwy)/3;
			if (by>125) by = 125;
			if (by<-140) by = -140;

			paint.setColor(0xd0000000);
			c.drawBitmap(bm_blase_hor, bx+313,abx+199, paint);
			c.drawBitmap(bm_blase, aby+42,by+161, paint);			
			paint.setColor(bgcolor);
			c.drawBitmap(bm_striche, 0, 0, paint); 
		}// if openCon
		paint.setColor(bgcolor);
		paint.setTextSize(16);
		Display.setImageBitmap(bmp);
	}
	
	public void zeig_MODE(boolean zg) { 
        x = 72;
        y = 30;
		c.drawRect(x , y-12, x + 100, y + 2, paint);
       	paint.setTextSize(16);
       	paint.setColor(0xff000000);
		mBuf.buffer[119] |= 128;
		if ((mBuf.buffer[119] & 128)==0) {
   	       	c.drawText("RD200", x, y,paint);   			
   			yFaktor = 0.098F;
   		} else {
   	       	c.drawText("RD500", x, y,paint);   			
   			yFaktor = sFaktor;
   		}
   		paint.setColor(bgcolor);
   		if (zg) zeigen();
	}

	public void zeig_Accelerometer(boolean zg) {
		paint.setColor(0xff000000);
		String str = String.valueOf(vaccX);
		c.drawText(str, 12, 20,paint);
		str = String.valueOf(vaccY);
		c.drawText(str, 12, 40,paint);
		str = String.valueOf(vaccZ);
		c.drawText(str, 12, 60,paint);
   		paint.setColor(bgcolor);	
   		if (zg) zeigen();	
	}

	public void zeig_Amp1(boolean zg) {
		 if (!mBuf.openCon) {
			 mBuf.buffer[112] = 0;
			 mBuf.buffer[113] = 0;
		 }
		// Bit 0x2000 of a_neu flags a new amplitude; clearing it first draws each update once.
		if ((mBuf.a_neu & 0x2000) != 0) {
			mBuf.a_neu = mBuf.a_neu & ~(0x2000);	
			x = 484;
			y = cposY[0];
			// Amplitude is 9 bits (0..511): bit 0 of byte 112 is the high byte. Example: 347 draws
			// digit 3, then 47 via zeig_zahl.
			mBuf.mi_amp1 = Math.abs(mBuf.buffer[112] & 1) * 256
					+  Math.abs(mBuf.buffer[113] & 255);		//Amplitude für die LED-Anzeige
   			wert = (mBuf.mi_amp1 / 100)&15;
			if (wert <= -1 || wert>=10) {
				wert = 0;
			}
			c.drawBitmap(z[wert], x, y, paint);
			x = x +64*0.5F;
   			wert = mBuf.mi_amp1 - wert * 100;
			gelb = false;
   			zeig_zahl(wert);	
   			zeig_SenZ(false);
			if (zg) zeigen();
		}
	} // Amp1

	public void zeig_Amp2(boolean zg) {
		if ((mBuf.a_neu & 0x4000) != 0) {
			mBuf.a_neu = mBuf.a_neu & ~(0x4000);	
			x = 484;
			y = cposY[10];
   			wert = (mBuf.buffer[114]) & 0xf;		    //Amplitude für die LED-Anzeige hunderter-Stelle
			if (wert >= 10 || wert<=-1) {
				wert = 0;
			}
			c.drawBitmap(z[wert], x, y, paint);
			x = x + 64*0.5f;
			gelb = false; 
   			zeig_zahl(mBuf.buffer[115]);	
			if (zg) zeigen();
		}
	} // Amp2


	public void zeig_SEmp(boolean zg) {
		x = 534; 
		y = 290;
		c.drawRect(x,y, x + dx_z, y + dy_z,paint);
		c.drawBitmap(z[mBuf.mi_SEmp], x, y, paint);
		if (zg) zeigen();
	} // zeig_SEmp

	

 	public void zeig_SenZ(boolean zg) { 	 
		x = 600; 
		y = 193;
		paint.setColor(bgcolor);	
		c.drawRect(x,y+1, x+12, y + 261,paint);
		paint.setColor(0xffff0000);	
		int SenZ = mBuf.mi_SenZ;
		// SenZ is read as an unsigned byte 0..255 and shown doubled, zero-padded to three digits:
		// 5 shows "010".
		if (SenZ<0) SenZ +=256;
		int amp = mBuf.mi_amp1;
		// Capping at 500 keeps the red bar (amp/2 px) inside the 255 px scale.
		if (amp>500) amp = 500;
		c.drawRect(x,y+(255-(amp/2))+4, x+12, y + 262,paint);
		paint.setColor(0xff0000ff);	
		c.drawRect(x,y+(255-SenZ)+4, x+12, y +(255-SenZ)+3+4,paint);
		paint.setColor(bgcolor);	
		paint.setTextSize(24);
		x = 510;
		y = 192;		
		c.drawRect(x,y-18, x+(60), y + 14,paint);
		paint.setColor(0xff0000ff);	
		String str = String.valueOf(SenZ*2);
		while (str.length() < 3) str = "0" + str;
		c.drawText(str,x, y,paint);	
		paint.setColor(bgcolor);	
		paint.setTextSize(16);
		if (zg) zeigen();
	} // zeigSenZ
	

	public void zeig_Mode(boolean zg) {
		x = 52+52; 
		y = 64+2;
		c.drawRect(x,y, x+dx_Mode, y+ dy_Mode,paint);
	    // Bits 1-2 of buffer[119] pick the mode image: 1 cladding, 2 joint, 3 cutter, 0 none; the
	    // length check covers a Mode array shorter than four.
	    byte wb = (byte) (mBuf.buffer[119] >> 1);
	    wb = (byte) (wb       & 3);
		if (wb >= (Mode.length) || wb <= -1) {
			wb = 0;
		}
		c.drawBitmap(Mode[wb], x, y, paint);

		mJoint = false;
		mCutter = false;
		mCladding = false;
		if (wb == 1)
			mCladding = true;
		else if (wb == 2)
			mJoint = true;
		else if (wb == 3)
			mCutter = true;
		if (zg) zeigen();
	} // zeig_mode

	public void zeig_modus(boolean zg) {
     	// (buffer[119] & 6) == 4 is mode 2; there the modus image is not drawn and zeig_Prog shows
     	// sType+1 instead.
     	if ((mBuf.buffer[119] & 6) != 4) {
			if ((mBuf.a_neu & 0x80) != 0) {
				mBuf.a_neu = mBuf.a_neu & ~(0x80);
				x = 312;
				y = 64;
				Zehner = (mBuf.buffer[0x0340] & 7);
				// Values from modus.length-1 upward fall back to image 0.
				if (Zehner >= modus.length-1) Zehner = 0;
				c.drawRect(x, y , x+dx_modus,y+dy_modus,paint);
				c.drawBitmap(modus[Zehner], x, y, paint);
				if (zg) zeigen();
			}
		}
     	
	}

	public void zeig_Prog(boolean zg) {
		x = 280; 
		y = 98; 
		if ((mBuf.a_neu & 0x40) != 0) {
			mBuf.a_neu = mBuf.a_neu & ~(0x40);
			gelb = false;
			zeig_zahl(mBuf.buffer[0x5D]);
			if ((mBuf.buffer[119] & 6) == 4) {
				x = x+96;
				zeig_zahl(sType+1); 
			}
			
		if (zg) zeigen();
		}
	} // zeig_Prog
}
