/*
 * Declares an empty onReceive, so any broadcast this receiver gets has no effect.
 */
package com.brirebex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives nothing: UtilsApplication.enableReceiver switches this disabled component on once, which
 * marks the app's first run.
 */
public class FR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
