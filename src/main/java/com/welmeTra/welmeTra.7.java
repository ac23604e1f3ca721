package com.welmeTra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEventListener;

public class welmeTra extends Activity implements SensorEventListener {

	public welmeTraService mBuf; // ref. to the shared data

	public Canvas c_p;
	public Canvas c_t;
	public Bitmap big_cross;
	public Bitmap j_cross;
	public Bitmap bm_display1;
	public Bitmap[] Mode;
	public Paint gpaint;
	public Path PA;
	public float x, y, xd, yd;

	public String[] Schiene;
		public byte mStep;
		
		public int sType, sSize;
		public float sFaktor; // counts to mm
		public float yFaktor; // counts to mm, y axis
		public float mm;
		
		public int ja, jb, jc, jd, je, jf,
		 jg, jh, ji, jj, jk, jl, jm;
		public int[] tx;
		public int[] ty;
		public int[] tz;
		
		public int DisplayLayout;
		
		public int n;
		public int Ccolor;
	    public int bgcolor;
	    public int jpP,jpXist,jpYist,jpXalt,jpYalt;
	    public Bitmap bmp_J,bmp_p,bmp_t;
	    public Canvas jpC,c_g;
	     
	/**
	 * With alles==0 this redraws both text panels, the outline, the position cross and the track.
	 * With alles==2 only the step table on c_p is redrawn. Every call copies bmp_p onto c_g and
	 * calls zeig_small.
	 */
	public void zeig_joint_bmp(int alles) {
		x= 436; // of canvas for joint
		y= 364;
		xd = 144;
		yd = (float) (xd * 0.750);
		Rect src_jrect = new Rect((int)x, (int)y,(int) (x + xd), (int) (y + yd));
		Rect dst_jrect = new Rect(0,0,0+660, 0+500);
		
		PA = new Path();
		// Buffer bytes are signed, so raw values 128..255 read as negative and are caught by the
		// <0 test. An out-of-range selection is also reset to 0 in the buffer itself.
		sType = mBuf.buffer[39577];
       	if (sType>29 || sType<0)
		{ sType = 0;
		mBuf.buffer[39577] = (byte)0x00;
		}
        
        sSize = mBuf.buffer[39578];
        if (sSize<0 ||sSize>12) 
		{ sSize = 0;
		mBuf.buffer[39578] = (byte)0x00;
		}
         	
	        hol_Joint_ja(); // change values
	     int yst;
         if (alles==0) {
			hol_Schienen(); 
			gpaint.setColor(Color.BLACK);
			gpaint.setTextSize(16); 				

			c_t.drawBitmap(bm_display1, 0*0, 0*0, gpaint);
			c_t.drawBitmap(Mode[2], 65*8, 12, gpaint);
			
			yst = 18+5;
			gpaint.setColor(Ccolor);
			// Row n has its baseline at yst+16n. For sType=5 the bar runs from 89 to 106 around
			// baseline 103.
			if (sType != 0) c_t.drawRect(10, sType * 16 + yst - 14, 112, yst	+ sType * 16 + 3, gpaint); 
			else c_t.drawRect(10, sType * 16 + yst - 13, 112, sType * 16 + yst + 3, gpaint);
			gpaint.setColor(0x80000000);
			String s;

			// Schiene must hold at least 30 entries.
			for (int n = 0; n < 30; n++) {
				if (n != sType) {
					s = (n + 1) + ":";
					c_t.drawText(s, 12, (yst) + n * 16, gpaint);
					c_t.drawText(Schiene[n], 42, (yst) + n * 16, gpaint);
				} else {
					gpaint.setColor(Color.BLACK); 
					s = (n + 1) + ":";
					c_t.drawText(s, 12, (yst) + n * 16, gpaint);
					c_t.drawText(Schiene[n], 42, (yst) + n * 16, gpaint);
					gpaint.setColor(0x80000000);
				}
			}
			gpaint.setTextSize(24);
		
			gpaint.setColor(Color.WHITE); //white
		    c_t.drawRect(498, 120, 498+152, 160, gpaint); // clear old white	
		    gpaint.setColor(Color.BLACK); //black
			c_t.drawText(Schiene[sType], 500, 130, gpaint);
			gpaint.setTextSize(16);
				yst = 180;
				gpaint.setTextSize(16); 
				gpaint.setColor(Ccolor);
				// For sSize=4 the bar runs from 254 to 271 around baseline 268.
				c_t.drawRect(498, yst + sSize * 22 - 14, 650, yst	+ sSize * 22 + 3, gpaint); 
				gpaint.setColor(0x80000000);
				s = "Step" ;
				c_t.drawText(s, 500, yst-22, gpaint);
				s = "mm" ;
				c_t.drawText(s, 500+80, yst-22, gpaint);
				gpaint.setColor(Color.BLACK); //black
				gpaint.setTextSize(18); 

				for (int z = 0; z <= 12; z++) {
			      int jw;
				      // Each of the 30 types owns a 32-byte record starting at 39680. Bytes 6..31
				      // hold the 13 step values a..m as unsigned little-endian 16-bit words. For
				      // sType=2 and z=3 the low byte is at 39756 and the high byte at 39757; bytes
				      // 0x10 and 0x02 give 528.
				      jw = (((int)mBuf.buffer[39680+32*sType+6+z*2])&0xff);
				      jw = jw+(((int)mBuf.buffer[39680+32*sType+7+z*2])&0xff)*256;
				s = ((char) (z + 97)) + ":";		
				c_t.drawText(s, 500, yst+z * 22, gpaint);
				c_t.drawText("" + jw, 500 + 25, yst+z* 22, gpaint);
				mm = ((float)jw) * sFaktor;
				s = mm + "";
				// The value is cut, not rounded: 12.3456 shows as "12.34".
				if (s.length() > 5) s = (String) s.subSequence(0, 5);
				c_t.drawText(s, 500 + 80, yst+z * 22, gpaint); 
				
			} // for z

        // drawCoords
	        gpaint.setColor(0xFF0080C0);
			gpaint.setTextSize(18);
			String sx,sy,sz;
			int xn,yn,zn;
			berechne_tx(mBuf.mi_prog,3);// data to tx, ty, tz
			int xst = 160;// x-Start
		    yst = 12; // y-Start
				// tx, ty and tz must reach index 3. Entry 0 is never shown.
				for (n=1; n < 4; n++) {// prints XYZ of points 1 - 3 on canvas
				  xn = (tx[n]);
				  yn = (ty[n]);
				  zn = (tz[n]);
				  // mStep == 0: display mm instead of counts
		          if (mStep!=0) {
					s = "X"+n+":";
					c_t.drawText(s, xst, yst+n * 18, gpaint);
					c_t.drawText(xn + "", 190, yst+n * 18, gpaint);
					s = "Y"+n+":";
					c_t.drawText(s, 190+70, yst+n * 18, gpaint);
					c_t.drawText(yn + "", 190+100, yst+n * 18, gpaint);
					s = "Z"+n+":";
					c_t.drawText(s, 190+170, yst+n * 18, gpaint);
					c_t.drawText(zn + "", 190+200, yst+n * 18, gpaint);
		          }		          
                  else {
                    mm = ((float)xn)*sFaktor;
                    sx = mm+"";
               		// One digit after the point is kept by cutting, so 123.456 becomes "123.4".
               		// The length cap then keeps the column width, with Y allowed 8 characters.
               		int last = sx.indexOf("."); 
                    if (last != -1) sx = (String)sx.subSequence(0,last+2);
                    if (sx.length() > 7) sx = (String)sx.subSequence(0,7);
                    mm = ((float)yn)*yFaktor;
                    sy = mm+"";
              		last = sy.indexOf("."); 
                    if (last != -1) sy = (String)sy.subSequence(0,last+2);
                    if (sy.length() > 8) sy = (String)sy.subSequence(0,8);
                    mm = ((float)zn)*sFaktor;
                    sz = mm+"";
               		last = sz.indexOf("."); 
                    if (last != -1) sz = (String)sz.subSequence(0,last+2);
                    if (sz.length() > 7) sz = (String)sz.subSequence(0,7);
					s = "X"+n+":";
					c_t.drawText(s, xst, yst+n * 18, gpaint);
					c_t.drawText(sx, 190, yst+n * 18, gpaint);
					s = "Y"+n+":";
					c_t.drawText(s, 190+70, yst+n * 18, gpaint);
					c_t.drawText(sy, 190+100, yst+n * 18, gpaint);
					s = "Z"+n+":";
					c_t.drawText(s, 190+170, yst+n * 18, gpaint);
					c_t.drawText(sz, 190+200, yst+n * 18, gpaint);
                  }
			  }
				
			gpaint.setColor(Color.BLACK); //black
			gpaint.setTextSize(16);
			// The background is copied first so the outline is drawn over a fresh copy.
			c_p.drawBitmap(bmp_t, 0*0, 0*0, gpaint);
       		if (DisplayLayout==1) gpaint.setStrokeWidth(3);
       		else gpaint.setStrokeWidth(5);
			int PathColor,TriangleColor1,myred;
			PathColor = 0xFF0080FF;
			TriangleColor1 = 0xFF004080;
			myred = 0xFFFF4040;
			gpaint.setColor(PathColor);
			
			RectF rec = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
			int jx[] = new int [10];// joint x positions
			int jy[]= new int [10];// joint y positions
	 		int x0,y0;
			y0 = 450 ;
			// ja must not be 0. id is pixels per 1000 counts, chosen so that side a spans 300 px:
			// ja=1000 gives id=300.
			int id = 300000/ja; // scale in pixels per 1000 counts
			// If the top point k would land at or above y=100, the scale is redone so that jk
			// spans 350 px instead. Reaching this branch implies jk > 0, so the division is
			// defined. With ja=1000 and jk=1500, k would sit at 450-450=0, so id becomes
			// 350000/1500=233 and k lands at y=101.
			if ((y0-jk*id/1000)<=100) id = 350000/jk; 			
			// Side a is centred around x=300. With ja=1000 and id=300, x0=450 and corner a sits at
			// x=150.
			x0 =  300 + (ja*id/2000) ;
			
		  	int wx,wy,lx,ly;
		  	wx = x0; 
		  	wy = y0;
		  	lx = wx; ly = wy; // start left below
		  	PA.moveTo(wx,wy);
		    jx[0] = wx; jy[0] = wy;
		  	wx = x0 - (ja*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;
			jx[1] = wx; jy[1] = wy;
			wy = y0 - (jb*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wx = x0 - ((ja*id/1000) - (jc*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wy = y0 - (jd*id/1000);
			// jf is halved before scaling, so an odd count loses one. Points d and g sit jf/2 to
			// either side of x0 - je*id/1000.
			wx = x0 - (je*id/1000 + jf/2*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wy = y0 - (jh*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[2] = wx; jy[2] = wy;// point h
			wy = y0 - (jj*id/1000) ;
			wx = x0 -  ((je*id/1000)+(jl*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[3] = wx; jy[3] = wy;// point j
			wy = y0 - (jk*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wx = x0 - ((je*id/1000) - (jm*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[4] = x0 - (je*id/1000);// point k
			jy[4] = wy;
			wy = y0 - (ji*id/1000) ;
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[5] = wx; jy[5] = wy;// point i
			wy = y0 - (jg*id/1000) ;
			wx = x0 - ((je*id/1000) - (jf/2*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[6] = wx; jy[6] = wy;// point g
			wy = y0 - (jd*id/1000) ;
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[7] = x0 - (je*id/1000);// point d
			jy[7] = wy;
		 	wy = y0 - (jb*id/1000);
			wx = x0 - (jc*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[8] = wx; jy[8] = wy;// point b
			wx = x0;
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wy = y0;
		    PA.lineTo(x0,y0);
	        // The path closes back at (x0,y0) and is then filled with alpha 0x40 over the drawn
	        // lines.
	        PA.close(); 
	        c_p.drawLine(lx, ly, wx, wy, gpaint);	
	        gpaint.setColor(0x400080C0);
			c_p.drawPath(PA,gpaint);
			
	        gpaint.setColor(TriangleColor1);
			RectF jrec = new RectF(jx[0]-5, jy[0]-5, jx[0]+5, jy[0]+5);
			c_p.drawArc(jrec, 0.0f, 360.0f, false, gpaint); //joint 0
            // A joint circle turns red when the selected step sSize belongs to it: 0 goes with a,
            // 7 with h, 9 with j, 10 with k, 8 with i, 6 with g, 3 or 4 with d, and 1 or 2 with b.
            if (sSize == 0)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1);   	
			RectF jrec2 = new RectF(jx[1]-5, jy[1]-5, jx[1]+5, jy[1]+5);
			c_p.drawArc(jrec2, 0.0f, 360.0f, false, gpaint); //joint a
            if (sSize == 7)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1);  			
			RectF jrec3 = new RectF(jx[2]-5, jy[2]-5, jx[2]+5, jy[2]+5);
			c_p.drawArc(jrec3, 0.0f, 360.0f, false, gpaint); //joint h
            if (sSize == 9)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec4 = new RectF(jx[3]-5, jy[3]-5, jx[3]+5, jy[3]+5);
			c_p.drawArc(jrec4, 0.0f, 360.0f, false, gpaint); //joint j
            if (sSize == 10)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec5 = new RectF(jx[4]-5, jy[4]-5, jx[4]+5, jy[4]+5);
			c_p.drawArc(jrec5, 0.0f, 360.0f, false, gpaint); //joint k
            if (sSize == 8)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec6 = new RectF(jx[5]-5, jy[5]-5, jx[5]+5, jy[5]+5);
			c_p.drawArc(jrec6, 0.0f, 360.0f, false, gpaint); //joint i 
            if (sSize == 6)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec7 = new RectF(jx[6]-5, jy[6]-5, jx[6]+5, jy[6]+5);
			c_p.drawArc(jrec7, 0.0f, 360.0f, false, gpaint); //joint g 
            if (sSize == 3 ||sSize == 4) gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec8 = new RectF(jx[7]-5, jy[7]-5, jx[7]+5, jy[7]+5);
			c_p.drawArc(jrec8, 0.0f, 360.0f, false, gpaint); //joint d
            if (sSize == 1 ||sSize == 2) gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec9 = new RectF(jx[8]-5, jy[8]-5, jx[8]+5, jy[8]+5);
			c_p.drawArc(jrec9, 0.0f, 360.0f, false, gpaint); //joint b
			gpaint.setTextSize(18); //
			if (sSize == 0)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("0", jx[0] - 5, jy[0] + 20, gpaint);
         	c_p.drawText("a-", jx[1] - 5, jy[1] + 18, gpaint);
            if (sSize == 1)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("b", jx[8] - 5, jy[8] + 22, gpaint);
            if (sSize == 2)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-c-", (jx[8]+jx[0])/2 - 12, jy[8] - 6, gpaint); 
            if (sSize == 3)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("d", jx[7] - 5, jy[7] + 22, gpaint); 		
            if (sSize == 4)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-e-", (jx[7]+jx[0])/2, jy[7] + 5, gpaint); 			
            if (sSize == 5)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("f", jx[7] - 4, (jy[6]+jy[7])/2 - 10, gpaint); 
            if (sSize == 6)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //			
			c_p.drawText("g", jx[6]+8, jy[6] + 18, gpaint); 
            if (sSize == 7)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("h", jx[2]-18, jy[2] + 20, gpaint); 			
            if (sSize == 8)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("i", jx[5]-3, jy[5] + 22, gpaint); 
            if (sSize == 9)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //			
			c_p.drawText("j", jx[3]-3, jy[3] + 22, gpaint); 
            if (sSize == 10)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //			
			c_p.drawText("k", jx[4]-5, jy[4] -10, gpaint);			
            if (sSize == 11)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-l-", jx[3]+10, jy[4]+22, gpaint);
            if (sSize == 12)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-m-", jx[5]-40, jy[4]+20, gpaint);
			gpaint.setColor(0x80FF0000); // foreground color of path
			Bitmap bitmap_jp = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		    Canvas jc = new Canvas(bitmap_jp);
		    jc.drawPath(PA, gpaint); // joint position
 			// This uses the same scale id and baseline 450 as the outline, so the cross and the
 			// fill band line up with it.
 			int mi_drawz = 450-(mBuf.mi_z*id/1000);
			Rect src = new Rect(100, mi_drawz, 450, 450);
			Rect dst = new Rect(100, mi_drawz, 450,450); 
			// Only the band from mi_drawz down to y=450, x 100..450, is copied, so the red fill
			// covers just the part of the outline below the current height. Both rects are equal,
			// so their order does not matter.
			c_p.drawBitmap(bitmap_jp, dst, src, gpaint);
			int mi_drawy;
			// Bit 4 of buffer[119] selects the on-screen sign of mi_y.
			if (((mBuf.buffer[119] >>4)&0x1) != 0 )
    		  mi_drawy = x0 - ((mBuf.mi_y) * id/1000); 
      		else  mi_drawy = x0 - ((0-(mBuf.mi_y)) * id/1000); 
           
    		if (DisplayLayout==1) c_p.drawBitmap(j_cross, mi_drawy-16, mi_drawz-60, gpaint);  
	        else c_p.drawBitmap(big_cross, mi_drawy-16, mi_drawz-50, gpaint);  
            if (mBuf.mi_gakt != 0)    {
            	if (mBuf.mi_draht != 0)    {
            		if (mBuf.mi_fari == 0) gpaint.setColor(0xc0800000); 
            		else gpaint.setColor(0xc0ff0000); 
            	}
            	else gpaint.setColor(0x00FF0000); 
            	jpXist = mi_drawy;
            	jpYist = mi_drawz;
        		if (jpP == 0) {
        			jpXalt = jpXist; jpYalt = jpYist; // last XY
        			jpP++;
					bmp_J = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
					jpC = new Canvas(bmp_J);
				}
				else {
	        		// A segment is added only after a move of at least 3 px in x or y, so small
	        		// jitter adds no lines. jpXalt and jpYalt keep the end of the last segment
	        		// drawn.
	        		if ((Math.abs(jpXist - jpXalt) >= 3) || (Math.abs(jpYist - jpYalt) >= 3)) {
	        			jpC.drawLine(jpXalt, jpYalt, jpXist, jpYist, gpaint);
	        			jpXalt = jpXist; jpYalt =  jpYist;
	        			jpP++;
	        			// Going back to 0 makes the next call with mi_gakt != 0 allocate a fresh
	        			// bmp_J, which clears the drawn track.
	        			if (jpP > 99999) jpP= 0;// reset
	        		}
				}
				 } //if mi_gakt != 0 
	        	// The stroke width is reset to 5 whatever the layout chose above.
	        	gpaint.setStrokeWidth(5);
	            gpaint.setColor(Color.BLACK); //
	    		gpaint.setTextSize(16);
	            Rect src2 = new Rect(100, mi_drawz-30, 450, 480);
	            Rect dst2 = new Rect(100, mi_drawz-30, 450, 480);
        		// bmp_J is created only on the first call with mi_gakt != 0, yet it is drawn here
        		// on every full redraw.
        		c_p.drawBitmap(bmp_J, dst2, src2, gpaint); // drawn track
           }
             
			if (alles==2) { 
		        sType = mBuf.buffer[39577];
		        if (sType>29 || sType<0) {
				sType = 0;
					mBuf.buffer[39577] = (byte)0x00;
				}
		        
		        sSize = mBuf.buffer[39578];
		        if (sSize<0 ||sSize>12) {
				sSize = 0;
					mBuf.buffer[39578] = (byte)0x00;
				}
				yst = 180;
				gpaint.setColor(bgcolor);
			    c_p.drawRect(498, 166, 650, 480, gpaint); // clear old values
				gpaint.setColor(Ccolor);
				c_p.drawRect(498, yst + sSize * 22 - 14, 650, yst	+ sSize * 22 + 3, gpaint); 
				gpaint.setColor(Color.BLACK); //black
				gpaint.setTextSize(18); 
				for (int z = 0; z <= 12; z++) {
			      int jw;
				      jw = (((int)mBuf.buffer[39680+32*sType+6+z*2])&0xff);
				      jw = jw+(((int)mBuf.buffer[39680+32*sType+7+z*2])&0xff)*256;
					String s = ((char) (z + 97)) + ":";		
					c_p.drawText(s, 500, yst+z*22, gpaint);
					c_p.drawText("" + jw, 500+25, yst+z* 22, gpaint);
					mm = ((float)jw) * sFaktor;
					s = mm + "";
					if (s.length() > 5) s = (String) s.subSequence(0, 5);
					c_p.drawText(s, 500+80, yst+z * 22, gpaint); 
				}
			 }
        
			gpaint.setColor(Color.BLACK); //black
			gpaint.setTextSize(16);
	   		c_g.drawBitmap(bmp_p, 0*0, 0*0, gpaint);
	   		gpaint.setColor(bgcolor); //bgcolor
	   		zeig_small();
   }
}
