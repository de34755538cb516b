package com.brirebex.salienteye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.utils.PrefsHelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/** What every test shares: the app, waits on the main looper, the stand-in's state, the main screen, the system's background work. */
public final class TestApp {
    /** What a user grants the eye: the net, storage, the camera and the keyguard. */
    public static final String[] EYE_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.DISABLE_KEYGUARD};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) {
        // A fixed 10 s limit and a generic label; use await when a wait needs its own name or a
        // longer limit.
        await("an answer", 10000, done);
    }

    public static void await(String what, long millis, BooleanSupplier done) {
        // The condition is checked first, so a wait that already holds returns without idling.
        // Each pass idles and then sleeps 20 ms; for example, 30000 ms allows at most about 1500
        // passes, and fewer when idling takes time.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); ) {
            // Once the deadline has passed, this fails before idling again, naming what was
            // awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
    }

    /** An entry of the stand-in's state (its keys: standin.WebServiceStandIn). */
    @SuppressWarnings("unchecked")
    public static <T> T state(String key) {
        // An unchecked cast: a wrong T surfaces only as a ClassCastException where the caller uses
        // the value.
        return (T) WebServiceStandIn.state().get(key);
    }

    /** The main screen past first run; the stand-in answers the network and the user granted these permissions. */
    public static NewMainActivity mainScreen(String... granted) {
        WebServiceStandIn.start();
        shadowOf(app()).grantPermissions(granted);
        // Skips the welcome instructions, so the main screen is the first screen shown.
        PrefsHelper.setBoolean(R.string.dont_show_welcome_instructions, true);
        return Robolectric.buildActivity(NewMainActivity.class).setup().windowFocusChanged(true).get();
    }

    /** The work of an IntentService or JobIntentService for one intent, on a worker thread as the system runs it; its failure fails the caller. */
    public static void run(Class<? extends Service> cls, Intent intent) throws Exception {
        Service s = Robolectric.buildService(cls, intent).create().get();
        Method m = null;
        // Walks up from cls to the first class that declares the work method, so a service that
        // does not override it resolves to its superclass's method. The name is onHandleIntent for
        // IntentService subclasses and onHandleWork otherwise.
        for (Class<?> c = cls; m == null; c = c.getSuperclass())
            for (Method d : c.getDeclaredMethods())
                if (d.getName().equals(IntentService.class.isAssignableFrom(cls) ? "onHandleIntent" : "onHandleWork")) m = d;
        m.setAccessible(true);
        Method work = m;
        // A one-element array lets the worker's lambda hand its exception back to the test thread.
        Exception[] failed = {null};
        Thread t = new Thread(() -> {
            try {
                work.invoke(s, intent);
            } catch (Exception e) {
                // invoke wraps whatever the work method throws in an InvocationTargetException,
                // and that wrapper is what the caller receives.
                failed[0] = e;
            }
        });
        t.start();
        // The test thread idles the main looper while it waits, so work that posts to the main
        // thread and waits on it can complete.
        await(cls.getSimpleName(), 30000, () -> !t.isAlive());
        if (failed[0] != null) throw failed[0];
    }

    /** The app's set-up job, as the system runs it at start. It first lets the web-service calls that an earlier test left
     *  under way end (e.g. a remote server's still-alive timer): their answers about ids the stand-in forgot would make
     *  this test's app drop the app id that the set-up registers. */
    public static void runSetUp() throws Exception {
        // Any other thread with a stack frame from a com.brirebex.salienteyecommon class counts as
        // a call still under way. The current thread is left out of the check.
        await("an earlier test's web-service calls", 30000, () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.brirebex.salienteyecommon."))));
        run(SetUpService.class, new Intent(app(), SetUpService.class));
    }
}
