package com.brirebex.salienteye;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.brirebex.salienteyecommon.identity.SetUpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Plays the system for background work in tests: runs started services and jobs, fires alarms. */
public final class Background {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stand-in up, permissions granted, and this install registered by the app's own set-up job. */
    public static Map<String, Object> setUp() throws Exception {
        Map<String, Object> st = standin.WebServiceStandIn.start();
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer"); // kept per JVM, with a past test's JobScheduler
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        for (int i = 0; i < 2 && (i == 0 || !SetUpService.isSetUpRegistered()); i++) // a second run renews ids the stand-in forgot
            run(SetUpService.class, new Intent(app(), SetUpService.class));
        return st;
    }

    /** The next started service of this class (others are passed over), or null. */
    public static Intent started(Class<? extends Service> cls) {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    public static void runStarted(Class<? extends Service> cls) throws Exception {
        run(cls, started(cls));
    }

    /** The work of an IntentService or JobIntentService for one intent, on a worker thread as the system runs it. */
    public static void run(Class<? extends Service> cls, Intent intent) throws Exception {
        Service s = Robolectric.buildService(cls, intent).create().get();
        Method m = null;
        for (Class<?> c = cls; m == null; c = c.getSuperclass())
            for (Method d : c.getDeclaredMethods())
                if (d.getName().equals(IntentService.class.isAssignableFrom(cls) ? "onHandleIntent" : "onHandleWork")) m = d;
        m.setAccessible(true);
        Method work = m;
        Thread t = new Thread(() -> {
            try {
                work.invoke(s, intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e.getCause());
            }
        });
        t.start();
        await(() -> !t.isAlive());
    }

    public static boolean jobPending(Class<?> cls) {
        for (JobInfo j : ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (j.getService().getClassName().equals(cls.getName())) return true;
        return false;
    }

    /** The scheduled alarm whose intent goes to this component. */
    public static ScheduledAlarm alarm(Class<?> cls) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (cls.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        return null;
    }

    /** Fires an alarm: sends its saved broadcast. */
    public static void fire(PendingIntent pi) {
        send(shadowOf(pi).getSavedIntent());
    }

    public static void send(Intent broadcast) {
        app().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** True once the stand-in logs a request line starting so that was not logged before this call. */
    public static BooleanSupplier newRequest(String start) {
        List<?> requests = (List<?>) standin.WebServiceStandIn.state().get("requests");
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        seen.addAll(requests);
        return () -> requests.stream().anyMatch(r -> r.toString().startsWith(start) && !seen.contains(r));
    }

    /** How many mails of this code the stand-in sent to this address. */
    @SuppressWarnings("unchecked")
    public static long mails(String to, String code) {
        return ((List<Map<String, Object>>) standin.WebServiceStandIn.state().get("outbox")).stream()
                .filter(m -> to.equals(m.get("to")) && code.equals(m.get("code"))).count();
    }
}
