/*
 * Sends a heartbeat at most once an hour while remote control is enabled, whatever broadcast
 * triggers this receiver.
 */
package com.brirebex.salienteye.remoteserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.StillAliveClient;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.PrefsHelper;

public class StillAliveBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {	
		if (PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)) {
			//check if 1 hour has elapsed
			long now = System.currentTimeMillis();
			long lastRun = PrefsHelper.getLong2(R.string.timestamp_heartbeat_send, 0L);
			
			// 1000*60*60 is one hour in milliseconds; with no stored timestamp lastRun is 0, so
			// the first call always sends.
			if (now - lastRun > 1000*60*60) {
				Log.i("StillAliveBroadcastReceiver", "sending still alive");
				final StillAliveClient sender = new StillAliveClient();
				AndroidUtils.runInBackground(new Runnable() {
					public void run() {
						sender.sendAlive(context, PrefsHelper.getBoolean2(R.string.got_echo, false));
					}
				});
				// Stored as soon as the background send is queued, not after it succeeds, so a
				// failed send still waits an hour before the next try. The got_echo flag sent
				// along is the one GCMBroadcastReceiver sets on an echo.
				PrefsHelper.setLong(R.string.timestamp_heartbeat_send, now);
			}
		}
	}
}
