/*
 * Starts RemoteServerService whenever a broadcast arrives, but only when the remote-enable
 * preference is true; it defaults to off, so nothing starts until the user enables remote control.
 */
package com.brirebex.salienteye.remoteserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirebex.salienteye.R;
import com.brirebex.utils.PrefsHelper;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)) {
		    Intent i = new Intent(context, RemoteServerService.class);
		    context.startService(i);
		}
	}
}
