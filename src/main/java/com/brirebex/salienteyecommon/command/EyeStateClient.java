/*
 * Posts the eye state parameters and inspects the text reply. A reply without OK is logged, and
 * error markers in it reset the device id or clear the app id.
 */
package com.brirebex.salienteyecommon.command;

import android.net.Uri;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.DeviceId;
import com.brirebex.utils.Analytics;

import java.io.IOException;
import java.util.HashMap;

public class EyeStateClient extends SEClient {
    private static final String TAG = EyeStateClient.class.getSimpleName();

    public static final Uri APP_ID_URI = Uri.parse("content://com.brirebex.salienteye.provider/eye_app_id");

    @Override
    public final String getSuffix() {
        return "/EyeState";
    }

    public final void sendState(HashMap<String, String> parameters) {
        try {
            String response = HttpUtil.request(buildKey(), "POST", parameters);

            if (!response.contains("OK")) {
                Analytics.logErrorMessage("er_stateclient", response);
                // The two checks run independently, so a reply that holds both markers resets the
                // device id and also clears the app id.
                if (response.contains("invalid_device_hid")) {
                    // reset the device ID
                    DeviceId.reset();
                }
                // reset the application ID
                if (response.contains("invalid_app_or_session")) {
                    AppInstance.clearAppId();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught, so other exceptions reach the caller; the log key ends
            // in EyeStateClient because TAG is the simple class name.
            Analytics.logException("ex_NESC_" + TAG, e);
        }
    }
}
