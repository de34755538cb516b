/*
 * Makes a PreferenceActivity an ActivityHost. Objects register as ActivityCallbacks, and the
 * activity relays result, permission, start and destroy events to them. It also reports creation,
 * start and stop to Analytics. Each event reaches only the listeners registered at the moment it
 * fires.
 */
package com.brirebex.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

// PreferenceActivity that forwards lifecycle events to registered callbacks
public class BasePreferenceActivity extends PreferenceActivity implements ActivityHost
{
	public static final String logTag = "q";


	/**
	 * A HashSet, so a listener added twice is called once and call order is undefined. Adding or
	 * removing a listener from inside a callback throws ConcurrentModificationException.
	 */
	protected Set<ActivityCallbacks> listeners = new HashSet<ActivityCallbacks>();


	/**
	 * final, like removeListener and getActivity, so subclasses cannot change how listeners are
	 * stored.
	 */
	@Override
	final public void addListener(ActivityCallbacks listener)
	{
		listeners.add(listener);
	}


	@Override
	final public void removeListener(ActivityCallbacks listener)
	{
		listeners.remove(listener);
	}


	/**
	 * Returns itself, so callbacks can reach the activity through the ActivityHost interface.
	 */
	@Override
	final public Activity getActivity()
	{
		return this;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Listeners see the result before the superclass handles it.
		for (final ActivityCallbacks listener : listeners)
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		for (final ActivityCallbacks listener : listeners)
		{
		}

		// Runs after super.onCreate, once each time the activity is created.
		Analytics.initFirebase(this);
	}


	/**
	 * Listeners get their onPause callback here, when the activity is destroyed, after super has
	 * run.
	 */
	protected void onDestroy()
	{
		// super.onDestroy runs before the listeners are told.
		super.onDestroy();
		for (final ActivityCallbacks listener : listeners)
		{
			listener.onPause();
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		for (final ActivityCallbacks listener : listeners)
		{
		}
		return super.onKeyDown(keyCode, event);
	}


	protected void onPause()
	{
		super.onPause();
		for (final ActivityCallbacks listener : listeners)
		{
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Listeners are called after the superclass has handled the result.
		for (final ActivityCallbacks listener : listeners)
		{
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected void onResume()
	{
		super.onResume();
		for (final ActivityCallbacks listener : listeners)
		{
		}
	}


	/**
	 * Listeners get their onResume callback on start.
	 */
	protected void onStart()
	{
		super.onStart();
		for (final ActivityCallbacks listener : listeners)
		{
			listener.onResume();
		}
		// Logs the concrete subclass's simple name, not this class's.
		Analytics.logEvent("_Activity_start", new String[]{"name", this.getClass().getSimpleName()});
	}


	protected void onStop()
	{
		super.onStop();
		for (final ActivityCallbacks listener : listeners)
		{
		}
		// Logs after super.onStop, in the same shape as the start event, with the subclass's
		// simple name.
		Analytics.logEvent("_Activity_stop", new String[]{"name", this.getClass().getSimpleName()});
	}




	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		for (final ActivityCallbacks listener : listeners)
		{
		}
	}


	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		for (final ActivityCallbacks listener : listeners)
		{
		}
	}
}
