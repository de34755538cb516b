/*
 * Base Activity that passes result, permission and lifecycle callbacks on to registered
 * ActivityCallbacks listeners, and logs activity and app start/stop events through Analytics.
 * Static state shared by all subclasses tracks the resumed activity. _App_start is logged when no
 * activity is tracked, and _App_stop when the tracked activity stops. onAppStart runs at most once
 * per process, on the first window focus, and only if UtilsApplication.enableReceiver() returns
 * true. Each onCreate applies the locale from UtilsApplication before the superclass runs, and
 * rebinds the Firebase instance to this activity.
 */
package com.brirebex.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

public class BaseActivity extends Activity implements ActivityHost
{

	private static final String TAG="o";

	/*
	 * Hack to allow calling onAppStart after first render is done
	 */
	private static boolean firstFocus=true;

	/*
	 * Tracks the resumed activity so _App_start is logged only when the app is first opened
	 */
	private static Activity resumedActivity = null;

	/**
	 * Hook for subclasses, called at most once per process from notifyAppStart.
	 */
	protected void onAppStart()
	{
		//NOOP
	}

	/**
	 * Per-instance set, so adding the same listener twice has no effect. The lifecycle methods
	 * iterate it directly, so listeners must not add or remove listeners from inside a callback.
	 */
	protected Set<ActivityCallbacks> listeners = new HashSet<ActivityCallbacks>();

	@Override
	public final void addListener(ActivityCallbacks listener)
	{
		listeners.add(listener);
	}

	@Override
	public final void removeListener(ActivityCallbacks listener)
	{
		listeners.remove(listener);
	}

	@Override
	public final Activity getActivity()
	{
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		for (ActivityCallbacks listener : listeners) {
			listener.onActivityResult(requestCode, responseCode, data);
		}
		// Listeners see the result before the superclass does.
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Workaround for Locale
		if(UtilsApplication.locale != null){
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// Sets the locale on the shared Configuration before super.onCreate, so resources
			// loaded afterwards use it.
			conf.locale = UtilsApplication.locale;
			res.updateConfiguration(conf, dm);
		}

		super.onCreate(savedInstanceState);

		for (ActivityCallbacks listener : listeners) {
		}

		Analytics.initFirebase(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		for (ActivityCallbacks listener : listeners) {
			listener.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		for (ActivityCallbacks listener : listeners) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		for (ActivityCallbacks listener : listeners) {
			listener.onPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		for (ActivityCallbacks listener : listeners) {
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		for (ActivityCallbacks listener : listeners) {
			listener.onResume();
		}

		// Android resumes the next activity before the previous one stops. So when moving between
		// activities the tracker is still set and no new _App_start is logged; it is null only at
		// first launch or after the tracked activity stopped.
		if(resumedActivity == null){
			Analytics.logEvent("_App_start", "activity", getClass().getSimpleName());
		}
		resumedActivity = this;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (ActivityCallbacks listener : listeners) {
			listener.onStart();
		}
		Analytics.logEvent("_Activity_start", "name", getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();

		for (ActivityCallbacks listener : listeners) {
		}

		Analytics.logEvent("_Activity_stop", "name", getClass().getSimpleName());
		// Only the activity resumed last clears the tracker; an older activity that stops after a
		// newer one resumed logs just _Activity_stop.
		if(this == resumedActivity) {
			Analytics.logEvent("_App_stop", "activity", getClass().getSimpleName());
			resumedActivity = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// to make sure the call works on first render
		if(!hasFocus) return;
		// firstFocus is static and is cleared before notifyAppStart, so onAppStart is tried only
		// on the first focus gain in the process, even if enableReceiver returns false then.
		if(firstFocus)
		{
			firstFocus = false;
			notifyAppStart();
		}

		for (ActivityCallbacks listener : listeners) {
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		for (ActivityCallbacks listener : listeners) {
		}
	}

	/**
	 * Notifies baseActivity that first activity has rendered and runs onAppStart when
	 * the receiver is enabled
	 */
	protected void notifyAppStart()
	{
		if(UtilsApplication.enableReceiver())
		{
			onAppStart();
		}
	}

}
