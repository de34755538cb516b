/*
 * Drives the alert toggles on NewMainActivity and the SMS dialog in SettingsActivity. Each step is
 * checked against the preferences PrefsHelper reads back, the mail recorded in the "outbox" state
 * and the message captured by ShadowSmsManager. Each getBoolean2 call passes the default opposite
 * to the expected value, so a pass proves the preference was actually written.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteye.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.TestApp;
import com.brirebex.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;
import java.util.Map;

/** J6: the alert options of the main screen (siren, e-mail) and the SMS alert from Settings. */
@RunWith(RobolectricTestRunner.class)
public class AlertOptionsTest {
    @Test
    public void sirenAndEmailAlertFromMainScreen() throws Exception {
        NewMainActivity main = freshMainScreen();
        View siren = main.findViewById(R.id.soundButtonNew);
        // The siren starts selected. One tap turns it off, shows alarm_off and writes false; a
        // second tap writes true again.
        assertTrue(siren.isSelected());
        siren.performClick();
        idle();
        assertFalse(siren.isSelected());
        assertEquals(main.getString(R.string.alarm_off), ((TextView) main.findViewById(R.id.mainNotifNew)).getText().toString());
        assertFalse(PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true));
        siren.performClick();
        assertTrue(PrefsHelper.getBoolean2(R.string.preference_alarm_enable, false));

        View mail = main.findViewById(R.id.mailButtonNew);
        mail.performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.alertAdress)).setText("Me@Example.com");
        // Verify sends a test mail, and the notice gains a "* " prefix once it is sent. idle()
        // lets the rest of the send finish before the outbox is read.
        d.findViewById(R.id.verifyBtn).performClick();
        until(() -> ((TextView) d.findViewById(R.id.noticeText)).getText().toString()
                .equals("* " + main.getString(R.string.mail_sent_check_your_inbox)));
        idle();
        Map<?, ?> sent = TestApp.<List<Map<?, ?>>>state("outbox").get(0);
        // The test mail goes to the address in lower case with code test_email. The OK button
        // below saves the address as typed, with a trailing ";".
        assertEquals("me@example.com", sent.get("to"));
        assertEquals("test_email", sent.get("code"));
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("Me@Example.com;", PrefsHelper.getString2(R.string.preference_email_address, ""));
        assertTrue(PrefsHelper.getBoolean2(R.string.preference_email_alert, false));
        // Saving selects the mail button, and a plain tap then turns the e-mail alert off.
        assertTrue(mail.isSelected());
        mail.performClick();
        assertFalse(PrefsHelper.getBoolean2(R.string.preference_email_alert, true));
    }

    @Test
    public void smsAlertFromSettingsSendsTestAndSavesNumber() throws Exception {
        smsPhone();
        SettingsActivity s = settingsFromDrawer(freshMainScreen());
        tap(s, R.string.preference_sms_settings);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.alertAdress)).setText("5551234");
        d.findViewById(R.id.verifyBtn).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS goes out asynchronously, so the test waits for the shadow SmsManager to record
        // it before checking the destination and the verification text.
        until(() -> sms.getLastSentTextMessageParams() != null);
        idle();
        assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(s.getString(R.string.sms_verification_msg), sms.getLastSentTextMessageParams().getText());
        d.findViewById(R.id.btn_ok).performClick();
        // OK stores the number with a trailing ";" and turns the SMS alert on.
        assertEquals("5551234;", PrefsHelper.getString2(R.string.preference_sms_number, ""));
        assertTrue(PrefsHelper.getBoolean2(R.string.preference_sms_alert, false));
    }
}
