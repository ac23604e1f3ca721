package com.welmeTra;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.widget.ImageView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class welmeTra extends Activity implements SensorEventListener {

	public boolean showWifi;
	public boolean saveWifi;
	public boolean showIR;
	public Bitmap bmp;  			
	public Canvas c; 

	public int testcount;

//Wifi Camera
	public Socket wifiSocket;
	public OutputStream outputStream; 
	public InputStream inputStream; 
	public BufferedReader bufferedReader;
	public String host;
	public int port;
	byte[] wifi_out;
	public byte[] wifi_buffer;
	public int wifi_offset= 0;
	public int wifi_len = 0;
	public int lenb = 0;
	public int zoom_count;
	public int bmp_offset = 0;
	public int wifi_err;
	public String wifiLin;
	public String swf;
	public int wifi_frames;
	public int wifi_timeout;
	public Bitmap wifi_bmp;
	public Bitmap wifi_bm;
	public Bitmap bm_displayw;
	public Bitmap wifi_b;
	public int frames_alt;
	public boolean wifi_zoom;
	
	public int tmax;
	public int tmin;
	public int bgcolor;
//Wifi Ende	

	public ImageView Display;
	public boolean mHand;	

	public byte mStep;

	public String Xt;
	public String Yt;
	public String Zt;
	public String Rt;
	public float mm;

	public float x,y;
	
    public Bitmap bmp_irb;  			
	public Bitmap resizedBitmap; 
	public int n;	

    public int irPout[][];
    public int irPin[][];

	public float yFaktor;
	public float sFaktor;
	
	public Paint paint;
	public boolean gelb;

	public int DisplayLayout;

    public int[] Palette1= new int[256+1];// Palette für Falschfarben

	public welmeTraService mBuf;

    public boolean tbar; 	

// Interpolates irPin into irPout, each input pixel becomes a 3x3 block
public void calcIR(int uw, int uh) {
	// xd and yd stay 0. irPout needs at least 3*uw by 3*uh cells. Block (x,y) starts at (3x,3y),
	// and the input value goes in its centre cell.
	int xd = 0;
	int yd = 0;
	int plo = 0;
	int po = 0;
	int pro = 0;
	int pl = 0;
	int pr = 0;
	int plu = 0;
	int pu = 0;
	int pru = 0;
	int pm,li,re,ob,un,ro,ru;

	int lo;
	int lu;
	
	int xw = uw-1;
	int yh = uh-1;

	for (int y = 0; y < uh ; y++){
		for (int x = 0; x < uw; x++){
			int xz = x * 3;
			int yz = y * 3;  
			pm = irPin[x][y];
//*******************Bildrand*****************************			

		if (x != 0 && y != 0 && x != xw && y != yh ){			
			re = irPin[x+1][y];  
			li = irPin[x-1][y];  
			ob = irPin[x][y-1];  
			un = irPin[x][y+1];  
			ro = irPin[x+1][y-1];
			ru = irPin[x+1][y+1];
			lo = irPin[x-1][y-1];
			lu = irPin[x-1][y+1];

		// For inner pixels, a sub-pixel next to a lower neighbour weights the centre 2:1, and next
		// to a higher one it is the plain mean. With pm=100, li=70 gives 90 and li=130 gives 115.
		// Integer division truncates.
		if (pm >= li) {
			pl = (pm+pm+li) / 3;			
			}
		else	pl = (pm+li) / 2;        

		if (pm >= re) {
			
			pr = (pm+pm+re) / 3;			
			}
		else	pr = (pm+re) / 2;        
		

		if (pm >= ob) {
			
			po = (pm+pm+ob) / 3;			
			}
		else	po = (pm+ob) / 2;        
		

		if (pm >= un) {
			
			pu = (pm+pm+un) / 3;			
			}
		else	pu = (pm+un) / 2;        
		



		// Each diagonal mixes the centre, the two adjacent edge sub-pixels and the diagonal
		// neighbour. When the diagonal is higher, the two side neighbours are added as well,
		// giving six terms.
		if (pm >= lo) {
			
			plo = (pm + pl + po + lo)/ 4;			
			}			
		else	plo = (pm + pl + po + lo + li + ob ) / 6;        
	
		
		if (pm >= lu) {
			
			plu = (pm + pl + pu + lu)/ 4;			
			}			
		else	plu = (pm + pl + pu + lu + li + un ) / 6;   
		


		if (pm >= ro) {
			
			pro = (pm + pr + po + ro)/ 4;			
			}			
		else	pro = (pm + pr + po + ro + re + ob ) / 6;   
		

		
		if (pm >= ru) {
			
			pru = (pm + pr + pu + ru)/ 4;			
			}			
		else	pru = (pm + pr + pu + re + ru + un ) / 6;  
  
       
//**************Bildrand***********************
		}
		else
		{
			    
			// At a corner, all nine cells take the centre value.
			if (x == 0 && y == 0 || x == 0 && y == yh || x == xw && y == 0 ||  x == xw && y == yh)
			{  // Bildecken			
				plo=pm;
				po=pm;
				pro=pm;
			
				pl=pm;
				pr=pm;
			
				plu=pm;
				pu=pm;
				pru=pm;				
			}
			else  // Rand ohne Eckpunkte
			{
				if (x == 0)
				{
					// On an edge, the outward sub-pixels extrapolate the slope from the inner
					// neighbour and are clamped to tmin..tmax. With pm=100 and an inner value of
					// 120 this gives 80. The inward sub-pixels are plain means.
					plo = pm + (pm - irPin[x+1][y+1]);	
										
					if (plo < tmin) {
						
						plo = tmin;
					}
					
					if (plo > tmax) {
						
						plo = tmax;
					}					
			  		
					pl = pm + (pm - irPin[x+1][y]);	
					
					if (pl < tmin) {
						
						pl = tmin;
					}
					
					if (pl > tmax) {
						
						pl = tmax;
					}
					 	 		
					plu = pm + (pm - irPin[x+1][y-1]);	
											
					if (plu < tmin) {
						
						plu = tmin;
					}
							
					if (plu > tmax) {
							
						plu = tmax;
					}	

					po = (irPin[x][y-1]+pm) / 2;
					pu = (irPin[x][y+1]+pm) / 2;
					pro = (irPin[x+1][y-1]+pm) / 2;					
					pr = (irPin[x+1][y]+pm) / 2;
					pru = (irPin[x+1][y+1]+pm) / 2;										
//*************Rand links***************					
				}
				
				if (x == xw)
				{
					plo = (irPin[x-1][y-1]+pm) / 2;
					pl = (irPin[x-1][y]+pm) / 2;					
					plu = (irPin[x-1][y+1]+pm) / 2;
					po = (irPin[x][y-1]+pm) / 2;
					pu = (irPin[x][y+1]+pm) / 2;

						pro = pm + (pm - irPin[x-1][y+1]);	
						if (pro < tmin) {
							
							pro = tmin;
						}
						if (pro > tmax) {

							pro = tmax;
						}

					pr = pm + (pm - irPin[x-1][y]);	
					if (pr < tmin) {
						
						pr = tmin;
					}
					if (pr > tmax) {

						pr = tmax;
					}

					 	 		
					pru = pm + (pm - irPin[x-1][y-1]);	
					if (pru < tmin) {
						
						pru = tmin;
					}
					if (pru > tmax) {

						pru = tmax;
					}
				}

//*****************Bildrand oben***********************				
				if (y == 0)
				{				

					plo = pm + (pm - irPin[x+1][y+1]);	
					if (plo < tmin) {
						
						plo = tmin;
					}
					
					if (plo > tmax) {
						
						plo = tmax;
					}		
					pl = (irPin[x-1][y]+pm) / 2;
					plu = (irPin[x-1][y+1]+pm) / 2;
					po = pm + (pm - irPin[x][y+1]);	
					
					if (po < tmin) {
						
						po = tmin;
					}
					
					if (po > tmax) {
						
						po = tmax;
					}		
					pu = (irPin[x][y+1]+pm) / 2;					
					pro = pm + (pm - irPin[x-1][y+1]);	
					
					if (pro < tmin) {
						
						pro = tmin;
					}
					
					if (pro > tmax) {
						
						pro = tmax;
					}		
					pr = (irPin[x+1][y]+pm) / 2;					
					pru = (irPin[x+1][y+1]+pm) / 2;
				}
				
//***************************Bildrand unten********************************				
				if (y == yh)
				{
					plo = (irPin[x-1][y-1]+pm) / 2;
					pl = (irPin[x-1][y]+pm) / 2;
					
					plu = pm + (pm - irPin[x+1][y-1]);	
					if (plu < tmin) {
						
						plu = tmin;
					}
					
					if (plu > tmax) {
						
						plu = tmax;
					}		
					
					po = (irPin[x][y-1]+pm) / 2;
					
					pu = pm + (pm - irPin[x][y-1]);	
					
					if (pu < tmin) {
						
						pu = tmin;
					}
					
					if (pu > tmax) {
						
						pu = tmax;
					}		
					pro = (irPin[x+1][y-1]+pm) / 2;
					pr = (irPin[x+1][y]+pm) / 2;					
					pru = pm + (pm - irPin[x-1][y-1]);	
					
					if (pru < tmin) {
						
						pru = tmin;
					}
				
					if (pru > tmax) {
						
						pru = tmax;
					}		

				}
			}
		}


        // These nine writes fill the block, so an irPout smaller than 3*uw by 3*uh throws here.
        irPout[xd+xz+1][yd+yz+1] = pm;
		irPout[xd+xz][yd+yz] = plo;	
		
        irPout[xd+xz][yd+yz+1] = pl;
		irPout[xd+xz][yd+yz+2] = plu;
		
		irPout[xd+xz+1][yd+yz] = po;		
		irPout[xd+xz+1][yd+yz+2] = pu;
		
		irPout[xd+xz+2][yd+yz] = pro;
		irPout[xd+xz+2][yd+yz+1] = pr;
		irPout[xd+xz+2][yd+yz+2] = pru;
	
		}
	}
}

/**
 * x and y are the irPout size, and border cells are cut from each side, so the bitmap is
 * (x-2*border) by (y-2*border). Values map from tmin..tmax to palette index 0..255, and anything
 * outside that range uses Palette1[0].
 */
public Bitmap create_bmp_irb(int border, int x, int y) {

	bmp_irb = Bitmap.createBitmap(x-border*2, y-border*2, Bitmap.Config.ARGB_8888);	
	
	for(int yp = 0; yp < (y-border*2); yp++){            
		for ( int xp = 0; xp < (x-border*2); xp++){
			int w = map(irPout[xp+border][yp+border], tmin, tmax, 0, 255); 

			if (w >255 || w < 0) {

				bmp_irb.setPixel(xp, yp, Palette1[0]);
			}				
			else	bmp_irb.setPixel(xp, yp, Palette1[w]);			  		  			  		
		}
	}
	
	return bmp_irb;
}

//**************************Bitmapresize***********************

public Bitmap resizeIR(Bitmap bm, int newWidth, int newHeight) {

	resizedBitmap= null;

	// A zero size is raised to 1 so the scale factors stay finite. On IllegalArgumentException the
	// input bitmap is returned unchanged and resizedBitmap stays null.
	int width = bm.getWidth(); 
	if (width <= 0) width = 1;

	int height = bm.getHeight();
   	if (height <= 0) height = 1;

	float scaleWidth = ((float) newWidth) / width;
	float scaleHeight = ((float) newHeight) / height;

	Matrix matrix = new Matrix();

	matrix.postScale(scaleWidth, scaleHeight);
	try{
    resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,false);
    bm = resizedBitmap;
	}
	catch(IllegalArgumentException iae) {
			iae.printStackTrace();
	} 
	return bm;
}



