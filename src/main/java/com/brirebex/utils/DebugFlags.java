/*
 * Reads once, when the class loads, whether the app's manifest marks it debuggable, and publishes
 * the result in the static debuggable flag. If the lookup fails, the flag stays false, the
 * exception is reported, and a later checkDebuggable call tries again.
 */
package com.brirebex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class DebugFlags
{

	public static boolean debuggable=false;

	private static boolean initialized=false;

	static
	{
		checkDebuggable();
	}

	public static void checkDebuggable()
	{
		if(!initialized)
		{
			try
			{
				debuggable = (UtilsApplication.getAppPackageManager().getApplicationInfo(UtilsApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
				initialized=true;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				Analytics.logException("ex_init", e);
			}
			catch(Exception e)
			{
				Analytics.logException("ex_init", e);
			}
		}
	}

}
