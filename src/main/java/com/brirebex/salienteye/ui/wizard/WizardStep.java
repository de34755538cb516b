/*
 * The base for wizard steps, which form a doubly linked chain over one shared activity.
 * setNextStep links both directions. configureScreen uses those links to show the back button only
 * when there is a previous step and to label next as OK on the last step. Each step draws by
 * replacing the wizard frame's contents, resets all four faders to off and lights its own
 * indicator if it has one.
 */
package com.brirebex.salienteye.ui.wizard;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.salienteye.R;

abstract class WizardStep {
	WizardActivity activity;
	WizardStep nextStep;
	WizardStep previousStep;
	ImageView stepIndicator = null;
	ImageButton toggleButton = null;

	public WizardStep(WizardActivity activity) {
		this(activity, null, null);
	}

	public WizardStep(WizardActivity activity, ImageButton toggleButton, ImageView stepIndicator) {
		this.activity = activity;
		this.stepIndicator = stepIndicator;
		this.toggleButton = toggleButton;
	}

	/**
	 * Makes the first occurrence of the link string clickable. The wizard string is formatted with
	 * the link text as its argument, and indexOf then finds the link's position. With link
	 * "Remote" and template "Install %1$s now", the span covers indices 8 to 14. The template must
	 * contain the argument, or indexOf gives -1 and the span range is invalid.
	 */
	protected final SpannableString setLinkText(int tvId, int linkTextResId, int wizardTextResId, ClickableSpan clickableSpan) {
		String linkText = activity.getString(linkTextResId);
		String fullText = activity.getString(wizardTextResId, linkText);
		int startIndex = fullText.indexOf(linkText);
		int endIndex = startIndex + linkText.length();
		SpannableString ss = new SpannableString(fullText);
		ss.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView textView = (TextView)activity.findViewById(tvId);
		textView.setText(ss);
		// LinkMovementMethod lets the span receive taps, and the transparent highlight color hides
		// the tap highlight.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setHighlightColor(Color.TRANSPARENT);
		return ss;
	}

	public void setNextStep(WizardStep next) {
		nextStep = next;
		if (nextStep != null) nextStep.previousStep = this;
	}

	public boolean handleClick(View v) {
		return false;
	}

	public void onLeave() {
	}

	public View inflateScreen(int layoutResId) {
		// Old views are removed first, so only one step's layout is in the frame at a time.
		activity.wizardFrame.removeAllViews();
        View root = activity.getLayoutInflater().inflate(layoutResId, null);
        activity.wizardFrame.addView(root);
        return root;
	}

	public abstract String getName();

	public void configureScreen() {
		activity.backButton.setVisibility(View.INVISIBLE);
		activity.backWizardButton.setVisibility((previousStep == null) ? View.INVISIBLE : View.VISIBLE);
		// The last step, which has no next step, gets OK instead of Next and no Skip button.
		activity.nextButton.setText((nextStep == null) ? android.R.string.ok : R.string.next);
		activity.skipButton.setVisibility((nextStep != null) ? View.VISIBLE : View.INVISIBLE);

		activity.emailFader.setImageDrawable(activity.getResources().getDrawable(R.drawable.wizard_off_circle_fader));
		activity.smsFader.setImageDrawable(activity.getResources().getDrawable(R.drawable.wizard_off_circle_fader));
		activity.soundFader.setImageDrawable(activity.getResources().getDrawable(R.drawable.wizard_off_circle_fader));
		activity.remoteFader.setImageDrawable(activity.getResources().getDrawable(R.drawable.wizard_off_circle_fader));
		if (stepIndicator != null) {
			stepIndicator.setImageDrawable(activity.getResources().getDrawable(R.drawable.wizard_on_fader));
		}
	}

	/**
	 * 
	 * @return true if the step can be skipped by pressing next
	 */
	public boolean isSkippable() {
		return false;
	}
}
