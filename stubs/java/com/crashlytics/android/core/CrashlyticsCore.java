// Stand-in for the Crashlytics core kit (not available here): logs to the Android log unless disabled.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void log(int priority, String tag, String message) {
        if (!disabled) {
            Log.println(priority, tag, message);
        }
    }

    public void logException(Throwable throwable) {
        if (!disabled) {
            // Only written to the Android log; the real kit records a non-fatal report.
            Log.e("CrashlyticsCore", "exception", throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
