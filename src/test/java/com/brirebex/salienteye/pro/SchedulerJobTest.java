/*
 * Drives a schedule from creation to deletion for a user the app treats as pro. The main screen
 * opens SESchedulerActivity, which opens SetScheduleActivity to add, edit and delete. Each step is
 * checked against ScheduleDatabase, the result code and the alarms held by the shadow
 * AlarmManager. All steps share one app, one AlarmManager and one database, so their order
 * matters: the edit and delete steps act on the row the add step stored.
 */
package com.brirebex.salienteye.pro;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteye.ui.DrawerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.brirebex.eyescheduler.ScheduleDatabase;
import com.brirebex.eyescheduler.SetScheduleActivity;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteye.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulerJobTest {
    final Application app = app();
    final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

    /**
     * Keeps only alarms whose saved intent carries a "day" extra, so other alarms the app sets do
     * not change the counts.
     */
    List<ScheduledAlarm> scheduleAlarms() {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().hasExtra("day")) alarms.add(a);
        return alarms;
    }

    @Test
    public void proUserAddsFiresEditsAndDeletesASchedule() throws Exception {
        // Disables the pro component. With it disabled, the add tap opens SetScheduleActivity.
        // StoreAndProTest's unpaid test leaves the component alone and gets an upsell dialog
        // instead.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, "com.brirebex.salienteye.pro"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        NewMainActivity main = mainScreen(EYE_PERMISSIONS);
        main.findViewById(R.id.schedButton).performClick();
        ActivityController<SESchedulerActivity> listCtl =
                Robolectric.buildActivity(SESchedulerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SESchedulerActivity list = listCtl.get();
        click(list, app.getString(R.string.add_schedule));
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(SetScheduleActivity.class, toAdd).setup().get();
        click(add, app.getString(android.R.string.ok));
        assertEquals(51, shadowOf(add).getResultCode());
        assertEquals(1, new ScheduleDatabase(app).loadArms().size());
        // Mon-Fri 08:00-16:00: an arm and a disarm on each of the five days
        List<ScheduledAlarm> alarms = scheduleAlarms();
        assertEquals(10, alarms.size());
        // The "day" extra must equal the trigger's Calendar.DAY_OF_WEEK, so days use Calendar
        // numbering; for example, Monday is 2.
        for (ScheduledAlarm a : alarms) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.getTriggerAtMs());
            assertEquals(shadowOf(a.operation).getSavedIntent().getIntExtra("day", -1), c.get(Calendar.DAY_OF_WEEK));
        }
        // an arm alarm fires: the eye starts
        for (ScheduledAlarm a : alarms) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            if (!fired.getAction().endsWith(".arm")) continue;
            app.sendBroadcast(fired);
            idle();
            break;
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Scheduler", started.getStringExtra("from"));
        // a reboot clears the alarms; the boot broadcast sets them again
        for (ScheduledAlarm a : scheduleAlarms()) alarmManager.cancel(a.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(10, scheduleAlarms().size());
        // back on the list, tap the row and make the schedule inactive
        shadowOf(list).receiveResult(toAdd, 51, null);
        listCtl.pause().resume();
        idle();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.item_details_container).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(SetScheduleActivity.class, toEdit).setup().get();
        // One tap on the active toggle makes the stored schedule inactive. Saving it returns code
        // 54 and must leave no schedule alarms.
        edit.findViewById(R.id.activeCheckText).performClick();
        click(edit, app.getString(android.R.string.ok));
        assertEquals(54, shadowOf(edit).getResultCode());
        assertFalse(new ScheduleDatabase(app).loadArms().get(0).active);
        assertEquals(0, scheduleAlarms().size());
        // and delete it
        Activity delete = Robolectric.buildActivity(SetScheduleActivity.class, toEdit).setup().get();
        delete.findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos).performClick();
        assertEquals(55, shadowOf(delete).getResultCode());
        assertTrue(new ScheduleDatabase(app).loadArms().isEmpty());
    }
}
