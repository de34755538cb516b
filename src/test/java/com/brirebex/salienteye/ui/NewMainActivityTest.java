/*
 * Launches NewMainActivity through Robolectric with the wizard and intro variants off. It checks
 * that the manifest's application class is used, that nothing starts on launch, the initial state
 * of the four main buttons and of the PRO label, that a time check reaches the server, and that
 * the drawer's second item opens SettingsActivity.
 */
package com.brirebex.salienteye.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.utils.AbTestHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    @Test
    public void startsFromManifestApplicationAndDrawerOpensSettings() throws Exception {
        // start() returns WebServiceStandIn's state map; its "requests" list is read later to see
        // which calls arrived.
        List<?> requests = (List<?>) standin.WebServiceStandIn.start().get("requests");
        AbTestHelper.setVariant("show_wizard", "no_wizard");
        AbTestHelper.setVariant("show_intro", "no_intro");
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().windowFocusChanged(true).get();
        assertTrue(a.getApplication() instanceof SalientEyeApplication);
        // With wizard and intro both off, launch must start no other activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        for (int id : new int[]{R.id.eyeButton, R.id.soundButtonNew, R.id.mailButtonNew, R.id.remoteButtonNew})
            assertTrue(a.findViewById(id).isShown());
        assertTrue(a.findViewById(R.id.soundButtonNew).isSelected());
        assertFalse(a.findViewById(R.id.mailButtonNew).isSelected());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.proText).getVisibility());
        // Polls every 100 ms, for up to 10 s, until a logged request mentions NTP; the assertion
        // fails the test once the deadline passes. The check runs in the background, so no single
        // read would do.
        for (long end = System.currentTimeMillis() + 10000; !requests.toString().contains("NTP"); Thread.sleep(100))
            assertTrue("time check", System.currentTimeMillis() < end);

        ((android.view.ViewGroup) a.findViewById(R.id.toolbar_container)).getChildAt(0).performClick();
        ListView menu = a.findViewById(R.id.main_list);
        // Position 1 of the drawer menu is Settings; its id is taken from the adapter so the click
        // matches a real row.
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        // Idles the main looper so the work the click posts runs and the activity start is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
