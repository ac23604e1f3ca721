package com.welmeTra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

public class welmeTra extends Activity implements SensorEventListener
{	//intern
	private int heightPixels;
	private int widthPixels;
	private float densityDpi;
	public boolean blend_small;
	public ImageView Display;
	public float x,y;
	public float mm;
	public byte mStep;
	//Resource
	public Bitmap bm_display0, bm_display1, bm_display2, bm_w0, bm_w1, bm_winkel, bm_durchmesser;
	public Canvas c_b, c_g;
	public Paint paint, gpaint;
	public Canvas c;
	public Bitmap p, r, bmp;
	public int xMitte, yMitte, dx_hand, dy_hand, dx_z, dy_z, n;
	public int bgcolor;
	public float factor, sFaktor, x_offset, y_offset;
	public Bitmap vor[];
	
    public Bitmap Mode[];
    public int DisplayLayout;
    public welmeTraService mBuf;
    private Drawable rgr, rr, rb, ho, hg, hr, taste_pressed;
    public Vibrator v;
    
    //winkel bzw durchmesserposition
	public double winkel;
	public boolean winkel_stellen;
	public double kreis;
	public boolean kreis_stellen;
	
	//waage
	public boolean waage = false;
	
	boolean mExternalStorageAvailable;
    boolean mExternalStorageWriteable;
	
	
	/**
	 * Combines a background (rgr, rr or rb) and an overlay (hg, hr or ho), chosen by tmod 0 to 4,
	 * with draw on top, and flattens them into a single bitmap drawable.
	 */
	public Drawable t_normal( int tmod, Drawable draw){
		Drawable[] layers = new Drawable[3];
		if( tmod==0){ layers[0] = rgr; layers[1] = hg;}
		if( tmod==1){ layers[0] = rgr; layers[1] = hr;}
		if( tmod==2){ layers[0] = rr; layers[1] = hg;}
		if( tmod==3){ layers[0] = rb; layers[1] = hg;}
		if( tmod==4){ layers[0] = rgr; layers[1] = ho;}
		layers[2] = draw;
		
		// Layers are painted in array order, so draw, placed last, ends up on top.
		LayerDrawable layers3 = new LayerDrawable(layers);
		// The intrinsic size of a LayerDrawable is the largest of its layers, so the bitmap fits
		// the biggest layer.
		int width = layers3.getIntrinsicWidth();
		int height = layers3.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layers3.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		layers3.draw(canvas);

		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		return drawable;
	}
	
	/**
	 * Draws the taste_pressed overlay over draw and flattens the result into one bitmap drawable.
	 */
	public Drawable t_pressed( Drawable draw){
		Drawable[] layers = new Drawable[2];
		
		layers[0] = draw;
		layers[1] = taste_pressed;
		
		LayerDrawable layers3 = new LayerDrawable(layers);
		int width = layers3.getIntrinsicWidth();
		int height = layers3.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layers3.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		layers3.draw(canvas);

		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		return drawable;
	}
	
