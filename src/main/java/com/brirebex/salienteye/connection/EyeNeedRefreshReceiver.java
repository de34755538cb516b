/*
 * Whenever this receiver fires while the network is connected, it re-sends the remote-enabled
 * state from preferences; with no network it does nothing.
 */
package com.brirebex.salienteye.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteyecommon.ReloadReceiver;
import com.brirebex.salienteyecommon.identity.SetUpService;

public class EyeNeedRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!ReloadReceiver.isNetworkConnected(context)) {
            return;
        }

        if(intent.getAction().equals(SetUpService.ACTION_SETUP_REFRESH)) {

        }

        // Runs for every received action, not only the setup refresh action.
        NotifyEyeStateService.sendRemoteEnabledFromPrefs(context);
    }
}
