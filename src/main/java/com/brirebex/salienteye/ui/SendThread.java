/*
 * Sends to one address row away from the UI thread. It reads the row's text, calls the owner's
 * sendTo, and posts onSendSuccess or showSendError through the activity's runOnUiThread. A false
 * return and a thrown exception both report as errors; only an exception supplies an error object.
 */
package com.brirebex.salienteye.ui;

import com.brirebex.utils.Analytics;

final class SendThread extends Thread {
	Exception error = null;
	final int index;
	final AddressAlertOption owner;
	
	SendThread(AddressAlertOption owner, int index) {
		this.owner = owner;
		this.index = index;
	}
	
	@Override
	public final void run() {
		final Runnable onError = new Runnable() {
			@Override
			public final void run() {
				owner.showSendError(index, error);
			}
		}; 
		final Runnable onOk = new Runnable() { 
			@Override
			public final void run() {
				owner.onSendSuccess(index);
			}
		};
		// Cleared so a false return from sendTo reports null, which showSendError turns into an
		// empty message.
		error = null;
		try {
			if (owner.sendTo(owner.getAddressText(index)))
				owner.activity.runOnUiThread(onOk);
			else
				owner.activity.runOnUiThread(onError);
		} catch (Exception ex1) {
			owner.logResult("error:"+ex1.getClass().getSimpleName());
			Analytics.logThrowable("Alert option Watcher", ex1);
			error = ex1;
			owner.activity.runOnUiThread(onError);
		}
	}
}
