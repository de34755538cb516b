/*
 * Runs the rate-or-share prompt. maybeShow uses stored counters and flags to decide when the
 * prompt appears. In rate mode, a five-star rating sends the user to the store listing, and a
 * lower rating opens a free-text feedback step that is sent on a background thread. In share mode,
 * the same layout launches ShareActivity instead. The flags written here (already_rated,
 * never_rate, never_share) are among those maybeShow reads to stop showing the prompt.
 */
package com.brirebex.salienteyecommon.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteyecommon.ResourceIds;
import com.brirebex.salienteyecommon.feedback.FeedbackClient;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

public final class RateDialog extends Dialog implements android.view.View.OnClickListener, android.widget.RatingBar.OnRatingBarChangeListener {
    /**
     * Sends the rating and the typed feedback through FeedbackClient off the UI thread. The
     * subject is the float rating plus " stars", for example "3.0 stars". Any exception is logged
     * to Analytics instead of propagating.
     */
    private final class RateFeedbackThread extends Thread {
        private RateFeedbackThread(){
        }
        @Override
        public final void run() {
            try {
                (new FeedbackClient()).sendFeedback(context,
                                                    (new StringBuilder()).append(ratingBar.getRating()).append(" stars").toString(),
                                                    feedbackInput.getText().toString(), "support@mail.example", true);
                dismiss();
            }
            catch(Exception exception) {
                Analytics.logException("ex_FeedbackThread", exception);
            }
        }
    }

	Context context;
    Button maybeLaterButton;
    Button rateButton;
    Button neverButton;
    RatingBar ratingBar;
    View moreContainer;
    ImageView moreButton;
    ImageView closeButton;
    EditText feedbackInput;
    TextView bodyText;
    TextView titleView;
    /**
     * True when the dialog asks the user to share rather than rate; set once in the constructor.
     */
    boolean shareMode;
    /**
     * Becomes true after a rating below five stars; from then on the rate button sends feedback
     * instead of rating.
     */
    boolean feedbackMode;

