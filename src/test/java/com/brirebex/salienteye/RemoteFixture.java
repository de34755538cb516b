package com.brirebex.salienteye;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.remote_eye.CommandResponseService;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.SetUpService;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared by the remote tests: a set-up app instance, its id, the replies it sends and the stand-in's tables. */
public final class RemoteFixture {
    /**
     * Set by setUpApp, so it holds the id of the last set-up instance; tests build their command
     * ids from it.
     */
    public static String appId;

    /** The user has granted the permissions; the system runs the set-up job (again if the stand-in was reset). */
    public static Application setUpApp() throws Exception {
        standin.WebServiceStandIn.start();
        Application app = app();
        shadowOf(app).grantPermissions(PermissionHelper.getAllPermissions(app).keySet().toArray(new String[0]));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
        // A fresh check is forced and awaited, so the set-up job below runs with the net already
        // seen as up.
        NetworkMonitor.refresh();
        await("the net", 30000, NetworkMonitor::isConnected);
        runSetUp();
        if (!SetUpService.isSetUpRegistered()) runSetUp();
        // Unlike Background.setUp, this fails at once if two runs did not register the install.
        assertTrue(SetUpService.isSetUpRegistered());
        appId = AppInstance.getAppId(app);
        return app;
    }

    /** Runs the reply and eye-state services started so far, as the system would; an eye state sent off line is retried
     *  3 s later (on the clock that the test moves) on its own thread, which ends before the test does. */
    public static void runServices(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents without a component are passed over, as are other services; every intent
            // taken from the queue is gone for later calls.
            String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (c.equals(CommandResponseService.class.getName()))
                Robolectric.buildService(CommandResponseService.class, i).create().startCommand(0, 1);
            else if (c.equals(NotifyEyeStateService.class.getName()))
                Robolectric.buildIntentService(NotifyEyeStateService.class, i).create().handleIntent();
        }
        // The retry thread is recognised by its name alone; any live thread named
        // background-thread counts.
        BooleanSupplier retrying = () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("background-thread"));
        // Moves the main looper's clock on by 3 s so the delayed retry comes due. The wait below
        // then lets that thread finish, for up to 10 s.
        if (retrying.getAsBoolean()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await("the eye state's retry", 10000, () -> !retrying.getAsBoolean());
    }

    /** A table of the stand-in's state: rows by key. */
    public static Map<String, Map<String, Object>> table(String key) {
        return state(key);
    }
}
