/*
 * Callback invoked when some observed state changes; it passes no details.
 */
package com.brirebex.salienteye;

public interface StateListener {
	void onStateChanged();
}
