/*
 * Suggests logging in for online event management and records alert code 256 when the user chooses
 * to log in. The dialog appears only when there is a context and a connection, the user has not
 * opted out and is not logged in, month_days_used is above zero, eye_use_count is above two and
 * MotionAlarm.shouldCreateOnlineEvent is true. In any other case it notifies the monitor at once.
 */
package com.brirebex.salienteye.checks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.MotionAlarm;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.PrefsHelper;

public final class LoginCheck extends AlertCheck {
	/**
	 * May be null; then the plain login suggestion is used.
	 */
	ActivityCallbacks account;
	
	public LoginCheck(final ActivityCallbacks account) {
		super();
		this.account = account;
	}
	@Override
	public final void performCheck(final Context ctx, final Monitor scheduler) {
		state.reset();
		
		if (ctx!= null && NetworkMonitor.isConnected() && (PrefsHelper.getBoolean3("dont_show_login_for_event_management", false)==false)
				&& (LoginClient.isLoggedIn() == false)
				&& (PrefsHelper.getInt3("month_days_used", 0) > 0)
				&& (PrefsHelper.getInt2(R.string.eye_use_count) > 2)  
				&& MotionAlarm.shouldCreateOnlineEvent())
		{
			String msg = null;
			// A non-null, ready account selects the pro-user wording.
			if(account != null && account.isReady())
			{
				msg = ctx.getString(R.string.suggest_login_to_pro_user);
			}
			else
			{
				msg = ctx.getString(R.string.suggest_login);
			}
		    final DialogBuilder bld = new DialogBuilder(ctx);
		    
		    final View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_news, null);
	        final TextView news = (TextView) view.findViewById(R.id.news_text);
	        news.setText(msg);
			if(ctx instanceof Activity)
			{
		        DisplayMetrics metrics = new DisplayMetrics();
		        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        // Displays under 400 pixels high, e.g. 320, get text size 16; only an Activity
		        // context can report this.
		        if(metrics.heightPixels < 400)
		        {
		        	news.setTextSize(16);
		        }
			}
	        final CheckBox show = (CheckBox) view.findViewById(R.id.news_checkbox);
	        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
			    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			    	// Uses the same raw key that performCheck reads, so ticking the box suppresses
			    	// the dialog on later runs.
			    	PrefsHelper.setBoolean("dont_show_login_for_event_management", isChecked);
			    } 
			});
	        
	        bld.customView = view;
		    bld.setTitle(R.string.pref_event_title);
		    bld.wrapInScroll = true;
		    // With auto dismiss off, each button closes the dialog itself.
		    bld.autoDismiss = false;
		    
		    bld.setPositiveButton(R.string.log_in, new DialogInterface.OnClickListener() {
		        public void onClick(final DialogInterface dlg, final int sumthin) {
		        	// Only Log in adds an alert; Maybe later leaves the check clean.
		        	state.addAlert(256);
		            dlg.dismiss();
		        }
		    });
		    
		    bld.setNegativeButton(R.string.maybe_later,
		            new DialogInterface.OnClickListener() {
		            public void onClick(final DialogInterface dlg, final int sumthin) {
		                dlg.dismiss();
		            }
		        });
		    bld.show(scheduler);
		}
		else
		{
	        if(scheduler != null){
	        	scheduler.notifyWaiters();
	        }
		}
	}
}
