package com.welmeTra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.SensorEventListener;

/**
 * Draws the recorded points and a cursor onto c_g, and reads and writes point and joint data in
 * the byte array mBuf.buffer.
 */
public class welmeTra extends Activity implements SensorEventListener {
	public Bitmap big_cross;
	public Bitmap bm_cross;
	public Bitmap bm_display1;
	public Canvas c_g;
	public float factor;
	public Paint gpaint;
	public float mm;
	public float x_offset;
	public float y_offset;
	public welmeTraService mBuf;
	public int xMitte;
	public int yMitte;
	public float x;
	public float y;
	public byte mStep;
	public int sType;
	public int sSize;
	public float sFaktor;
	public float yFaktor;
	public int ja;
	public int jb;
	public int jc;
	public int jd;
	public int je;
	public int jf;
	public int jg;
	public int jh;
	public int ji;
	public int jj;
	public int jk;
	public int jl;
	public int jm;
	public int DisplayLayout;
	public int z_X;
	public int z_Y;
	public Bitmap[] z;
	public Bitmap[] Mode;

	/**
	 * Point records are 12 bytes each, starting at offset 8192; x, y and r are stored as
	 * little-endian 16-bit values in record bytes 3 to 8. For example, i=2 and x=300 write 0x2C at
	 * 8219 and 0x01 at 8220. Only the low 16 bits of each value are kept.
	 */
	public void cPunkt_einfuegen(int i, int x, int y, int r)
	{
		int b = 8192+i*12;
		mBuf.buffer[b+3] = (byte) (x & 0xff);
		mBuf.buffer[b+4] = (byte) ((x>>8) & 0xff);
		mBuf.buffer[b+5] = (byte) (y & 0xff);
		mBuf.buffer[b+6] = (byte) ((y>>8) & 0xff);	
		mBuf.buffer[b+7] = (byte) (r & 0xff);
		mBuf.buffer[b+8] = (byte) ((r>>8) & 0xff);
	}
	
