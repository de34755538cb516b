/*
 * Robolectric tests of scheduling. One checks that AlarmScheduler arms and disarms a two-day arm
 * with alarms on the right weekdays. The other checks that SwipeToDeleteCallback refuses to swipe
 * a row that is already being removed.
 */
package com.brirebex.eyescheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brirebex.salienteye.pro.SESchedulerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void twoDayScheduleArmsAndDisarmsOnItsOwnDays() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance(), inTwoDays = (Calendar) now.clone();
        inTwoDays.add(Calendar.DATE, 2);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // started earlier today and stops later today: the next start is two days on, the next stop today
        ScheduledArm arm = new ScheduledArm();
        arm.id = 3;
        // At 10:00 the minute is 600, so the start is 300 (05:00) and the stop is min(1439, 1021)
        // = 1021 (17:01); the start has passed and the stop is still ahead.
        arm.startMinutes = minute / 2;
        arm.stopMinutes = Math.min(1439, (minute + 1440) / 2 + 1);
        // Today and the day two days later, so the set always names two different weekdays.
        arm.days = new HashSet<>(Arrays.asList(DayUtils.dayOfWeekName(now), DayUtils.dayOfWeekName(inTwoDays)));
        new AlarmScheduler(app).scheduleAlarms(arm);
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Two days, each with a start alarm and a stop alarm.
        assertEquals(4, alarms.size());
        for (ScheduledAlarm a : alarms) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.getTriggerAtMs());
            // The action is the failure message, and the day extra must match the trigger time's
            // weekday in Calendar numbering.
            assertEquals(i.getAction(), i.getIntExtra("day", 0), at.get(Calendar.DAY_OF_WEEK));
            assertTrue(at.after(now));
        }
    }

    @Test
    public void aRowBeingRemovedIsNotSwiped() throws Exception {
        ScheduleDatabase store = new ScheduleDatabase(RuntimeEnvironment.getApplication());
        store.getDatabase().insert("scheduled_arms", null, ScheduleDatabase.buildValues(new ScheduledArm()));
        SchedulesActivity list = Robolectric.buildActivity(SESchedulerActivity.class).setup().get();
        // Running the main looper lets the list load and lay out its row before the holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(0);
        // the undo time is up: the row animates out and has no adapter position
        list.adapter.removeArm(list.adapter.arms.get(0));
        // 0 means no swipe directions are allowed.
        assertEquals(0, new SwipeToDeleteCallback(list).getSwipeDirs(list.recyclerView, row));
    }
}
