/*
 * On each broadcast it receives, it works out how many whole days have passed since the app was
 * first installed. It then logs that count as an analytics event and stores it with
 * setInstalledTime.
 */
package com.brirebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brirebex.utils.Analytics;

public class ActiveTimeReporter extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// firstInstallTime only exists from API 9, so older devices report nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{

			final PackageManager pm = context.getPackageManager();
			try
			{
				final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

				final long installTime = packageInfo.firstInstallTime;

				// A time of zero or less counts as unknown, and nothing is logged.
				if (installTime <= 0) return;

				// Integer division below truncates: 129600000 ms (1.5 days) gives 1.
				final long installedTime = System.currentTimeMillis() - installTime;

				// 86400000 ms = one day
				Analytics.logEvent("_Installed_time", new String[]{"days_since_install", "" + installedTime / 86400000L});

				Analytics.setInstalledTime(installedTime / 86400000L);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}
}
