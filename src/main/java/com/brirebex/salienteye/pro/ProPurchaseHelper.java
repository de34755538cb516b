/*
 * Starts the pro purchase and checks whether pro is already owned. purchasePro first makes sure
 * the required permissions are granted, re-entering itself through the permission callback when
 * they are not. It then runs a PurchaseTask with the LicenseVerifier key on either the injected
 * SimplePurchase or a lazily created ComponentPurchase for the ".pro" component. On success it
 * logs the purchase source, plays a chime and shows a thank-you toast.
 */
package com.brirebex.salienteye.pro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.brirebex.payments.ComponentPurchase;
import com.brirebex.payments.PurchaseTask;
import com.brirebex.payments.SimplePurchase;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.SoundPlayer;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class ProPurchaseHelper {
	SimplePurchase purchase;
	
	public ProPurchaseHelper() {}
	
	public ProPurchaseHelper(SimplePurchase purchase) {
		this.purchase = purchase;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isProPurchased(Context context) {
		// Returns false on SDK levels below 9 without querying the component state.
		return !AndroidUtils.isSdkBelow(9)
		       && ComponentPurchase.isComponentEnabled(context, SalientEyeApplication.class.getPackage().getName() + ".pro");
	}
	
	public final void purchasePro(final Activity activity, final String source) {
		// When the permission check returns false, this call stops and the callback later calls
		// purchasePro again. The check then runs once more before the purchase proceeds.
		// Non-ActivityHost activities skip the check.
		if (activity instanceof ActivityHost 
				&& !PermissionHelper.checkPermissionsWithCallback((ActivityHost)activity,
						  PermissionHelper.getRequiredPermissions(activity),
						  new Runnable() {public final void run() {purchasePro(activity, source);}}, null))
			return;

		// The no-argument constructor leaves purchase null, so a ComponentPurchase is created here
		// on first use and then reused.
		if (this.purchase == null)
			this.purchase = new ComponentPurchase(new LicenseVerifier(), SalientEyeApplication.class.getPackage().getName() + ".pro");
		
		new PurchaseTask(this.purchase, activity) {
	        @Override
	        public final void showResult(Boolean success) {
	        	super.showResult(success);
                if (success) {
                	// A null source is logged as an empty string.
                	Analytics.logEvent("_UA_Purchased_Pro", new String[]{"sourced from", source == null ? "" : source});
                	SoundPlayer.create(R.raw.magic_chime, 0.5f, false);
                    Toast.makeText(activity, R.string.thank_you_enjoy_your_upgraded_salient_eye, Toast.LENGTH_SHORT).show();
                }
	        }
	    }.execute(LicenseVerifier.getPublicKey(), "pro");
	}	
}
