/*
 * Drives SettingsActivity, opened from the drawer of a fresh main screen, and checks the values
 * saved in preferences. Rows are tapped through UiTestSupport.tap, and each dialog that follows is
 * reached as the latest dialog. Paid state comes from disabling the package's pro component, after
 * which the screen is opened again to read it. The sound picker tests go through cancel, a chooser
 * result, and a copy that fails.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.TestApp.*;
import static com.brirebex.salienteye.ui.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.utils.PermissionsHelper;
import com.brirebex.utils.PrefsHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J7: Settings from the drawer; each preference saves its value, the PRO ones upsell while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    static Dialog dialog() {
        // Always the newest dialog, so callers must read it right after the tap that opened it.
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.titleText)).getText().toString();
    }

    static void pick(SettingsActivity s, int key, int row) {
        tap(s, key);
        ((AbsListView) ((ViewGroup) dialog().findViewById(R.id.alert_body)).getChildAt(0)).performItemClick(null, row, row);
        idle();
    }

    static void enter(SettingsActivity s, int key, String text) {
        tap(s, key);
        Dialog d = dialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        d.findViewById(R.id.alert_pos).performClick();
        idle();
    }

    @Test
    public void preferencesSaveTheirValues() {
        SettingsActivity s = settingsFromDrawer(freshMainScreen());
        // Row 2 of the arm delay list saves "60".
        pick(s, R.string.preference_arm_delay, 2);
        assertEquals("60", PrefsHelper.getString2(R.string.preference_arm_delay, ""));
        pick(s, R.string.preference_sensitivity, 2);
        assertEquals("2", PrefsHelper.getString2(R.string.preference_sensitivity, ""));

        tap(s, R.string.preference_device_name);
        ((EditText) dialog().findViewById(R.id.device_name_text)).setText("Front door");
        dialog().findViewById(R.id.device_name_ok).performClick();
        assertEquals("Front door", PrefsHelper.getString2(R.string.preference_device_name, ""));

        enter(s, R.string.preference_disarm_password, "12");
        // A two-character password is refused: an error dialog shows and nothing is saved.
        assertEquals(s.getString(R.string.error), title(dialog()));
        // The default "?" proves an empty value was stored, rather than the key being missing.
        assertEquals("", PrefsHelper.getString2(R.string.preference_disarm_password, "?"));
        enter(s, R.string.preference_disarm_password, "4321");
        assertEquals("4321", PrefsHelper.getString2(R.string.preference_disarm_password, ""));

        tap(s, R.string.preference_disable_batterty_optimizations);
        // Confirming the battery dialog leads to the auto-start instructions, which must stay
        // open.
        dialog().findViewById(R.id.alert_pos).performClick();
        idle();
        assertEquals(PermissionsHelper.getAutoStartInstructions(s),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void proPreferencesUpsellUntilPaid() {
        NewMainActivity main = freshMainScreen();
        SettingsActivity s = settingsFromDrawer(main);
        String upsell = s.getString(R.string.paid_feature);
        tap(s, R.string.preference_loop_alarm_sound);
        assertEquals(upsell, title(dialog()));
        tap(s, R.string.preference_alarm_duration);
        assertEquals(upsell, title(dialog()));
        tap(s, R.string.preference_email_settings);
        dialog().findViewById(R.id.addBtn).performClick();
        // Adding an e-mail address upsells too, while one already exists.
        assertEquals(upsell, title(dialog()));
        // The sound keeps its default of "app:alarm" while unpaid.
        assertEquals("app:alarm", PrefsHelper.getString2(R.string.preference_loop_alarm_sound, ""));

        // Paid: the purchase marker the payments code sets.
        app().getPackageManager().setComponentEnabledSetting(new ComponentName(app(), "com.brirebex.salienteye.pro"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // A default MediaInfo is provided so the picker's preview player can prepare each sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Settings is opened again so the screen reads the new paid state.
        s = settingsFromDrawer(main);
        tap(s, R.string.preference_loop_alarm_sound);
        AlertDialog picker = (AlertDialog) dialog();
        // Row 3 of the picker, confirmed, saves "app:intruder_detected".
        picker.getListView().performItemClick(null, 3, 3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("app:intruder_detected", PrefsHelper.getString2(R.string.preference_loop_alarm_sound, ""));
        pick(s, R.string.preference_alarm_duration, 4);
        assertEquals("600", PrefsHelper.getString2(R.string.preference_alarm_duration, ""));
    }

    /** A sound previewed then cancelled, or a file that cannot be copied, leaves the sound as it was. */
    @Test
    public void soundPickerKeepsTheSoundOnCancelOrAFailedCopy() {
        NewMainActivity main = freshMainScreen();
        app().getPackageManager().setComponentEnabledSetting(new ComponentName(app(), "com.brirebex.salienteye.pro"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SettingsActivity s = settingsFromDrawer(main);
        tap(s, R.string.preference_loop_alarm_sound);
        AlertDialog picker = (AlertDialog) dialog();
        picker.getListView().performItemClick(null, 3, 3);
        // Cancel after a preview keeps the old sound, and reopening and confirming keeps it too.
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tap(s, R.string.preference_loop_alarm_sound);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("app:alarm", PrefsHelper.getString2(R.string.preference_loop_alarm_sound, ""));

        tap(s, R.string.preference_loop_alarm_sound);
        picker = (AlertDialog) dialog();
        // Row 1 opens a file chooser rather than choosing a built-in sound.
        picker.getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        // Returns a file that was never created, so copying it fails.
        shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(s.getCacheDir(), "gone.mp3"))));
        idle();
        assertEquals("app:alarm", PrefsHelper.getString2(R.string.preference_loop_alarm_sound, ""));
        // After the failed copy the picker stays open, for another choice.
        assertTrue(picker.isShowing());
    }
}