/**
 * This is an integer linear rescale: map(30, 20, 40, 0, 255) = 10*255/20 = 127. If in_max equals
 * in_min it divides by zero.
 */
public int map(int x, int in_min, int in_max, int out_min, int out_max)
{
  return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
}



  	

	public void wifi_zeig(){

		
    	if (showWifi && DisplayLayout == 4) { 

    		
    		// Only every second call does any work. The timeout below counts only those calls, so
    		// 301 passes without a new frame take about 602 calls.
    		testcount = testcount +1; 
    		if (testcount >  1) {
    			testcount = 0;           		
        		if (wifi_frames != frames_alt){
        			frames_alt = wifi_frames;


        			// After zoom is switched off, the whole 660x500 area is blackened for
        			// zoom_count more frames to clear the larger zoomed image.
        			if (!wifi_zoom && zoom_count>0){
        				zoom_count=zoom_count-1;
            			paint.setColor(Color.BLACK);          			 		
        				c.drawRect(0, 0, 660, 500, paint);	        				
        			}	

        			if (wifi_bm != null) {

    					paint.setColor(Color.BLACK);
    					paint.setTextSize(20);    			

    					swf ="ActionCam Frames: ";
    					swf = swf + wifi_frames;
    					
    					// Frames up to 360 high are placed below the status line. Taller, zoomed
    					// frames fill the canvas from the origin.
    					if (wifi_bm.getHeight() <= 360){    	    			    		

    						c.drawBitmap(wifi_bm, 10, 80, paint);
 
        					// The text is drawn in black one pixel offset first, then in yellow,
        					// as a shadow.
        					c.drawText(swf,231,101,paint);
        					paint.setColor(Color.YELLOW);
        					c.drawText(swf,230,100,paint);
							
    					}
    					else {
    						c.drawBitmap(wifi_bm,0,0,paint);
        					c.drawText(swf,231,21,paint);
        					paint.setColor(Color.YELLOW);
        					c.drawText(swf,230,20,paint);
    					}	

				
        				// Clearing wifi_bm means each decoded frame is drawn only once.
        				wifi_bm= null;
        				
        				wifi_timeout = 0;
        				
    					paint.setColor(bgcolor);
    					paint.setTextSize(16);	    			
        			}	
        		}
        		else {
        			wifi_timeout = wifi_timeout + 1;
        			if (wifi_timeout > 300){        				
        				WifiStop();
        				return;
        			}	
        		}	

        		if (wifiLin.startsWith("IOE") && showWifi && DisplayLayout == 4){ 

					paint.setColor(Color.YELLOW);
					paint.setTextSize(20);
				
					c.drawText(wifiLin,10,20,paint);

					paint.setColor(bgcolor);
					paint.setTextSize(16); 

					Display.setImageBitmap(bmp);

					mBuf.Sleep(2000);
				
					wifiLin ="";
					
					WifiStop();
			}
			else {
				
				wifi_zeig_xyz();							
		    			 
	    		if (mBuf.xyz_zeigen) {
	    			
	    	
    				mBuf.xyz_zeigen = false;	    				
	    		}

				wifi_zeig_Pplus(false);		    		
	        			
				Display.setImageBitmap(bmp);
				
				// saveWifi is a one-shot request and is cleared after every displayed pass.
				if (saveWifi) {
		    		
					wifi_save();
				
				}   
				
				saveWifi = false;
			}
			
	    }  
    	
    	}	
		
		
	}	  	
  
 
  	public void Wifi() {
  		// A second call while streaming only restores the layout; no new connection is opened.
  		if (! showWifi){    
  			tbar = true;
  			zeig_mbar(true);
  			
  			Wifi_start();  
  			
  			httpConnect();
  		
  		}else if (DisplayLayout != 4) Wifi_start();  
    }

    public void Wifi_start() {
    	
    	
    	showIR = false;
    	
		wifiLin = "Connect WIFI ";
		
   		// -1 differs from any frame count, so the first display pass draws the placeholder frame.
   		frames_alt = -1;
   		
   		wifi_err = 0; 
   		
        wifi_timeout = 0;
  		
  		showWifi= true;
  					
		DisplayLayout = 4;
    	
    	c.drawBitmap(bm_displayw, 0, 0, paint);   	
    	
		wifi_bm = wifi_bmp;
		
		c.drawBitmap(wifi_bm, 10, 80, paint);  
		
		mBuf.a_neu = mBuf.a_neu | 983040;	
				
	
		wifi_zeig_xyz();							
    			
    	wifi_zeig_Pplus(false); 
    			
		Display.setImageBitmap(bmp);
		
	
		if (mHand) set_mHand(false);

		test_HandNull(0);  	  		
    }

	public void WifiStop() {
		

		// showWifi goes false first so the loops on the reader thread, which test it, can finish.
		showWifi = false; 

		mBuf.Sleep(100); 

		DisplayLayout = 0;

		zeigAlles(true);	

		test_HandNull(0);  	
		
  	}		

  
    
  	public void httpConnect() {

		// Socket work runs on its own thread, because Android rejects network I/O on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
		    		wifi_createWifiSocket();
		     		}
		}).start();
	}

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private Bitmap createBitmap_convolve(Bitmap src,
                      float[] coefficients) {
             // Create the destination bitmap with the same attributes as src
             final Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
             
            // Get a rendescript instance
            final RenderScript renderScript = RenderScript.create(this);
             
            // Set up the allocations:
            // input
            final Allocation inputAllocation = Allocation.createFromBitmap(renderScript, src);
            // output
            final Allocation outputAllocation = Allocation.createFromBitmap(renderScript, result);
           
             // U8_4 expects four 8-bit channels per pixel, so src should be ARGB_8888. The nine
             // coefficients are the 3x3 kernel, row by row.
             final ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
          
            // Run the convolution on the IO allocation
            convolution.setInput(inputAllocation);
            convolution.setCoefficients(coefficients);
            convolution.forEach(outputAllocation);
           
            // Get the convolution result
            outputAllocation.copyTo(result);
           
            // Each call creates its own RenderScript context and destroys it before returning.
            renderScript.destroy();
            
            return result;
}
  	
  	 public boolean wifi_createWifiSocket() { 
  		
  		 try {	     			
                 SocketAddress sockaddr = new InetSocketAddress(host, port);
                 wifiSocket = new Socket();
                 wifiSocket.connect(sockaddr, 5000); //5 second connection timeout
                 if (wifiSocket.isConnected()) {
                     outputStream = wifiSocket.getOutputStream(); 
                     inputStream = wifiSocket.getInputStream();
                     outputStream.write(wifi_out);
                     bufferedReader = new BufferedReader(new InputStreamReader(inputStream),wifi_buffer.length);
   					
          			 int inLen = 0;
                     wifi_frames = 0;
                     wifiLin = "";
                     
					 int bb;
					
					 while ((DisplayLayout == 4 && showWifi )) {		 
          				
          				wifi_offset = 0;
          				
          				if (inLen > 100){ 
          					
          					wifi_len = inLen; 
             				// This reads the JPEG plus 73 further bytes, so the next part header,
             				// up to its length digits and line ends, sits at the end of the
             				// buffer. bmp_offset adds the header terminator bytes that were still
             				// missing last time, which arrive first.
             				lenb = inLen + 73 + bmp_offset;
             				inLen = lenb;
             				// Error codes: 3 means the length is outside 101..49999 or larger than
             				// the buffer, 1 means no JPEG start marker, and 2 means the decode
             				// returned null.
             				if (wifi_len > 100 && wifi_len < 50000 && lenb <= wifi_buffer.length) {

             					// This waits until the whole remainder is buffered, so the reads
             					// below seldom need a second pass. Clearing showWifi ends the
             					// wait.
             					while (showWifi && inputStream.available() < inLen) {
             					
         							Sleep(1);
             					}
             					
         						for (int wread = 0; wread < 1000; wread++) {
         							
         							 // inLen is the count still missing and wifi_offset is where
         							 // it goes. A -1 at end of stream changes neither.
         							 bb = inputStream.read(wifi_buffer, wifi_offset, inLen);        							    
         							
         							if (bb >= 0) {
         								inLen = inLen - bb;
         								wifi_offset = wifi_offset + bb;
         							} 	

         							if (inLen <= 0) break; 
         							 
         							Sleep(1);
         						}

         						if (inLen <= 0){

                					// JPEG start marker FF D8
                					if (wifi_buffer[bmp_offset+0] == (byte)255 && wifi_buffer[bmp_offset+1] == (byte)216) {
	                                   
	                					wifi_b = BitmapFactory.decodeByteArray(wifi_buffer, bmp_offset, wifi_len);

	                						if (wifi_zoom){

	                							// Zoom crops a 330x250 window and scales it to
	                							// 660x500, twice the size, so the frame then covers
	                							// the whole canvas.
	                							wifi_b = Bitmap.createBitmap(wifi_b, 156, 60, 330, 250);
	                							wifi_bm = resizeBitmap(wifi_b, 660, 500);

	                						}	
	                						else wifi_bm = wifi_b; 

		                					if (wifi_bm != null) wifi_err = 0; 

									
		                					else {wifi_err = 2;}	

                					}
                					else {

                						wifi_err = 1; 

                					}
             					}						
             				}                				  
                			else wifi_err = 3;                            
                         }
  						// After any error, offset 0 makes the next length search read header lines
  						// instead of the old buffer tail.
  						if (wifi_err != 0) {
  						
  							wifi_offset = 0;
  							wifi_frames = 0;
  						
  						}   
  						else wifi_frames = wifi_frames +1;
                         inLen = wifi_such_inLen(wifi_offset);       
          			}
   	    				}} catch (UnknownHostException e) {

  	    					// All three messages start with "IOE", which wifi_zeig tests to show
  	    					// the message and stop.
  	    					wifiLin ="IOException Host";

                    } catch (IOException e) {               				

                    	wifiLin ="IOException IOE";                	

                    } catch (Exception e) {

                    	wifiLin = "IOException EXC";

					}
  		 
  		 
  		 return true;
  	 }		

  	  	 /**
  	  	  * Returns the next frame length. With at least 100 bytes read, it parses the length from
  	  	  * the tail of wifi_buffer ending at such; otherwise it reads header lines.
  	  	  */
  	  	 public int wifi_such_inLen(int such) {
         	 bmp_offset = 0; 
             String lineIn;
             int inLen = 0;
			 int r = 0;
             int nc;
             int m = 1;
						   
  			if (such >= 100){
   				
  				// Each printable byte among the last four means the blank line after the header is
  				// one byte short. Those bytes come at the start of the next read, so the next JPEG
  				// begins bmp_offset bytes in and the digits end that much nearer to such.
  				lenb = 4;

            	 while (lenb >= 1) {     
       			   
            		 r = wifi_buffer[such - lenb];            	 
  		    
            	 	 if (r >= 32 ) {
            		 
            			 bmp_offset++;
  		
            	 	 }
            		 	
            		 lenb--;
  		     
            	 } 
  		     	  		       	 
  		    	 // At most five digits are read backwards, least significant first. For example,
  		    	 // "...: 4567\r\n\r\n" gives 7+60+500+4000 = 4567 and stops at the space.
  		    	 for (int n = 1; n <= 5   ; n++) {
            		  	  		    		 
  					nc = wifi_buffer[such - (4 - bmp_offset) - n] - 48;
	          		 	 if (nc < 0 || nc > 9 )  {
	          		 		return inLen;
	          		 	 }	
									
	          			inLen = inLen + (m * nc);
	          			m = m * 10;	      		
  		    	 }     
  		    
  			} 
  			else {             		
  				
  				// Lines keep being read until a Content-Length above 1000 is found; smaller values
  				// do not end the loop.
  				while (showWifi && inLen <= 1000){
	  				
					try {
						lineIn = bufferedReader.readLine();
					} catch (IOException e) {
						wifiLin = "IOException IOE";
						e.printStackTrace();
						inLen = 0;
						break;
					}
						
					if(lineIn.startsWith("Content-Length: ")) {	  
			
						inLen = 0;
						m = 1;		      
			  			// Trailing digits are taken from the line end, so "Content-Length: 23456"
			  			// yields 23456.
			  			for (int n = lineIn.length()-1; n >= 0; n--) { 
			
							nc = lineIn.charAt(n)- 48;	                	 	 	  		 	 

							if (nc < 0 || nc > 9 )  {
				          		 		break;
							}	
												
							inLen = inLen + (m * nc);
				          	m = m * 10;
			  			}
					}			    			 
  				}
			
  			}  
			return inLen;
  		 }  	

  	 
  	public void wifi_zeig_Pplus(boolean zg){
    	
  		if (DisplayLayout == 4) {
  		
  			int pwe = mBuf.CAdr[10];
  			x = 264.0f;
  			y = 448.0f;
      		gelb = true;
      		// Two buffer bytes are read as an unsigned big-endian value: 0x12, 0x34 gives 4660,
      		// which is split into 46 and 60.
      		int pplus = (Math.abs(mBuf.buffer[pwe] & 0xFF))*256 + ((Math.abs(mBuf.buffer[pwe+1]  & 0xFF)));
  			
      		int hi = pplus / 100;
      		zeig_zahl(hi);
  		
      		x = x + 64.0f;
  			
  			int lo = pplus - (hi * 100);
  			zeig_zahl(lo);
  			
  			if (zg) zeigen();            
  		}
  	}   
    
    
    public void wifi_zeig_xyz(){
  		
  		int tf;
  		int hf;
    	    		
  		if (DisplayLayout == 4) {
  			tf = 0xFF00C0FF;
            hf = 0xFF000000;
    		y = 68.0f;
    		
    		paint.setTextSize(28);
    		      
    		Xt = "X: ";
    		Yt = "Y: ";
    		Zt = "Z: ";
    		Rt = "R: ";
    	 
    		if (mStep == 0)
    		   {

    			mm = mBuf.mi_x * sFaktor;
                 
    			String smm=mm + "";

    			// Keeps one digit after the point by cutting, not rounding, so 12.37 becomes
    			// "12.3". Y allows 9 characters, X and Z allow 8.
    			int last = smm.indexOf(".");

    			if (last !=-1) smm = (String) smm.subSequence(0, last + 2);

    			if (smm.length() > 8) smm = (String) smm.subSequence(0, 8);	    			        			
    			
    			Xt = Xt + smm;




    			mm = mBuf.mi_y * yFaktor;	                

    			smm=mm + "";

    			last = smm.indexOf(".");

    			if (last !=-1) smm = (String) smm.subSequence(0, last + 2);

    			if (smm.length() > 9) smm = (String) smm.subSequence(0, 9);	    				

    			Yt = Yt + smm;

    			mm = mBuf.mi_z * sFaktor;
    			
    			smm=mm + "";
    			last = smm.indexOf(".");
    			
        		if (last !=-1) smm = (String) smm.subSequence(0, last + 2);

    			if (smm.length() > 8) smm = (String) smm.subSequence(0, 8);	    			        			
    			
    			Zt = Zt + smm;
    			
    		   } else{

    		    		// In any step mode other than 0, raw values are shown unscaled.
    		    		Xt = Xt + mBuf.mi_x;
    		    				    		    
    					Yt = Yt + mBuf.mi_y;
    		    		
    					Zt = Zt + mBuf.mi_z;

    		  } 	    	    		    	   	
    	
    			Rt = Rt + mBuf.mi_r;

    			// Unzoomed, the strip behind the text is blanked to erase the last values. Zoomed,
    			// each new frame already covers it.
    			if (!wifi_zoom) {
    	           	paint.setColor(Color.BLACK);
    	           	c.drawRect(10, 40, 650, 78, paint);
              	} 	
    	
    			paint.setColor(hf);
				// The shadow is drawn first, 2 pixels right and down, then the coloured text.
				y += 2;
				c.drawText(Xt,22,y,paint);
				c.drawText(Yt,202,y,paint);
				c.drawText(Zt,392,y,paint);
				c.drawText(Rt,532,y,paint);
				y -= 2;
				paint.setColor(tf);
				c.drawText(Xt,20,y,paint);
				c.drawText(Yt,200,y,paint);
				c.drawText(Zt,390,y,paint);
				c.drawText(Rt,530,y,paint);

    			paint.setColor(bgcolor);
    			paint.setTextSize(16); 	    			
  		}  	
  	}    
    
}
