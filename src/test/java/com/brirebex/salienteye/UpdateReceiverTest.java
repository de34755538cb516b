/*
 * Checks that a package-replaced broadcast restarts the eye only if it was running. With no eye,
 * no activity starts. After an EyeActivity has run for five simulated minutes, the same broadcast
 * starts DummyActivity. The activity is torn down at the end.
 */
package com.brirebex.salienteye;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteye.ui.EyeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {
    @Test
    public void anUpdateRestartsTheEyeOnlyWhenItWasRunning() {
        // as the system hands it to the manifest's receiver (Robolectric's manifest filters lose their data scheme)
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app().getPackageName()))
                .setClass(app(), UpdateReceiver.class);
        Background.send(replaced);
        assertNull(shadowOf(app()).getNextStartedActivity());

        ActivityController<EyeActivity> eye = Robolectric.buildActivity(EyeActivity.class).setup();
        // Five minutes on the main looper's clock give the running eye's periodic check-in time to
        // happen before the update arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the running eye checks in
        // Drops the activities queued while the eye was built, so the next started activity is the
        // receiver's.
        shadowOf(app()).clearNextStartedActivities();
        Background.send(replaced);
        assertEquals(DummyActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        eye.pause().stop().destroy();
    }
}
