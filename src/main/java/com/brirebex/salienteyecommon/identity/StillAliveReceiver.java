/*
 * Sets two inexact repeating wakeup alarms that come back to this receiver, told apart by action.
 * On each alarm it queues work in StillAliveService: a test send for the echo check and a plain
 * status send otherwise.
 */
package com.brirebex.salienteyecommon.identity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Repeating alarms: the hourly still-alive status and the twice-daily echo check of push delivery.
 */
public class StillAliveReceiver extends BroadcastReceiver {
    static final String ACTION_LIVE = "com.brirebex.salienteye.StillAlive", ACTION_ECHO_CHECK = "com.brirebex.salienteye.EchoCheck";

    public static void scheduleLiveRepeating(Context context) {
        schedule(context, ACTION_LIVE, AlarmManager.INTERVAL_HOUR);
    }

    public static void scheduleEchoCheckRepeating(Context context) {
        schedule(context, ACTION_ECHO_CHECK, AlarmManager.INTERVAL_HALF_DAY);
    }

    /**
     * The first trigger is one interval after now on the elapsed-realtime clock, for example an
     * hour for ACTION_LIVE.
     */
    private static void schedule(Context context, String action, long interval) {
        Intent intent = new Intent(context, StillAliveReceiver.class).setAction(action);
        // The two actions make two distinct PendingIntents even with request code 0; calling
        // schedule again for one action replaces that alarm instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_ECHO_CHECK.equals(intent.getAction())) {
            StillAliveService.requestTestSend(context);
        } else {
            // Any other action, including none, sends a plain status.
            StillAliveService.scheduleSend(context);
        }
    }
}
