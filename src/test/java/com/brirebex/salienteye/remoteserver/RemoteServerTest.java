/*
 * Exercises RemoteServerService and its receivers through broadcasts: the boot start, push and
 * local commands, a foreign sender, wake-lock and timer cleanup, status replies and SMS commands.
 * Most tests build the service with Robolectric, send an intent and run the main looper with
 * idle(). They then read what the app started or broadcast from the shadow application. Commands
 * travel in a "message" extra, optionally with a "fromId" naming the remote that asked.
 */
package com.brirebex.salienteye.remoteserver;

import static com.brirebex.salienteye.RemoteFixture.*;
import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteye.ui.EyeDriver;
import com.brirebex.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest {
    @Test
    public void bootStartsTheServiceAndAPushCommandStartsTheEye() throws Exception {
        Application app = setUpApp();
        PrefsHelper.setBoolean(R.string.preference_remote_enable, true);
        // The still-alive broadcast registers this install. Waiting for appId to appear in the
        // "stillAlive" table makes sure of that before the boot step.
        app.sendBroadcast(new Intent(app, StillAliveBroadcastReceiver.class));
        until(() -> table("stillAlive").containsKey(appId));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent service;
        // Boot may start several services, so earlier ones are skipped until the
        // RemoteServerService intent turns up.
        do service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(RemoteServerService.class.getName()));
        // Creates the service from that intent and runs onStartCommand with flags 0 and start id
        // 1, so the service is running when the push arrives.
        Robolectric.buildService(RemoteServerService.class, service).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "detect").putExtra("fromId", "r1"));
        idle();
        assertEquals(DummyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopCommandStopsARunningEye() {
        EyeDriver phone = new EyeDriver();
        try {
            phone.startEye("regular_eye_view");
            Application app = app();
            Robolectric.buildService(RemoteServerService.class).create();
            app.sendBroadcast(new Intent("com.brirebex.salienteye.remotereceiver").putExtra("message", "stop"));
            idle();
            Intent toEye;
            // Skips started activities until the one aimed at EyeActivity, then hands it to the
            // running eye as a new intent. A state of 0 afterwards shows that the stop took
            // effect.
            do toEye = shadowOf(app).getNextStartedActivity();
            while (!toEye.getComponent().getClassName().equals(EyeActivity.class.getName()));
            phone.eye.newIntent(toEye);
            assertEquals(0, EyeActivity.currentEyeState());
        } finally {
            // Closes the driver even when an assertion fails, so no eye keeps running into later
            // tests.
            phone.close();
        }
    }

    @Test
    public void aCommandBroadcastFromAnotherAppIsIgnored() throws Exception {
        Application app = app();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        ServiceController<RemoteServerService> server = Robolectric.buildService(RemoteServerService.class).create();
        // Sent from the other package's context; with the server running, the wake command must
        // start no activity.
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.brirebex.salienteye.remotereceiver").putExtra("message", "wake"));
        idle();
        server.destroy();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWakeCommandLetsGoOfItsWakeLockAndADestroyedServerStopsItsTimer() {
        Application app = app();
        ServiceController<RemoteServerService> server = Robolectric.buildService(RemoteServerService.class).create();
        app.sendBroadcast(new Intent("com.brirebex.salienteye.remotereceiver").putExtra("message", "wake"));
        idle();
        // Destroying the server must release the wake lock the wake command took and cancel its
        // Timer. Timer.schedule on a cancelled timer throws IllegalStateException, which is what
        // the last assertion depends on.
        server.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Timer timer = server.get().timer;
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 60000));
    }

    @Test
    public void aStatusCommandIsAnsweredToTheRemoteThatAsked() {
        Application app = app();
        PrefsHelper.setBoolean(R.string.preference_remote_enable, true);
        ServiceController<RemoteServerService> server = Robolectric.buildService(RemoteServerService.class).create();
        app.sendBroadcast(new Intent("com.brirebex.salienteye.remotereceiver").putExtra("message", "status").putExtra("fromId", "r1"));
        idle();
        server.destroy();
        // The reply goes out as a started service, carrying the asker's id in "command_id" and the
        // state text in "response".
        Intent reply = shadowOf(app).getNextStartedService();
        assertEquals("r1", reply.getStringExtra("command_id"));
        assertEquals("is stopped", reply.getStringExtra("response"));
    }

    /** An incoming SMS, "SalientEyeRemote: start", as the radio hands it on (one GSM PDU in hex). */
    private static void sms(Application app, String pdu) {
        // HexFormat turns the hex PDU into bytes, placed in the "pdus" array as SMS_RECEIVED
        // carries them. SMS_RECEIVED is an ordered broadcast, so it is sent the same way here.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{HexFormat.of().parseHex(pdu)});
        app.sendOrderedBroadcast(sms, null);
        idle();
    }

    @Test
    public void smsFromAnAllowedNumberWrittenAnotherWayIsHandled() {
        Application app = app();
        PrefsHelper.setBoolean(R.string.preference_allow_remote_sms, true);
        // The allowed number is stored in local form while senders arrive in international form,
        // so handling depends on the app matching the two. Of the two messages, only the second
        // sender matches.
        PrefsHelper.setString(R.string.preference_allow_remote_sms_from, "0501234567");
        sms(app, "00040C9179529099999900006221519125000017D3303B5D76D38BF9B2B4DC7ED3CB3AD09C1E96D301"); // +972509999999
        sms(app, "00040C9179521032547600006221519125000017D3303B5D76D38BF9B2B4DC7ED3CB3AD09C1E96D301"); // +972501234567
        List<Intent> handled = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.brirebex.salienteye.remotereceiver".equals(i.getAction())) handled.add(i);
        // Exactly one command broadcast must follow, carrying the sender in "number" and the
        // command word in "message".
        assertEquals(1, handled.size());
        assertEquals("+972501234567", handled.get(0).getStringExtra("number"));
        assertEquals("start", handled.get(0).getStringExtra("message"));
    }
}
