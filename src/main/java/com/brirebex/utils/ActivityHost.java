/*
 * Lets callers register or remove ActivityCallbacks listeners with a host and reach its Activity.
 */
package com.brirebex.utils;

import android.app.Activity;

public interface ActivityHost
{

	public void addListener(ActivityCallbacks listener);

	public void removeListener(ActivityCallbacks listener);

	public Activity getActivity();

}
