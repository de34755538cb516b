package com.brirebex.salienteye;

import static com.brirebex.salienteye.TestApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.brirebex.salienteyecommon.identity.SetUpService;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Plays the system for background work in tests: the set-up, started services and jobs, alarms, broadcasts. */
public final class Background {
    /** Stand-in up, permissions granted, and this install registered by the app's own set-up job. */
    public static Map<String, Object> setUp() throws Exception {
        Map<String, Object> st = standin.WebServiceStandIn.start();
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clearing this static map makes the next enqueue create an enqueuer on this test's
        // JobScheduler, so jobPending sees the jobs it schedules.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer"); // kept per JVM, with a past test's JobScheduler
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        runSetUp();
        if (!SetUpService.isSetUpRegistered()) runSetUp(); // a second run renews ids the stand-in forgot
        return st;
    }

    /** The next started service of this class (others are passed over), or null. */
    public static Intent started(Class<? extends Service> cls) {
        // Each call consumes the shadow's started-service queue up to and including the match, so
        // non-matching intents before it are lost to later calls. If nothing matches, the queue
        // ends empty and null is returned.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            if (cls.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    public static void runStarted(Class<? extends Service> cls) throws Exception {
        // When nothing of that class was started, started returns null and that null is passed on
        // to run as the intent.
        run(cls, started(cls));
    }

    public static boolean jobPending(Class<?> cls) {
        // Matches on the job's service class name only, so any pending job for that service
        // counts, whatever its id.
        for (JobInfo j : ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (j.getService().getClassName().equals(cls.getName())) return true;
        return false;
    }

    /** The scheduled alarm whose intent goes to this component. */
    public static ScheduledAlarm alarm(Class<?> cls) {
        // Returns the first alarm in the shadow's list whose saved intent names cls as its
        // component.
        for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (cls.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        return null;
    }

    /** Fires an alarm: sends its saved broadcast. */
    public static void fire(PendingIntent pi) {
        // Only the saved intent is broadcast; fire does not touch the alarm manager, so the alarm
        // stays in its scheduled list.
        send(shadowOf(pi).getSavedIntent());
    }

    public static void send(Intent broadcast) {
        app().sendBroadcast(broadcast);
        // Idling runs the receivers that the broadcast queued on the main looper before the caller
        // checks their effects.
        idle();
    }

    /** True once the stand-in logs a request line starting so that was not logged before this call. */
    public static BooleanSupplier newRequest(String start) {
        List<?> requests = state("requests");
        // Compared by identity, not equality, so a new request whose text equals an old one still
        // counts. For example, with two identical PUT lines, one logged before this call and one
        // after, only the second is outside seen.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        seen.addAll(requests);
        return () -> requests.stream().anyMatch(r -> r.toString().startsWith(start) && !seen.contains(r));
    }

    /** How many mails of this code the stand-in sent to this address. */
    public static long mails(String to, String code) {
        // Counts outbox entries that match both the address and the mail code; a mail lacking
        // either key never matches.
        return TestApp.<List<Map<String, Object>>>state("outbox").stream()
                .filter(m -> to.equals(m.get("to")) && code.equals(m.get("code"))).count();
    }
}
