/*
 * Shows every alert choice on one wizard screen: an alarm switch with a test sound, an email
 * switch with an address field and a test button, and Close and Start buttons that save the
 * choices and end the wizard. configureScreen hides the usual wizard controls and finds the views.
 * It then builds the inner EmailAlertOption, which takes over the email row by overriding the
 * row-0 getters. The email switch, the address watcher and updateStartButtons together decide
 * whether Close and Start are enabled. Saving writes the alarm preference at once and leaves the
 * email part to EmailAlertOption, which may wait for a permission callback before storing and
 * closing. onLeave restores the hidden controls and releases the alarm player.
 */
package com.brirebex.salienteye.ui.wizard;

import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirebex.salienteye.AlarmSoundPlayer;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.AlarmButton;
import com.brirebex.salienteye.ui.EmailPreference;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.ui.PermissionHelper;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.TextToast;

public final class AlertsWizardStep extends WizardStep {
 
	RelativeLayout emailItem;
	
	Button alarmTestButton, emailTestButton;

	private Button smsTestButton;
	
	SwitchCompat alarmSwitch, emailSwitch, smsSwitch;
	
	AlarmButton alarmButton;

    /**
     * Built in configureScreen only after emailItem is found, because its constructor puts
     * emailItem in row 0.
     */
    EmailAlertOption emailOption;
	
	Button closeButton;
	Button startButton;
	
	/**
	 * Created at the end of configureScreen if absent, and released and cleared in onLeave, so
	 * each showing of the screen gets its own player.
	 */
	AlarmSoundPlayer alarmPlayer = null;
	
	public AlertsWizardStep(WizardActivity activity) {
		super(activity);
		
		NewMainActivity.refreshThrottled();
		
	}

	@Override
	public String getName() {
		return "alerts_screen";
	}

	@Override
	public boolean handleClick(View clickedView) {
		// Start returns true, so the activity skips its default click handling; Close saves and
		// then still falls through to the base handling.
		if (clickedView.getId() == R.id.btn_start_eye){
			Analytics.logEvent("Onbarding","Action", "Notifications_Starteye","alarm",Boolean.toString(alarmSwitch.isChecked()),"email",Boolean.toString(emailSwitch.isChecked()));

			// The result code is set before saving, because saveEmailSetting may call finish
			// straight away and the result has to be in place by then.
			activity.setResult(2);
			saveSettings();
			
			return true;
		}
		
		if (clickedView.getId() == R.id.btn_close){
			Analytics.logEvent("Onbarding","Action", "Notifications_Close","alarm",Boolean.toString(alarmSwitch.isChecked()),"email",Boolean.toString(emailSwitch.isChecked()));

			saveSettings();
		}
		
		return super.handleClick(clickedView);

	}

    /**
     * The alarm preference is written here. The email preference is written inside saveEmailSetting, and
     * only once any needed permissions are granted; the wizard closes after that.
     */
    private void saveSettings() {
        // The alarm choice is stored immediately, even when the email part below is still waiting
        // on permissions.
        PrefsHelper.setBoolean(R.string.preference_alarm_enable, alarmSwitch.isChecked());
        emailOption.saveEmailSetting();
    }

    // Close and start are only allowed when email alerts are off or the address looks valid
    private void updateStartButtons() {
        boolean canGoNext = emailSwitch.isChecked() == false || (emailOption == null || emailOption.getAddressText(0).matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"));
        closeButton.setEnabled(canGoNext);
        startButton.setEnabled(canGoNext);
    }

	@Override
	public void onLeave() {	
		try {		
		// Brings back the controls that configureScreen hid; any exception is logged so that the
		// player release below still runs.
		activity.findViewById(R.id.small_main_buttons_grid).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.small_main_buttons_fade_grid).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.skip_wizard_btn).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Analytics.logThrowable("ex_onBeforeHide",e);
		}
		
