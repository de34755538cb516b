/*
 * Checks that power broadcasts sent while EyeActivity runs lead to owner alerts by mail and SMS.
 * With the power, battery and alert preferences on, it sends unplug, replug, unplug, and expects
 * one power_disconnected mail and no power_connected one. Two low-battery broadcasts must then
 * start the notify service once, producing one mail and an SMS to the last saved number. The
 * activity is torn down at the end so it does not outlive the test.
 */
package com.brirebex.salienteye;

import static com.brirebex.salienteye.Background.mails;
import static com.brirebex.salienteye.Background.send;
import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteyecommon.messaging.NotifyUserService;
import com.brirebex.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PowerStateReceiverTest {
    private static final String OWNER = "power.owner@example.com";

    @Test
    public void systemPowerBroadcastsReachTheRunningEyeAndAlertTheOwner() throws Exception {
        Background.setUp();
        PrefsHelper.setBoolean(R.string.preference_notify_power_supply, true);
        PrefsHelper.setBoolean(R.string.preference_notify_low_battery, true);
        PrefsHelper.setBoolean(R.string.preference_email_alert, true);
        PrefsHelper.setString(R.string.preference_email_address, OWNER);
        PrefsHelper.setBoolean(R.string.preference_sms_alert, true);
        // Two numbers with a trailing semicolon; the last SMS must still go to the second number.
        PrefsHelper.setString(R.string.preference_sms_number, "5551234;5559876;");
        ActivityController<EyeActivity> eye = Robolectric.buildActivity(EyeActivity.class).setup();
        // a brief unplug is dropped; the unplug after it is reported 20 s later, once
        for (String a : new String[]{Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED})
            send(new Intent(a));
        // The 30 s limit covers the 20 s delay noted above; await idles the main looper on every
        // pass.
        await("the unplug mail", 30000, () -> mails(OWNER, "power_disconnected") > 0);
        // Half a second more gives a duplicate mail time to appear before counting, so "once" is
        // really tested.
        Thread.sleep(500);
        assertEquals(1, mails(OWNER, "power_disconnected"));
        assertEquals(0, mails(OWNER, "power_connected"));

        send(new Intent(Intent.ACTION_BATTERY_LOW));
        // A second low-battery broadcast, with no unplug in between, must not start the service
        // again.
        send(new Intent(Intent.ACTION_BATTERY_LOW));
        // runStarted consumes the first started NotifyUserService intent; started below then looks
        // for another one.
        Background.runStarted(NotifyUserService.class);
        assertEquals(null, Background.started(NotifyUserService.class)); // once until unplugged again
        assertEquals(1, mails(OWNER, "low_battery"));
        // the SMS goes to each saved number, the last one included
        assertEquals("5559876", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        eye.pause().stop().destroy();
    }
}
