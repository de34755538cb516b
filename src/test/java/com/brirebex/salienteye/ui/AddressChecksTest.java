/*
 * Each test opens the address dialog, either with a long press on the mail button or through the
 * SMS entry in Settings. It types into alertAdress and reads the verdict from noticeText. Bounce
 * data comes from the test app's "bounced" state map and from BouncedEmailsDb rows.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteye.ui.UiTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.TestApp;
import com.brirebex.salienteyecommon.BouncedEmailsDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The address checks of the alert dialogs: typo hint, bounce mark and its expiry, SMS number length. */
@RunWith(RobolectricTestRunner.class)
public class AddressChecksTest {
    /**
     * Each check writes its verdict to this notice line; an empty text means nothing is flagged.
     */
    static String notice(Dialog d) {
        return ((TextView) d.findViewById(R.id.noticeText)).getText().toString();
    }

    /**
     * A long click on the mail button opens the address dialog, and the newest dialog is returned.
     */
    static Dialog emailDialog(NewMainActivity main) {
        main.findViewById(R.id.mailButtonNew).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void misspeltDomainIsHintedAndFixedOnTap() {
        NewMainActivity main = freshMainScreen();
        Dialog d = emailDialog(main);
        EditText field = d.findViewById(R.id.alertAdress);
        field.setText("me@gmial.com");
        assertEquals(main.getString(R.string.did_you_mean, "me@gmail.com"), notice(d));
        // Tapping the hint replaces the field text with the suggested address.
        d.findViewById(R.id.noticeText).performClick();
        assertEquals("me@gmail.com", field.getText().toString());
    }

    @Test
    public void bouncedAddressIsMarkedUntilTheBounceExpires() throws Exception {
        NewMainActivity main = freshMainScreen();
        // Seeds the served bounce list before the dialog opens, so the verify tap reports this
        // address as bounced.
        TestApp.<Map<String, Object>>state("bounced").put("me@example.com", "bounced");
        Dialog d = emailDialog(main);
        EditText field = d.findViewById(R.id.alertAdress);
        field.setText("me@example.com");
        d.findViewById(R.id.verifyBtn).performClick();
        String bounced = main.getString(R.string.previously_bounced);
        // The verdict arrives asynchronously. idle() then runs the remaining looper work before
        // the next step.
        until(() -> notice(d).equals(bounced));
        idle();
        // The mark must survive a change of letter case, so the lookup ignores case.
        field.setText("Me@Example.com");
        assertEquals(bounced, notice(d));
        // Five days and an hour on: the row stands as the app wrote it 121 hours ago.
        new BouncedEmailsDb(main).getWritableDatabase().execSQL("UPDATE BouncedEmails SET expiration_time=?",
                new Object[]{System.currentTimeMillis() / 3600000L - 1});
        // The update above sets every expiration_time to the current hour count minus one.
        // currentTimeMillis/3600000 gives whole hours since the epoch, so 480000 becomes 479999
        // and every row expired an hour ago. Retyping the address must therefore clear the notice.
        field.setText("me@example.com");
        assertEquals("", notice(d));
    }

    @Test
    public void bouncedAndComplainedListsAreBothKept() {
        BouncedEmailsDb db = new BouncedEmailsDb(app());
        // A response that lists one bounced and one complained address marks both as bounced.
        db.handleBounceResponse("{\"previously_bounced\":\"a@example.com\",\"previously_complained\":\"b@example.com\"}");
        assertTrue(db.isBounced("a@example.com"));
        assertTrue(db.isBounced("b@example.com"));
    }

    @Test
    public void shortSmsNumberIsRefused() {
        smsPhone();
        SettingsActivity s = settingsFromDrawer(freshMainScreen());
        tap(s, R.string.preference_sms_settings);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText field = d.findViewById(R.id.alertAdress);
        // Three digits are refused with invalid_phone_number and both buttons disabled. Four
        // digits enable OK, so the shortest number accepted is four digits.
        field.setText("123");
        assertEquals(s.getString(R.string.invalid_phone_number), notice(d));
        assertFalse(d.findViewById(R.id.btn_ok).isEnabled());
        assertFalse(d.findViewById(R.id.verifyBtn).isEnabled());
        field.setText("1234");
        assertTrue(d.findViewById(R.id.btn_ok).isEnabled());
    }
}
