package com.welmeTra;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class welmeTra extends Activity implements SensorEventListener{
	//--------------------------------------------------------------------------
	//globale Variablen für die UI Positionen ...
	public float x;
	public float y;
	public float sFaktor;	// Faktor für die mm-Anzeige (x, z)
	public float yFaktor;
	public float mm;
	public int bgcolor;
	public int DisplayLayout;
	public byte mStep;
	//
	public Paint paint;
	public Canvas c;
		
	public int Zstart; // Bereich voller Helligkeit von x...
	public int Zend;   // ... bis
	public int Bstart; // Brennpunkt horizontal von  x... 
	public int Bend;   // ... bis
	public boolean selftest;
	//
	// Kamera OnReturn-Parameter:
	public int PreviewFormat;
	public int FrameWidth;
	public int FrameHeight;
	public welmeTraService mBuf;
	public Bitmap bm_bat0; //Batterie
	public Bitmap bm_bat1; //Batterie-Anzeige
	public Bitmap r;
	public String CacheDir;
	//
	public int rgb_size;
	public int frameSize; // Beginn der U/V-Daten im Frame
	//
	public int calcHeight;
	public int calcWidth;
	//
	public Rect Frect;
	//
	//---------------------- Vibration --------------------------------------------------------------
	public Vibrator v;

	public void zeig_Zeit(boolean zg){
		if(( mBuf.a_neu & 0x0800 ) != 0 ){ //die Uhr...
			mBuf.a_neu = mBuf.a_neu & ~0x0800;
			// Each of buffer[90..92] holds two decimal digits, high nibble first, giving
			// "dd:dd.dd".
			String zt = String.valueOf((mBuf.buffer[90]>>4)&0xF); 
			zt = zt+String.valueOf(mBuf.buffer[90]&0xF)+":";
			zt = zt+String.valueOf((mBuf.buffer[91]>>4)&0xF); 
			zt = zt+String.valueOf(mBuf.buffer[91]&0xF)+".";
			zt = zt+String.valueOf((mBuf.buffer[92]>>4)&0xF); 
			zt = zt+String.valueOf(mBuf.buffer[92]&0xF); 
			x = 262.0f;
			y =  48.0f;
			// Erases with the current paint color, which every zeig_ method resets to bgcolor on
			// exit.
			c.drawRect(x,y-14.0f, x+100.0f ,y+4.0f,paint); // alte Zeit loeschen
			paint.setColor(Color.BLACK);
			paint.setTextSize(18.0f);
			c.drawText(zt, x, y, paint);// neue Zeit zeichnen
			paint.setColor(bgcolor);
			paint.setTextSize(16.0f);
			if(zg)zeigen();
		}
	}
	public void zeig_AKKU(boolean zg){
		if(( mBuf.a_neu & 0x400000 ) != 0 ){
			// The flag is cleared even when AKKU<=0 and nothing is drawn.
			mBuf.a_neu = mBuf.a_neu & ~0x400000;
			if(mBuf.AKKU>0){
				paint.setColor(Color.BLACK);
				paint.setTextSize(20.0f);
				int proz=mBuf.AKKU;
				String s=String.valueOf(proz);
				if(proz<=9) s="0"+s; // NULL bei einstelliger Zahl voranstellen
				c.drawBitmap(bm_bat0,376,18,paint);
				// yb is the first row of the fill bitmap to show. Example: proz=50 gives yb=16, so
				// rows 16..31 are drawn at 34..50. proz=100 gives yb=1.
				int yb=31-(proz*30/100);
				Rect jr=new Rect(376,yb+18,408,50);
				Rect jrs=new Rect(0,yb,32,32);
				c.drawBitmap(bm_bat1,jrs,jr,paint);
				c.drawText(s, 381, 44, paint);// пишем значение
				paint.setColor(bgcolor);
				paint.setTextSize(18.0f);
				if(zg)zeigen();
			}
		}
	}

	public void zeig_xyz(boolean zg){
		if(DisplayLayout!=4){ // kein Text bei Layout 4
			int tf=Color.BLACK; // FORE-color
			int hf=Color.WHITE; // löschfarbe.
		 	y=157;
			paint.setTextSize(18.0f); // keine Ahnung warum das nötig ist, wird bei BLM nicht überschrieben !?					
			if(( mBuf.a_neu & 0x010000 ) != 0 ){ //x-axis
				mBuf.a_neu = mBuf.a_neu & ~0x010000;					
				x= 60;
				paint.setColor(hf);
				c.drawRect(x,y-14.0f,x+120.0f,y+4.0f,paint); // |****************|
				paint.setColor(tf);
				if(mStep==0){	//Faktor in mm
					mm = mBuf.mi_x*sFaktor;
					String smm=(mm+"");
					int last = smm.indexOf("."); //wo liegt das Komma ?
					if(last!= -1){
						// Cuts off after one decimal without rounding. Example: 12.37 becomes
						// "12.3".
						smm = (String) smm.subSequence(0, last+2); //nur eine Stelle nach dem Komma
					}
					if(smm.length()>8){
						smm = (String) smm.subSequence(0, 8);
					}
					c.drawText(smm, x, y, paint);
				}else c.drawText(String.valueOf(mBuf.mi_x), x, y, paint);									
			}
			if(( mBuf.a_neu & 0x020000 ) != 0 ){ //y-axis
				mBuf.a_neu = mBuf.a_neu & ~0x020000;	
				x= 218;
				paint.setColor(hf);
				c.drawRect(x,y-14.0f,x+120.0f,y+4.0f,paint); // |****************|
				paint.setColor(tf);
				if(mStep==0){	//real
					mm = mBuf.mi_y * yFaktor;
					String smm=(mm+"");
					int last = smm.indexOf("."); //wo liegt das Komma ?
					if(last!= -1){
						smm = (String) smm.subSequence(0, last+2); //nur eine Stelle nach dem Komma
					}
					if(smm.length()>9){
						smm = (String) smm.subSequence(0, 9); //sicher ist sicher
					}
					c.drawText(smm, x, y, paint);
				}else c.drawText(String.valueOf(mBuf.mi_y), x, y, paint);									
			}
			if(( mBuf.a_neu & 0x040000 ) != 0 ){ //z-axis
				mBuf.a_neu = mBuf.a_neu & ~0x040000;	
				x= 368;
				paint.setColor(hf);
				c.drawRect(x,y-14.0f,x+100.0f,y+4.0f,paint); // |**************|
				paint.setColor(tf);
				if(mStep==0){	//real
					mm = mBuf.mi_z*sFaktor;
					String smm=(mm+"");
					int last = smm.indexOf("."); //wo liegt das Komma ?
					if(last!= -1){
						smm = (String) smm.subSequence(0, last+2); //nur eine Stelle nach dem Komma
					}
					if(smm.length()>8){
						smm = (String) smm.subSequence(0, 8); //sicher ist sicher
					} 
					c.drawText(smm, x, y, paint);
				}else c.drawText(String.valueOf(mBuf.mi_z), x, y, paint);									
			}
			if(( mBuf.a_neu & 0x080000 ) != 0 ){	//rotation
				mBuf.a_neu = mBuf.a_neu & ~0x080000;
				x= 500;
				if(DisplayLayout==4){
					c.drawRect(518,40,650,y+10,paint); // keine full-screen Loeschung
				}else{
					paint.setColor(hf);
					c.drawRect(x,y-14.0f,x+100.0f,y+4.0f,paint); // |**************|
				}
				paint.setColor(tf);
				if(DisplayLayout==4){
					x+=20.0f;
					c.drawText("R:", x, y, paint);
					x+=30.0f;
				}
				c.drawText(String.valueOf(mBuf.mi_r), x, y, paint);
			}
			paint.setColor(bgcolor);
			paint.setTextSize(16.0f);
			if(zg)zeigen();
		}
	}

	public int to_dez(int p){	//get value: (Adresse muss saubere Zahl liefern)
	 int m = mBuf.buffer[mBuf.CAdr[p]];
	 // A value of 100 or more counts as an error and is also reset in the buffer.
	 if(m>=100){ m=0; mBuf.buffer[mBuf.CAdr[p]]=0; } //Fehler
	 return(m);
	}

	public void createExitDialog() {
		final View exitView = LayoutInflater.from(this).inflate(R.layout.exit_view, null);
		AlertDialog eD=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
		.setTitle(R.string.exit_app)
		.setView(exitView)
	        .setIcon(R.drawable.ic_exit)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
	        		onDestroy();
	        		}
	        	})
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
	        	//abbrechen
    			}
	        	})
	        .setNeutralButton(R.string.alert_dialog_sleep, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton){
	        		onSleep();
	        		}
	        	})
	        .create();
		eD.show();
		}

	public void createTestDialog() {
		// selftest is reset before the dialog opens. Only OK starts the self-test preparation.
		selftest = false;
		final View selfView = LayoutInflater.from(this).inflate(R.layout.self_view, null);
		AlertDialog tD=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
		.setTitle(R.string.title_test)
		.setView(selfView)
	        .setIcon(R.drawable.ic_self_test)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
	        		Self_Test_prepare();
	        	}
	        	})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
