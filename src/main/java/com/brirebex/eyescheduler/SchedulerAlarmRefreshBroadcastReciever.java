/*
 * Calls AlarmScheduler.rescheduleAll when the device reports a boot, locked boot or quick-boot
 * power event; any other action is only logged.
 */
package com.brirebex.eyescheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SchedulerAlarmRefreshBroadcastReciever extends BroadcastReceiver {

    private static final String logTag = SchedulerAlarmRefreshBroadcastReciever.class.getSimpleName();

    public SchedulerAlarmRefreshBroadcastReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String src = null;
        if (intent.hasExtra("src")) {
            src = intent.getStringExtra("src");
        }
        Log.i(logTag, "got intent:" + intent.getAction());
        // The action must be non-null, because a switch on a null String throws
        // NullPointerException, even though the log line above prints null happily.
        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_LOCKED_BOOT_COMPLETED:
            // Power-off and power-on quick-boot actions from both namespaces are handled exactly
            // like a normal boot.
            case "com.htc.intent.action.QUICKBOOT_POWEROFF":
            case "com.htc.intent.action.QUICKBOOT_POWERON":
            case "android.intent.action.QUICKBOOT_POWEROFF":
            case "android.intent.action.QUICKBOOT_POWERON":
                new AlarmScheduler(context).rescheduleAll();
                break;
        }
    }
}