	public void cPunkt_verschieben(int i)
	{
		// ct is the last byte of record cPl. The copy runs from the top down so each byte is moved
		// before it is overwritten. It writes up to the end of record cPl+1, so the buffer must
		// have room for that record.
		int ct = (mBuf.cPl+1)*12+8192-1;
		for (int j=ct;j>=8192+i*12;j--)
		{
			mBuf.buffer[j+12] = mBuf.buffer[j];
		}
		// clear the slot after the shifted point
		int next = i+1;
		// Net effect: record i is unchanged, the old records from i+1 onward sit one slot higher,
		// and slot i+1 is left empty.
		for (int j=0;j<12;j++)
		{
			mBuf.buffer[next*12+8192+j] = 0;
		}
	}
	
	
	public void zeig_cutter_bmp()
	{
		int g;
		int x1_n,y1_n;
		float x1,y1;
		float xa,ya;
		String s;
		int idx;
		
		
//-----------------------------------------------------------------------------------------------------------------	
//		Vorgbergrund einzeichnen
//-----------------------------------------------------------------------------------------------------------------		
		
		gpaint.setColor(Color.BLACK);
		c_g.drawBitmap(bm_display1, (float) 0, (float) 0, gpaint);
		c_g.drawBitmap(Mode[3], 520, 12, gpaint);
			
		gpaint.setColor(Color.BLUE);
		gpaint.setTextSize(32);
		s = "P: " + mBuf.Pplus;
		c_g.drawText(s, 520, 120, gpaint);
		s = "L: " + mBuf.Pl;
		c_g.drawText(s, 520, 400, gpaint);

		
		gpaint.setTextSize(22);
		gpaint.setColor(Color.BLACK);
		
		// A nonzero mStep shows the raw stored values; zero shows them scaled by sFaktor, or by
		// yFaktor for Y.
		if(mStep != (byte)0)
		{	
		
			s = "X: "+hol_Punkt(mBuf.Pplus,0);
			c_g.drawText(s, 520, 200, gpaint);
			s = "Y: "+hol_Punkt(mBuf.Pplus,1);
			c_g.drawText(s, 520, 230, gpaint);
			s = "Z: "+hol_Punkt(mBuf.Pplus,2);
			c_g.drawText(s, 520, 260, gpaint);
			s = "R: "+hol_Punkt(mBuf.Pplus,3);
			c_g.drawText(s, 520, 290, gpaint);
		}
		else
		{	
			mm = hol_Punkt(mBuf.Pplus,0)* sFaktor;
			s = "X: "+mm;
			idx = s.indexOf(".");
			// Float text always has a digit after the point, so idx+2 stays in range and keeps one
			// decimal: "X: 12.345" becomes "X: 12.3".
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
				{
					s = s.subSequence(0, 10).toString();
				}
			c_g.drawText(s, 520, 200, gpaint);
			
			mm = hol_Punkt(mBuf.Pplus,1)*yFaktor;
			s = "Y: "+mm;
			idx = s.indexOf(".");
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
				{
					s = s.subSequence(0, 10).toString();
				}
			c_g.drawText(s, 520, 230, gpaint);
			
			mm = hol_Punkt(mBuf.Pplus,2)* sFaktor;
			s = "Z: "+mm;
			idx = s.indexOf(".");
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
			{
				s = s.subSequence(0, 10).toString();
			}
			c_g.drawText(s, 520, 260, gpaint);
			
			mm = hol_Punkt(mBuf.Pplus,3)* sFaktor;
			s = "R: "+mm;
			idx = s.indexOf(".");
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
				{
					s = s.subSequence(0, 10).toString();
				}
			c_g.drawText(s, 520, 290, gpaint);
		}	
//-----------------------------------------------------------------------------------------------------------------
//			alle Punkte und Linien einzeichnen
//-----------------------------------------------------------------------------------------------------------------	
		
		gpaint.setTextSize(16);
		g = 0;
		x1_n = hol_Punkt(g,0);
		y1_n = hol_Punkt(g,1);
		x1 = x1_n * z_X * factor;
		// Y is negated because screen y grows downward; every point below uses the same mapping.
		y1 = (0-y1_n) * z_Y * factor;
		xa = xMitte+x1+x_offset;
		ya = yMitte+y1 + y_offset;
		
		// Point 0 only serves as the start of the first line. Lines up to point Pplus are blue;
		// later ones are half-transparent black (alpha 0x80).
		for(g = 1;g <= mBuf.Pl;g++)
		{
			
			if (g <= mBuf.Pplus) 
			{	
				gpaint.setColor(Color.BLUE);
				
			}
			else  
			{	
				gpaint.setColor(0x80000000);
			}	
//--------------------Linie einzeichnen--------------------------------------
			x1_n = hol_Punkt(g,0);
			y1_n = hol_Punkt(g,1);
			x1 = x1_n * z_X * factor;	
			y1 = (0-y1_n) * z_Y * factor;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
			// The +5 offsets run the lines through the centre of the 10-pixel circles, whose boxes
			// start at x, y.
			c_g.drawLine(x+5, y+5, xa+5, ya+5, gpaint);//xa=xalte ya=yalte
//---------------------------------------------------------------------------
			xa = x;
			ya = y;
		}	
		
		gpaint.setColor(Color.BLUE);
		// Once Pplus is past the last point, the segment to the cursor is red and the
		// current-point circle is skipped.
		if(mBuf.Pplus > mBuf.Pl)
		{
			
			gpaint.setColor(Color.RED);
			x1 = mBuf.mi_x * z_X * factor;
			y1 = (0-mBuf.mi_y) * z_Y * factor;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
			c_g.drawLine(x+5, y+5, xa+5, ya+5, gpaint);
			xa = x;
			ya = y;
		}
		
//---------------------------Punkt als Kreis einzeichnen-----------------------
		x1_n = hol_Punkt(mBuf.Pplus,0);
		y1_n = hol_Punkt(mBuf.Pplus,1);
		x1 = x1_n * z_X * factor;	
		y1 = (0-y1_n) * z_Y * factor;
		x = xMitte+x1+x_offset;
		y = yMitte+y1 + y_offset;
		RectF zo = new RectF(x,y,x+10,y+10);
		// When drawn, this circle takes the blue set above.
		if(mBuf.Pplus <= mBuf.Pl)
			c_g.drawArc(zo, (float) 0, (float) 360,false, gpaint);
			
//-----------------------------------------------------------------------------
//----------------------Cursorkreuz einzeichnen--------------------------------
			
			gpaint.setColor(Color.BLACK);
			x1 = mBuf.mi_x * z_X * factor;
			y1 = (0-mBuf.mi_y) * z_Y * factor;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
//----------------------------------zeichne Kreuz von ablesewerten-------------------------------		
			if(DisplayLayout == 0)
				c_g.drawBitmap(big_cross,x-11, y-11, gpaint);
			else
				c_g.drawBitmap(bm_cross,x-11, y-11, gpaint);
//------------------------------------------------------------------------------------------------			
		
//---------------------Nullpunkt roten Kreis einzeichnen----------------------------------------
			gpaint.setColor(Color.RED);
			x1 = 0;
			y1 = 0;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
			RectF zo1 = new RectF(x,y,x+10,y+10);
			c_g.drawArc(zo1, (float) 0, (float) 360,false, gpaint);
//-----------------------------------------------------------------------------------------------	
			gpaint.setColor(Color.BLACK);
			
			zeig_small();
	}
		