	public RateDialog(Context context, boolean  showNever,
                      int stringRes, boolean shareMode) {
		super(context);
        this.feedbackMode = false;
		this.context = context;
        this.shareMode = shareMode;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.LayoutRes.dialog_rate);
		titleView = (TextView)findViewById(ResourceIds.IdRes.rateTitle);
        if(shareMode)
            titleView.setText(ResourceIds.StringRes.share_salient_eye);
		bodyText = (TextView) findViewById(ResourceIds.IdRes.rateText);
		bodyText.setText(shareMode ? ResourceIds.StringRes.please_share : ResourceIds.StringRes.please_rate);
		rateButton = (Button) findViewById(ResourceIds.IdRes.rateBtn);
		rateButton.setOnClickListener(this);
        // In rate mode the button stays disabled until onRatingChanged fires, so nothing can be
        // submitted before the user touches the stars.
        rateButton.setEnabled(shareMode);
        if(shareMode) {
            rateButton.setText(ResourceIds.StringRes.share);
        }
		maybeLaterButton = (Button) findViewById(ResourceIds.IdRes.maybeLaterBtn);
        maybeLaterButton.setText(stringRes);
		maybeLaterButton.setOnClickListener(this);
		this.neverButton = (Button) findViewById(ResourceIds.IdRes.neverBtn);
		this.neverButton.setOnClickListener(this);
		// The never button and the more button appear only when showNever is set, which maybeShow
		// passes from the second showing on.
		this.neverButton.setVisibility(showNever ? View.VISIBLE : View.GONE);
		moreButton = (ImageView) findViewById(ResourceIds.IdRes.moreBtn);
		moreButton.setVisibility(showNever ? View.VISIBLE : View.GONE);
		moreButton.setOnClickListener(this);
		closeButton = (ImageView) findViewById(ResourceIds.IdRes.rateCloseBtn);
		closeButton.setOnClickListener(this);
		moreContainer = findViewById(ResourceIds.IdRes.moreContainer);
		moreContainer.setVisibility(View.GONE);
		ratingBar = (RatingBar) findViewById(ResourceIds.IdRes.ratingBar);
        this.ratingBar.setOnRatingBarChangeListener(this);
        if(shareMode)
            ratingBar.setVisibility(View.GONE);
		feedbackInput = (EditText) findViewById(ResourceIds.IdRes.rateFeedback);
        feedbackInput.setVisibility(View.GONE);
	}
	/**
	 * Returns true when the dialog was scheduled. Rate mode is used while the user has neither
	 * rated nor declined rating; otherwise share mode is used if sharing is still open.
	 */
	public static boolean maybeShow(final Activity activity) {
        boolean ret = false;
        boolean rateConditions = !PrefsHelper.getBoolean2(ResourceIds.StringRes.already_rated, false)
                && !PrefsHelper.getBoolean2(ResourceIds.StringRes.never_rate, false);
        boolean shareConditions = !PrefsHelper.getBoolean2(ResourceIds.StringRes.already_shared, false)
                && !PrefsHelper.getBoolean2(ResourceIds.StringRes.never_share, false);
        if(rateConditions || shareConditions) {
            int countToRate = PrefsHelper.getInt2(ResourceIds.StringRes.count_to_rate);
            int rateShownCount = PrefsHelper.getInt2(ResourceIds.StringRes.rate_shown_count);
            // The threshold doubles with each showing: 5, 10, 20, 40 for shown counts 0 to 3.
            // Example: with one earlier showing, a stored count of 9 becomes 10, meets 5 * 2^1 and
            // shows the dialog. count_to_rate is not reset here, so the next showing needs 20.
            if(++countToRate >= 5 * Math.pow(2, rateShownCount) && NetworkMonitor.isConnected()) {
                final boolean rateAllowed = rateConditions;
                final int shownCount = rateShownCount;
                // Building and showing the dialog goes through runOnUiThread, so this method can
                // be called from any thread; the captured finals fix the mode and the never-button
                // choice.
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public final void run() {
                                (new RateDialog(activity, shownCount > 0, ResourceIds.StringRes.maybe_later, !rateAllowed)).show();
                            }
                        });
                PrefsHelper.setInt(ResourceIds.StringRes.rate_shown_count, rateShownCount+1);
                ret = true;
            }
            // The count is stored whether or not the dialog was shown. Calls made while offline
            // still advance it, and the prompt appears on the first connected call past the
            // threshold.
            PrefsHelper.setInt(ResourceIds.StringRes.count_to_rate, countToRate);
        }
        return ret;
	}
	@Override
	public final void onClick(View clickedView) {
		if (clickedView == rateButton) {
            if(shareMode) {
                Intent myIntent = new Intent(context, ShareActivity.class);
                context.startActivity(myIntent);
                dismiss();
                return;
            }

            // With no connection the dialog closes and a notice replaces it, leaving every rate
            // flag unset so the prompt can return.
            if(!NetworkMonitor.isConnected()) {
                dismiss();
                DialogBuilder noConnectionDialog = new DialogBuilder(context);
                noConnectionDialog.setMessage(ResourceIds.StringRes.no_connection);
                noConnectionDialog.setPositiveButton(android.R.string.ok, null);
                noConnectionDialog.show(null);
                return;
            }
			if (feedbackMode) {
				Toast.makeText(context, ResourceIds.StringRes.rate_and_feedback_thankyou_toast, Toast.LENGTH_LONG).show();
                PrefsHelper.setBoolean(ResourceIds.StringRes.already_rated, true);
                String feedbackText = feedbackInput.getText().toString();
                // Feedback is sent only when it looks like words: longer than five characters and
                // containing a space. For example, "too slow" is sent and "meh" is not.
                // already_rated is set either way.
                if (feedbackText.length() > 5 && feedbackText.contains(" "))
                    (new RateFeedbackThread()).start();

				dismiss();
				return;
			}
			// The cast truncates, so 4.5 stars counts as 4 and leads to the feedback step.
			final int stars = (int) ratingBar.getRating();
			Analytics.logEvent("_UA_USER_RATED", new String[] {"rating",String.valueOf(stars)});
			if (stars == 5) {
				dismiss();
                PrefsHelper.setBoolean(ResourceIds.StringRes.already_rated, true);
				Toast.makeText(context, ResourceIds.StringRes.rate_thankyou_please_rate_on_google_market, Toast.LENGTH_LONG).show();
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse((new StringBuilder()).append("market://details?id=").append(context.getPackageName()).toString()));
				// Tries the store app's market URI first and falls back to the web listing when no
				// activity accepts it.
				if (!AndroidUtils.tryStartActivity(context, intent)) {
					intent.setData(Uri.parse((new StringBuilder()).append("https://play.google.com/store/apps/details?id=").append(context.getPackageName()).toString()));
					AndroidUtils.tryStartActivity(context, intent);
				}
				
			} else {
                // Turns the same dialog into the feedback form; the next rate-button press goes
                // through the feedbackMode branch.
                feedbackMode = true;
				feedbackInput.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.GONE);
				bodyText.setText(ResourceIds.StringRes.rate_feedback_title);
				rateButton.setText(ResourceIds.StringRes.send);
			}
		}
		else if (clickedView == maybeLaterButton || clickedView == closeButton)
			dismiss();
		else if (clickedView == neverButton) {
            // Writes the flag for the current mode only, so declining to share leaves rating
            // possible, and the reverse.
            PrefsHelper.setBoolean(shareMode ? ResourceIds.StringRes.never_share : ResourceIds.StringRes.never_rate, true);
			dismiss();
		}
		else if (clickedView == moreButton) {
			moreContainer.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		}
	}

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any rating change enables the rate button.
        rateButton.setEnabled(true);
    }
}
