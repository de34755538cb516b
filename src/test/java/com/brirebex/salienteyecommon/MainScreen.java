package com.brirebex.salienteyecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.utils.PrefsHelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServiceStandIn;

/** Shared by the account and help tests: the stand-in, the main screen past first run, dialogs, waits. */
public final class MainScreen {
    public static Map<String, Object> st;

    /** Permissions granted, the set-up job run as the system runs it at start, onboarding done. */
    public static NewMainActivity open() throws Exception {
        st = WebServiceStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.getRequiredPermissions(app).keySet().toArray(new String[0]));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
        st.put("netOnline", true);
        LoginClient.clearSession(); // a new process holds no session
        LoginClient.loginRequired = false;
        for (int i = 0; i < 2 && PrefsHelper.getString2(ResourceIds.StringRes.preference_app_id, null) == null; i++) runSetUp();
        PrefsHelper.setBoolean(R.string.dont_show_welcome_instructions, true);
        ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
        c.windowFocusChanged(true);
        until(NetworkMonitor::isConnected);
        return c.get();
    }

    /** Runs the set-up job on a worker thread, as JobScheduler would. */
    public static void runSetUp() throws Exception {
        Method work = SetUpService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Object job = Robolectric.buildService(SetUpService.class).create().get();
        Thread t = new Thread(() -> { try { work.invoke(job, new Intent()); } catch (Exception e) { throw new RuntimeException(e); } });
        t.start();
        t.join(20000);
    }

    /** Waits for the work a test started to end (its progress dialog closes), so none lands in the next test. */
    public static void settle() throws InterruptedException {
        until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The newest showing dialog that holds the view, or null. */
    private static Dialog holding(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found = d;
        return found;
    }

    public static Dialog dialog(int viewId) throws InterruptedException {
        until(() -> holding(viewId) != null);
        return holding(viewId);
    }

    /** A user's tap: only on an enabled view. */
    public static void tap(View v) {
        assertTrue("disabled", v.isEnabled());
        v.performClick();
    }

    public static void click(int viewId) throws InterruptedException {
        tap(dialog(viewId).findViewById(viewId));
    }

    public static void type(Dialog d, int viewId, String text) {
        ((TextView) d.findViewById(viewId)).setText(text);
    }

    private static String shownMessage() {
        Dialog d = holding(android.R.id.message);
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the newest showing message (or progress) dialog to say this. */
    public static void expectMessage(String text) throws InterruptedException {
        try {
            until(() -> text.equals(shownMessage()));
        } catch (AssertionError e) {
            assertEquals(text, shownMessage());
        }
    }

    /** Builds the activity the screen started last, as the system would. */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) throws InterruptedException {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(next.toString(), next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, next).setup();
    }

    @SuppressWarnings("unchecked")
    public static <T> T state(String key) {
        return (T) st.get(key);
    }
}
