/*
 * Builds a wizard screen for entering one alert address, and keeps the wizard's shared Next button
 * enabled only while that address verifies. configureScreen inflates the layout and gets an
 * AddressAlertOption from the subclass's createAlertOption. It then wires the input, the test
 * button and the notice text to that option, loads the default address and runs a first check.
 * afterTextChanged repeats the check on each edit. Pressing Next saves the typed text and sets the
 * option's preference to true before the click goes to the base step, and onLeave turns Next back
 * on for whichever step follows.
 */
package com.brirebex.salienteye.ui.wizard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.AddressAlertOption;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

/**
 * Base for one-address setup screens. The subclass supplies the AddressAlertOption through
 * createAlertOption, and the screen is rebuilt each time configureScreen runs.
 */
abstract class AddressWizardStep extends WizardStep implements TextWatcher {

	/**
	 * Uses WizardActivity's simple name, so throwables logged from this class are filed under the
	 * activity's name.
	 */
	private final static String TAG = WizardActivity.class.getSimpleName();
	
	/**
	 * Null until configureScreen has run at least once; handleClick checks for that, and
	 * afterTextChanged calls it inside a try so a failure is only logged.
	 */
	AddressAlertOption addressHelper;

    EditText addressInput;

    RelativeLayout addressItem;

    Button verifyButton;

    TextView noticeText;
    TextView footnoteText;

    /**
     * Read by configureScreen as the title text; the constructor sets the email setup string, and
     * a subclass can overwrite it before the screen is built.
     */
    int titleResId;
	
	public AddressWizardStep(WizardActivity activity, ImageButton imageButton, ImageView fader) {
		super(activity, imageButton, fader);
		
		titleResId = R.string.email_wizard_setup;
	}

	 @Override
	    public final boolean handleClick(View clickedView) {

		 //* Save the configuration
		 if (clickedView != null) {
			 int clickedId = clickedView.getId();

			 // Only Next saves anything; Back and other clicks go straight to the base handling
			 // with the field left unsaved.
			 if (clickedId == R.id.btn_next) {
				 //* Save the settings
				 if (addressHelper != null) {
					 addressHelper.saveAddresses(addressInput.getText().toString());
					 // Storing true under the option's own preference id is what turns this alert
					 // type on once its address has been saved.
					 PrefsHelper.setBoolean(addressHelper.getPrefId(), true);
				 }

				 // Marks the matching toolbar icon as selected so it shows the alert as enabled.
				 if (toggleButton != null) {
					 toggleButton.setSelected(true);
				 }
			 }
		 }

		 //* Do the default
		 return super.handleClick(clickedView);
	 }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
			
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		try {
			// Row 0 is the only address row this screen has, and the result is copied straight
			// onto the activity's Next button.
			boolean valid = addressHelper.verifyAddress(0, false);

            activity.nextButton.setEnabled(valid);
		} catch (Exception e) {
			Analytics.logThrowable(TAG, e);
		}
	}

	abstract AddressAlertOption createAlertOption(WizardActivity activity, RelativeLayout addressItem);

	@Override
	public final void onLeave() {
		// The Next button is shared by every step, and this step may have left it disabled, so it
		// is turned back on before the next screen appears.
		if (activity != null && activity.nextButton != null) {
			//* Set the next button to enabled
			activity.nextButton.setEnabled(true);
		}
	}
	
	@Override
	public void configureScreen() {
		// The base setup runs first, and then the nav buttons and this step's layout are put in
		// place over it.
		super.configureScreen();

		//* Show the navButtons
        activity.showNavButtons();

		//* Inflate the screen
		inflateScreen(R.layout.alert_setup_wizard_layout);

		//configure the texts
        TextView wizardText = (TextView) activity.findViewById(R.id.wizard_text_view);
        wizardText.setText(titleResId);

        //* Prepare the input view
        addressItem = (RelativeLayout) activity.findViewById(R.id.addres_item0);
        // Must follow the addressItem lookup, because the option is built around that row; the
        // hint, input type and listeners below all read from the returned helper.
        addressHelper = createAlertOption(activity, addressItem);

        addressInput = (EditText) activity.findViewById(R.id.alertAdress);
        addressInput.addTextChangedListener(this);
        addressInput.setHint(addressHelper.getHint());
        addressInput.setInputType(addressHelper.getInputType());


        //* Prepare the verify button
        verifyButton = (Button) activity.findViewById(R.id.verifyBtn);
        // The asterisk added here pairs with the one put in front of footnoteText below.
        String buttonText = verifyButton.getText().toString() + "*";
        verifyButton.setText(buttonText);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Analytics.logEvent("UA_WIZARD_TEST_CLICKED", "screen", getName());

                // Sends a test to the address in row 0, the same row that Next saves.
                addressHelper.sendAddress(0);
            }
        });


		//* Prepare the notice text
        noticeText = (TextView) activity.findViewById(R.id.noticeText);
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                Analytics.logEvent("UA_WIZARD_NOTICE_CLICKED", "screen", getName());

                addressHelper.onNoticeClick(0);
            }
        });

        footnoteText = (TextView) activity.findViewById(R.id.noticeText2);
        String text = footnoteText.getText().toString();
        // The leading asterisk marks this note as the footnote for the asterisk added to the
        // verify button's label.
        footnoteText.setText("*" + text);

	  	//* Apply state change
	  	addressHelper.syncState(false);

		// The option's default address is loaded after syncState, so the field starts with that
		// default.
		addressHelper.loadAddresses(addressHelper.getDefaultAddress());

		// Checked once here so Next reflects the loaded address before the user types anything.
		boolean valid = addressHelper.verifyAddress(0, false);
        activity.nextButton.setEnabled(valid);
	}
}
