/*
 * A skippable wizard step for entering an alert email address. It reuses the address-step screen
 * with the email button and fader, and supplies an EmailPreference subclass that edits a single
 * address field. A throttled refresh of the main activity is requested when the step is built and
 * again each time its screen is configured.
 */
package com.brirebex.salienteye.ui.wizard;

import android.view.View;
import android.widget.RelativeLayout;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.AddressAlertOption;
import com.brirebex.salienteye.ui.EmailPreference;
import com.brirebex.salienteye.ui.NewMainActivity;

final class EmailSetupStep extends AddressWizardStep {

	public EmailSetupStep(WizardActivity act) {
		super(act, act.emailButton, act.emailFader);
		// Setting the indicator here makes configureScreen light the email fader for this step.
		stepIndicator = act.emailFader;
		NewMainActivity.refreshThrottled();
	}

	@Override
	final AddressAlertOption createAlertOption(WizardActivity act, RelativeLayout addressItem) {
		return new EmailSetupOption(act, act.emailButton, addressItem);
	}

	@Override
	public void configureScreen() {
		super.configureScreen();
		NewMainActivity.refreshThrottled();
	}

	@Override
	public String getName() {
		return "email_setup";
	}

	@Override
	public boolean isSkippable() {
		return true;
	}


	public class EmailSetupOption extends EmailPreference {
		private final WizardActivity wizardActivity;

		public EmailSetupOption(WizardActivity activity, View root, RelativeLayout addressItem) {
			super(activity, root, null);
			this.wizardActivity = activity;
			// The wizard's layout row becomes address slot 0, the only slot loadAddresses fills.
			addressItems[0] = addressItem;
		}

		/**
		 * Toggle clicks are ignored and long clicks are consumed, so neither has an effect in the
		 * wizard.
		 */
		@Override
		public void onToggleClick() {
			// Do nothing
		}

		@Override
		public boolean onLongClick(View v) {
			return true;
		}

		@Override
		public void loadAddresses(String addressList) {
			// Only the first entry of a semicolon-separated list is shown. For example, "a@x;b@y"
			// puts "a@x" in the field.
			String[] emails = addressList.split(";");
			String email = (emails != null && emails.length > 0) ? emails[0] : "";
			getAddressField(0).setText(email);
		}

		@Override
		public int sendColorFor(String email) {
			// Bounced addresses get the highlight color. Anything else keeps the wizard text color.
			if (bouncedEmails.isBounced(email)) {
				return R.color.DarkOrange;
			} else {
				return R.color.theme_dlgtitletext;
			}
		}

	}
}
