/*
 * Forwards each broadcast it receives as a new broadcast whose action is the old action with a
 * prefix, limited to this app's package; extras of the original are not copied.
 */
package com.brirebex.salienteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-sends the system power broadcasts (connected, disconnected, battery low) inside the app as
 * "brirebex.power_action." + action, which PowerStateReceiver strips again.
 */
public class PowerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent forward = new Intent("brirebex.power_action." + intent.getAction());
        forward.setPackage(context.getPackageName());
        context.sendBroadcast(forward);
    }
}
