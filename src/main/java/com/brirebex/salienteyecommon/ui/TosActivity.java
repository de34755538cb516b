/*
 * Shows the terms of service in a popup, reading HTML from a raw resource and rendering it in a
 * TextView.
 */
package com.brirebex.salienteyecommon.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.brirebex.salienteyecommon.R;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.FileUtils;

public class TosActivity  extends PopUpActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.setupPopup(savedInstanceState, R.layout.tos_dialog,
		        getResources().getString(R.string.tos_title), R.drawable.terms_idle);
		TextView tosText = (TextView)findViewById(R.id.tostext);
		String text = FileUtils.readRawResource(this, R.raw.tos);
		// Android N added the flag-taking fromHtml and deprecated the single-argument form, so
		// older versions use the one-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    tosText.setText(Html.fromHtml(
		    	text,
		    	Html.FROM_HTML_MODE_LEGACY));
		} else {
	        tosText.setText(Html.fromHtml(text));		    
		}
	}
}
