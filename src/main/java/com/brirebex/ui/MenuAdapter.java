/*
 * Builds drawer menu rows from MenuItem entries. Each item's title string and icon resource become
 * a NAME/ICON map, which SimpleAdapter binds to the help text and icon views of the menu_item
 * layout. getItemId reports the item's id. getView hides rows whose id is in the hidden set, such
 * as the upgrade entry that setUpgradeVisible toggles. When listHeight is positive, the visible
 * rows share it evenly as their minimum height.
 */
package com.brirebex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.brirebex.salienteye.R;
import com.brirebex.utils.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MenuAdapter extends SimpleAdapter {

	private Context context;

	/**
	 * Menu entry. Its title string resource also serves as its id, and that id is what the hidden
	 * set matches against.
	 */
	public static final class MenuItem{
		public int id;
		public int iconResId;
		public int titleResId;
		public MenuItem(int resId, int iconResId){
			id = resId;
			titleResId = resId;
			this.iconResId = iconResId;
		}
	}
	private final List<MenuItem> items;
	/**
	 * Total height the visible rows share. At zero or below, getView skips all visibility and
	 * height handling.
	 */
	int listHeight = 0;
	
	static final String[] FROM_KEYS = {
		"NAME", "ICON"
	};
	static final int[] TO_IDS = {ResourceIds.ViewIds.helptext, ResourceIds.ViewIds.helpicon};

	private static ArrayList<Map<String, Object>> buildMenuData(Context context, List<MenuItem> items) {
		final ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		context.getResources();
		for (MenuItem item : items) {
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("NAME", context.getString(item.titleResId));
			map.put("ICON", item.iconResId);
			list.add(map);
		}
		return list;
	}
	
	public MenuAdapter(Context context, List<MenuItem> items) {
		super(context, buildMenuData(context, items), ResourceIds.LayoutIds.menu_item, FROM_KEYS, TO_IDS);
    	this.context = context;
		this.items = items;
	}

	private Set<Integer> hiddenItemIds = new HashSet<Integer>();
	
	public final void setUpgradeVisible(boolean visible){
		if (visible){
			hiddenItemIds.remove(R.string.menuitem_upgradetopro);
		}else{
			hiddenItemIds.add(R.string.menuitem_upgradetopro);
		}
		notifyDataSetChanged();
	}
	
	@Override
    public final long getItemId(int position) {
        return items.get(position).id;
    }
	
    @Override
    public final View getView(int position, View convertView, ViewGroup parent){

    	final View v = super.getView(position, convertView, parent);
    	final View itemMain = v.findViewById(ResourceIds.ViewIds.item_main);
    	if (itemMain != null && listHeight > 0){
    		
    			if (hiddenItemIds.contains((int)getItemId(position))){
    				itemMain.setVisibility(View.GONE);
    			}else{
    				itemMain.setVisibility(View.VISIBLE);
		   			// Example: a listHeight of 600 with 4 items and 1 hidden id gives each visible
		   			// row a minimum height of 600/3 = 200.
		   			itemMain.setMinimumHeight(listHeight/(getCount()-hiddenItemIds.size()));
    			}
    	}
		return v;
    }
}
