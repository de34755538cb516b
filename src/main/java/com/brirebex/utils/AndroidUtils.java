/*
 * Static Android helpers for SDK and package checks, display and process state, waking the screen,
 * exporting preferences as JSON, account lookup, thread dispatch, locale detection, notifications
 * and the soft keyboard. Most methods are independent and work on a Context the caller passes in.
 * Shared static state is limited to a notification id counter advanced by showNotification, and a
 * lazily created wake lock with the timer that releases it, used by wakeUpScreen.
 */
package com.brirebex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class AndroidUtils {
    /**
     * Last auto-assigned notification id; showNotification advances it for each call with id -1,
     * so the first such notification gets 43.
     */
    public static int notificationId = 42;
    private static Timer wakeLockTimer;
    private static PowerManager.WakeLock wakeLock;

    /**
     * Strict comparison: on SDK 26, isSdkBelow(26) is false while isSdkAtLeast(26) is true.
     */
    public static boolean isSdkBelow(int version) {
        return Build.VERSION.SDK_INT < version;
    }

    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Presence is decided by whether getPackageInfo throws NameNotFoundException; the returned
     * info is discarded.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * getMyMemoryState fills in this process's importance; both foreground and visible importance
     * count as being in the foreground.
     */
    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Turns the screen on with a dim wake lock and keeps it until 5 seconds after the latest call:
     * if the lock is already held, the pending release timer is cancelled and a new one started,
     * so calls 3 seconds apart keep the screen on until 5 seconds after the last one.
     */
    public static void wakeUpScreen(Context context) {
        if (wakeLock == null) {
            //lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "salienteye:wakeUpScreen");
        }
        synchronized (wakeLock) {
            if (wakeLock.isHeld()) {
                if (wakeLockTimer != null)
                    wakeLockTimer.cancel();
            } else
                wakeLock.acquire();
            wakeLockTimer = new Timer();

            TimerTask releaseWakeLockTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (wakeLock) {
                        wakeLock.release();
                    }
                }
            };
            // 5 * 1000 ms gives 5 seconds before the timer thread releases the lock, synchronizing
            // on the same lock object as the acquiring code.
            wakeLockTimer.schedule(releaseWakeLockTask, 5 * 1000);
        }
    }

    /**
     * Copies default shared preference entries whose key starts with "preference_" and does not
     * contain "pass" in any case, so "preference_sound" is kept and "preference_Password" is
     * dropped; an entry JSONObject rejects is logged and skipped while the loop continues.
     */
    public static JSONObject getPreferencesJson(Context context) {
        JSONObject ret = new JSONObject();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> vals = defaultPrefs.getAll();
        for (Map.Entry<String, ?> entry : vals.entrySet()) {
            if (entry.getKey().startsWith("preference_") && !entry.getKey().toLowerCase().contains("pass"))
                try {
                    ret.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    Analytics.logException("ex_spf", e);
                    e.printStackTrace();
                }
        }
        return ret;
    }

    /**
     * Only ActivityNotFoundException becomes false; any other exception from startActivity reaches
     * the caller.
     */
    public static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns a fixed marker string when GET_ACCOUNTS is not granted, otherwise the first account
     * name whose type equals "com.google" ignoring case; with no such account it returns
     * "Android8+" on API 26 and later and an empty string before that.
     */
    public static String getGoogleAccountName(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
            return "NO PERMISSION";
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (account.type.equalsIgnoreCase("com.google"))
                return account.name;
        }
        if (AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.O))
            return "Android8+";
        return "";
    }

    /**
     * Returns the first account name matching Patterns.EMAIL_ADDRESS, or an empty string when none
     * matches.
     */
    public static String getEmailAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            String possibleEmail = account.name;
            if (possibleEmail != null && Patterns.EMAIL_ADDRESS.matcher(possibleEmail).matches())
                return account.name;
        }
        return "";
    }

    /**
     * myLooper is null on threads without a looper, so such threads compare unequal and count as
     * not on the main thread.
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * From the main thread this starts a new thread and returns at once; from any other thread it
     * runs the runnable synchronously before returning.
     */
    public static void runInBackground(Runnable runnable) {
        if (isOnMainThread()) {
            Thread thread = new Thread(runnable);
            thread.start();
        } else {
            runnable.run();
        }
    }

    /**
     * Counts as English when there is no default locale, when the language code is "en" or the
     * ISO3 code "eng", or when the display name or display language contains "english" in any
     * case.
     */
    public static boolean isEnglishLocale() {
        return Locale.getDefault() == null ||
                "en".equals(Locale.getDefault().getLanguage()) ||
                "eng".equals(Locale.getDefault().getISO3Language()) || (Locale.getDefault().getDisplayName() != null && Locale.getDefault().getDisplayName().toLowerCase().contains("english")) || (Locale.getDefault().getDisplayLanguage() != null && Locale.getDefault().getDisplayLanguage().toLowerCase().contains("english"));
    }

    public static void startForegroundNotification(Service service, String channelId) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, channelId);
        Notification notification = notificationBuilder.build();

        // The id is the current time in milliseconds modulo Integer.MAX_VALUE, so it fits in an
        // int and differs between calls made at different milliseconds.
        service.startForeground((int) ((System.currentTimeMillis()) % Integer.MAX_VALUE), notification);
    }


    /**
     * An id of -1 takes the next notificationId value, an empty channel id falls back to a fixed
     * default name, and an icon of -1 leaves the small icon unset.
     */
    public static void showNotification(Context context, String channelId, int id, String title, String body, int icon, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (id == -1) {
            id = AndroidUtils.notificationId + 1;
            AndroidUtils.notificationId = id;
        }
        if (TextUtils.isEmpty(channelId))
            channelId = "Salient Eye";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setChannelId(channelId);
        builder.setContentTitle(title);
        if (icon != -1)
            builder.setSmallIcon(icon);
        builder.setAutoCancel(true);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        builder.setContentText(body);
        // The request code is body.hashCode(), so notifications with the same body share one
        // PendingIntent slot and FLAG_CANCEL_CURRENT cancels the earlier intent before creating
        // the new one.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, body.hashCode() /*request code*/, intent, PendingIntent.FLAG_CANCEL_CURRENT /*flags*/);
        builder.setContentIntent(viewPendingIntent);
        notificationManager.notify(id, builder.build());

    }

    /**
     * Hides the soft keyboard attached to the window that holds rootView.
     */
    public static void hideKeyboard(Activity activity, View rootView) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
}
