/*
 * Activity that can show over the lock screen and turn the display on. It launches EyeActivity the
 * first time its window gains focus, then finishes with the result code EyeActivity returns.
 */
package com.brirebex.salienteye.remoteserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.EyeActivity;

public class DummyActivity extends Activity {

	/**
	 * Stops EyeActivity being relaunched each time focus comes back, for example when EyeActivity
	 * closes and this window regains focus before onActivityResult finishes it.
	 */
	boolean launched = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		setContentView(R.layout.activity_dummy);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && !launched) {
			launched = true;
			Intent eyeActivityIntent = new Intent(this, EyeActivity.class);
			
			int REQUEST_CODE = 1234;
			startActivityForResult(eyeActivityIntent, REQUEST_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must match the request code used in onWindowFocusChanged; the result is passed on so
		// this activity's own caller sees EyeActivity's outcome.
		if (requestCode == 1234) {
			setResult(resultCode);
			finish();
		}
	}
}
