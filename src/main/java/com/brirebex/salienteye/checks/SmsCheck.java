/*
 * Raises alert code 2 when SMS alerts are enabled but the device can't send SMS, and with a
 * context shows a dialog whose Retry tests again. hasSmsCapability returns false at the first
 * condition that fails: the telephony feature, the telephony service, SMS capability on API 21 and
 * later, a phone type, a ready SIM and a network operator. After those it requires some activity
 * that resolves an SMS intent.
 */
package com.brirebex.salienteye.checks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.util.List;

public final class SmsCheck extends AlertCheck {

	public static boolean hasSmsCapability() {
		try
		{
	        final Context ctx = UtilsApplication.getAppContext();
			final PackageManager manager = ctx.getPackageManager();
			if (!manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) 
			{
				return false;
			}
			
			final TelephonyManager mgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr == null) 
			{
			    return false;
			}
			// TelephonyManager.isSmsCapable exists only from API 21, so older devices skip this
			// test.
			if(AndroidUtils.isSdkAtLeast(21))
			{
				if(mgr.isSmsCapable() == false)
				{
					return false;
				}
			}
			if (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			       return false;
			}
			if (mgr.getSimState() != TelephonyManager.SIM_STATE_READY)
			{
				return false;
			}
			switch (mgr.getSimState()) 
			{
		        case TelephonyManager.SIM_STATE_ABSENT:
		        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
		        	return false;
				default:
					break;
			}
			// An empty operator string counts as no SMS.
			if("".equals(mgr.getNetworkOperator()))
			{
				return false;
			}
	
			final String number = "12346123";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
			// setType clears the data URI set above, so this lookup matches on the MIME type
			// alone.
			intent.setType("vnd.android-dir/mms-sms");
	        // queryIntentActivities only resolves handlers; nothing is started or sent.
	        List<ResolveInfo> smsApps = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        if(smsApps.size() > 0)
	        {
	        	return true;
	        }
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("address", number);
			intent.putExtra("sms_body","check");
			// Second attempt: a SENDTO intent with an smsto URI that holds the encoded number.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+Uri.encode(number)));
			intent.putExtra("sms_body", "check");
	        smsApps = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        if(smsApps.size() > 0)
	        {
	        	return true;
	        }
	        smsApps = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        return smsApps.size() > 0;
		}
		catch(final Exception ex)
		{
			Analytics.logThrowable("ex_smscheck", ex);
			// a failing check reports SMS as available
			return true;
		}
	}

	@Override
	public final void performCheck(final Context ctx, final Monitor scheduler) {
        state.reset();
		// SMS alerts default to off, so the capability test runs only after they are enabled.
		if(PrefsHelper.getBoolean2(R.string.preference_sms_alert, false) && (hasSmsCapability() == false))
		{
			state.addAlert(2);
			if(ctx!=null)
			{
	            final DialogBuilder bld = new DialogBuilder(ctx);
	            bld.setTitle(R.string.sms);
	            bld.setMessage(R.string.no_sms_connection);
	            bld.autoDismiss = false;
	            // Auto dismiss is off: Retry clears the alert and closes the dialog only when the
	            // test now passes; otherwise the dialog stays open for another try.
	            bld.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dlg, final int sumthin) {
	                	if(hasSmsCapability())
	                	{
		                	state.reset();
		                    dlg.dismiss();
	                	}
	                }
	            });
	            bld.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(final DialogInterface dlg, final int sumthin) {
	                	// Cancel keeps alert code 2 on the state before closing.
	                	state.addAlert(2);
	                    dlg.dismiss();
	                }
	            });
	            bld.show(scheduler);
	            return;
			}
			
		}
        // Also reached when alerts are off or the device is capable, and when there is no context
        // to show the dialog.
        if(scheduler != null){
        	scheduler.notifyWaiters();
        }
	}
}