		if (alarmPlayer != null) {
			// Releasing and clearing the player frees its sound, and lets the next configureScreen
			// create a fresh one.
			alarmPlayer.release();
			alarmPlayer = null;
		}
	}

	@Override
	public void configureScreen() {
		super.configureScreen();
			
		
		//* UI manipulation
		activity.findViewById(R.id.small_main_buttons_grid).setVisibility(View.GONE);
		activity.findViewById(R.id.small_main_buttons_fade_grid).setVisibility(View.GONE);
		activity.findViewById(R.id.skip_wizard_btn).setVisibility(View.INVISIBLE);

		activity.findViewById(R.id.yes_no_buttons_grid).setVisibility(View.GONE);

		activity.findViewById(R.id.back_next_buttons_grid).setVisibility(View.GONE);
		activity.findViewById(R.id.back_wizard_btn).setVisibility(View.GONE);

        //layout changes
        super.inflateScreen(R.layout.all_alerts_wizard_layout);
        TextView wizardTextView = (TextView) activity.findViewById(R.id.wizard_text_view);
        wizardTextView.setText("Salient Eye can alert you and send you the photos on Motion detection...");

		//set listener
		closeButton = (Button)activity.findViewById(R.id.btn_close);
        startButton = (Button)activity.findViewById(R.id.btn_start_eye);
		
		// Clicks go to the activity, which offers them to this step's handleClick before doing its
		// own handling.
		closeButton.setOnClickListener(activity);
		startButton.setOnClickListener(activity);
		
		
		
                alarmSwitch = (SwitchCompat)activity.findViewById(R.id.alarmSwitch);
                emailSwitch = (SwitchCompat)activity.findViewById(R.id.emailSwitch);
                smsSwitch = (SwitchCompat)activity.findViewById(R.id.smsSwitch);
		
		alarmTestButton = (Button) activity.findViewById(R.id.alarmTEST);
		emailTestButton = (Button) activity.findViewById(R.id.emailTEST);
		smsTestButton = (Button) activity.findViewById(R.id.smsTEST);
		
		alarmTestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.logEvent("Onbarding","Action", "Alarm_Test");
				// alarmPlayer is assigned at the end of configureScreen, before any click can
				// reach this listener.
				alarmPlayer.startAlarm();
				AlarmSoundPlayer.raiseVolume();
			}
		});
		
		alarmButton = new AlarmButton(activity, activity.soundButton, new TextToast(wizardTextView));

		
		// The saved state is applied before the listener is attached, so this call does not run
		// the listener.
		alarmSwitch.setChecked(PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true));
                alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the toolbar sound icon and the test button in step with the switch.
				activity.soundButton.setSelected(isChecked);
				alarmTestButton.setEnabled(isChecked);

				alarmTestButton.setTextColor(activity.getResources().getColor(isChecked ? R.color.theme_dlgtitletext : R.color.theme_disabledbtntext));

			}
		});

		emailItem = (RelativeLayout) activity.findViewById(R.id.email_address_item);

        // Created after emailItem and the test buttons are found, since the option reads both in
        // its constructor and its getters.
        emailOption = new EmailAlertOption(activity, activity.emailButton);

		// This listener is attached before the saved state is applied below, so a stored value
		// that differs from the layout's state runs it and shows or hides the email row.
		emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activity.emailButton.setSelected(isChecked);
                if (isChecked) {
                    // re-verify the current state of the address
					emailOption.afterTextChanged(emailOption.getAddressField(0).getEditableText());

                    // An empty field gets a prompt in the notice view in place of a verification
                    // message.
                    if (emailOption.getAddressField(0).getEditableText().length() == 0) {
                        emailOption.getNoticeView(0).setText("Add email");
                    }
				} else {//disable the address and next
					// With email off, the test button is disabled and updateStartButtons
					// re-enables Close and Start, since the address no longer matters.
					emailTestButton.setEnabled(false);
					updateStartButtons();
				}
						
				// INVISIBLE rather than GONE keeps the row's space in the layout while it is
				// hidden.
				emailItem.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
			}

		});
		
		emailSwitch.setChecked(PrefsHelper.getBoolean2(R.string.preference_email_alert, false));

	  //* ---------- Set initial state ----------
	  if (alarmPlayer == null) {
		  alarmPlayer = new AlarmSoundPlayer();
		  alarmPlayer.alarmDuration = 4000L;
	  }
	    	   
	}

    /**
     * Adapts EmailPreference to the single fixed email row on this screen: index 0 maps to views
     * in emailItem and to the step's test button, and every other index falls back to the base
     * class.
     */
    public final class EmailAlertOption extends EmailPreference implements TextWatcher {

        private EditText emailInput;

        public EmailAlertOption(WizardActivity activity, View panelView) {
            super(activity, panelView, null);

            AlertsWizardStep.this.activity = activity;

            //* Prepare the 1st item
            // Item 0 must be in place before the check and the load below use it.
            addressItems[0] = emailItem;

            verifyAddressIfNeeded(0);

            emailInput = (EditText) emailItem.findViewById(R.id.emailAdress);
            emailInput.setHint(getHint());
            // Sets the keyboard to plain text tuned for email addresses, whatever input type the
            // base option would use.
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            syncState(false);

            // Starts from the saved address string, or from an empty string when none is stored.
            loadAddresses(PrefsHelper.getString2(R.string.preference_email_address, ""));
        }

        @Override
        public void bindAddressRows() {
            getVerifyButton(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent("Onbarding", "Action", "EMAIL_Test");
                    sendAddress(0);
                }
            });
            getNoticeView(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNoticeClick(0);
                }
            });
            getAddressField(0).addTextChangedListener(this);
        }

        @Override
        public EditText getAddressField(int index) {
            if (index == 0) {
                // Looked up on demand, because this can be reached before the constructor has
                // assigned emailInput.
                if (emailInput == null) {
                    emailInput = (EditText) emailItem.findViewById(R.id.emailAdress);
                }

                return emailInput;
            } else {
                return super.getAddressField(index);
            }
        }

        @Override
        public void loadAddresses(String addrs) {
            String[] addresses = addrs.split(";");
            String address = addresses != null && addresses.length > 0 ? addresses[0] : "";
            getAddressField(0).setText(address);
        }
        @Override
        public Button getVerifyButton(int index) {
            if (index == 0) {
                return emailTestButton;
            } else {
                return super.getVerifyButton(index);
            }
        }

        @Override
        public TextView getNoticeView(int index) {
            if (index == 0) {
                // Found again on each call rather than cached.
                return (TextView) emailItem.findViewById(R.id.emailNoticeText);
            } else {
                return super.getNoticeView(index);
            }
        }

        @Override
        public boolean onLongClick(View view) { return true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hands the new text and the count of replaced characters to the base class.
            onAddressTyped(s, before);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This path only ever disables Close and Start; they are enabled again in
            // updateStartButtons, which is reached through updateOkButton or by turning the email
            // switch off.
            boolean canGoNext = verifyFirst();
            if (!canGoNext) {
                closeButton.setEnabled(false);
                startButton.setEnabled(false);
            }
        }

        @Override
        public int sendColorFor(String s) {
            // Every address gets the same colour, whatever its text.
            return R.color.theme_dlgtitletext;
        }

        @Override
        public void onToggleClick() {
        }

        /**
         * The addresses are saved before the permission check, so they are stored even when the
         * check defers the rest of the method.
         */
        public void saveEmailSetting() {
            //* Save the addresses
            saveAddresses(getAddressText(0));


            boolean permissionsRequired = emailSwitch.isChecked();

            // Permissions are only requested while email alerts are on. When they are not yet
            // granted, the method returns and the callback runs it again from the top, saving the
            // addresses a second time.
            if (permissionsRequired && activity instanceof ActivityHost) {
                if (!PermissionHelper.checkPermissionsWithCallback((ActivityHost) activity, getRequiredPermissions(), new Runnable() {
                    @Override
                    public void run() {
                        saveEmailSetting();
                    }
                }, null)) {
                    return;
                }
            }

            // Runs for both Close and Start, so the wizard closes only once the permission check
            // has passed or was not needed.
            PrefsHelper.setBoolean(R.string.preference_email_alert, emailSwitch.isChecked());
            activity.finish();
        }

        @Override
        public void updateOkButton() {
            updateStartButtons();
        }
        }
    }
