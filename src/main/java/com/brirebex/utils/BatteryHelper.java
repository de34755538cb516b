/*
 * Reads battery state on demand from the sticky ACTION_BATTERY_CHANGED broadcast; each query
 * fetches a fresh copy of that intent and derives the charge fraction, plug state or low-battery
 * flag from its extras.
 */
package com.brirebex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryHelper {

    public static final String tag = "e";

    /**
     * Registering a null receiver only returns the current sticky intent without subscribing to
     * updates, and the result can be null.
     */
    private static Intent getBatteryStatusIntent() {
        Context appContext = UtilsApplication.getAppContext();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        return appContext.registerReceiver(null, ifilter);
    }

    public static void initialize() {

    }

    /**
     * The level is rawlevel divided by scale, e.g. level 45 with scale 100 gives 0.45.
     */
    public static double getBatteryLevel() {
        Intent batteryIntent = getBatteryStatusIntent();
        int rawlevel = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        return rawlevel / (double) scale;
    }

    /**
     * Only AC and USB count; any other plug value, including -1 when the extra is absent, gives
     * false.
     */
    public static boolean isPluggedIn() {
        Intent batteryIntent = getBatteryStatusIntent();
        int plugged = batteryIntent.getIntExtra("plugged", -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * A null intent gives false; the threshold is strict, so 9 of 100 is low and 10 of 100 is not.
     */
    public static boolean isBatteryLow() {
        Intent intent = getBatteryStatusIntent();
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            double batteryPct = level / (double) scale;

            if (batteryPct < 0.10)
                return true;
        }
        return false;
    }
}
