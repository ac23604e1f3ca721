/*
 * Shows a small untitled dialog for the path passed in the "completePath" extra, whose first three
 * characters are flags that preset the dialog and are stripped before display. The OK listener
 * folds the selected radio button and both check boxes into one int. Both listeners return that
 * int under "dialogResult" and close the activity; Cancel always sends 0 with RESULT_CANCELED.
 */
package com.welmeTra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

public class DialogActivity extends Activity {
	public String cPath;
	private TextView myPath;
	public int dialogResult = 1; 
	public boolean show_a = false;
	public boolean exploreR = false ;
	public boolean useR = false ;

    /** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();		
		// The extra must be at least three characters long, or the substring below throws
		// StringIndexOutOfBoundsException.
		cPath = intent.getExtras().getString("completePath");
		// startsWith("1", k) tests whether the character at index k is '1'; for "101/sdcard/x",
		// show_a and exploreR become true, useR stays false, and cPath becomes "/sdcard/x".
		if(cPath.startsWith("1", 0))
			show_a = true;
		if(cPath.startsWith("1", 1))
			useR = true;
		if(cPath.startsWith("1", 2))
			exploreR = true;
		cPath = cPath.substring(3, cPath.length());
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		
	    myPath = (TextView) findViewById(R.id.complete_path);
	    myPath.setText(cPath) ;
		
		// Cancel button pressed to leave dialog
		Button button = (Button) findViewById(R.id.cancel);
		button.setOnClickListener(mCancel);
		// OK button pressed to leave dialog
		Button button1 = (Button) findViewById(R.id.ok);
		button1.setOnClickListener(mOK);
		// Only the two boxes are preset from the flags; exploreR affects no view here.
		CheckBox cb ;
		cb = (CheckBox) findViewById(R.id.checkbox_showAll);
		if(show_a)
			cb.setChecked(true);
		cb = (CheckBox) findViewById(R.id.checkbox_useRecycled);
		if(useR)
			cb.setChecked(true);	

	}

	private OnClickListener mCancel = new OnClickListener() {
		public void onClick(View v) {
			// Zero matches no OK result that has a radio button or box selected, because those
			// results add at least 1.
			dialogResult = 0;
			// return result to activity
			Intent dialogR = new Intent();
			Bundle dataResult = new Bundle() ;
			dataResult.putInt("dialogResult", dialogResult) ;
			dialogR.putExtras(dataResult) ;
			setResult(Activity.RESULT_CANCELED, dialogR);
			finish();
		}
	};

	private OnClickListener mOK = new OnClickListener() {
		public void onClick(View v) {			
			// serialize all check boxes
			dialogResult = 0 ;
			RadioButton rb ;
			CheckBox cb ;
			
			rb = (RadioButton) findViewById(R.id.radioButton1) ;
			if(rb.isChecked()) 
				dialogResult++ ;
			rb = (RadioButton) findViewById(R.id.radioButton2) ;
			if(rb.isChecked()) 
				dialogResult = dialogResult+2 ;
			rb = (RadioButton) findViewById(R.id.radioButton3) ;
			if(rb.isChecked()) 
				dialogResult = dialogResult+3 ;
			rb = (RadioButton) findViewById(R.id.radioButton4) ;
			if(rb.isChecked()) 
				dialogResult = dialogResult+4 ;
			rb = (RadioButton) findViewById(R.id.radioButton5) ;
			if(rb.isChecked()) 
				dialogResult = dialogResult+5 ;
			rb = (RadioButton) findViewById(R.id.radioButton6) ;
			if(rb.isChecked()) 
				dialogResult = dialogResult+6 ;
			rb = (RadioButton) findViewById(R.id.radioButton7) ;
			if(rb.isChecked()) 
				dialogResult = dialogResult+7 ;
			
			cb = (CheckBox) findViewById(R.id.checkbox_showAll) ;
			if(cb.isChecked()) 
				dialogResult = dialogResult+256 ;
			cb = (CheckBox) findViewById(R.id.checkbox_useRecycled) ;
			if(cb.isChecked()) 
				dialogResult = dialogResult+512 ;
			
			// return result to activity
			Intent dialogR = new Intent();
			Bundle dataResult = new Bundle() ;
			dataResult.putInt("dialogResult", dialogResult) ;
			dialogR.putExtras(dataResult) ;
			setResult(RESULT_OK,dialogR);
			finish();
		}
	};
	
}