	//SdCard
	public void getStorageInfo() {
		// Both flags are cleared first so that every branch leaves them in a known state.
		mExternalStorageAvailable = mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the Media
			mExternalStorageWriteable = mExternalStorageAvailable = true;
			Toast.makeText(getApplicationContext(), getString( R.string.media_ok ), Toast.LENGTH_LONG).show();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the Media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		    Toast.makeText(getApplicationContext(), getString( R.string.media_read_only ), Toast.LENGTH_LONG).show();
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageWriteable = mExternalStorageAvailable = false;
		    Toast.makeText(getApplicationContext(), getString( R.string.no_ext_media ),Toast.LENGTH_LONG).show();
		}
	}
	
	public void getDisplay_2() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		heightPixels = metrics.heightPixels;
		widthPixels = metrics.widthPixels;
		densityDpi = metrics.densityDpi;
		Toast.makeText(getApplicationContext(), "X:"+widthPixels+" Y:"+heightPixels+" Dpi:"+densityDpi,Toast.LENGTH_LONG).show();
	}
	
    /**
     * Runs on a worker thread. It only requests data while no xyz data is pending, and it clears
     * a_geholt before the request so an old reply is not taken for this one.
     */
    public void hol_was(final int a_len){
    	new Thread(new Runnable() {
    		public void run() {
    			if( mBuf.xyz_geholt == false){
    				mBuf.a_geholt = false;
    				mBuf.hol_0A_Befehl( a_len);
    			}
    		}
    	}).start();
    }

	public void zeig_was(){
		new Thread(new Runnable() {
			public void run() {
				// Fetched a-data takes priority. When both flags are set, the a-data is shown and
				// the xyz data is dropped.
				if( mBuf.a_geholt == true){
					mBuf.a_zeigen = true;
					mBuf.a_geholt = false;
					mBuf.xyz_geholt= false;
				} else {
					if( mBuf.xyz_geholt == true){
						mBuf.xyz_zeigen = true;
						mBuf.xyz_geholt = false;
					}
				}
			}
		}).start();
	}
	
	public void zeigAlles(boolean zg) {
		// A running transfer is cancelled and waited for before redrawing, so the buffer is not
		// read while it is being written.
		if( mBuf.aBlue) mBuf.abbruch = true;
		mBuf.wait_work();
		
		// Setting all 32 bits marks every display field as changed.
		mBuf.a_neu = mBuf.a_neu | 0xffffffff;	//alles neu
		paint.setColor(bgcolor);
		
		if( DisplayLayout == 0){
			//gesamtbild anzeigen
			c.drawBitmap(bm_display0, 0, 0, paint);
			//buchstaben antriebsrichtung:
			x=24;	y=66;
			c.drawRect(x, y, x+dx_hand, y+dy_hand, paint);
			// Bits 4 and 5 of status byte 119 give an index from 0 to 3 into vor.
			byte v = (byte) ((mBuf.buffer[119] >> 4) & 3 );
			c.drawBitmap(vor[v], x, y, paint);
			
			zeig_Mode( false);
			zeig_Hand( false);

	        //Bildschirmzeichnen (messen)
			x = 280;	y = 64;
	        c.drawRect(x, y, x+dx_z, y+dy_z, paint);
	        c.drawBitmap(p, x, y, paint);
	        // True only when bit 2 is set and bit 1 is clear.
	        if(( mBuf.buffer[119] & 6) == 4) c.drawBitmap(r, x+8*12, y, paint);

	        
	        zeig_modus( false); zeig_Prog( false); zeig_Muster( false); zeig_mod( false);
			zeig_MODE( false); zeig_Uhr( false); zeig_Zeit( false); zeig_Snr( false);
			zeig_xyz( false);
	        
	        for(int p=0; p <= 17; p++){
	        	zeig_Wert( p, false);
	        }
			
	        zeig_Po( false); zeig_Fari( false); zeig_rotation( false); zeig_cmslage( false);
	        zeig_Brenner( false); zeig_Draht( false); zeig_SEmp( false); zeig_Amp1( false);
	        zeig_AKKU( false);
	        
	        zeig_small_bmp( true, false);
	        
	        if( zg) zeigen();
		}//DisplayLayout=0
		
		if(DisplayLayout == 1){
			zeig_small_bmp( true, true);
		}
		
		if(DisplayLayout == 2){
			c.drawBitmap(bm_display2, 0, 0, paint);
			Display.setImageBitmap(bmp);
		}
		
		// Layout 3 resets the hand control. Any other layout switches waage off.
		if(DisplayLayout == 3){
			set_mHand( false);	//hand regelung zurück
			zeig_Decoderbild();
		}else{
			if(waage) waage = false;
		}
	}

	public void zeigen(){
		//gesamtbild anzeigen
	    c_b.drawBitmap(bmp, 0, 0, gpaint);
	    // When blend_small is set, the bitmap is not pushed to the view here.
	    if( !blend_small) Display.setImageBitmap(bmp);
	}
  
  public void zeig_cladding_bmp(){
	int pnk,xpa,zpa,cPunkt, px, pz, pr, pxx, pzz, prr, cPplus;
	float xs,zs,xb,zb,dd;
	String s,s1;
	int last;
	
  	// Buffer bytes are signed, so adding 256 maps them to 0..255. For example, 0xFE reads as -2
  	// and becomes 254.
  	mBuf.cPplus= mBuf.buffer[0x2000]; if( mBuf.cPplus < 0) mBuf.cPplus += 256;
  	mBuf.cPl = mBuf.buffer[0x2001]; if( mBuf.cPl < 0) mBuf.cPl += 256;
  	mBuf.cPnull = mBuf.buffer[0x2002]; if( mBuf.cPnull < 0) mBuf.cPnull += 256;

  	// With fewer than two points there is no contour to draw, so one is built first.
  	if( mBuf.cPl < 2) neu_cladding();
  	
  	pnk=0;
	
  	gpaint.setColor(0xFF00C0FF);

	c_g.drawBitmap(bm_display1, 0, 0, gpaint);
	  
  	if(DisplayLayout==1) gpaint.setStrokeWidth(3); else gpaint.setStrokeWidth(5);
    //achsenkreuz
	xpa= hol_cPunkt(1,1); zpa= hol_cPunkt(2,1);
	// Screen y grows downward, so z is negated to point up on the display.
	xs=factor*xpa; zs=-(factor*zpa);
	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
	c_g.drawLine(x+5, 10, x+5, 490, gpaint);
	c_g.drawLine(10, y+5, 650, y+5, gpaint);
	gpaint.setStrokeWidth(5); gpaint.setTextSize( 22f);
	// A nonzero mStep shows raw step counts. Zero shows values scaled by sFaktor.
	if( mStep != 0){
		s="P: "+mBuf.cPnull;
		c_g.drawText(s, x+10, 35, gpaint);
		
		s="X: "+xpa;
		c_g.drawText(s, x+10, 60, gpaint);
		s="Z: "+zpa;
		c_g.drawText(s, x+10, 85, gpaint);
	}else{
		s1="P: "+mBuf.cPnull;
		c_g.drawText(s1, x+10, 35, gpaint);
		
		mm = xpa*sFaktor;
		s1="X: "+mm;
		last=s1.indexOf(".");
		// Keeps one decimal digit, so "X: 12.3456" becomes "X: 12.3". Text longer than 10
		// characters is then cut.
		if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		c_g.drawText(s1, x+10, 60, gpaint);
		
		mm = zpa*sFaktor;
		s1="Z: "+mm;
		last=s1.indexOf(".");
		if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		c_g.drawText(s1, x+10, 85, gpaint);
	}
	
	c_g.drawBitmap(Mode[1], 520, 12, gpaint);
	gpaint.setColor(0xFF0000FF); gpaint.setTextSize( 32f);
	if(winkel_stellen | kreis_stellen){
		// Up to two points, the angle is shown. With more points, the diameter is shown.
		if(mBuf.cPl <=2){
			//winkel
			c_g.drawBitmap(bm_winkel, 20, 20, gpaint);
			s=" "+winkel;
			c_g.drawText(s, 64, 50, gpaint);
		}else{
			//durchmesser
			c_g.drawBitmap(bm_durchmesser, 20, 20, gpaint);
			if( mStep != 0){
				s1=" "+(int) kreis;
			}else {
				mm = (float) (kreis*sFaktor);
				s1=" "+mm;
				last=s1.indexOf(".");
				if(last!=-1) s1=( String) s1.subSequence(0,last+2);
				if(s1.length()>10) s1=( String) s1.subSequence(0,10);
			}
			c_g.drawText(s1, 64, 50, gpaint);
		}
	}
    //cPunkt anzeigen
	s="P: "+mBuf.cPplus;
	c_g.drawText(s, 520, 120, gpaint);
	
	c_g.drawBitmap(bm_winkel, 520, 200, gpaint);
	s="L: "+mBuf.cPl;
	c_g.drawText(s, 520, 280, gpaint);
	
	gpaint.setTextSize( 22f); gpaint.setColor(0xFF000000);
	  cPplus = mBuf.cPplus;
	  // A cPplus above cPl points past the stored contour, so the live position is shown in red
	  // instead.
	  if( cPplus > mBuf.cPl){
		  	//mi_; aktuelle Position
		  	px=mBuf.pmi_x; pz=mBuf.pmi_z; pr=mBuf.mi_r;
			gpaint.setColor(0xFFFF0000);
	  }else{
		  //cPplus
		  px=hol_cPunkt(cPplus,0);
		  pz=hol_cPunkt(cPplus,2);
		  pr=hol_cPunkt(cPplus,3);
	  }
	  if( mStep != 0){
		  //x,z,r
		  s="X: "+px; c_g.drawText(s, 520, 154, gpaint);
		  s="Z: "+pz; c_g.drawText(s, 520, 184, gpaint);
		  s=": "+pr; c_g.drawText(s, 520+36, 230, gpaint);
	  }else {
		  mm = px*sFaktor;
		  s1="X: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 154, gpaint);
		  
		  mm = pz*sFaktor;
		  s1="Z: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 184, gpaint);
		  
		  mm = pr*sFaktor;
		  s1=": "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520+36, 230, gpaint);
	  }

	c_g.drawBitmap(bm_winkel, 520, 390, gpaint);
	pxx=mBuf.mi_x; pzz=mBuf.mi_z; prr=mBuf.mi_r;
	gpaint.setColor(0xFFFF0000);
	  if( mStep != 0){
		  //x,z,r
		  s="X: "+pxx; c_g.drawText(s, 520, 344, gpaint);
		  s="Z: "+pzz; c_g.drawText(s, 520, 374, gpaint);
		  s=": "+prr; c_g.drawText(s, 520+36, 420, gpaint);
	  }else {
		  mm = pxx*sFaktor;
		  s1="X: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 344, gpaint);
		  
		  mm = pzz*sFaktor;
		  s1="Z: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 374, gpaint);

		  mm = prr*sFaktor;
		  s1=": "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520+36, 420, gpaint);
	  }
	//cPunkte
	gpaint.setTextSize( 16f); pnk=0;
	//anfangspunkt
	xpa=hol_cPunkt(pnk,0); zpa=hol_cPunkt(pnk,2);
	xs=factor*xpa; zs=factor*(-zpa);
	xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
	gpaint.setColor(0x80000000);
    // Draws the contour as a polyline from point 0 through point cPl, each segment joining a point
    // to the one before it.
    for( pnk=1; pnk <= mBuf.cPl; pnk++){
    	xpa=hol_cPunkt(pnk,0); zpa=hol_cPunkt(pnk,2);
    	xs=factor*xpa; zs=factor*(-zpa);
    	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
    	c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
    	xb=x; zb=y;
    }//for
    
    cPunkt=cPunkt_suchen();    
	gpaint.setColor(0x80FF0000);
	// Values up to 250 mean pmi_x lies between cPunkt and cPunkt+1, so lines are drawn from the
	// live position to both neighbours.
	if(cPunkt <=250){
		xs=factor*mBuf.pmi_x; zs=factor*(-mBuf.pmi_z);
		x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
		//
		xs=factor*hol_cPunkt(cPunkt,0); zs=factor*(-hol_cPunkt(cPunkt,2));
		xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
		c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
		//
		xs=factor*hol_cPunkt(cPunkt+1,0); zs=factor*(-hol_cPunkt(cPunkt+1,2));
		xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
		c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
	}else{
		// 254 means the position is on a stored point. 255 draws nothing.
		if(cPunkt ==254){
			//analogie nur cPunkte
			cPunkt=mBuf.cPplus;
			xs=factor*hol_cPunkt(mBuf.cPplus,0); zs=factor*(-mBuf.mi_z);
			x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
			
			xs=factor*hol_cPunkt(cPunkt-1,0); zs=factor*(-hol_cPunkt(cPunkt-1,2));
			xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
			c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
			
			xs=factor*hol_cPunkt(cPunkt+1,0); zs=factor*(-hol_cPunkt(cPunkt+1,2));
			xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
			c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
		}	    	
	}
	//cPunktposition (cPplus)
	gpaint.setColor(0xFF0000FF);
	xpa=hol_cPunkt(mBuf.cPplus,0); zpa=hol_cPunkt(mBuf.cPplus,2);
	xs=factor*xpa; zs=factor*(-zpa);
	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
	RectF Kreis = new RectF(x-1, y-1, x+12, y+12);
	// The marker is drawn only when cPplus names a stored point.
	if(mBuf.cPplus <= mBuf.cPl) c_g.drawArc(Kreis, 0, 360, false, gpaint);

	gpaint.setColor(0xFF000000);
	
	//Drehpfeil
	Matrix matrix = new Matrix();
	if(mBuf.cPplus <= mBuf.cPl){
		xs=factor*px; zs=-(factor*pz);
		// The 41-pixel shift places the arrow's centre on the point.
		x=xMitte+xs+x_offset-41; y=yMitte+zs+y_offset-41;
		matrix.postRotate(pr);
		Bitmap bmR = Bitmap.createBitmap( bm_w0, 0, 0, bm_w0.getWidth(), bm_w0.getHeight(), matrix, true);
		// Rotating enlarges the bitmap, so half the growth is subtracted to keep the centre fixed.
		// For example, a width of 130 gives (130-92)/2 = 19.
		dd = ( bmR.getWidth() -92)/2;
		c_g.drawBitmap( bmR, x-dd, y-dd, gpaint);
	}
	
	if( mBuf.cPplus > mBuf.cPl){
		xs=factor*mBuf.pmi_x;
	}else{
		xs=factor*hol_cPunkt(mBuf.cPplus,0);
	}
	zs=-(factor*mBuf.pmi_z);
	x=xMitte+xs+x_offset-41; y=yMitte+zs+y_offset-41;
	matrix.postRotate(mBuf.mi_r);
	Bitmap bmR = Bitmap.createBitmap( bm_w1, 0, 0, bm_w1.getWidth(), bm_w1.getHeight(), matrix, true);
	dd = ( bmR.getWidth() -92)/2;
	c_g.drawBitmap( bmR, x-dd, y-dd, gpaint);
	
	//nullpunkt
	gpaint.setColor(0xFFFF0000);
	xs=0; zs=0;
	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
	RectF Kreis1 = new RectF(x, y, x+10, y+10);
	c_g.drawArc(Kreis1, 0, 360, false, gpaint);
	gpaint.setColor(0xFF000000);
	
    zeig_small();
  }

  /**
   * Returns the point after which pmi_x lies, 254 for an exact match, or 255 for no match. A
   * search happens only when cPplus is above cPl.
   */
  public int cPunkt_suchen(){
	  int xwert,n, p, cPplus;
	  //nur bei cPplus > cPl wird mBuf.pmi_x gesucht:
	  //		cPunkt=254 --> mBuf.pmi_x ist value eines cP (mBuf.cPplus wird darauf gesetzt)
	  //		cPunkt=255 --> mBuf.pmi_x liegt zwischen keinen zwei cP
	  //		cPunkt <=250 --> mBuf.pmi_x liegt zwischen cPunkt und cPunkt+1
	  //sonst immer 254
      cPplus = mBuf.cPplus;
	  if( cPplus > mBuf.cPl){
		  xwert = mBuf.pmi_x; p = 255;
		  for ( n = 0; n < mBuf.cPl; n++){
			  // The comparisons are strict, so a value equal to a point's x fails here and is
			  // caught by the second loop.
			  if( xwert > hol_cPunkt(n,0)){
				  if( xwert < hol_cPunkt(n+1,0)) {
					  p = n;
					  break;
				  }
			  }
		  }
		  if ( p == 255){
			  for ( n = 0; n <= mBuf.cPl; n++){
				  if( xwert == hol_cPunkt(n,0)){
					  // On an exact match, mBuf.cPplus is moved onto that point as a side effect.
					  p = 254; mBuf.cPplus = n;
					  break;
				  }
			  }
		  }
	  }else{
		  p = 254;
	  }
	return p;
  }
  
}
