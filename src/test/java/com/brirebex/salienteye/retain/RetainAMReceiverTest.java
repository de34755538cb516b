/*
 * Checks the morning reminder: RetainAMReceiver schedules one alarm for 09:00 the next day. Firing
 * it with the "Notification" variant set to "1" must post one notification with the
 * morning_notification1 text, whose tap opens NewMainActivity.
 */
package com.brirebex.salienteye.retain;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brirebex.salienteye.Background;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.utils.AbTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetainAMReceiverTest {
    @Test
    public void theMorningAlarmAtNineTomorrowShowsTheReminder() {
        // Tomorrow is taken before scheduling. Calendar.add rolls over month and year, so on 31
        // December the expected day of year is 1.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        RetainAMReceiver.scheduleMorningAlarm(app());
        ScheduledAlarm alarm = Background.alarm(RetainAMReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));

        // The variant must be set before the alarm fires; with "1" the expected text is
        // morning_notification1.
        AbTestHelper.setVariant("Notification", "1");
        Background.fire(alarm.operation);
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app().getString(R.string.morning_notification1), shadowOf(shown.get(0)).getContentText());
        assertEquals(NewMainActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
