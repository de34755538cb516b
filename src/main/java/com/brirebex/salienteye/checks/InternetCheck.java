/*
 * Raises alert code 1 when e-mail alerts or remote control are enabled but the device has no
 * network connection. With a context it shows a dialog that can retry the connection; otherwise it
 * notifies the monitor.
 */
package com.brirebex.salienteye.checks;

import android.content.Context;
import android.content.DialogInterface;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.PrefsHelper;

public class InternetCheck extends AlertCheck {
	
	public static boolean isAlertConfigured() {
		if(PrefsHelper.getBoolean2(R.string.preference_email_alert, false))
		{
			return true;
		}
		if(PrefsHelper.getBoolean2(R.string.preference_remote_enable, false))
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void performCheck(final Context ctx, final Monitor scheduler) {
		state.reset();
		if(isAlertConfigured() && (NetworkMonitor.isConnected() == false) )
		{
			state.addAlert(1);
			if(ctx!=null)
			{
	            final DialogBuilder bld = new DialogBuilder(ctx);
	            // Auto dismiss is off, so a failed retry leaves the dialog open. Retry clears the
	            // alert and closes the dialog only once connected, while Cancel closes it and
	            // keeps the alert.
	            bld.autoDismiss = false;
	            bld.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dlg, final int sumthin) {
	                	if(NetworkMonitor.isConnected())
	                	{
		                	state.reset();
		                    dlg.dismiss();
	                	}
	                }
	            });
	            bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dlg, final int sumthin) {
	                    dlg.dismiss();
	                }
	            });
	            // E-mail wins when both options are on. -1 means neither preference reads true,
	            // and then the dialog gets no title or message.
	            int tit = -1;
				if (PrefsHelper.getBoolean2(R.string.preference_email_alert,false))
				{
					tit = R.string.email;
				}
				else if(PrefsHelper.getBoolean2(R.string.preference_remote_enable,false))
				{
					tit = R.string.remote_control;
				}
            	if(tit!=-1)
            	{
	            	bld.setTitle(tit);
	            	bld.setMessage(R.string.no_internet_connection);
            	}
	            bld.show(scheduler);
	            return;
			}
			
		}
        if(scheduler != null){
        	scheduler.notifyWaiters();
        }
	}
}
