/*
 * Adds subject, body and email to the common request parameters, adds an optional device-data JSON
 * string, then POSTs to the client's key. Only a success reply gives true; an error reply is
 * checked and logged.
 */
package com.brirebex.salienteyecommon.feedback;

import android.content.Context;
import android.os.Build;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.UtilsApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts user feedback to the web service. Blocking, so call it off the main thread.
 */
public final class FeedbackClient extends SEClient {
    /**
     * Tag passed to Analytics.logError for failed replies.
     */
    private static final String TAG = "f";

    @Override
    public final String getSuffix() {
        return "/Feedback";
    }

    /**
     * Device data is the exported "preference_" settings plus the device, OS and app version.
     * Returns true when the service accepts the feedback; failures are logged and return false.
     */
    public final boolean sendFeedback(Context context, String subject, String body, String email, boolean includeDeviceData) {
        try {
            HashMap<String, String> params = createParams(context);
            params.put("subject", subject);
            params.put("body", body);
            params.put("email", email);
            if (includeDeviceData) {
                // Starts from the preferences JSON and adds three keys; the whole object is sent
                // as one string parameter.
                JSONObject data = AndroidUtils.getPreferencesJson(context);
                data.put("device", AppConfig.getDeviceName());
                data.put("os", "Android " + Build.VERSION.RELEASE + " (API" + Build.VERSION.SDK_INT + ")");
                data.put("app_version", UtilsApplication.getVersionName());
                params.put("device_data", data.toString());
            }
            HttpUtil.HttpResponse response = HttpUtil.send(buildKey(), "POST", params);
            if (response.isSuccess()) {
                return true;
            }
            // Runs on the error body only for a non-success reply, before the status code and body
            // are logged.
            checkResponseValid(response.errorBody);
            Analytics.logError("er_feedback", response.statusCode + " - " + response.errorBody, TAG);
        } catch (Exception e) {
            // Catches every exception, so a failure in createParams or while building the JSON
            // also ends in false rather than an exception.
            Analytics.logException("ex_feedback", e);
        }
        return false;
    }
}
