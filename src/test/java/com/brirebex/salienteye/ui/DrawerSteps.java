/*
 * Both steps work on the live view tree, so the activity must already be set up. choose identifies
 * a drawer row by the string id used as its item id. click needs only text visible somewhere in
 * the window.
 */
package com.brirebex.salienteye.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.salienteye.R;
import com.brirebex.utils.ResourceIds;

import java.util.ArrayList;

/** Steps the UI tests share: a drawer row, a tap on a text. */
public final class DrawerSteps {
    /** Taps the drawer row labelled label; its label view is found by the literal id in utils/ResourceIds. */
    public static void choose(NewMainActivity main, int label) {
        // Finds the first position whose item id equals the label resource id. It builds that
        // row's view afresh from the adapter and checks its label. It then sends performItemClick
        // with the same position and id.
        ListView menu = main.findViewById(R.id.main_list);
        int p = 0;
        while (p < menu.getCount() && menu.getItemIdAtPosition(p) != label) p++;
        View row = menu.getAdapter().getView(p, null, menu);
        assertEquals(main.getString(label), ((TextView) row.findViewById(ResourceIds.ViewIds.helptext)).getText().toString());
        menu.performItemClick(row, p, label);
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case, so
     * the first hit in tree order gets the click.
     */
    public static void click(Activity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
    }
}
