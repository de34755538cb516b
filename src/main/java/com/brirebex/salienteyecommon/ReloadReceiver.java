/*
 * Broadcast receiver that, after boot, quick-boot power events or connectivity changes, restarts
 * background work: the messaging service on releases before Android 8.0, a scheduled network
 * check, and the identity set-up. It does nothing unless a network is connected when the broadcast
 * arrives. Each start step has its own try block, so one failure is logged to Analytics without
 * skipping the others.
 */
package com.brirebex.salienteyecommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.salienteyecommon.messaging.FirebaseMessagingClientService;
import com.brirebex.utils.Analytics;

/**
 * Auto reload receiver
 */

public class ReloadReceiver extends BroadcastReceiver
{
    private static final String TAG = ReloadReceiver.class.getSimpleName();

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // disconnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Checked before the action, so any broadcast delivered while offline is dropped, boot
        // completion included.
        if (!isNetworkConnected(context))
            return;
        String action = intent.getAction();
        if (action != null && context != null) {
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                case "com.htc.intent.action.QUICKBOOT_POWEROFF":
                case "com.htc.intent.action.QUICKBOOT_POWERON":
                case "android.intent.action.QUICKBOOT_POWEROFF":
                case "android.intent.action.QUICKBOOT_POWERON":
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    // Android 8.0 (API 26) restricts starting background services, so the explicit
                    // start runs only on older releases; the if governs just the following try
                    // statement.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        try {
                            context.startService(new Intent(context, FirebaseMessagingClientService.class));
                        } catch (Exception ex) {
                            Analytics.logException("" + TAG + "_" + intent.getAction(), ex);
                        }
                    try {
                        NetworkMonitor.scheduleCheck();
                    } catch (Exception ex) {
                        Analytics.logException("" + TAG + "_" + intent.getAction(), ex);
                    }
                    try {
                        SetUpService.startSetUp(context);
                    } catch (Exception ex) {
                        Analytics.logException("" + TAG + "_" + intent.getAction(), ex);
                    }
                    break;
                default:
                    // Unlisted actions are only logged as a warning.
                    Analytics.logWarning(TAG, "onReceive called with unhandled Action - " + intent.getAction());
                    return;
            }
        }
    }

}
