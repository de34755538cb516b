/*
 * Asks a yes/no question tied to a boolean preference, and treats the address or remote setup step
 * that follows it as yesStep. On No it writes false, deselects the toggle, and points the next
 * link past yesStep just for the goNext call, then restores it.
 */
package com.brirebex.salienteye.ui.wizard;

import android.widget.ImageButton;
import android.widget.ImageView;

import com.brirebex.utils.PrefsHelper;

class YesNoQuestionStep extends YesNoStep {

	int preferenceKey;

	WizardStep yesStep = null;
	
	public YesNoQuestionStep(WizardActivity activity, int questionId, int preferenceKey, ImageButton imageButton, ImageView fader) {
		super(activity, questionId, imageButton, fader);

		this.preferenceKey = preferenceKey;
	}

	@Override
	public final String getName() {
		if (yesStep == null) {
			// "?" is returned until a setup step has been linked as yesStep.
			return "?";
		}
		return yesStep.getName() + "_YesNoQuestion";
	}
	
	@Override
	public final void setNextStep(WizardStep nextStep) {
		super.setNextStep(nextStep);
		
		if (yesStep == null) {
			// Only the first matching step is kept, so later relinking never replaces yesStep.
			if (nextStep instanceof AddressWizardStep || nextStep instanceof RemoteSetupStep) {
				yesStep = nextStep;
			}
		}
	}
	
	@Override
	public void onYes() {
		// A "no" earlier left the step after yesStep linked back to this one; yesStep is shown now.
		yesStep.setNextStep(yesStep.nextStep);
		activity.goNext();
	}

	@Override
	public void onNo() {
		PrefsHelper.setBoolean(preferenceKey, false);

		if (toggleButton != null) {
			toggleButton.setSelected(false);
		}

		//* Skip the next step
		setNextStep(yesStep.nextStep);
		activity.goNext();
		setNextStep(yesStep);
	}
}
