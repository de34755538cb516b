// Stand-in for the Answers SDK (not available here): custom events go to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        // Only logged; Answers would send it.
        Log.d("Answers", event.name + " " + event.attributes);
    }
}
