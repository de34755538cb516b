package com.brirebex.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class ListViewHeightHelper {

	/** sets the {@link ListView#setLayoutParams(android.view.ViewGroup.LayoutParams)}
	 * to the value of measured total of all views in the adapter needed to show it in
	 * full, so that it is impossible to scroll ListView.
	 * <br/>example usage:
	 * <pre>listView = (ListView)findViewById(R.id.listid);
listView.setAdapter(yourCustomAdapter);
ListViewHeightHelper.fitHeightToContent(listView);</pre>
	 * @param listView to prepare - this is an in-out parameter.
	 * @return true if operation succeeded, false if unable to calc layout params for listView */
	public static boolean fitHeightToContent(ListView listView){
		final ListAdapter adapter = listView.getAdapter();
		if (adapter == null){
			return false;
		}
		final ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null){
			return false;
		}
    
		int height = 0; 
		final int count = adapter.getCount(); 
		for (int i = 0; i < count; i++){
			// Each row is inflated fresh with no recycled view, so the cost grows with the adapter
			// size.
			final View view = adapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
			// height.
			view.measure(0, 0);
			height += view.getMeasuredHeight();
		}
		// Dividers sit only between rows. Example: 3 rows of 50 px with 2 px dividers give 150 +
		// 2*2 = 154.
		params.height = height + (listView.getDividerHeight()*(count-1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		return true;
	}
	
}
