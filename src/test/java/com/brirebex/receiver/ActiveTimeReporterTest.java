/*
 * Starts the local web service and launches the main activity so the daily ActiveTimeReporter
 * alarm is scheduled. It then backdates the install time, fires the alarm, and checks the install
 * age that reaches the Amplitude log.
 */
package com.brirebex.receiver;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.brirebex.salienteye.Background;
import com.brirebex.salienteye.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActiveTimeReporterTest {
    @Test
    public void theDailyAlarmReportsTheDaysSinceInstall() {
        standin.WebServiceStandIn.start();
        Robolectric.buildActivity(NewMainActivity.class).setup();
        ScheduledAlarm daily = Background.alarm(ActiveTimeReporter.class);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY - 60000;
        Background.fire(daily.operation);
        assertTrue(ShadowLog.getLogsForTag("Amplitude").stream().anyMatch(l -> l.msg.equals("identify {_Installed_time=3}")));
    }
}
