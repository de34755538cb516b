/*
 * Tests EyeActivity through EyeDriver, which holds the camera, the main screen, the DummyActivity
 * between them and the intents that link them. tearDown closes the driver after each test so no
 * eye keeps running. States are read with EyeActivity.currentEyeState(), and await polls a
 * condition, under a label, up to a time limit in milliseconds.
 */
package com.brirebex.salienteye.ui;

import static com.brirebex.salienteye.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteyecommon.ui.green.AlertDialog2;
import com.brirebex.utils.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EyeActivityTest {
    private final EyeDriver phone = new EyeDriver();

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void eyeButtonArmsTheEyeAfterTheTutorialCountdown() {
        // The tutorial view starts the camera preview in state 2. delay10_btn then shows the
        // centre button, and tapping it must reach state 3 within 15000 ms.
        EyeActivity eye = phone.startEye("guided_eye_tutorial_view");
        assertTrue(shadowOf(phone.camera).isPreviewing());
        assertEquals(2, EyeActivity.currentEyeState());
        eye.findViewById(R.id.delay10_btn).performClick();
        assertTrue(eye.findViewById(R.id.centerBtn).isShown());
        eye.findViewById(R.id.centerBtn).performClick();
        await("armed", 15000, () -> EyeActivity.currentEyeState() == 3);
    }

    @Test
    public void failingCheckShowsItsDialogAndTheEyeStaysOff() {
        // With the e-mail and siren alerts both off, the eye button must raise the
        // no_alerts_warning dialog. Its negative button must end the click without any
        // DummyActivity among the started activities.
        PrefsHelper.setBoolean(R.string.preference_email_alert, false);
        PrefsHelper.setBoolean(R.string.preference_alarm_enable, false);
        // windowFocusChanged(true) gives the main screen window focus before the eye button is
        // tapped.
        NewMainActivity main = org.robolectric.Robolectric.buildActivity(NewMainActivity.class).setup().windowFocusChanged(true).get();
        main.findViewById(R.id.eyeButton).performClick();
        await("dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_alerts_warning), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog2) d).getButton(AlertDialog2.NEGATIVE_BUTTON).performClick();
        await("click cleared", 10000, () -> !main.eyeClickInProgress);
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(DummyActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void pinPadDisarmsWithTheSetPinOnlyAndTheResultReachesTheMainScreen() {
        PrefsHelper.setString(R.string.preference_disarm_password, "1234");
        EyeActivity eye = phone.startEye("regular_eye_view");
        // Waits for the countdown label; exitBtn then opens the PIN pad.
        await("the countdown", 5000, () -> eye.findViewById(R.id.count_down_label).isShown());
        eye.findViewById(R.id.exitBtn).performClick();
        // Keys 1, 2, 3, 5 miss the PIN, so the eye stays open in state 2. Pressing 4 after Clr
        // gives 1234, so Clr drops only the last digit; the eye then finishes in state 0.
        for (int id : new int[]{R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button5}) eye.findViewById(id).performClick();
        assertFalse(eye.isFinishing());
        assertEquals(2, EyeActivity.currentEyeState());
        eye.findViewById(R.id.ButtonClr).performClick();
        eye.findViewById(R.id.Button4).performClick();
        assertTrue(eye.isFinishing());
        assertEquals(0, EyeActivity.currentEyeState());
        // Passes the result from the eye to DummyActivity and on to the main screen, whose
        // handling raises eye_use_count to 1.
        EyeDriver.passResult(eye, phone.dummy.get(), phone.toEye);
        assertTrue(phone.dummy.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone.dummy.get()).getResultCode());
        EyeDriver.passResult(phone.dummy.get(), phone.main.get(), phone.toDummy);
        assertEquals(1, PrefsHelper.getInt2(R.string.eye_use_count));
    }
}
