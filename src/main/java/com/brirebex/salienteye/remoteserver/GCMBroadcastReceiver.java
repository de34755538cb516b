/*
 * Receives push messages and routes them by their "message" extra. "echo" records that an echo
 * arrived and "notification" shows a local notification. Any other command gets an "eye offline"
 * reply when remote control is disabled; otherwise it starts RemoteServerService and is
 * rebroadcast with its sender id on the remotereceiver action the service listens for. Intents
 * without a "message" extra are ignored.
 */
package com.brirebex.salienteye.remoteserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.remote_eye.CommandResponseService;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.utils.PrefsHelper;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private String message;
	private String fromId;
	
	/**
	 * The action string must match the IntentFilter registered in RemoteServerService.onCreate, or
	 * commands never reach the service.
	 */
	private void broadcastMessage(String message, String fromId, Context context) {
        Intent intent = new Intent("com.brirebex.salienteye.remotereceiver");
        intent.putExtra("message", message);
        intent.putExtra("fromId", fromId);
        context.sendBroadcast(intent);
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	Log.i("GCMBroadcastReceiver", "Extras: " + intent.getExtras());
    	
    	Intent serviceIntent = new Intent(context, RemoteServerService.class);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        if (intent.hasExtra("message")) {
        	message = intent.getStringExtra("message");
        	fromId = intent.getStringExtra("fromId");

        	// Echo and notification are handled even while remote control is disabled, since both
        	// return before the preference check.
        	if ("echo".equals(message)) {
            	PrefsHelper.setBoolean(R.string.got_echo, true);
            	        		
        		return;
        	}
        	
        	if ("notification".equals(message)) {
        		AppConfig.showNotification(context, null, -1, intent.getStringExtra("extraInfo"), NewMainActivity.class);
        		return;
        	}
        	
        	if (!PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)) {
				CommandResponseService.sendResponse(context, fromId, true, "eye offline", null);
        		return;
        	}
        	
        	// Starts or keeps alive the service so that its registered receiver can act on the
        	// rebroadcast command.
        	context.startService(serviceIntent);
        	Log.i("GCMBroadcastReceiver", "Received message from GCM: " + message);
        	broadcastMessage(message, fromId, context);
        }
    }


}
