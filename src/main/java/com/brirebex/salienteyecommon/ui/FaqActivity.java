/*
 * Shows the FAQ as an expandable list inside a popup. Each entry of one string array becomes a
 * group heading, and the entry at the same index of a second array becomes that group's single
 * child. Both arrays are turned into lists of one-key maps under "NAME", which
 * SimpleExpandableListAdapter binds to the title and text views.
 */
package com.brirebex.salienteyecommon.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.brirebex.salienteyecommon.ResourceIds.ArrayRes;
import com.brirebex.salienteyecommon.ResourceIds.DrawableRes;
import com.brirebex.salienteyecommon.ResourceIds.IdRes;
import com.brirebex.salienteyecommon.ResourceIds.LayoutRes;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.ui.green.PopUpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaqActivity extends PopUpActivity {
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        super.setupPopup(savedInstanceState, LayoutRes.faq_dialog, getString(StringRes.faq_title), DrawableRes.faq_idle);


        List<Map<String, String>> titles = new ArrayList<>();
        List<List<Map<String, String>>> texts = new ArrayList<>();
        Resources res = getResources();
        String[] arrParent = res.getStringArray(ArrayRes.faq_titles);
        String[] arrChild = res.getStringArray(ArrayRes.faq_text);

        Map<String, String> tmp;
        for (String str : arrParent) {
            tmp = new HashMap<>();
            tmp.put("NAME", str);
            titles.add(tmp);
        }
        // Children pair with titles by index only, so the two arrays must keep the same length and
        // order. For example, the third text always sits under the third title.
        for (String str : arrChild) {
            tmp = new HashMap<>();
            tmp.put("NAME", str);
            List<Map<String, String>> subText = new ArrayList<>();
            subText.add(tmp);
            texts.add(subText);
        }

        faqList = (ExpandableListView) findViewById(IdRes.faq_list);
        // Passing null removes the divider lines between rows.
        faqList.setDivider(null);

        adapter = new SimpleExpandableListAdapter(this, titles,
                LayoutRes.faq_title, new String[]{"NAME"},
                new int[]{IdRes.faqtitle}, texts, LayoutRes.faq_text,
                new String[]{"NAME"}, new int[]{IdRes.faqtext});

        faqList.setAdapter(adapter);
    }

    /**
     * Both are set once in onCreate and not read anywhere else in this class.
     */
    private ExpandableListView faqList;
    private ExpandableListAdapter adapter;
}
