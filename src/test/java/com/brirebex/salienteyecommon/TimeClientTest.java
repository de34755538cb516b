/*
 * Two checks of clock handling. Building the main screen must lead to a request to the time
 * server, which is watched through Background. DateErrorHandler's message must show the dialog
 * whose OK opens the system date settings.
 */
package com.brirebex.salienteyecommon;

import static com.brirebex.salienteye.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.brirebex.salienteye.Background;
import com.brirebex.salienteye.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TimeClientTest {
    @Test
    public void theMainScreenChecksTheClockWithTheTimeServer() throws Exception {
        standin.WebServiceStandIn.start();
        // The watch is registered before the screen is built, so a request sent during its set-up
        // is counted.
        BooleanSupplier asked = Background.newRequest("NTP");
        Robolectric.buildActivity(NewMainActivity.class).setup();
        await("NTP", 30000, asked);
    }

    @Test
    public void aClockThatIsOffShowsTheDialogThatOpensTheDateSettings() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new DateErrorHandler(a).sendEmptyMessage(0); // as TimeCheckThread reports a clock that is off
        // Runs the handler's queued message on the main looper so the dialog is shown.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.date_and_time_must_be_set_correctly), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.findViewById(R.id.alert_pos).performClick();
        // The dialog's OK opens the system date settings.
        assertEquals("android.settings.DATE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
    }
}
