package com.brirebex.salienteye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.brirebex.salienteye.remote_eye.CommandResponseService;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.SetUpService;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the remote tests: the stand-in, a set-up app instance, jobs and waits. */
public final class RemoteFixture {
    public static Map<String, Object> st;
    public static String appId;

    /** The user has granted the permissions; the system runs the set-up job (again if the stand-in was reset). */
    public static Application setUpApp() throws Exception {
        st = standin.WebServiceStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.getAllPermissions(app).keySet().toArray(new String[0]));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
        runJob(SetUpService.class, new Intent());
        if (!SetUpService.isSetUpRegistered()) runJob(SetUpService.class, new Intent());
        assertTrue(SetUpService.isSetUpRegistered());
        appId = AppInstance.getAppId(app);
        return app;
    }

    /** Runs a JobIntentService's work on a worker thread, as JobScheduler would. */
    public static void runJob(Class<? extends JobIntentService> c, Intent work) throws Exception {
        Object service = Robolectric.buildService(c).create().get();
        Method m = c.getDeclaredMethod("onHandleWork", Intent.class);
        m.setAccessible(true);
        Exception[] failed = {null};
        Thread t = new Thread(() -> {
            try {
                m.invoke(service, work);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        t.start();
        t.join(20000);
        if (failed[0] != null) throw failed[0];
    }

    /** Runs the reply and eye-state services started so far, as the system would. */
    public static void runServices(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (c.equals(CommandResponseService.class.getName()))
                Robolectric.buildService(CommandResponseService.class, i).create().startCommand(0, 1);
            else if (c.equals(NotifyEyeStateService.class.getName()))
                Robolectric.buildIntentService(NotifyEyeStateService.class, i).create().handleIntent();
        }
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> table(String key) {
        return (Map<String, Map<String, Object>>) st.get(key);
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) st.get(key);
    }
}