//abbruch
    			}
	        	})
			.create();
		tD.show();
		}

    public void saveFrameData(byte[] data) {
		File dF = new File(CacheDir+"/FrameData.dat");
		if (dF != null) {
		    try {
		        FileOutputStream fos = new FileOutputStream(dF);
		        fos.write(data, 0, data.length);
		        fos.close();
		    } catch (FileNotFoundException e) {
		        Log.d("welmeTra", "File not found: " + e.getMessage());
		    } catch (IOException e) {
		        Log.d("welmeTra", "Error accessing file: " + e.getMessage());
		    }
		}
	}

    public void saveFrame(byte[] data) {
    	YuvImage img = new YuvImage(data, PreviewFormat, FrameWidth, FrameHeight, null);
    	File file=new File(Environment.getExternalStorageDirectory().getPath()+"/welmeTra/Frame.jpg");
		try{
			OutputStream outStream = new FileOutputStream(file);
			// Only the Frect region is written, at JPEG quality 100, replacing any earlier
			// Frame.jpg.
			img.compressToJpeg(Frect, 100, outStream);
			outStream.flush();
			outStream.close();
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
    }
    
    public Bitmap loadFrame(){
    	Bitmap bm=null;
    	File file=new File(Environment.getExternalStorageDirectory().getPath()+"/welmeTra/Frame.jpg");
		try{
			InputStream in = new FileInputStream(file);
			BitmapFactory.Options options=new BitmapFactory.Options();
			float fl=(float)FrameWidth/(float)calcWidth;
			float f2=(float)FrameHeight/(float)calcHeight;
			fl=Math.max(fl, f2);
			// A scale below 1 is raised to 1 so small frames are never enlarged. The cast drops
			// the fraction: 1280/480=2.67 gives a sample size of 2.
			if(fl<=1.0f) fl=1.0f; options.inSampleSize=(int)fl;
			bm=BitmapFactory.decodeStream(in, null, options);
			in.close();
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
		// Returns null when the file is missing or cannot be decoded.
		return bm;
    }
    
    // NV21 -> ARGB, nur die Spalten im Bereich Bstart..Bend werden uebernommen
    public int[] decodeYUV(byte [] dat) {
    	// Only columns Bstart..Bend-1 are stored, so rgb_size must be at least
    	// FrameHeight*(Bend-Bstart), with 0<=Bstart<=Bend<=FrameWidth.
    	int rgb[]=new int[rgb_size];
        int y = 0;
        int v = 0;
        int u = 0;
        int uvp = 0;
        int yp=0;
        int rgbp=0;
        for (int j = 0; j <  FrameHeight; j++) {
            // Fixed-point YUV to RGB with a factor of 1024: 1192≈1.164, 1634≈1.596, 833≈0.813,
            // 400≈0.391, 2066≈2.018. Example: y=235 gives 219*1192=261048, which is 254 after
            // >>10.
            uvp = frameSize + (j >> 1) * FrameWidth;
            u = 0;
            v = 0;
            for (int i = 0; i < FrameWidth; i++) {
                y = (0xFF & ((int) dat[yp])) - 16;
                if (y < 0) y = 0;
                // One V,U pair (V first) is shared by two neighbouring pixels.
                if ((i & 1) == 0) {
                    v =  (0xFF & dat[uvp++]) - 128;
                    u =  (0xFF & dat[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r =  (y1192 + v*1634);
                int g =  (y1192 - v*833 - u*400);
                int b =  (y1192 + u*2066);
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143: g);
                b = b < 0 ? 0 : (b > 262143 ? 262143: b);
                // yp must advance before the column filter below, otherwise skipped columns would
                // shift the Y index for the rest of the frame.
                yp++;
                if(i<Bstart || i>=Bend) continue;
                // Columns in the focus band outside Zstart..Zend are shown at half brightness.
                if(i<Zstart || i>=Zend){
                	r=r>>1;g=g>>1;b=b>>1; // halbe Helligkeit
                	}
                // The clamp limit 262143 is 2^18-1, so each channel holds 8 bits shifted left by
                // 10. r<<6, g>>2 and b>>10 move bits 10..17 into bytes 2, 1 and 0 of the ARGB
                // word.
                rgb[rgbp] = 0xff000000  |((r << 6) & 0xff0000) |((g >> 2) & 0xff00) |((b >> 10) & 0xff);
                rgbp++;
            }
        }
        return rgb;
        }
}
