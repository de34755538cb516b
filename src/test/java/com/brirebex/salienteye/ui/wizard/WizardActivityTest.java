/*
 * Drives the set-up wizard under Robolectric in the arm that shows it, starting it from the main
 * screen as a fresh install does, and checks what each answer writes to preferences. open builds
 * the main screen with the test variants set, takes the intent that screen started, builds the
 * wizard from it and passes Hello. click and step then press a button and let the main looper run.
 * Every test therefore uses the shared main, started and wizard fields in that order. One test
 * walks the separate screens to the done screen; the other uses the combined alerts screen and its
 * permission grant.
 */
package com.brirebex.salienteye.ui.wizard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.utils.AbTestHelper;
import com.brirebex.utils.PrefsHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
    private NewMainActivity main;
    private Intent started;
    private WizardActivity w;

    /** A fresh install in the wizard arm: the main screen starts the wizard; Hello is passed. */
    private void open(String alertsMode) {
        // The service is started before any activity is built, because the main screen begins its
        // set-up as soon as it is created.
        standin.WebServiceStandIn.start();
        // The variants are set before the main screen is built so the wizard it starts takes these
        // arms; only the alerts mode differs between the tests.
        AbTestHelper.setVariant("show_wizard", "wizard1");
        AbTestHelper.setVariant("show_intro", "no_intro");
        AbTestHelper.setVariant("show_alerts_on_wizard", alertsMode);
        AbTestHelper.setVariant("show_disarmcode_on_wizard", "show");
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // getNextStartedActivity removes the intent from the queue. The wizard is built from that
        // exact intent so it gets the main screen's extras, and the same intent is handed back
        // later to receiveResult.
        started = shadowOf(main).getNextStartedActivity();
        w = Robolectric.buildActivity(WizardActivity.class, started).setup().get();
        assertEquals("Hello", w.currentStep.getName());
        click(R.id.btn_next);
    }

    private void click(int id) {
        w.findViewById(id).performClick();
        // idleFor runs every task posted up to two seconds ahead, so step changes that are posted
        // with a delay finish before the next assertion; a plain idle would run only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Checking the name before the click makes a test fail on the first step reached out of order,
     * instead of pressing a button on the wrong screen.
     */
    private void step(String name, int click) {
        assertEquals(name, w.currentStep.getName());
        click(click);
    }

    @Test
    public void walkedToDoneSavesAnswers() {
        open("show_seperate");
        step("sound_alarm", R.id.btn_yes);
        step("email_setup_YesNoQuestion", R.id.btn_yes);
        assertEquals("email_setup", w.currentStep.getName());
        EditText address = w.findViewById(R.id.alertAdress);
        // An empty address and one with nothing after the @ must both keep Next disabled; the bad
        // input is the assertion message.
        for (String bad : new String[]{"", "bob@"}) {
            address.setText(bad);
            assertFalse(bad, w.nextButton.isEnabled());
        }
        address.setText("bob@example.com");
        step("email_setup", R.id.btn_next);
        step("code_setup", R.id.btn_yes);
        // Answering yes on code_setup opens the PIN dialog, which is the newest dialog shown.
        Dialog d = ShadowDialog.getLatestDialog();
        EditText pin = d.findViewById(R.id.dissarm_password_dialog_input);
        pin.setText("123");
        // Three digits keep the dialog's OK disabled; the four entered next enable it.
        assertFalse(d.findViewById(R.id.alert_pos).isEnabled());
        pin.setText("1234");
        d.findViewById(R.id.alert_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        step("remote_setup_YesNoQuestion", R.id.btn_no);
        step("done_screen", R.id.btn_next);
        // Next on the done screen finishes the wizard at once.
        assertTrue(w.isFinishing());
        // A second tap after finishing must leave the OK result and the saved answers unchanged.
        click(R.id.btn_next); // a second quick tap on Next
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // Each default is the opposite of the expected value, so an assertion passes only if the
        // wizard actually wrote the key.
        assertTrue(PrefsHelper.getBoolean2(R.string.preference_alarm_enable, false));
        assertTrue(PrefsHelper.getBoolean2(R.string.preference_email_alert, false));
        assertEquals("bob@example.com", PrefsHelper.getString2(R.string.preference_email_address, ""));
        assertEquals("1234", PrefsHelper.getString2(R.string.preference_disarm_password, ""));
        assertFalse(PrefsHelper.getBoolean2(R.string.preference_remote_enable, true));
        // The wizard's OK is delivered through the intent the main screen started. The main screen
        // must stay open and record that the welcome instructions are no longer shown.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        assertTrue(PrefsHelper.getBoolean2(R.string.dont_show_welcome_instructions, false));
    }

    @Test
    public void alertsScreenSavesEmailAfterThePermissionGrant() {
        open("show_together");
        // In the show_together arm the step after Hello is the alerts step; the cast fails in any
        // other arm.
        AlertsWizardStep alerts = (AlertsWizardStep) w.currentStep;
        alerts.emailSwitch.setChecked(true);
        alerts.alarmSwitch.setChecked(false);
        EditText address = w.findViewById(R.id.emailAdress);
        address.setText("bob@");
        assertFalse(alerts.closeButton.isEnabled());
        address.setText("bob@example.com");
        // With email alerts on, closing first asks for permissions. Until the answer comes, the
        // wizard stays open and email alerts are not saved.
        click(R.id.btn_close);
        ShadowActivity.PermissionsRequest asked = shadowOf(w).getLastRequestedPermission();
        assertFalse(w.isFinishing());
        assertFalse(PrefsHelper.getBoolean2(R.string.preference_email_alert, false));
        // The permissions are granted on the shadow application so later permission checks
        // succeed. The callback is then delivered by hand with the request code that was captured.
        shadowOf(w.getApplication()).grantPermissions(com.brirebex.salienteyecommon.PermissionHelper.getRequiredPermissions(w).keySet().toArray(new String[0]));
        w.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w.isFinishing());
        // A default of true means this passes only if turning the alarm switch off was saved.
        assertFalse(PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true));
        assertTrue(PrefsHelper.getBoolean2(R.string.preference_email_alert, false));
        assertEquals("bob@example.com", PrefsHelper.getString2(R.string.preference_email_address, ""));
    }
}
