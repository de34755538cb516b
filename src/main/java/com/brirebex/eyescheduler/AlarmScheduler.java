/*
 * Turns stored ScheduledArm rows into AlarmManager broadcasts for the arm and disarm actions, and
 * re-arms them after they fire. scheduleAlarms works out the next start and stop times from now,
 * then picks a one-shot, daily or per-weekday alarm. Each PendingIntent targets
 * ScheduleActionReceiver with request code id*10 plus a slot: 0 for one-shot, 1–7 for a weekday, 8
 * for daily. cancelAlarms sweeps all of these slots. handleAlarmIntent loads the arm behind a
 * fired alarm. Because alarms set on KitKat and later fire only once, it schedules the next round.
 */
package com.brirebex.eyescheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.brirebex.utils.Analytics;
import com.brirebex.utils.UtilsApplication;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public final class AlarmScheduler {

    /**
     * System alarm service, fetched once in the constructor and used by the schedule and cancel
     * helpers.
     */
    AlarmManager alarmManager;
    Context context = null;

    public AlarmScheduler(Context pContext) {
        context = pContext;
        alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
        database = new ScheduleDatabase(pContext);
    }

    /**
     * Java runs this null initializer before the constructor body, so the ScheduleDatabase
     * assigned in the constructor is the value that stays.
     */
    ScheduleDatabase database = null;

    //region SCHEDULE

    private static Intent buildIntent(Context context, String action, long id, int pDayOfTheWeek) {
        final Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("src", "Scheduler");
        intent.putExtra("id", id);
        intent.putExtra("day", pDayOfTheWeek);
        intent.setData(Uri.parse("sched://" + String.valueOf(id) + "/" + String.valueOf(pDayOfTheWeek)));
        intent.setClass(context, ScheduleActionReceiver.class);
        return intent;
    }
    /**
     * One-shot alarm in slot 0, used for arms with no days: request code id*10, so id 3 gives 30.
     * On M and later setExactAndAllowWhileIdle lets it fire during Doze. Older versions fall back
     * to setExact, and before KitKat to the inexact set.
     */
    private void scheduleAlarm(long ms, String action, long id) {
        final Intent intent = buildIntent(context, action, id, 0);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ((int) id) * 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
        }
    }

    /**
     * Weekday alarm in slot pDayOfTheWeek, a Calendar day constant from 1 to 7, so id 3 on
     * Wednesday (4) uses request code 34. Before KitKat it repeats weekly by itself. From KitKat
     * on it fires once and handleAlarmIntent schedules the following week.
     */
    private void scheduleDayAlarm(long ms, String action, long id, int pDayOfTheWeek) {
        final Intent intent = buildIntent(context, action, id, pDayOfTheWeek);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ((int) id) * 10 + pDayOfTheWeek, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, ms, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
            }
        }
    }

    /**
     * Sweeps slots 0 to 8, covering the one-shot code, all seven weekday codes and the daily code.
     * One call therefore clears every alarm of this action for the id, whatever day mode set it.
     */
    private void cancelAlarms(String action, long id) {
        for (int i = 0; i <= 8; i++) {
            final Intent intent = buildIntent(context, action, id, i);

            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ((int) id) * 10 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Daily alarm in slot 8 (id*10 + 8), used when all seven days are selected. Before KitKat it
     * repeats every day; from KitKat on it fires once and handleAlarmIntent re-arms it.
     */
    private void scheduleDaily(long ms, String action, long id) {
        final Intent intent = buildIntent(context, action, id, 8);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ((int) id) * 10 + 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, ms, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
            }
        }
    }

    //endregion SCHEDULE

    public final ScheduledArm handleAlarmIntent(final Intent pIntent) {
        // Only intents tagged src=Scheduler that carry an id are looked up in the database.
        // Anything else leaves the arm null and falls into the cancel branch below.
        String _source = "intent";
        if (pIntent.hasExtra("src")) _source = pIntent.getStringExtra("src");

        ScheduledArm _scheduleToRun = null;

        long _id = -1;

        if (pIntent.hasExtra("id")) {
            if (_source.equals("Scheduler")) {
                //AlarmManager drawn schedule
                _id = pIntent.getLongExtra("id", -1);
                try {
                    final String[] _columns = new String[]{"_id", "schedule"};
                    // Looks the row up by its _id, and the stored _id replaces the id inside the
                    // JSON. A JSONException leaves the arm null.
                    final Cursor _cursor = database.getDatabase().query("scheduled_arms", _columns, "_id=" + String.valueOf((int) _id), null, null, null, null);
                    if (_cursor.moveToFirst()) {
                        _scheduleToRun = new ScheduledArm(_cursor.getString(1));
                        _scheduleToRun.id = _cursor.getLong(0);
                    }
                    _cursor.close();
                } catch (JSONException _E) {
                    _E.printStackTrace();
                }
            }
        }

        if (_scheduleToRun == null) {
            //UhOh, no schedule
            final int _dayId = pIntent.getIntExtra("day", 0);
            // Rebuilds the intent and request code from the intent's own action, id and day, so the
            // cancel matches the alarm that fired. With no id, _id stays -1 and the code is -10 + day.
            final PendingIntent _pendingIntent = PendingIntent.getBroadcast(context, ((int) _id) * 10 + _dayId, buildIntent(context, pIntent.getAction(), _id, _dayId), PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager _alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            _alarms.cancel(_pendingIntent);
        } else {
            // Alarms set before the arm was switched off can still fire, because scheduleAlarms
            // does not check active. They are cleared here, and null tells the caller not to run
            // the arm.
            if (!_scheduleToRun.active) {
                new AlarmScheduler(context).cancelSchedule(_scheduleToRun);
                return null;
            }
            // Exact alarms on KitKat and later fire once, so a recurring arm is cancelled and
            // scheduled again counting from now. Once-only arms (no days) are not re-armed, and
            // before KitKat setRepeating keeps recurring arms going by itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !_scheduleToRun.days.isEmpty()) {
                cancelSchedule(_scheduleToRun);
                scheduleAlarms(_scheduleToRun);
            }
        }
        return _scheduleToRun;
    }

    /**
     * Every arm's alarms are cancelled before any are set again. Inactive arms are scheduled too,
     * and handleAlarmIntent cancels them when one fires.
     */
    public final void rescheduleAll() {
        final List<ScheduledArm> _scheduledArms = database.loadArms();
        for (ScheduledArm _sArm : _scheduledArms) {
            cancelSchedule(_sArm);
        }
        for (ScheduledArm _sArm : _scheduledArms) {
            scheduleAlarms(_sArm);
        }
    }

    /**
     * Clears both actions across all nine request-code slots for the arm's id.
     */
    public final void cancelSchedule(ScheduledArm arm) {
        cancelAlarms("salienteye.intent.action.sched.arm", arm.id);
        cancelAlarms("salienteye.intent.action.sched.disarm", arm.id);
    }

    /**
     * cal1 becomes the next start and cal2 the next stop, both counted from now. The alarms are
     * then set according to how many days the arm has.
     */
    public final void scheduleAlarms(ScheduledArm arm) {
        final Calendar cal1 = Calendar.getInstance();
        ScheduledArm.setTimeOfDay(cal1, arm.startMinutes);
        // A start time already past today moves to tomorrow, then steps forward day by day until
        // its weekday is in days. With no days, any date is accepted.
        if (cal1.before(Calendar.getInstance())) cal1.add(Calendar.DATE, 1);
        if (arm.days.size() > 0) {
            while (!arm.days.contains(DayUtils.dayOfWeekName(cal1))) {
                cal1.add(Calendar.DATE, 1);
            }
        }

        final Calendar cal2 = Calendar.getInstance();
        ScheduledArm.setTimeOfDay(cal2, arm.stopMinutes);
        if (cal2.before(Calendar.getInstance())) cal2.add(Calendar.DATE, 1);

        // When the stop is earlier in the day than the start, the run ends the morning after a
        // scheduled day. The stop's weekday is therefore matched through its previous day: a
        // Monday 22:00 run stops on Tuesday at 06:00.
        final boolean _spansMidnight = arm.stopMinutes < arm.startMinutes;
        if (arm.days.size() > 0) {
            while (!arm.days.contains(
                    _spansMidnight ?
                            DayUtils.previousDay(DayUtils.dayOfWeekName(cal2)) :
                            DayUtils.dayOfWeekName(cal2)
            )
                    ) {
                cal2.add(Calendar.DATE, 1);
            }
        }

        if (arm.days.isEmpty()) {
            scheduleAlarm(cal1.getTimeInMillis(), "salienteye.intent.action.sched.arm", arm.id);
            // Keeps the one-shot stop after the start. Example: start 22:00, stop 06:00, called at
            // 23:00. cal1 is tomorrow 22:00 and cal2 is tomorrow 06:00, which is before cal1, so
            // cal2 moves to 06:00 the day after.
            if (cal2.before(cal1)) cal2.add(Calendar.DATE, 1);
            scheduleAlarm(cal2.getTimeInMillis(), "salienteye.intent.action.sched.disarm", arm.id);
        } else {
            // Seven days use one daily alarm per action instead of seven weekly ones.
            if (arm.days.size() == 7) {
                scheduleDaily(cal1.getTimeInMillis(), "salienteye.intent.action.sched.arm", arm.id);
                scheduleDaily(cal2.getTimeInMillis(), "salienteye.intent.action.sched.disarm", arm.id);
            } else {
                for (final String _d : arm.days) {
                    final int _day = DayUtils.dayNumber(_d);
                    // Names that dayNumber does not know map to 0 and get no alarm.
                    if (_day != 0) {
                        // Days from cal1's weekday forward to _day. With cal1 on Wednesday (4) and
                        // _day Monday (2), (2 - 4 + 7) % 7 = 5. The stop counts from cal2's weekday
                        // to _day, or to the day after it when the run spans midnight.
                        final int _dayDiff = (_day - cal1.get(Calendar.DAY_OF_WEEK) + 7) % 7;
                        final int _stopDiff = (_day + (_spansMidnight ? 1 : 0) - cal2.get(Calendar.DAY_OF_WEEK) + 7) % 7;

                        // Each selected day gets its own arm and disarm alarm in slot _day. The
                        // disarm of a run that spans midnight is filed under the start day's slot.
                        scheduleDayAlarm(cal1.getTimeInMillis() + AlarmManager.INTERVAL_DAY * _dayDiff, "salienteye.intent.action.sched.arm", arm.id, _day);
                        scheduleDayAlarm(cal2.getTimeInMillis() + AlarmManager.INTERVAL_DAY * _stopDiff, "salienteye.intent.action.sched.disarm", arm.id, _day);
                    }
                }
            }
        }

        // Enables the component named SchedulerAlarmRefreshBroadcastReciever once something has
        // been scheduled. DONT_KILL_APP keeps the process alive through the state change, and a
        // failure is only logged under er_enable_receiver.
        try {
            final ComponentName _reciever = new ComponentName(context.getPackageName(), "com.brirebex.eyescheduler.SchedulerAlarmRefreshBroadcastReciever");
            final PackageManager _packageManager = UtilsApplication.getAppPackageManager();
            _packageManager.setComponentEnabledSetting(_reciever, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception _E) {
            Analytics.logException("er_enable_receiver", _E);
        }
    }

    /**
     * Reads every stored arm and answers true at the first active one. An empty table gives false.
     */
    public final boolean hasActiveArms() {
        for (final ScheduledArm _arm : database.loadArms()) {
            if (_arm.active) return true;
        }
        return false;
    }
}
