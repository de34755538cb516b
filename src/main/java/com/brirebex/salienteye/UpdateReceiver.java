package com.brirebex.salienteye;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brirebex.eyescheduler.AlarmScheduler;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

/**
 * Restarts the eye after this app's package was replaced, if it was seen
 * running shortly before, and re-enables the alarm refresh receiver while
 * schedules are active.
 */
public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null || context == null) {
			return;
		}

		String data = intent.getDataString();
		if (data == null) {
			return;
		}

		// Only replacement of this app's own package counts. The data string has the form
		// "package:<name>".
		if (data.equals("package:" + context.getPackageName())) {
			final long now = System.currentTimeMillis();
			// 360000 ms is 6 minutes. The eye restarts only if last_checked_running was stored
			// within that window. The default 0 means it never restarts.
			final long oldness = 360000L; // 6 minutes
			if (now - PrefsHelper.getLong2(R.string.last_checked_running, 0L) < oldness) {

				Analytics.logEvent("_Start_Eye", "how", "restart after update");
				Intent dummy = new Intent(context, DummyActivity.class);
				// NEW_TASK is needed because a receiver's context is not an Activity.
				dummy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dummy.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				context.startActivity(dummy);
			}

			// re-enable the alarm refresh receiver while schedules are active
			final AlarmScheduler alarmScheduler = new AlarmScheduler(context);
			// The refresh receiver is enabled only while schedules are active. Otherwise its state
			// is left unchanged.
			if (alarmScheduler.hasActiveArms()) {
				ComponentName receiver = new ComponentName(context.getPackageName(),
						"com.brirebex.eyescheduler.SchedulerAlarmRefreshBroadcastReciever");
				PackageManager pm = UtilsApplication.getAppPackageManager();
				pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
		}

	}
}
