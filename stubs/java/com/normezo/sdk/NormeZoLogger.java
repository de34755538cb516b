// Stand-in for the NormeZo SDK logger: errors go to the Android log.
package com.normezo.sdk;

import android.util.Log;

public final class NormeZoLogger {
    public static void error(String message, Throwable t) {
        Log.e("NormeZo", message, t);
    }
}
