/*
 * A wizard step that offers remote control. It hides both standard button grids and shows
 * register, login and never-mind buttons, whose clicks come back through the activity into
 * handleClick. Register and login open LoginController dialogs that report back through this
 * step's listener methods. Only onLoggedIn enables the remote preference, notifies the eye-state
 * service, schedules the repeating keep-alive and advances. Never mind advances without enabling
 * anything.
 */
package com.brirebex.salienteye.ui.wizard;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.ui.RemoteControl;
import com.brirebex.salienteyecommon.LoginController;
import com.brirebex.salienteyecommon.identity.StillAliveReceiver;
import com.brirebex.salienteyecommon.ui.ShareActivity;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

final class RemoteSetupStep extends WizardStep implements LoginController.LoginListener {
	private RemoteControl remoteHelper;
	private LoginController remoteAccount;

	@Override
	public int getRequestCode() {
		// A framework string resource id serves as this step's request code.
		return android.R.string.cancel;
	}

	@Override
	public String getName() {
		return "remote_setup";
	}

	public RemoteSetupStep(WizardActivity act, ImageButton remoteButton, ImageView remoteFader) {
		super(act, remoteButton, remoteFader);
		remoteHelper = new RemoteControl(act);
		// showLoginOptions is left empty. Register and login are started explicitly from
		// handleClick instead.
		remoteAccount = new LoginController(activity, this) {
			@Override
			public void showLoginOptions() {
			}
		};
	}

	@Override
	public void configureScreen(){
		super.configureScreen();

		// Both button grids are hidden because this screen supplies its own three buttons.
		activity.findViewById(R.id.yes_no_buttons_grid).setVisibility(View.GONE);
		activity.findViewById(R.id.back_next_buttons_grid).setVisibility(View.GONE);
		inflateScreen(R.layout.remote_wizard_screen);

		Button registerButton = (Button)activity.findViewById(R.id.btn_register);
		Button loginButton = (Button)activity.findViewById(R.id.btn_login);
		Button nevermind = (Button)activity.findViewById(R.id.btn_nevermind);

		registerButton.setOnClickListener(activity);
		loginButton.setOnClickListener(activity);
		nevermind.setOnClickListener(activity);


		// The span makes the app-name text open a share screen with install text and a web
		// address. It is drawn without an underline, in the wizard text color.
		ClickableSpan clickableSpan = new ClickableSpan(){

			@Override
			public void onClick(View v) {
				Analytics.logEvent("UA_WIZARD_REMOTE_LINK_CLICK");
				String shareText = activity.getString(R.string.to_control_the_eye_install_remote_on_other_device) + "\nremote.homewatch.example";
				ShareActivity.launch(activity, shareText);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
	            super.updateDrawState(ds);
	            ds.setUnderlineText(false);
				int wizardTextColor = activity.getResources().getColor(R.color.theme_dlgtitletext);
	            ds.setColor(wizardTextColor);
			}
		};
		setLinkText(R.id.remote_wizard_note, R.string.remote_control_app_name, R.string.remote_setup_wizard_note, clickableSpan);
	}

	@Override
	public boolean handleClick(View v) {
		switch (v.getId()){
			case R.id.btn_register:
				Analytics.logEvent("UA_WIZARD_REMOTE_SETUP_CLICK", "btn", "new user");
				remoteAccount.showRegisterDialog();
				return true;
			case R.id.btn_login:
				Analytics.logEvent("UA_WIZARD_REMOTE_SETUP_CLICK", "btn", "existing user");
				remoteAccount.showLoginDialog();
				return true;
			case R.id.btn_nevermind:
				Analytics.logEvent("UA_WIZARD_REMOTE_SETUP_CLICK", "btn", "never mind");
				activity.goNext();
				// Deselecting here requires the toggle button passed to the constructor to be
				// non-null.
				toggleButton.setSelected(false);
				return true;
		}
		return super.handleClick(v);
	}

	/**
	 * Cancelling a login, and logging out, leave the wizard on this screen with no change.
	 */
	@Override
	public void onLoginCancelled() {
	}

	@Override
	public void onLoggedIn() {
		// The remote preference is stored first. It is then announced to the service and kept
		// alive by a repeating schedule before the wizard moves on.
		PrefsHelper.setBoolean(com.brirebex.salienteye.R.string.preference_remote_enable, true);
		NotifyEyeStateService.sendRemoteEnabled(activity, true);
		StillAliveReceiver.scheduleLiveRepeating(activity);
		if (toggleButton != null) {
			toggleButton.setSelected(true);
		}
		activity.goNext();
	}

	@Override
	public void onLoggedOut() {
	}
}
