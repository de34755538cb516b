/*
 * Checkbox preference whose title may wrap onto several lines and whose non-empty summary gets a
 * settable prefix. Clicks go first to a ClickInterceptor listener, if one is set, and a true
 * result stops the checkbox from toggling.
 */
package com.brirebex.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TwoLineCheckboxPreference extends CheckBoxPreference implements SummaryPrefixSetter {
	
	CharSequence summaryPrefix = "";
	
	public TwoLineCheckboxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoLineCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public final void setSummaryPrefix(CharSequence summaryPrefix){
		this.summaryPrefix = summaryPrefix;
		// Passes the stored summary back through setSummary so the new prefix is applied to it.
		setSummary(getSummary());
	}
	
	@Override
	public void setSummary(CharSequence summary){
		// Null or empty summaries stay unprefixed, so the prefix never shows on its own.
		if (summary != null && summary.length()>0){
			summary = TextUtils.concat(summaryPrefix, summary);
		}
		super.setSummary(summary);
	}
	
	@Override
	protected void onBindView(View view){
		super.onBindView(view);
		TextView title = (TextView)view.findViewById(android.R.id.title);
		if (title != null){
			title.setSingleLine(false);			
		}

		
	}
	
	@Override
	protected void onClick(){
		if (getOnPreferenceClickListener() instanceof ClickInterceptor){
			if (((ClickInterceptor)getOnPreferenceClickListener()).interceptClick(this)){
				return;
			}
		}
		super.onClick();
	}
}
