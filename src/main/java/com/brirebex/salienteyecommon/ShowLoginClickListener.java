/*
 * Dialog button handler that opens the given controller's login form, whichever button was
 * clicked.
 */
package com.brirebex.salienteyecommon;

import android.content.DialogInterface;

public final class ShowLoginClickListener implements DialogInterface.OnClickListener {
	final LoginController controller;
	
	public ShowLoginClickListener(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.showLoginDialog();
	}
};
