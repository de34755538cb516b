/*
 * Follows the hourly still-alive path. The repeating alarm is scheduled and found in the alarm
 * manager, its PendingIntent is fired, and the test checks that the receiver queued
 * StillAliveService. The job is then run, and the stillAlive entry for this app id is read from
 * the service's state.
 */
package com.brirebex.salienteyecommon.identity;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Intent;

import com.brirebex.salienteye.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StillAliveServiceTest {
    @Test
    public void theHourlyAlarmSendsTheStillAlive() throws Exception {
        Map<String, Object> st = Background.setUp();
        long start = System.currentTimeMillis();
        StillAliveReceiver.scheduleLiveRepeating(app()); // as remote control does once enabled
        ScheduledAlarm hourly = Background.alarm(StillAliveReceiver.class);
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
        Background.fire(hourly.operation);
        assertTrue(Background.jobPending(StillAliveService.class));
        run(StillAliveService.class, new Intent(app(), StillAliveService.class));
        Map<?, ?> alive = (Map<?, ?>) ((Map<?, ?>) st.get("stillAlive")).get(AppInstance.getAppId(app()));
        // A time at or after start shows the report came from this run.
        assertTrue((Long) alive.get("time") >= start);
    }
}