	public void hol_Joint_ja()
	{
		int bb;
		int si;
		// Buffer bytes are signed, so stored values of 128 or more read as negative and are reset
		// to 0 like other out-of-range values; the reset is written back to the buffer.
		sType = mBuf.buffer[39577];
		if((sType > 29) || (sType < 0))
		{
			sType = 0x00;
			mBuf.buffer[39577] = (byte) sType;
		}			
		sSize = mBuf.buffer[39578];
		if((sSize < 0) || (sSize > 12))
		{
			sSize = 0x00;
			mBuf.buffer[39578] = (byte) sSize;
		}		
		
		for (int z=0;z<=12;z++)
		{
			// Each type has a 32-byte entry starting at 39680, and its 13 little-endian 16-bit
			// values fill bytes 6 to 31. For sType 2 they start at 39750.
			si = mBuf.buffer[39680+sType*0x20 + z*2 + 6] & 0xff;
			si += (mBuf.buffer[39680+sType*0x20 + z*2 + 7] & 0xff) * 256;					
			
			if(z == 0) ja = si;
			if(z == 1) jb = si;
			if(z == 2) jc = si;
			if(z == 3) jd = si;
			if(z == 4) je = si;
			if(z == 5) jf = si;
			if(z == 6) jg = si;
			if(z == 7) jh = si;
			if(z == 8) ji = si;
			if(z == 9) jj = si;
			if(z == 10) jk = si;
			if(z == 11) jl = si;
			if(z == 12) jm = si;
		}
		
//#########################################################################################
// vergleiche werte gg eigener Grenze und ändere diese, falls sie drüber liegen
		boolean icds = false;
				
		// Order matters: ji and jj are capped by jk before jg and jh are capped by them, so a
		// single pass leaves jg <= ji <= jk and jh <= jj <= jk.
		if(jk <= 1)
		{
			// jk equal to 1 also sets icds, so the entry is rewritten even when nothing changed.
			jk = 1;icds = true;
		}
		if(ja <= 1)
		{
			ja = 1;icds = true;
		}
		if(ji > jk)
		{
		    ji = jk;icds = true;
		}
		if(jj > jk)
		{
			jj = jk;icds = true;
		}
		if(jg > ji)
		{
			jg = ji;icds = true;
		}
		if(jh > jj)
		{
		    jh = jj;icds = true;
		}
		if(jb > jd)
		{
			jb = jd;icds = true;
		}
		// Writes all 13 values back in the layout they were read from.
		if(icds == true)
		{
			bb = 39680+sType*0x20 + 6;
			mBuf.buffer[bb]= (byte) (ja & 0xff);bb++; 				
			mBuf.buffer[bb] = (byte) ((ja>>8) & 0xff);bb++; 
						
			mBuf.buffer[bb]= (byte) (jb & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jb>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jc & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jc>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jd & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jd>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (je & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((je>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jf & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jf>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jg & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jg>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jh & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jh>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (ji & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((ji>>8) & 0xff);bb++;	
						
			mBuf.buffer[bb]= (byte) (jj & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jj>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jk & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jk>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jl & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jl>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jm & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jm>>8) & 0xff);bb++;						
		}											
	}
}
