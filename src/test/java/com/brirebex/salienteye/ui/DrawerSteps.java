package com.brirebex.salienteye.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.ResourceIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Steps the J11-J13 tests share: the main screen past first run, its drawer, a tap, a wait. */
public final class DrawerSteps {
    public static NewMainActivity openMain() {
        standin.WebServiceStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.DISABLE_KEYGUARD");
        PrefsHelper.setBoolean(R.string.dont_show_welcome_instructions, true);
        return Robolectric.buildActivity(NewMainActivity.class).setup().windowFocusChanged(true).get();
    }

    /** Taps the drawer row labelled label; its label view is found by the literal id in utils/ResourceIds. */
    public static void choose(NewMainActivity main, int label) {
        ListView menu = main.findViewById(R.id.main_list);
        int p = 0;
        while (p < menu.getCount() && menu.getItemIdAtPosition(p) != label) p++;
        View row = menu.getAdapter().getView(p, null, menu);
        assertEquals(main.getString(label), ((TextView) row.findViewById(ResourceIds.ViewIds.helptext)).getText().toString());
        menu.performItemClick(row, p, label);
    }

    public static void click(Activity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
