// Stand-in for the Flurry analytics SDK (not available here): the members the app calls. Errors go to the Android log.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
    public static void onError(String errorId, String message, Throwable exception) {
        // Only logged, not sent to Flurry.
        Log.e("FlurryAgent", errorId + ": " + message, exception);
    }
}
