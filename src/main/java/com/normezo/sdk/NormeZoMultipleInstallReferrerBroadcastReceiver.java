/*
 * Relays the install-referrer broadcast to the other receivers of this application that the
 * package manager lists for that action, so each of them sees the same intent. Each matching
 * receiver is created by reflection through its no-argument constructor, and its onReceive is
 * called directly with the same context and intent. A failure for one receiver is logged and the
 * loop goes on; a failure outside the loop is logged and ends the call.
 */
package com.normezo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Forwards the com.android.vending.INSTALL_REFERRER intent to the other receivers of this
 * application that are registered for it.
 */
public class NormeZoMultipleInstallReferrerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Find all receivers that are registered for this intent
            PackageManager packageManager = context.getPackageManager();

            Intent queryIntent = new Intent("com.android.vending.INSTALL_REFERRER");
            List<ResolveInfo> infos = packageManager.queryBroadcastReceivers(queryIntent, 0);

            if (infos == null || infos.isEmpty()) {
                return;
            }
            String packageName = context.getPackageName();

            for (ResolveInfo info : infos) {
                // The action is checked on the received intent, so any other action forwards
                // nothing; skipping this class by name stops it from calling itself.
                if (packageName.equals(info.activityInfo.packageName) &&
                        "com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) &&
                        !getClass().getName().equals(info.activityInfo.name)) {
                    // Pass the intent on to the other receivers of this application
                    try {
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(
                                info.activityInfo.name).newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable t) {
                        NormeZoLogger.error("Failed to broadcast the " + "com.android.vending.INSTALL_REFERRER" +
                                " intent to " + info.toString(), t);
                    }
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.error("Failed to broadcast the " + "com.android.vending.INSTALL_REFERRER", t);
        }
    }
}
