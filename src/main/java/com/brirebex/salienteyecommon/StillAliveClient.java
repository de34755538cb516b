package com.brirebex.salienteyecommon;

import android.content.Context;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.identity.DeviceId;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class StillAliveClient extends SEClient {
    private static final String TAG = "s";
    /**
     * Held only in memory, so the 12-hour limit for a false gcm status restarts with the process.
     * The 5-minute limit is stored in prefs.
     */
    static long lastSentTime = 0;

    @Override
    public final String getSuffix() {
        return "/StillAlive";
    }

    public final void sendAlive(Context context, Boolean gcmChecked) {
        try {
            // Without every required permission nothing is sent and the stored timestamp stays
            // unchanged.
            if (!PermissionHelper.hasPermissions(context)) {
                // silently ignore event
                return;
            }

            // check last request send time, only send once in 5 mins
            long lastRequestTime = PrefsHelper.getLong2(ResourceIds.StringRes.timestamp_slive_sent, 0L);
            if (System.currentTimeMillis() - lastRequestTime < TimeUnit.MINUTES.toMillis(5)) {
                // don't send new keep alive message
                return;
            }

            NetworkMonitor.runCheck();
            if (!NetworkMonitor.isConnected()) {
                // only send when connected
                return;
            }

            HashMap<String, String> parameters = createParams(context);

            // true is sent on every call that gets this far (null leaves gcm_ok out). false is sent
            // only if 12 hours have passed since the last false was sent; otherwise it is left out.
            if (Boolean.FALSE.equals(gcmChecked)) {
                // a false gcm status is only sent once in 12 hrs
                long now = System.currentTimeMillis();
                if (now - lastSentTime > TimeUnit.HOURS.toMillis(12)) {
                    parameters.put("gcm_ok", Boolean.toString(gcmChecked));
                    lastSentTime = now;
                }
            } else {
                parameters.put("gcm_ok", gcmChecked == null ? null : gcmChecked.toString());
            }

            // An exception from here on skips the timestamp update, so the next call is not held
            // back by the 5-minute wait.
            String response = HttpUtil.request(buildKey(), "POST", parameters);
            String errorCode = parseErrorCode(response);
            // Error codes still reach the timestamp update, so a rejected request also waits 5
            // minutes before the next send.
            if (errorCode != null) {
                Analytics.logError("id_error", errorCode, TAG);
                switch (errorCode) {
                    case "invalid_app_or_session":
                        // reset both the login and the device ID
                        LoginClient.clearSession();
                        DeviceId.reset();
                        break;
                    case "invalid_device_hid":
                        // reset the device ID
                        DeviceId.reset();
                        break;
                    case "login_invalid":
                        LoginClient.clearSession();
                        break;
                }
            }

            // update the last status sent timestamp
            PrefsHelper.setLong(ResourceIds.StringRes.timestamp_slive_sent, System.currentTimeMillis());
        } catch (Exception e) {
            // Logs the wall-clock time with the failure, both as millis and as a readable date.
            String extra = "time is " + System.currentTimeMillis() + ", " + Calendar.getInstance().getTime();
            Analytics.logError("ex_/StillAlive", extra, TAG);
            Analytics.logException("ex_/StillAlive", e);
        }
    }
}
