/*
 * Shows the signed-in user's name and options, first running the login flow through
 * LoginController when no one is logged in. The controller reports back through three listener
 * callbacks: a login shows the options, a cancelled login closes the activity, and a logout sets a
 * result code and closes it. onBack and onLogout take a View so the layout can bind them as click
 * handlers.
 */
package com.brirebex.salienteyecommon.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.LoginController;
import com.brirebex.salienteyecommon.R;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.BaseActivity;

public class UserOptionsActivity extends BaseActivity implements LoginController.LoginListener {
	public static final String TAG = "UserOptionsActivity";
	private LoginController userSession;

	private void showUserOptions() {
		setContentView(R.layout.activity_user_options);
		((TextView)findViewById(R.id.options_user_text)).setText(LoginClient.getUsername());
	}

	@Override
	public final void onLoggedIn() {
		showUserOptions();
	}

	@Override
	public final void onLoginCancelled() {
		finish();
	}

	@Override
	public final void onLoggedOut() {
		// This result code is what the calling activity receives when the user logged out here.
		setResult(4453479);
		finish();
	}
	
	@Override
	public final int getRequestCode() {
		// Returns a fixed value, the framework's cancel string id, as the request code.
		return android.R.string.cancel;
	}

	public void onBack(final @SuppressWarnings("unused") View v) {
		onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The slide-in transition is set before super.onCreate. Any exception from either call is
	    // logged, and setup continues.
	    try {
            this.overridePendingTransition(PopUpActivity.PopupOrigin.Right.from, PopUpActivity.PopupOrigin.Right.to);
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Analytics.logException("ex_" + TAG, e);
        }
		userSession = new LoginController(this, this);

		if (LoginController.isLoggedIn()) {
			showUserOptions();
		} else {
			userSession.showLoginOptions();
		}
	}
	public void onLogout(final @SuppressWarnings("unused") View view) {
		userSession.confirmLogout();
	}
}
