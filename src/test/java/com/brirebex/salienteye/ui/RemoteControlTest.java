/*
 * Tests turning the remote control on and off against WebServiceStandIn's tables, and managing
 * remote users from RemoteListActivity and UserPermissionsActivity. Each test first sets up the
 * app with one known account and no session, then goes through the turn-on dialogs, waiting for
 * each one to show. Results are checked in server tables such as appInstances, eyeStates,
 * stillAlive and remoteUsers, keyed by appId or account.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.RemoteFixture.*;
import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.ResourceIds.IdRes;
import com.brirebex.salienteyecommon.identity.StillAliveService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    private Application app;
    private NewMainActivity main;

    @Before
    public void start() throws Exception {
        app = setUpApp();
        LoginClient.clearSession(); // a session an earlier test left in memory
        // The user record is wrapped in a HashMap so the code under test can change it; Map.of
        // alone is immutable.
        table("users").put("ann@mail.example", new HashMap<>(Map.of("email", "ann@mail.example", "password", "secret99")));
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /** Taps (or long-presses) the remote button and answers the explanation, device name and login dialogs. */
    private void turnOn(boolean longPress) throws Exception {
        View button = main.findViewById(R.id.remoteButtonNew);
        // A long press also opens the remote users list once the remote is on, which the user
        // tests rely on; a tap only turns the remote on.
        if (longPress) button.performLongClick(); else button.performClick();
        // Each step waits, through find, for its dialog to be on top: explanation, device name,
        // choice of an existing account, then login.
        click(R.id.alert_pos);
        ((TextView) find(R.id.device_name_text)).setText("Hall");
        click(R.id.device_name_ok);
        click(IdRes.existing_user_button);
        ((TextView) find(IdRes.login_email)).setText("ann@mail.example");
        ((TextView) find(IdRes.login_password)).setText("secret99");
        click(R.id.alert_pos);
        // Waits until the login finishes in the background and the remote reports itself enabled.
        until(RemoteControl::isEnabled);
    }

    /** The view of the dialog now on top, once it shows. */
    static View find(int id) throws InterruptedException {
        // Polls until the newest dialog is showing and holds the view; an earlier dialog that is
        // still open does not count.
        until(() -> { Dialog d = ShadowDialog.getLatestDialog(); return d != null && d.isShowing() && d.findViewById(id) != null; });
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void click(int id) throws InterruptedException {
        find(id).performClick();
    }

    /** The remote_enabled flag the stand-in holds once the eye-state sends have run. */
    private Object sentRemoteEnabled() {
        // Runs the app's pending services first, because the eye state is sent from one of them
        // and not at the moment the remote is switched.
        runServices(app);
        // The flag is stored as the string "true" or "false", which is what the assertions compare
        // with.
        return table("eyeStates").get(appId).get("remote_enabled");
    }

    @Test
    public void remoteTurnedOnRegistersAndSendsTheHeartbeat() throws Exception {
        turnOn(false);
        assertEquals("ann@mail.example", table("appInstances").get(appId).get("email"));
        assertEquals("true", sentRemoteEnabled());
        // Registration alone sends no heartbeat.
        assertFalse(table("stillAlive").containsKey(appId));
        // Fires, by hand, the scheduled alarm whose intent targets StillAliveReceiver; other
        // alarms are left alone.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith("StillAliveReceiver")) a.operation.send();
        // The receiver only schedules a job; the heartbeat is sent when StillAliveService runs, so
        // the test waits for the job and then runs the service.
        until(() -> app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(j -> j.getService().getClassName().equals(StillAliveService.class.getName())));
        run(StillAliveService.class, new Intent());
        assertTrue(table("stillAlive").containsKey(appId));

        // A second tap turns the remote off and sends the disabled state.
        main.findViewById(R.id.remoteButtonNew).performClick();
        assertFalse(RemoteControl.isEnabled());
        assertEquals("false", sentRemoteEnabled());
    }

    /** Taps the screen's button that shows the given text. */
    private static void tap(Activity screen, int text) {
        // Clicks every touchable TextView whose text equals the string, not only the first one
        // found.
        for (View v : screen.getWindow().getDecorView().getTouchables())
            if (v instanceof TextView && ((TextView) v).getText().equals(screen.getString(text))) v.performClick();
    }

    private static Map<?, ?> bob() {
        // The rights the account granted to the added user; null once that user has been removed.
        return (Map<?, ?>) table("remoteUsers").get("ann@mail.example").get("bob@mail.example");
    }

    @Test
    public void userAddedShowsInTheListAndItsRightsChange() throws Exception {
        turnOn(true);
        RemoteListActivity list = Robolectric.buildActivity(RemoteListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.remote_list);
        tap(list, R.string.add_remote);
        ((TextView) find(R.id.add_remote_email)).setText("bob@mail.example");
        click(R.id.alert_pos);
        // The row appears only after the server answers, hence the wait.
        until(() -> rows.getChildCount() == 1);
        assertEquals("bob@mail.example", ((TextView) rows.getChildAt(0).findViewById(R.id.remote_item_text)).getText().toString());
        Map<?, ?> bob = bob();
        assertEquals("bob@mail.example", bob.get("name"));
        // A newly added user is allowed to start the eye.
        assertEquals(true, bob.get("allow_start"));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        UserPermissionsActivity rights = Robolectric.buildActivity(UserPermissionsActivity.class, edit).setup().get();
        ListView flags = rights.findViewById(R.id.permissions_list);
        // Row 0 of the rights list is the start right; clicking it turns it off.
        flags.performItemClick(flags.getChildAt(0), 0, 0);
        // The result is handed back by hand; the list screen sends the change to the server only
        // when it gets this result.
        shadowOf(list).receiveResult(edit, shadowOf(rights).getResultCode(), shadowOf(rights).getResultIntent());
        until(() -> Boolean.FALSE.equals(bob().get("allow_start")));

        tap(rights, R.string.remove_remote);
        click(R.id.alert_pos);
        until(rights::isFinishing);
        // Result code 2 is what the rights screen returns after a removal.
        assertEquals(2, shadowOf(rights).getResultCode());
        assertNull(bob());
    }

    @Test
    public void listThatFailsToReloadShowsNoRows() throws Exception {
        turnOn(true);
        ActivityController<RemoteListActivity> list = Robolectric.buildActivity(RemoteListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView rows = list.get().findViewById(R.id.remote_list);
        tap(list.get(), R.string.add_remote);
        ((TextView) find(R.id.add_remote_email)).setText("bob@mail.example");
        click(R.id.alert_pos);
        until(() -> rows.getCount() == 1);
        // Closes the notice shown after the invitation, so the next dialog found is a new one.
        click(R.id.alert_pos); // the invitation notice
        table("sessions").clear(); // the server ended the session, so the reload fails
        // Stopping and starting the list makes it reload from the server.
        list.stop().start();
        // Waits for the error dialog before the rows are counted.
        find(R.id.alert_pos);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void rightsOfAnUnreadableUserCloseTheScreen() {
        // "{" is a JSON object that never closes, so the screen cannot read the user and finishes
        // during setup.
        Intent bad = new Intent(app, UserPermissionsActivity.class).putExtra("approvedUser", "{");
        assertTrue(Robolectric.buildActivity(UserPermissionsActivity.class, bad).setup().get().isFinishing());
    }
}
