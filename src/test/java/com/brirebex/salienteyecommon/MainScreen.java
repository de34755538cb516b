/*
 * Helpers shared by the account and help tests, built on Robolectric shadows and TestApp's until.
 * open prepares a signed-out, on-line app and returns its main screen. dialog, click, type, tap
 * and expectMessage find a dialog by a view it holds and act on it as a user would. settle and
 * started wait for the screen's work to end and follow the screens it opens. Dialogs are searched
 * among all dialogs ever shown; only those still showing count, and the newest one wins.
 */
package com.brirebex.salienteyecommon;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.utils.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServiceStandIn;

/** Shared by the account and help tests: the main screen of a signed-out user on line, dialogs, taps. */
public final class MainScreen {
    /** Permissions granted, the set-up job run as the system runs it at start, onboarding done, the net found. */
    public static NewMainActivity open() throws Exception {
        WebServiceStandIn.start().put("netOnline", true);
        Application app = app();
        // Every permission the app asks for is granted, so no permission request interrupts a
        // flow.
        shadowOf(app).grantPermissions(PermissionHelper.getRequiredPermissions(app).keySet().toArray(new String[0]));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
        // The session and the login flag live in static fields, so they are reset here to start
        // signed out.
        LoginClient.clearSession(); // a new process holds no session
        LoginClient.loginRequired = false;
        // The set-up runs at most twice and stops once an app id is stored.
        for (int i = 0; i < 2 && PrefsHelper.getString2(ResourceIds.StringRes.preference_app_id, null) == null; i++) runSetUp();
        NewMainActivity main = mainScreen();
        // Waits until NetworkMonitor reports a connection, so every flow starts on line.
        until(NetworkMonitor::isConnected);
        return main;
    }

    /** Waits for the work a test started to end (its progress dialog closes), so none lands in the next test. */
    public static void settle() {
        until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The newest showing dialog that holds the view, or null. */
    private static Dialog holding(int viewId) {
        Dialog found = null;
        // Later entries overwrite found, so the newest showing dialog that holds the view is
        // returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found = d;
        return found;
    }

    public static Dialog dialog(int viewId) {
        // until returns nothing, so the dialog is looked up again once it is known to exist.
        until(() -> holding(viewId) != null);
        return holding(viewId);
    }

    /** A user's tap: only on an enabled view. */
    public static void tap(View v) {
        // performClick runs the listener even on a disabled view, so this check is what keeps a
        // test from doing what a user could not.
        assertTrue("disabled", v.isEnabled());
        v.performClick();
    }

    public static void click(int viewId) {
        tap(dialog(viewId).findViewById(viewId));
    }

    public static void type(Dialog d, int viewId, String text) {
        ((TextView) d.findViewById(viewId)).setText(text);
    }

    private static String shownMessage() {
        // android.R.id.message is the message view of both AlertDialog and ProgressDialog.
        Dialog d = holding(android.R.id.message);
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the newest showing message (or progress) dialog to say this. */
    public static void expectMessage(String text) {
        try {
            until(() -> text.equals(shownMessage()));
        } catch (AssertionError e) {
            // When the wait times out, one more comparison makes the failure show the expected and
            // actual text instead of only a timeout.
            assertEquals(text, shownMessage());
        }
    }

    /** Builds the activity the screen started last, as the system would. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        // Waits for the start, removes the intent from the queue, checks it targets cls, and
        // builds the activity through its full start-up lifecycle.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(next.toString(), next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, next).setup();
    }
}
