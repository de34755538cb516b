/*
 * Connects the "pro" in-app purchase to screens that implement ActivityCallbacks. The constructor
 * creates one ComponentPurchase for the ".pro" component and starts it with the LicenseVerifier
 * key. It then shares that ComponentPurchase with a ProPurchaseHelper, which onNotify's dialog
 * uses to run the purchase. The other callbacks pass lifecycle events through to that shared
 * object: refresh on stop, activity results, the ready check, consumption and disposal.
 */
package com.brirebex.salienteye.pro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.brirebex.payments.ComponentPurchase;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.salienteyecommon.ActivityCallbacks;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.ActivityHost;

import org.json.JSONException;

public final class ProFeatureManager implements ActivityCallbacks {
	ComponentPurchase payments;
	ProPurchaseHelper proHelper;
	
	public ProFeatureManager(Activity activity) {
		String packageName = SalientEyeApplication.class.getPackage().getName();
		// The component name is the application package plus ".pro", the same name
		// ProPurchaseHelper.isProPurchased queries.
		payments = new ComponentPurchase(new LicenseVerifier(), packageName + ".pro");
		payments.startPurchase(LicenseVerifier.getPublicKey(), activity, "pro");
		payments.refresh();
		proHelper = new ProPurchaseHelper(payments);
	}

    @Override
    public final void onStop() {
        payments.refresh();
    }

	// Shows a dialog offering the pro upgrade
    @Override
    public final void onNotify(final Activity activity, boolean showSpecifics, final String source) {
	  	final ProPurchaseHelper helper = this.proHelper;

		DialogInterface.OnClickListener purchaseListener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, int which) {
				// Activities that are not ActivityHost purchase right away. For an ActivityHost, a
				// true result from the permission check purchases immediately; otherwise the
				// runnable performs the same purchase and dismissal later, when the permission
				// flow succeeds. The dialog stays open until one of these paths dismisses it,
				// because autoDismiss is off.
				if (!(activity instanceof ActivityHost) 
						|| PermissionHelper.checkPermissionsWithCallback((ActivityHost)activity,
						  PermissionHelper.getRequiredPermissions(activity),
						  new Runnable() { public final void run() {
							helper.purchasePro(activity, source);
							dialog.dismiss();
						}}, null)) {
				helper.purchasePro(activity, source);
				dialog.dismiss();
				}
			}
		};
		
		DialogBuilder builder = new DialogBuilder(activity);

		String proFeatures = activity.getText(R.string.the_pro_version_includes_) + "\n\n";
		proFeatures += 		    "\u2713" + activity.getString(R.string.scheduler)
				        + "\n\u2713" + activity.getString(R.string.flash_light)
				        + "\n\u2713" + activity.getString(R.string.sounds_selection)
				        + "\n\u2713" + activity.getString(R.string.pref_alarm_duration_title)
				        + "\n\u2713" + activity.getString(R.string.more_than_one_adressee_feature_name)
						+ "\n\u2713" + activity.getString(R.string.six_months_storage)
						;
	
		if ("SalientEye".equals("golden")) {
			proFeatures += "\n\u2713" + "Remote Control"
					+ "\n\u2713" + "Report to Example Security"
					+ "\n\u2713" + "Panic button"
					;
		}

		// With showSpecifics the text is framed as a question about a locked feature, and Yes and
		// No buttons are shown. Without it, a plain upgrade offer with a single upgrade button is
		// shown.
		if (showSpecifics) {
			proFeatures = activity.getString(R.string.this_feature_is_available_in_the_pro_version_of_the_app)
							+ "\n" 
							+ proFeatures
							+ "\n\n"
							+ activity.getString(R.string.would_you_like_to_purchase);
			builder.setTitle(R.string.paid_feature);
			builder.setNegativeButton(R.string.no, null);
			builder.setPositiveButton(R.string.yes, purchaseListener);
		}
		else {
			builder.title = activity.getString(R.string.menuitem_upgradetopro);
			builder.setPositiveButton(R.string.menuitem_upgradetopro, purchaseListener);
		}
		builder.gravity = Gravity.START;

		int color = activity.getResources().getColor(R.color.greentheme_color);
		SpannableString spannable = new SpannableString(proFeatures);
		// Every check mark gets a one-character colour span. For example,
		// "Title\n\n✓Scheduler\n✓Flash" has marks at index 7 and 18, so it gets spans [7,8) and
		// [18,19); the search resumes at p+1 so the same mark is not found twice.
		int p = proFeatures.indexOf("\u2713");
		while (p != -1) {
			spannable.setSpan(new ForegroundColorSpan(color), p, p + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			p = proFeatures.indexOf("\u2713", p + 1);
		}

		builder.message = spannable;
		builder.autoDismiss = false;
		builder.show(null);
    }

	@Override
	public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A false return tells the host that the request was not handled here, so it can pass it
    	// on.
    	if (payments == null)
    		return false;
    	return payments.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public final boolean isReady() {
    	// SESchedulerActivity uses this value to decide whether a pro-only action may run.
    	return payments.isPurchaseEnabled();
    }

	@Override
	public final void sync() throws RemoteException, JSONException {
		payments.consumePurchase();
	}

	@Override
	public final void onReset() {
		payments.dispose();
	}
}
