/*
 * Records a purchase by switching the enabled state of one component in the app's own package
 * through the PackageManager. A confirmed purchase disables the component, a reset enables it, and
 * isPurchaseEnabled reports the purchase as held while the component is disabled. The
 * ComponentName is built in startPurchase from the activity's package, so setPurchased and
 * isPurchaseEnabled need startPurchase to have run first.
 */
package com.brirebex.payments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brirebex.payments.iap.PurchaseVerifier;
import com.brirebex.utils.UtilsApplication;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class ComponentPurchase extends SimplePurchase {

	private String componentClassName;
	private ComponentName component;

	public ComponentPurchase(PurchaseVerifier verifier, String componentClassName) {
		super(verifier);
		this.componentClassName = componentClassName;
	}

	public static boolean isComponentEnabled(Context ctx, String componentClassName) {
		ComponentName componentName = new ComponentName(ctx.getPackageName(), componentClassName);
		PackageManager packageManager = UtilsApplication.getAppPackageManager();
		return packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	@Override
	final void notifyPurchased() {
		setPurchased(true);
	}

	@Override
	public final void startPurchase(String base64EncodedPublicKey, Activity activity, String productId) {
		// Set before delegating because the later purchase, refresh and consume calls all read
		// component through setPurchased or isPurchaseEnabled; until this runs it is null.
		component = new ComponentName(activity.getPackageName(), componentClassName);
		super.startPurchase(base64EncodedPublicKey, activity, productId);
	}

	@Override
	void setPurchased(boolean purchased) {
		PackageManager p = UtilsApplication.getAppPackageManager();
		try {
			int newState;
			if (purchased)
				newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			else
				newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
			// DONT_KILL_APP keeps the running process alive across the change; any exception is
			// caught and printed, so a failed change leaves the stored purchase state as it was
			// and the caller gets no error.
			p.setComponentEnabledSetting(component, newState, PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final boolean isPurchaseEnabled() {
		PackageManager p = UtilsApplication.getAppPackageManager();
		return p.getComponentEnabledSetting(component) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

}
