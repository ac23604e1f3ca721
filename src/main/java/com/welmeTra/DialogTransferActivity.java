/*
 * Transfer dialog whose buttons each close the activity through end_dialog with a fixed code from
 * 0 to 8. The caller tells the buttons apart only by that code. The "Mode" extra only swaps the
 * icons on the save, hol_aktuell and send_aktuell buttons.
 */
package com.welmeTra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class DialogTransferActivity extends Activity {
	public int dialogResult = 0 ; 

    /** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent(); 
		// Falls back to 0 when "Mode" is absent, which keeps the layout's icons.
		int m = intent.getExtras().getInt("Mode",0) ;
		
		// The left-icon feature has to be requested before setContentView. Its drawable can only
		// be set after the content view exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON); 
		setContentView(R.layout.transfer_dialog);		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_app);

		// Cancel button pressed to leave dialog
		Button button = (Button) findViewById(R.id.cancel);
		button.setOnClickListener(mCancel);

		ImageButton ibutton = (ImageButton) findViewById(R.id.load);
		ibutton.setOnClickListener(mload);
		ImageButton ibutton1 ;
		ibutton1 = (ImageButton) findViewById(R.id.save);
		ibutton1.setOnClickListener(msave);
		// Modes 1, 2 and 3 select the joint, cutter and cladding icons; any other value leaves the
		// image unchanged.
		if(m!=0)
		switch (m) {
			case 1 :
				ibutton1.setImageResource(R.drawable.save_joint);
				break;
			case 2 :
				ibutton1.setImageResource(R.drawable.save_cutter);
				break;
			case 3 :
				ibutton1.setImageResource(R.drawable.save_cladding);
				break;
			case 0 :
			default :
				break;
		}

		// ibutton1 is reused; the save button already holds its listener, so reassigning the
		// variable loses nothing.
		ibutton1 = (ImageButton) findViewById(R.id.hol_aktuell);
		ibutton1.setOnClickListener(mhol_aktuell);
		if(m!=0)
		switch (m) {
			case 1 :
				ibutton1.setImageResource(R.drawable.hol_joint);
				break;
			case 2 :
				ibutton1.setImageResource(R.drawable.hol_cutter);
				break;
			case 3 :
				ibutton1.setImageResource(R.drawable.hol_cladding);
				break;
			case 0 :
			default :
				break;
		}
		ibutton1 = (ImageButton) findViewById(R.id.send_aktuell);
		ibutton1.setOnClickListener(msend_aktuell);
		if(m!=0)
		switch (m) {
			case 1 :
				ibutton1.setImageResource(R.drawable.send_joint);
				break;
			case 2 :
				ibutton1.setImageResource(R.drawable.send_cutter);
				break;
			case 3 :
				ibutton1.setImageResource(R.drawable.send_cladding);
				break;
			case 0 :
			default :
				break;
		}
		ibutton = (ImageButton) findViewById(R.id.hol_20);
		ibutton.setOnClickListener(mhol_20);
		ibutton = (ImageButton) findViewById(R.id.send_20);
		ibutton.setOnClickListener(msend_20);
		ibutton = (ImageButton) findViewById(R.id.send_ram);
		ibutton.setOnClickListener(msend_ram);
		ibutton1 = (ImageButton) findViewById(R.id.default_t);
		ibutton1.setOnClickListener(mdefault_t);
	}

	/**
	 * Codes are cancel 0, load 1, save 2, hol_aktuell 3, send_aktuell 4, hol_20 5, send_20 6,
	 * send_ram 7 and default_t 8.
	 */
	private OnClickListener mCancel = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(0);
		}
	};

	private OnClickListener mhol_aktuell = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(3);
		}
	};

	private OnClickListener msend_aktuell = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(4);
		}
	};
	
	
	private OnClickListener mload = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(1);
		}
	};
	
	private OnClickListener msave = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(2);
		}
	};
	
	private OnClickListener mhol_20 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(5);
		}
	};

	private OnClickListener msend_20 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(6);
		}
	};

	private OnClickListener msend_ram = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(7);
		}
	};
	
	private OnClickListener mdefault_t = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(8);
		}
	};
	
	/**
	 * Passes r as both the result code and the "dialogResult" extra. Code 0 equals
	 * Activity.RESULT_CANCELED, and codes 1 to 8 start at RESULT_FIRST_USER, so no button yields
	 * RESULT_OK (-1). Example: tapping send_20 returns 6.
	 */
	public void end_dialog(int r){
		dialogResult = r ;
		Intent dialogR = new Intent();
		Bundle dataResult = new Bundle() ;
		dataResult.putInt("dialogResult", dialogResult) ;
		dialogR.putExtras(dataResult) ;
		setResult(dialogResult,dialogR);
		finish();
	}
}
