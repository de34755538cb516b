// Stand-in for the Crashlytics SDK (not available here): the members the app calls. Reports go to
// the Android log; there is no crash-report service.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static Crashlytics instance;
    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics(new CrashlyticsCore.Builder().build());
        }
        return instance;
    }

    public static void setBool(String key, boolean value) {
        // Only logs; the real Crashlytics keeps the key with later crash reports.
        Log.d("Crashlytics", key + "=" + value);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            instance = new Crashlytics(core);
            return instance;
        }
    }
}
