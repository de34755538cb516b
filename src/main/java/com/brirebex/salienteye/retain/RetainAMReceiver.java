package com.brirebex.salienteye.retain;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteye.ui.NewMainActivity;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.utils.AbTestHelper;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;

import java.util.Calendar;

/**
 * Shows one daily reminder notification. Only one alarm is pending at a time. onReceive does not
 * set the next one, so scheduleMorningAlarm has to be called again for the following day.
 */
public class RetainAMReceiver extends BroadcastReceiver {

	//region constants

	//Notification channel id and object to pass in notifications (new in Android 8.0)
	public static String channelId = "salient_eye_reminders";
	public static NotificationChannel channel;

	//endregion

	//region methods

	public static void scheduleMorningAlarm(Context context)
	{
		// For non-English locales no alarm is set, and an alarm that is already pending is left
		// untouched.
		if (!AndroidUtils.isEnglishLocale())
			return;

		//region CreateAlarm to send notification around 9 am tomorrow

		Calendar calSet = Calendar.getInstance();

		//Setting calSet for tomorrow with time at 9 am
		calSet.add(Calendar.DAY_OF_YEAR, 1);
		// The day is added before the hour is set, so the alarm is always for tomorrow. Called at
		// 02:00 or at 22:15 on the 3rd, it fires at 09:00 on the 4th. Milliseconds keep their
		// current value.
		calSet.set(Calendar.HOUR_OF_DAY, 9);
		calSet.set(Calendar.MINUTE, 0);
		calSet.set(Calendar.SECOND, 0);

		Intent i = new Intent(context, RetainAMReceiver.class); // Broadcast receiver
		String notificationAction = "morning_notification";
		i.setAction(notificationAction);
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// The action and request code are the same on every call, so this PendingIntent matches
		// the one from earlier calls. Cancel plus set therefore leaves a single alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, notificationAction.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);

		//Get the AlarmManager service and set the alarm according to what we have set above (day/time)
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pi);
		//endregion
	}

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// It's from our morning notification alarm
		if ("morning_notification".equals(intent.getAction()))
		{
			//region Skip for certain eye states
			if (EyeActivity.EyeState.isAnyState(new int[]{2, 3, 4}))
				return;
			//endregion

			//region Determine message
			String message;

			// A variant that is not a number falls back to 0. Variant 0 reaches the default
			// branch, so no notification is shown.
			int variant = 0;
			try {
				variant = Integer.parseInt(AbTestHelper.getVariant("Notification", new String[]{"0", "1"}));
			}
			catch (NumberFormatException ignored) {}

			switch (variant) {
				case 1:
					message = context.getString(R.string.morning_notification1);
					break;
				case 2:
					message = "Leaving home? Protect your home before you go";
					break;
				case 3:
					message = "Worried about your stuff? Use Salient Eye";
					break;
				case 4:
					message = "Secure your house! USE Salient Eye";
					break;

				default:
					return;
			}
			//endregion

			//region Install new notification channel
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// Create the NotificationChannel, but only on API 26+ because
				// the NotificationChannel class is new and not in the support library
				if (channel == null)
				{
					// The channel is cached in a static field, so it is registered at most once
					// per process. Its importance is fixed once it exists on the device, so
					// changing IMPORTANCE_LOW here does not affect installs that already created
					// it.
					String name = context.getString(R.string.salient_eye_reminders);

					//Create new channel with this name
					channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);

					// Register the channel with the system
					NotificationManager notificationManager =
							(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.createNotificationChannel(channel);
				}
			}
			//endregion


			try {
				//Show notification with the message at a fixed id
				AppConfig.showNotification(context,channelId, StringUtils.md5ToInt("morning_notification"), message, NewMainActivity.class);
			} catch (Exception e) {
				// The id comes from a constant string, so a new reminder replaces an unread one
				// instead of stacking. A failure while showing it is logged and does not propagate
				// out of onReceive.
				Analytics.logThrowable("ex_AMR_receive", e);
			}
		}
	}

	//endregion
}
