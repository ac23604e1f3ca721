/*
 * Help menu with six image buttons plus OK and Cancel. Each button closes the activity through
 * end_dialog, returning a code as both the result code and the "dialogResult" extra. The codes are
 * Cancel 0, help0 to help5 as 1 to 6, and OK 7.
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

public class HelpActivity extends Activity {
	public int dialogResult = 0 ; 

    /** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView; the icon drawable is set only
		// afterwards.
		requestWindowFeature(Window.FEATURE_LEFT_ICON); 
		setContentView(R.layout.help_dialog);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_app);

		// Cancel button pressed to leave dialog
		Button button = (Button) findViewById(R.id.cancel);
		button.setOnClickListener(mCancel);
		Button button1 = (Button) findViewById(R.id.ok);
		button1.setOnClickListener(mOK);
		ImageButton ibutton = (ImageButton) findViewById(R.id.help0);
		ibutton.setOnClickListener(mhelp0);
		ImageButton ibutton1 ;
		ibutton1 = (ImageButton) findViewById(R.id.help1);
		ibutton1.setOnClickListener(mhelp1);
		ImageButton ibutton2 = (ImageButton) findViewById(R.id.help2);
		ibutton2.setOnClickListener(mhelp2);
		ImageButton ibutton3 = (ImageButton) findViewById(R.id.help3);
		ibutton3.setOnClickListener(mhelp3);
		ImageButton ibutton4 = (ImageButton) findViewById(R.id.help4);
		ibutton4.setOnClickListener(mhelp4);
		ImageButton ibutton5 = (ImageButton) findViewById(R.id.help5);
		ibutton5.setOnClickListener(mhelp5);
	}

	private OnClickListener mCancel = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(0);
		}
	};
	private OnClickListener mOK = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(7);
		}
	};

	/**
	 * Each help button returns its index plus one, keeping 0 free for Cancel and 7 for OK.
	 */
	private OnClickListener mhelp0 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(1);
		}
	};

	private OnClickListener mhelp1 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(2);
		}
	};
	
	
	private OnClickListener mhelp2 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(3);
		}
	};
	
	private OnClickListener mhelp3 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(4);
		}
	};
	
	private OnClickListener mhelp4 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(5);
		}
	};

	private OnClickListener mhelp5 = new OnClickListener() {
		public void onClick(View v) {
			end_dialog(6);
		}
	};
	
	
	/**
	 * A back press also finishes with RESULT_CANCELED (0), but with no result intent. The caller
	 * then gets the same code as Cancel without the extra.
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
