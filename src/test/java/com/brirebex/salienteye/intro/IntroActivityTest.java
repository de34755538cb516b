/*
 * Walks a first run through the intro. With the wizard variant off and the intro variant set to
 * intro1, NewMainActivity starts IntroActivity. The test pages through it, taps START and hands
 * the OK result back to the main screen. A second main screen then has to start nothing, which
 * depends on the preference written along the way.
 */
package com.brirebex.salienteye.intro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.utils.AbTestHelper;
import com.brirebex.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Depth-first search for a Button whose text equals text exactly. isShown() also requires
     * every ancestor to be visible, so a START button on a hidden page yields null. The first
     * match in child order is returned, or null if there is none.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text) && v.isShown()) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void introEndsBackOnMainScreen() {
        standin.WebServiceStandIn.start();
        AbTestHelper.setVariant("show_wizard", "no_wizard");
        AbTestHelper.setVariant("show_intro", "intro1");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        View root = intro.getWindow().getDecorView();
        for (int slide = 1; slide < 3; slide++) {
            assertNull(button(root, "START"));
            button(root, "\u2192").performClick();
            // Runs the pending main-looper work so the page change settles before the next search.
            shadowOf(Looper.getMainLooper()).idle();
        }
        button(root, "START").performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // Delivers the intro's result to the main screen as onActivityResult would.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        assertTrue(PrefsHelper.getBoolean2(R.string.dont_show_welcome_instructions, false));
        // A fresh main screen must start no activity at all, because
        // dont_show_welcome_instructions is now true.
        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
