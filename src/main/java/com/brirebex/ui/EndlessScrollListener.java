package com.brirebex.ui;

import android.widget.AbsListView;

/**
 * Counts loaded pages by watching the adapter's item count grow. It never starts a load itself.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	
	// The minimum amount of items to have below your current scroll position
	// before loading more.
	private int visibleThreshold = 10;
	// The current offset index of data you have loaded
	private int currentPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;
	// Sets the starting page index
	private int startingPage = 0;

	public EndlessScrollListener() {}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// If the total item count dropped below the previous one, assume the
		// list is invalidated and should be reset back to initial state
		if (totalItemCount < previousTotal) {
			this.currentPage = this.startingPage;
			this.previousTotal = totalItemCount;
			// Example: the count drops from 40 to 0. currentPage becomes 0 and loading turns true,
			// so the next growth to 20 counts as page 1.
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}
		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the current page
		// number and total item count.
		if (loading && (totalItemCount > previousTotal)) {
			// Any growth while loading, such as 20 to 40 items, ends the load and advances
			// currentPage by one.
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}

		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold; no more data is loaded here.
		if (!loading
				&& (totalItemCount
						- visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			loading = true;

		}
	}
}
