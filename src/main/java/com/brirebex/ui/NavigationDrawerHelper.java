/*
 * Base for handling drawer item clicks. It wraps the given items in a MenuAdapter bound to the
 * activity and passes a height on to the adapter's listHeight. Subclasses supply onItemClick.
 */
package com.brirebex.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.widget.AdapterView;

import com.brirebex.ui.MenuAdapter.MenuItem;

import java.util.List;

public abstract class NavigationDrawerHelper implements AdapterView.OnItemClickListener {

	public final Activity activity;
	protected DrawerLayout drawerLayout;
	protected MenuAdapter adapter;
	
	public NavigationDrawerHelper(Activity activity, List<MenuItem> items, DrawerLayout drawerLayout) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.adapter = new MenuAdapter(this.activity, items);
	}
	
	public final void setListHeight(int height){
		adapter.listHeight = height;		
	}
	
	public final MenuAdapter getAdapter(){
		return adapter;
	}
	
}
