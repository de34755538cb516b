package com.brirebex.salienteye.remoteserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirebex.salienteye.R;
import com.brirebex.utils.PreferenceUtils;

public class StillAliveBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {	
		if (PreferenceUtils.getBoolean(R.string.preference_remote_enable, false)) {
			//check if 1 hour has elapsed
			long now = System.currentTimeMillis();
			long lastRun = PreferenceUtils.getLong(R.string.timestamp_heartbeat_send, 0L);
			
			if (now - lastRun > 1000*60*60) {
				Log.i("StillAliveBroadcastReceiver", "sending still alive");
				HeartbeatSender sender = new HeartbeatSender();
				sender.send();
			}
		}
	}
}
