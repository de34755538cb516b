/*
 * Plain preference whose title may wrap onto several lines. Its non-empty summary is prefixed with
 * the package-visible summaryPrefix, which is empty by default.
 */
package com.brirebex.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TwoLinePreference extends Preference {
	
	CharSequence summaryPrefix = "";
	
	public TwoLinePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TwoLinePreference(Context context) {
		super(context);
	}

	public TwoLinePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	public void setSummary(CharSequence summary){
		if (summary != null && summary.length()>0){
			summary = TextUtils.concat(summaryPrefix, summary);
		}
		super.setSummary(summary);
	}
	
	@Override
	protected void onBindView(View view){
		super.onBindView(view);
		// The title is looked up after the base binding, and a layout without android.R.id.title
		// is left untouched.
		TextView title = (TextView)view.findViewById(android.R.id.title);
		if (title != null){
			title.setSingleLine(false);			
		}

		
	}
	
	@Override
	protected void onClick(){
		
		super.onClick();
		
	}
}
