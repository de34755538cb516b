package com.brirebex.salienteye.connection;

import static com.brirebex.salienteye.RemoteFixture.*;
import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.brirebex.salienteye.TestApp;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteyecommon.TimeClient;
import com.brirebex.salienteyecommon.command.EyeStateClient;
import com.brirebex.salienteyecommon.messaging.FirebaseMessagingClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EyeMessageReceiverTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = setUpApp();
    }

    @After
    public void resetEye() {
        EyeActivity.resetEyeState();
    }

    /** A remote command as the push service hands it to the app. */
    private static void push(String command, long time, long timeout) throws Exception {
        // command_time and timeout are in milliseconds; callers pass TimeClient server-clock
        // readings and durations such as 120000.
        JSONObject cmd = new JSONObject().put("command_id", appId + command).put("command", command)
                .put("command_time", time).put("timeout", timeout);
        // The service's onStartCommand receives the extras a push would carry; idling then runs
        // what it posted to the main thread.
        Robolectric.buildService(FirebaseMessagingClientService.class,
                new Intent().putExtra("type", "remote_command").putExtra("remote_command", cmd.toString())).create().startCommand(0, 1);
        idle();
    }

    /** The last reply to a command that reached the stand-in. */
    private Map<String, Object> reply(String command) throws InterruptedException {
        // The services that send replies are run first, because the commands only start them.
        runServices(app);
        Map<String, Object>[] last = new Map[1];
        // Keeps the last matching row, so a later reply to the same command id replaces earlier
        // ones. It waits, for up to 10 s, until that row's response_done is "true".
        until(() -> {
            for (Map<String, Object> r : TestApp.<List<Map<String, Object>>>state("responses")) if (r.get("command_id").equals(appId + command)) last[0] = r;
            return last[0] != null && "true".equals(last[0].get("response_done"));
        });
        return last[0];
    }

    @Test
    public void startCommandArmsTheEyeAndReportStateReachesTheStandIn() throws Exception {
        push("start", TimeClient.getServerTimeMillis(), 120000);
        Intent dummy = shadowOf(app).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), dummy.getComponent().getClassName());
        DummyActivity d = Robolectric.buildActivity(DummyActivity.class, dummy).setup().get();
        // The eye is built from the intent that DummyActivity started.
        ActivityController<EyeActivity> eye = Robolectric.buildActivity(EyeActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        assertEquals(2, EyeActivity.EyeState.getState());
        assertTrue(reply("start").get("response").toString().toLowerCase().startsWith("starting"));
        assertEquals("arming", table("eyeStates").get(appId).get("state"));

        push("report_state", TimeClient.getServerTimeMillis(), 120000);
        // The reply's extra data is a JSON string, whose eye_state must still be arming.
        assertEquals("arming", new JSONObject((String) reply("report_state").get("response_extra_data")).get("eye_state"));

        push("stop", TimeClient.getServerTimeMillis(), 120000);
        // The stop command reaches the running eye as a new intent, not as a new activity.
        eye.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(0, EyeActivity.EyeState.getState());
        assertEquals("stopping", reply("stop").get("response"));

        // The first column of the provider's first row must hold this instance's app id.
        try (Cursor c = app.getContentResolver().query(EyeStateClient.APP_ID_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(appId, c.getString(0));
        }
    }

    /** Another app that listens for the forwarded commands gets none of them. */
    @Test
    public void anotherAppDoesNotReceiveTheForwardedCommands() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.other";
        // The other package must be installed for createPackageContext to return a context for it.
        shadowOf(app.getPackageManager()).installPackage(other);
        List<Intent> heard = new ArrayList<>();
        app.createPackageContext("org.other", 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.brirebex.salienteye.RemoteMessage"));
        push("report_state", TimeClient.getServerTimeMillis(), 120000);
        // Waits for the reply, so the command has been fully handled before the test checks that
        // nothing reached the other receiver.
        reply("report_state");
        assertEquals(List.of(), heard);
    }

    @Test
    public void aCommandPastItsTimeoutIsDroppedAndALateMessageIsFetchedAgain() throws Exception {
        long now = TimeClient.getServerTimeMillis(); // the eye's reading of the server clock
        // Sent 20 s ago with a 10 s timeout, so it expired 10 s ago and must start no activity.
        push("start", now - 20000, 10000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Copied into a HashMap so the row placed in the table is mutable, unlike Map.of.
        Map<String, Object> queued = new HashMap<>(Map.of("command_id", appId + "start", "command", "start",
                "eye_app_id", appId, "command_time", now - 60000, "timeout", 120000L));
        table("commands").put(appId + "start", queued);
        // Sent 60 s ago, still within its 120 s timeout; with the matching row now in the commands
        // table, it is expected to go through.
        push("start", now - 60000, 120000);
        // peek leaves the intent in the queue, so the next line can take it.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(DummyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
