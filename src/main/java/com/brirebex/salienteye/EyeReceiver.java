/*
 * Starts or stops the eye when a scheduled alarm broadcast arrives.
 * AlarmScheduler.handleAlarmIntent resolves the intent to a ScheduledArm, and nothing happens when
 * it returns null. The arm action starts the eye, tagged with the "src" extra or "intent" by
 * default. The disarm action stops it and, for a once-only arm, also deactivates it, cancels its
 * schedule and saves it.
 */
package com.brirebex.salienteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirebex.eyescheduler.AlarmScheduler;
import com.brirebex.eyescheduler.ScheduleDatabase;
import com.brirebex.eyescheduler.ScheduledArm;

import org.json.JSONException;

/**
 * Arms and disarms the eye when a scheduled alarm fires.
 */
public class EyeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduleDatabase db = new ScheduleDatabase(context);

        String otherApp = "intent";
        if (intent.hasExtra("src")) {
            otherApp = intent.getStringExtra("src");
        }
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        ScheduledArm arm = alarmScheduler.handleAlarmIntent(intent);
        if (arm == null) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "salienteye.intent.action.sched.arm":
                EyeCommands.startEye(context, otherApp);
                break;
            case "salienteye.intent.action.sched.disarm":
                EyeCommands.stopEye(context);
                // A once-only arm ends after its first disarm: its flag is cleared, its schedule
                // is cancelled and the change is saved to the database.
                if (arm != null && arm.isOnceOnly()) {
                    arm.active = false;
                    AlarmScheduler scheduleSystem = new AlarmScheduler(context);
                    scheduleSystem.cancelSchedule(arm);
                    try {
                        db.saveArm(arm);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

        }
    }

}
