/*
 * Gathers the start, stop and picture-request commands for the eye into static methods that other
 * components call. Each method first reads EyeActivity.EyeState: 0 means the eye is not running,
 * so start proceeds only at 0, while stop and picture requests proceed only when the state is
 * nonzero. Start runs the volume, storage and battery checks, merges their alerts, logs the launch
 * source and hour, and then starts DummyActivity. Stop and picture requests wake the screen and
 * deliver a "command" extra to EyeActivity, and report with their boolean result whether it was
 * sent.
 */
package com.brirebex.salienteye;

import android.content.Context;
import android.content.Intent;

import com.brirebex.salienteye.checks.AlertCheck;
import com.brirebex.salienteye.checks.AlertState;
import com.brirebex.salienteye.checks.BatteryCheck;
import com.brirebex.salienteye.checks.CheckRunner;
import com.brirebex.salienteye.checks.LowVolumeCheck;
import com.brirebex.salienteye.checks.StorageCheck;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;

import java.util.Calendar;

/**
 * This class has the purpose of centralising commands to eye here and be used by
 * others
 * 
 */
public class EyeCommands {
	

	/**
	 * Start salient eye
	 * 
	 * @param context
	 * @return the alerts collected by the checks before starting eye, empty if eye
	 *         is already running
	 */
	public static AlertState startEye(Context context, String otherApp) {
		// A nonzero state means the eye is already running, so nothing is launched and an empty
		// alert set is returned.
		if (EyeActivity.EyeState.getState() != 0) {
			return new AlertState();
		}
		CheckRunner manager = new CheckRunner();
		manager.add(new LowVolumeCheck())
				.add(new StorageCheck())
				.add(new BatteryCheck());
		AlertState alertState = new AlertState();
		// Checks run in the order they were added, and each one's result is merged into the single
		// AlertState returned to the caller.
		for (AlertCheck check : manager.checks) {
			alertState.merge(check.check());
		}

        Analytics.logEvent("_Start_Eye", "how", "from " + otherApp, "hour_of_day", Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));

        Intent dummy = new Intent(context, DummyActivity.class);
        dummy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dummy.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        dummy.putExtra("from", otherApp);
        dummy.putExtra("fromMain", false);
        context.startActivity(dummy);


		return alertState;
	}

	/**
	 * Stop salient eye if running
	 * 
	 * @param context
	 */
	public static boolean stopEye(Context context) {
		if (EyeActivity.EyeState.getState() == 0) {
			return false;
		}
        AndroidUtils.wakeUpScreen(context);
        Intent intent = new Intent(context, EyeActivity.class);
		// SINGLE_TOP hands the command to an EyeActivity already on top instead of creating
		// another; NEW_TASK is required because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		intent.putExtra("command", "stop");
		context.startActivity(intent);
		return true;
	}

	public static boolean requestPicture(Context context, String identifier) {
		if (EyeActivity.EyeState.getState() == 0) {
			return false;
		}
        AndroidUtils.wakeUpScreen(context);
		Intent intent = new Intent(context, EyeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		intent.putExtra("command", "get_picture");
		// The caller's identifier travels with the get_picture command.
		intent.putExtra("command_id", identifier);
		context.startActivity(intent);
		return true;
	}

	public final static String TAG = "b";

}
