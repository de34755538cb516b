/*
 * Application subclass whose onCreate stores process-wide state in static fields: the application
 * context, a receiver component name and the app label. It also applies a preset locale to the
 * resources. The static helpers use that context to enable the receiver and to read the version
 * name and code. They depend on onCreate having run first, since appContext is null until then.
 */
package com.brirebex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class UtilsApplication extends android.support.multidex.MultiDexApplication
{
	/**
	 * Must be assigned before onCreate runs; it is applied only once there.
	 */
	public static   Locale locale;

	protected static Context            appContext;
	private static   ComponentName      receiverName;
	private static   String             appLabel;
	private static   String             logTag = "p";


	public static boolean enableReceiver()
	{
		PackageManager pm              = appContext.getPackageManager();
		// The default state also counts as not enabled, so a receiver never toggled returns true
		// and is switched on. DONT_KILL_APP keeps the process alive during the change.
		boolean        wasDisabled   = pm.getComponentEnabledSetting(receiverName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		if (wasDisabled)
		{
			pm.setComponentEnabledSetting(receiverName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		return wasDisabled;
	}


	public static PackageManager getAppPackageManager()
	{
		return appContext.getPackageManager();
	}


	public static Context getAppContext()
	{
		return appContext;
	}



	public static String getAppLabel()
	{
		return appLabel;
	}


	public static String getVersionName()
	{
		String versionName;
		try
		{
			versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			// A failed package lookup is logged and reported as "Unknown" rather than thrown.
			versionName = "Unknown";
			Analytics.logException("ex_code", e);
		}
		return versionName;
	}



	public static int getVersionCode() {
        int versionCode;

        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Analytics.logException("ex_code", e);
            // -1 tells callers that the lookup failed.
            versionCode = -1;
        }

        return versionCode;
    }




    @Override
    public void onCreate() {

        super.onCreate();

        try
        {
            NetworkUtils.configureHttpKeepAlive();
            appContext = getApplicationContext();
            // enableReceiver relies on this name, built from the package name and a fixed class
            // name.
            receiverName = new ComponentName(appContext.getPackageName(), "com.brirebex.utils.FR");

            // overrides the app's locale when one is set
            if (locale != null) {
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration( configuration, displayMetrics );
            }

            // getString fails when labelRes is 0, for example when the label is a literal string.
            // The catch then leaves appLabel null, and any earlier failure in this block also
            // skips every later step.
            appLabel = getString(getApplicationInfo().labelRes);
            DebugFlags.checkDebuggable();
        }
        catch (Exception ignore) { }

        Log.i(logTag, "onCreate");
    }
}
