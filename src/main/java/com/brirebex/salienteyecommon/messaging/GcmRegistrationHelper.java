/*
 * Returns the current push token and caches a good one in preferences. Null and a fixed set of
 * rejected token values are not accepted. A rejected value gets one retry after 50 ms. If that
 * also fails, or the first call returned null, the cached value from preferences is returned
 * instead, and a one-shot timer calls the whole method again 30 minutes later.
 */
package com.brirebex.salienteyecommon.messaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

import java.util.Timer;
import java.util.TimerTask;

public class GcmRegistrationHelper {
    private static final String TAG = "b";

    public static String getRegistrationId() {
        String gcm_id = null;
        try {
            gcm_id = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception ex) {
            Analytics.logThrowable("ex_firebase", ex);
        }
        if (gcm_id == null) {
            Analytics.logError("er_null_gcmid", "", TAG);

        } else if (gcm_id.equals("MESSENGER") || gcm_id.equals("null") || gcm_id.equals("") || gcm_id.equals("AP")) {
            // bad registration id, wait briefly and ask again
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {

            }
            // This retry sits outside any try block, so an exception thrown here propagates to the
            // caller.
            gcm_id = FirebaseInstanceId.getInstance().getToken();
            if (gcm_id == null || gcm_id.equals("MESSENGER") || gcm_id.equals("null") || gcm_id.equals("") || gcm_id.equals("AP")) {
                // still a bad/null registration id
                Analytics.logError("er_bad_gcmid", gcm_id, TAG);

                gcm_id = null;
            }
        }
        if (gcm_id == null) {
            // try to use previous value
            gcm_id = PrefsHelper.getString2(StringRes.gcm_reg_id, null);
            // try again in 30mins
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Cancelling ends the timer's thread after this single run. Each retry that
                    // fails again starts a new timer of its own.
                    timer.cancel();
                    getRegistrationId();
                }

            }, 30 * 60 * 1000);

        } else {
            PrefsHelper.setString(StringRes.gcm_reg_id, gcm_id);

        }

        return gcm_id;
    }
}
