/*
 * Builds a menu list adapter from a string array and a parallel icon array. fromResources turns
 * the resources into NAME/ICON maps, which SimpleAdapter binds to a text view and an icon view.
 * When given a total height, getView resizes each row's main view so the visible rows split that
 * height evenly.
 */
package com.brirebex.salienteyecommon.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.brirebex.salienteyecommon.ResourceIds;
import com.brirebex.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MenuAdapter extends SimpleAdapter {
	private Context context;
	private List<? extends Map<String, ?>> items;
    /**
     * Height in pixels that the visible rows share; while it stays 0, getView leaves row heights
     * as the layout sets them.
     */
    public int totalHeight = 0;
	/**
	 * Positions whose main view is collapsed; these positions are also subtracted from the count
	 * that totalHeight is divided by.
	 */
	private Set<Integer> hiddenPositions = new HashSet<Integer>();
	private MenuAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
		this.context = context;
		this.items = items;
	}

	/**
	 * Builds one row per string in textof. The icon comes from the same index in iconof, or the
	 * half-star drawable when that index has no resource id. The upgrade-to-pro entry is left out
	 * when isSdkBelow(GINGERBREAD) is true.
	 */
	public static MenuAdapter fromResources(Context context, int textof, int iconof)
    {
        ArrayList<HashMap<String, Object>> resource = new ArrayList<HashMap<String, Object>>();
        int[] to = {
                ResourceIds.IdRes.helptext,
                ResourceIds.IdRes.helpicon
        };
        String[] from = {"NAME", "ICON"};

        Resources resources = context.getResources();
        String[] arrayOfStrings = resources.getStringArray(textof);
        TypedArray obtainTypedArray = resources.obtainTypedArray(iconof);
        String instructionsStr = context.getString(ResourceIds.StringRes.menuitem_upgradetopro);
        for (int loop = 0; loop < arrayOfStrings.length; loop++) {
            if(arrayOfStrings[loop].equals(instructionsStr) && AndroidUtils.isSdkBelow(Build.VERSION_CODES.GINGERBREAD))
                continue;
            HashMap<String, Object> localHashMap = new HashMap<String, Object>();
            localHashMap.put("NAME", arrayOfStrings[loop]);
            // The icon is looked up by its position in the original array, not in the result list,
            // so skipping the upgrade entry does not shift the icons of later rows.
            localHashMap.put("ICON", obtainTypedArray.getResourceId(loop,
                    ResourceIds.DrawableRes.greentheme_rate_star_big_half_holo_dark));
                    resource.add(localHashMap);
        }
        // Recycled once every resource id has been copied into the maps, since the adapter keeps
        // no reference to the typed array.
        obtainTypedArray.recycle();
        return new MenuAdapter(context, resource, ResourceIds.LayoutRes.menu_item, from, to);
    }
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View dialogView = super.getView(position, convertView, parent);
            // make elements of menus same height
            View itemMain = dialogView.findViewById(ResourceIds.IdRes.item_main);
            if (itemMain != null && totalHeight > 0) {
                if (hiddenPositions.contains(position))
                    itemMain.setVisibility(View.GONE);
                else {
                    itemMain.setVisibility(View.VISIBLE);
                    // Example: totalHeight 600 with 7 rows, one of them hidden, gives each visible
                    // row a minimum height of 600 / 6 = 100.
                    itemMain.setMinimumHeight(totalHeight / (getCount() - hiddenPositions.size()));
                }
            }
            return dialogView;
        }
}
