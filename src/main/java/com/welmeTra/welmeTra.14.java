package com.welmeTra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorEventListener;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class welmeTra extends Activity 
		  implements SensorEventListener {
	public welmeTraService mBuf;
	public Vibrator v;
	public float xd;
	private AlertDialog aD = null;
	public String[] Schiene;
	public int ja,je,jk,sType,sSize;
	public EditText userInput;
	public boolean winkel_stellen,kreis_stellen,mJoint,mCutter,mCladding,tbar;
	public double winkel,kreis;
	public int n,jpP;
	public String newN;
	public Bitmap bmp_J;
 	public Canvas jpC;
 	public Bitmap[] z;

	private void onDialog_zero_rd3() {
        // A new dialog is only built when none is showing, so repeated taps don't stack dialogs.
        if (aD==null||aD.isShowing()==false) {
		    LayoutInflater factory = LayoutInflater.from(this);
		    final View adView = factory.inflate(R.layout.ad_view, null);
        	aD = new AlertDialog.Builder(this, 2)
        	.setView(adView)
        	.setTitle(getString(R.string.set_new_zero))
        	.setIcon(R.drawable.cladding)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	neu_zero();
                	mBuf.zeigen = true;
                	zeig_cladding_bmp();
                	tbar = true;transfer_neu(); // ZeroWerte sind neu, jetzt ans Schneidgerät senden
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
    	aD.show();
        }
	}

    private void onDialog_new_rd3() {
        if (aD==null||aD.isShowing()==false) {
		    LayoutInflater factory = LayoutInflater.from(this);
		    final View adView = factory.inflate(R.layout.ad_view, null);
        	aD = new AlertDialog.Builder(this, 2)
        	.setView(adView)
        	.setTitle(getString(R.string.reset_data))
        	.setIcon(R.drawable.ic_cladding)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	neu_cladding();
                	mBuf.zeigen = true;
                	zeig_cladding_bmp();
                	test_HandNull(0);
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setNeutralButton(R.string.alert_winkel, new DialogInterface.OnClickListener() { 
                // This sets the winkel and kreis flags and redraws, without resetting any cladding
                // data.
                public void onClick(DialogInterface dialog, int whichButton) {
                	winkel_stellen = kreis_stellen = true;
                	mBuf.zeigen = true;
                	zeig_cladding_bmp();
                	test_HandNull(0);
                }
            })
            .create();
      aD.show();
        }
	}

    public void neu_zero() { // nur aktuelle kClPunkte Null setzen
    	int j,k,RD;
    	int xw,zw,rw,caW;
    	// When cPplus is above cPl, the live position mi_x/mi_z is used instead of a stored point.
    	if (mBuf.cPplus>mBuf.cPl) {
    		caW = mBuf.mi_x;
    	} else caW = hol_cPunkt(mBuf.cPplus,0); // alter Versatz - rückwärts drehen
		// Stores caW as a 16-bit little-endian value plus a sign byte, 0x00 or 0xFF by bit 15. For
		// example, -5 gives FB FF FF and 300 gives 2C 01 00.
		mBuf.buffer[8204] = (byte)(caW & 0xff);
		mBuf.buffer[8205] = (byte)((caW >> 8) & 0xff);
        if ((mBuf.buffer[8205] & 0x80) == 0) mBuf.buffer[8206] = 0x00;
        else mBuf.buffer[8206] = -1;    
    	if (mBuf.cPplus>mBuf.cPl) {
    		caW = mBuf.mi_z;
    	} else caW = hol_cPunkt(mBuf.cPplus,2);
		mBuf.buffer[8216] = (byte)(caW & 0xff);
		mBuf.buffer[8217] = (byte)((caW >> 8) & 0xff);
        if ((mBuf.buffer[8217] & 0x80) == 0) mBuf.buffer[8218] = 0x00;
        else mBuf.buffer[8218] = -1;    
        if (mBuf.cPplus<=mBuf.cPl) {
        	mBuf.cPnull = mBuf.cPplus;
        	mBuf.buffer[8194] = (byte)mBuf.cPnull; // neuer Nullwert
    		xw = (0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 3]) + ((0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 4])<<8);
    		zw = (0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 5]) + ((0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 6])<<8);
    		rw = (0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 7]) + ((0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 8])<<8);
            // All 250 slots of 12 bytes are shifted, not only the cPl points in use. Each slot
            // keeps x, z and r at offsets 3..8 as little-endian 16-bit values.
            for(int pu = 0; pu < 250; pu++) {
        		j = (0xff & mBuf.buffer[8192 + pu*12 + 3]) + ((0xff & mBuf.buffer[8192 + pu*12 + 4])<<8);
        		k = (0xff & mBuf.buffer[8192 + pu*12 + 5]) + ((0xff & mBuf.buffer[8192 + pu*12 + 6])<<8);
        		RD = (0xff & mBuf.buffer[8192 + pu*12 + 7]) + ((0xff & mBuf.buffer[8192 + pu*12 + 8])<<8);
        		// xw, zw and rw are read unsigned (0..65535), so the else branch only runs when
        		// they are 0, and adding 0 changes nothing. Results wrap modulo 65536 when written
        		// back: j=100 and xw=300 give -200, stored as 38 FF.
        		if (xw>0) j -= xw; else j += xw;
        		if (zw>0) k -= zw; else k += zw;
        		if (rw>0) RD -= rw; else RD += rw;
        		mBuf.buffer[8192 + pu*12 + 3] = (byte)(j & 0xff);
        		mBuf.buffer[8192 + pu*12 + 4] = (byte)((j >> 8) & 0xff);
        		mBuf.buffer[8192 + pu*12 + 5] = (byte)(k & 0xff);
        		mBuf.buffer[8192 + pu*12 + 6] = (byte)((k >> 8) & 0xff);
        		mBuf.buffer[8192 + pu*12 + 7] = (byte)(RD & 0xff);
        		mBuf.buffer[8192 + pu*12 + 8] = (byte)((RD >> 8) & 0xff);
            }
      		// This repeats the writes above with cPplus and cPl unchanged, so the values can
      		// differ only through what hol_cPunkt returns once the points are shifted. The loop
      		// itself never writes 8204..8206 or 8216..8218.
      		if (mBuf.cPplus>mBuf.cPl) {
        		caW = mBuf.mi_x;
        	} else caW = hol_cPunkt(mBuf.cPplus,0); // alter Versatz - rückwärts drehen
    		mBuf.buffer[8204] = (byte)(caW & 0xff);
    		mBuf.buffer[8205] = (byte)((caW >> 8) & 0xff);
            if ((mBuf.buffer[8205] & 0x80) == 0) mBuf.buffer[8206] = 0x00;
            else mBuf.buffer[8206] = -1;    
        	if (mBuf.cPplus>mBuf.cPl) {
        		caW = mBuf.mi_z;
        	} else caW = hol_cPunkt(mBuf.cPplus,2);
    		mBuf.buffer[8216] = (byte)(caW & 0xff);
    		mBuf.buffer[8217] = (byte)((caW >> 8) & 0xff);
            if ((mBuf.buffer[8217] & 0x80) == 0) mBuf.buffer[8218] = 0x00;
            else mBuf.buffer[8218] = -1;    
        } else {
    		int caZ = mBuf.mi_x;
    		int i2 = cPunkt_suchen();
    		int j2 = mBuf.mi_z;
    		int k2 = mBuf.mi_r;
    		// Nothing is inserted when i2 is past slot 250.
    		if (i2>250) return;
            cPunkt_verschieben(i2);  
            i2++;
    		cPunkt_einfuegen(i2,caZ,j2,k2);
    	    mBuf.cPl++;
    	    mBuf.buffer[8193] = (byte)mBuf.cPl; // Anzahl Clipping Punkte
    	    // cPplus must stay cPl + 1, and the header bytes 8192..8194 must mirror cPplus, cPl
    	    // and cPnull.
    	    mBuf.cPplus = mBuf.cPl + 1;
    	    mBuf.buffer[8192] = (byte)mBuf.cPplus;
    	    // An insert at or before the zero point moves it one slot up, so cPnull keeps naming
    	    // the same point.
    	    if (i2<=(byte)mBuf.cPnull) { // eingefügt vor New Zero?
    	        mBuf.cPnull++; // cPunkt-Nummer von NewZero hochschieben
    	        mBuf.buffer[8194] = (byte)mBuf.cPnull;
    	    }
        }
	}
    
	public void neu_cladding() {
        int i;
		// 3012 bytes clear the header slot plus 250 point slots, covering 8192..11203.
		for (i=0;i<3012;i++) mBuf.buffer[8192+i] = 0; // alles auf null
		mBuf.buffer[8195] = 120; // alter Wert für Kreismitte x Durchmesser
        mBuf.buffer[8196] = -20;  
		mBuf.buffer[8219] = -120; // alter Wert für Kreismitte z Durchmesser
        mBuf.buffer[8220] = 19;  
		// The empty state is cPplus 3, cPl 2 and cPnull 1. The fields below are read back from
		// these bytes.
		mBuf.buffer[8192] = (byte)(2+1); mBuf.buffer[8193] = (byte)(1+1); mBuf.buffer[8194] = 1; // neuer Zustand (leer = 2 + Endpunkt)
	    mBuf.cPplus = mBuf.buffer[8192];
	    mBuf.cPl = mBuf.buffer[8193];
	    mBuf.cPnull = mBuf.buffer[8194];
	    winkel = 0.0;kreis=1000.0; 	
	}

	private void onRenameJoint() {
        String sText = "";
		// Each profile has a 32-byte record at 39680 + sType*32. Its first 6 bytes are the name,
		// each stored as character code minus 32, so 'A' (65) is stored as 33.
		for (int i=0;i<6;i++) sText += (char)(32+mBuf.buffer[39680 + sType*32 + i]); // Profilnamen laden
		Schiene[sType] = sText;
    	String sTitle = getString(R.string.rename);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        userInput = (EditText)textEntryView.findViewById(R.id.newName_edit);
        userInput.append(sText);
        newN = "";
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_ini)
        .setTitle(sTitle)
        .setView(textEntryView)
        .setPositiveButton(R.string.alert_dialog_ok, 
        new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) {
            	newN = userInput.getText().toString();
                byte[] byt;
            	// Empty input keeps the old name. Longer input is cut to 6 bytes, and shorter
            	// input is padded with 0, which reads back as a space. getBytes uses the default
            	// charset, so a multi-byte character takes more than one of the 6 bytes.
            	if (!newN.equals("")) {
                	byt = newN.getBytes();
                	for(int i=0;i<6;i++) {
                		if (i<byt.length) mBuf.buffer[sType*32 + 39680 + i] = (byte)(byt[i] - 32);
                		else mBuf.buffer[sType*32 + 39680 + i] = 0;
                	}
                    tbar = true;
                    zeig_mbar(true);transfer_neu();
            	}
            	zeig_joint_bmp(0);
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
        })
        .show();
	}

	private void onSetJoint() {
		int da;
		jpP=0; // Index BMP-Punkte löschen
        bmp_J = Bitmap.createBitmap(660,500, Bitmap.Config.ARGB_8888);
        jpC = new Canvas(bmp_J);
	  	mBuf.mi_prog = 20; // SetNewJoint - das Programm Nr. beendet Bewegungen
        da = 6000;
	  	// This clears 7303..7308 and must come before the write to 7304, or that 2 would be
	  	// zeroed. It also reuses the field n as its counter, leaving n at 6.
	  	for(n=0;n<6;n++) mBuf.buffer[da+1303+n] = 0; // eigene Winkel für Joints nullen
	  	mBuf.buffer[7304] = 2; // V  0x99 = Eilgang? Anfangsgeschw. Umrechen 0,2 sec. 
	  	mBuf.buffer[7310] = 0;mBuf.buffer[7312] = 0; //a Beschl.       b Dezel.
	  	mBuf.buffer[7289] = 2; //Input Style
        sType = mBuf.buffer[39577];
        // sType is clamped to 0..29 and sSize to 0..12, and the clamped value is written back so
        // the buffer agrees with the field.
        if (sType>29||sType<0) {
        	sType = 0;mBuf.buffer[39577] = 0;
        }
        sSize = mBuf.buffer[39578];
        if (sSize<0||sSize>12) {
        	sSize = 0;mBuf.buffer[39578] = 0;
        }
        mBuf.buffer[7326] = (byte)sType; //Profil aktiv
        mBuf.move_500zu8000();
    	mBuf.move_500zu320(false); // Verfahrbereich min/max bewegen
    	mJoint = true;mCutter = mCladding = false;
    	setMode(); // Menue neu aufbauen und Joint-Bmp zeigen
        send_aktuell();
	}
    
	private void onSetJointTin() {
	    LayoutInflater factory = LayoutInflater.from(this);
	    final View sendView = factory.inflate(R.layout.send_view, null);
        AlertDialog eD = new AlertDialog.Builder(this, 2)
	        .setTitle(R.string.create_joint_points)
	        .setView(sendView)
	        .setIcon(R.drawable.ic_ini)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) { // Einstellen
		        	jpP=0; // Index BMP-Punkte löschen
	                bmp_J = Bitmap.createBitmap(660,500, Bitmap.Config.ARGB_8888);
	                jpC = new Canvas(bmp_J);
	                int da = 6000;
				  	mBuf.mi_prog = 20; // SetNewJoint - das Programm Nr. beendet Bewegungen
				  	for(n=0;n<6;n++) mBuf.buffer[da+1303+n] = 0; // eigene Winkel für Joints nullen
				  	mBuf.buffer[7304] = 2; //      V  0x99 = Eilgang? Anfangsgeschw. Umrechen 0,2 sec. 
				  	mBuf.buffer[7310] = 0;mBuf.buffer[7312] = 0; //a Beschl.       b Dezel.
				  	mBuf.buffer[7289] = 2; //Input Style
				    sType = mBuf.buffer[39577];
				    if (sType>29||sType<0) {
				    	sType = 0;mBuf.buffer[39577] = 0;
				    }
				    sSize = mBuf.buffer[39578];
				    if (sSize<0||sSize>12) {
				    	sSize = 0;mBuf.buffer[39578] = 0;
				    }
				    mBuf.buffer[7326] = (byte)sType; //Profil aktiv
				    // This zeroes four 9-byte groups at a 12-byte stride, starting at 7328, 7340,
				    // 7352 and 7364.
				    for(int i=0;i<9;i++) { //Koordinatensystem nullen
				    	mBuf.buffer[da+1328+i] = 0;
				    	mBuf.buffer[da+1328+12+i] = 0;
				    	mBuf.buffer[da+1328+24+i] = 0;
				    	mBuf.buffer[da+1328+36+i] = 0;
				    }
    		        // These locals shadow the fields ja, je and jk. They read unsigned 16-bit
    		        // values from profile offsets 6, 14 and 26.
    		        int ja = (0xff & mBuf.buffer[39680 + sType*32 + 6]) + ((0xff & mBuf.buffer[39680 + sType*32 + 7])*256); //U/min 
    		        int jk = (0xff & mBuf.buffer[39680 + sType*32 + 26]) + ((0xff & mBuf.buffer[39680 + sType*32 + 27])*256); //Kerf Breite etc.
    		        int je = (0xff & mBuf.buffer[39680 + sType*32 + 14]) + ((0xff & mBuf.buffer[39680 + sType*32 + 15])*256);   
    		        // Bit 4 of buffer[119] selects the direction. When the bit is clear, ja and je
    		        // are negated: 250 becomes -250, stored as 06 FF FF.
    		        byte direction = (byte)((mBuf.buffer[119] >> 0x04) & 0x01);
    		        if (direction==0) { ja=0-ja;je=0-je; } // Drehrichtung hat Gehrung vorzeichen
    		        mBuf.buffer[7352] = (byte)(ja & 0xff); //Setup Pro x
    		        mBuf.buffer[7353] = (byte)((ja >> 8) & 0xff);    
    		        if ((mBuf.buffer[7353] & 0x80) == 0) mBuf.buffer[7354] = 0x00;
    		        else mBuf.buffer[7354] = -1;    
    		        mBuf.buffer[7340] = (byte)(je & 0xff); //Setup Pro y
    		        mBuf.buffer[7341] = (byte)((je >> 8) & 0xff);    
    		        if ((mBuf.buffer[7341] & 0x80) == 0) mBuf.buffer[7342] = 0x00;
    		        else mBuf.buffer[7342] = -1;    
    		        mBuf.buffer[7364] = (byte)(je & 0xff); //Setup Krz y-xP 
    		        mBuf.buffer[7365] = (byte)((je >> 8) & 0xff);    
    		        if ((mBuf.buffer[7365] & 0x80) == 0) mBuf.buffer[7366] = 0x00;
    		        else mBuf.buffer[7366] = -1;    
    		        // Kerf gets only two bytes and no sign byte.
    		        mBuf.buffer[7369] = (byte)(jk & 0xff); //Setup Pro kerf
    		        mBuf.buffer[7370] = (byte)((jk >> 8) & 0xff);    
    		    	tbar = true;zeig_mbar(true);
        	        mBuf.move_500zu8000();
        	    	mBuf.move_500zu320(false); // Verfahrbereich min/max bewegen
    		    	setMode(); // Menue neu aufbauen und Joint-Bmp zeigen
		            send_aktuell();
		    		transfer_neu();
    		    	zeig_joint_bmp(0);
	        }
	        })
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }
	        })
	        .create();
        eD.show();
	}
	
}
