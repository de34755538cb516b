/*
 * Asks for confirmation when e-mail alerts, the alarm and remote control are all off; with any of
 * them on, it notifies the monitor at once. Yes clears the state, while No marks it unclean
 * without an alert code. runAll stops once its merged result is unclean.
 */
package com.brirebex.salienteye.checks;

import android.content.Context;
import android.content.DialogInterface;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.PrefsHelper;

public final class NoAlertsCheck extends AlertCheck {
	@Override
	public final void performCheck(final Context ctx, final Monitor scheduler) {
		state.reset();
		// The alarm preference defaults to on, so an unset alarm setting on its own skips the
		// dialog.
		boolean any_alert = PrefsHelper.getBoolean2(R.string.preference_email_alert, false) || PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true)|| PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
		if (any_alert)
		{
	        if(scheduler != null){
	        	scheduler.notifyWaiters();
	        }
		}
		else
		{
	        final DialogBuilder bld = new DialogBuilder(ctx);
	        bld.setTitle(R.string.app_name);
	        bld.setMessage(R.string.no_alerts_warning);
	        
	        bld.setPositiveButton(R.string.yes,
	               new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dlg, int sumthin) {
	            	   state.reset();
	                   dlg.dismiss();
	               }
	        });

	        bld.setNegativeButton(R.string.no,
	                new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dlg, int sumthin) {
	                    // No alert code is added; only the clean flag changes.
	                    state.clean = false;
	                    dlg.cancel();
	                }
	            });
	        bld.show(scheduler);
		}
	}
}
