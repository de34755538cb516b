/*
 * Turns taps on the advocate menu list into actions: rating the app in the store, sharing through
 * ShareActivity (directly or after a choice dialog), opening feedback, or opening a Facebook page.
 * The constructor builds the menu adapter from two resource arrays and stores a web store URL. The
 * rate action falls back to that URL when no app handles the market scheme. Each action logs an
 * analytics event before it runs.
 */
package com.brirebex.salienteyecommon.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.brirebex.salienteyecommon.R;
import com.brirebex.salienteyecommon.ui.green.MessageDialog;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

public class AdvocateMenuListener implements AdapterView.OnItemClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = AdvocateMenuListener.class.getSimpleName();
	private String marketUrl = "";
	/**
	 * When true, the share row opens ShareActivity in local mode at once instead of first asking
	 * which kind of share to use.
	 */
	public boolean useDirectShare = false;
	Activity activity;

    public static void openFacebook(Context context) {
        try {
            context.getPackageManager()
            .getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://facewebmodal/f?href=" + context.getString(R.string.facebook_url))));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.facebook_url))));
        }            
    }

	public AdvocateMenuListener(Activity activity) {
		this.activity = activity;
		marketUrl = "https://market.android.com/details?id="
				+ activity.getPackageName();
		advocateMenu = MenuAdapter.fromResources(activity, R.array.advocateItems, R.array.advocateIcons);
	}
    public MenuAdapter advocateMenu;
	/**
	 * Returns false only when no activity can handle the intent, so the caller can retry with
	 * another URI; any other exception still propagates.
	 */
	private boolean tryStartActivity(final Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one. Position 0 matches no case and does nothing.
		// Position 1 is rate, 2 share, 3 feedback and 4 Facebook, and anything past 4 is also
		// ignored.
		switch (position - 1) {
		case 0: // rate
			Analytics.logEvent("_UA_Rate_Btn_Click");
			// The flag is set before the launch, so it is recorded even when neither store URI
			// opens.
			PrefsHelper.setBoolean(R.string.already_rated, true);
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
			// If the market: scheme has no handler, the same intent is reused with the https store
			// link. A second failure is ignored.
			if (!tryStartActivity(marketIntent)) {

				marketIntent.setData(Uri.parse(marketUrl));
				tryStartActivity(marketIntent);
			}
			break;
		case 1: // share
			Analytics.logEvent("_UA_Share_Btn_Click");
			if (useDirectShare) {
				final Intent intent = new Intent(activity, ShareActivity.class);
				intent.putExtra("shareRemote", false);
				AndroidUtils.tryStartActivity(activity, intent);
			}
			else {
				final MessageDialog shareDialog = new MessageDialog(activity, true, activity.getString(R.string.share));
				shareDialog.setContentView(R.layout.dialog_choose_share);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any button other than the remote one, here share_se_btn, starts a local
						// share.
						boolean remote = v.getId() == R.id.share_remote_btn;
						final Intent intent = new Intent(activity, ShareActivity.class);
						intent.putExtra("shareRemote", remote);
						activity.startActivity(intent);
						shareDialog.dismiss();
					}
				};
				shareDialog.findViewById(R.id.share_se_btn).setOnClickListener(listener);
				shareDialog.findViewById(R.id.share_remote_btn).setOnClickListener(listener);
				shareDialog.show();
			}
			break;
		case 2: // feedback
			Analytics.logEvent("_UA_Feedback_Btn_Click",  "btn location", "advocate menu");
			FeedbackActivity.open(activity, false);
			break;
		case 3: // fb
			Analytics.logEvent("_UA_FB_Btn_Click",  "btn location", "advocate menu");
			openFacebook(activity);
			break;
		}
	}
}
