/*
 * Checks that the notification mail is sent by the job even in a process where NotifyUserService
 * was never created. sendNotification queues the work. The test clears the static emailNotifier by
 * reflection, so the job cannot reuse one from this process. It then runs the job class with the
 * queued intent and counts the mails.
 */
package com.brirebex.salienteyecommon.messaging;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brirebex.salienteye.Background;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NotifyUserServiceTest {
    private static final String OWNER = "job.owner@example.com";

    @Test
    public void theJobSendsTheMailInAProcessStartedForItAlone() throws Exception {
        Background.setUp();
        NotifyUserService.sendNotification(app(), OWNER, "no_storage", new JSONObject().put("deviceName", "Hall"));
        Intent work = Background.started(NotifyUserService.class);
        Field notifier = NotifyUserService.class.getDeclaredField("emailNotifier"); // no NotifyUserService made in this process
        notifier.setAccessible(true);
        notifier.set(null, null);
        run(NotifyUserService.NotifyUserJobIntentService.class, work);
        assertEquals(1, Background.mails(OWNER, "no_storage"));
    }
}
