/*
 * Registers an account by posting the email, the password, a ten-day token lifetime and the device
 * language, and maps the reply to an int code. A success reply returns 10 if saveSession accepts
 * it, or if the body is absent, starts with OK, or is JSON whose response_val is OK; otherwise it
 * returns 0. A failed reply is matched by its text to 4, 2 or 3; the code 3 comes after the device
 * id is reset. An app-or-session error clears the app id and throws, and so does an unrecognised
 * or empty error.
 */
package com.brirebex.salienteyecommon;

import android.content.Context;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.DeviceId;
import com.brirebex.utils.Analytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class RegisterClient extends SEClient {
    @Override
    public final String getSuffix() {
        return "/Register";
    }

    public final int register(Context context, String email, String password) throws IOException, JSONException {
        HashMap<String, String> parameters = createParams(context);
        parameters.put("email", email);
        parameters.put("password", password);
        // Ten days is 864000 seconds, sent as the string "864000".
        parameters.put("token_duration_seconds", Long.toString(TimeUnit.DAYS.toSeconds(10)));
        parameters.put("lang", Locale.getDefault().getLanguage());

        HttpUtil.HttpResponse httpResponse = HttpUtil.send(buildKey(), "POST", parameters);
        if (httpResponse.isSuccess()) {
            // When saveSession returns true, 10 is returned at once; otherwise the body alone
            // decides.
            if (LoginClient.saveSession(email, httpResponse)) {
                return 10;
            } else {
                if (httpResponse.body == null || httpResponse.body.startsWith("OK")) {
                    return 10;
                } else if (httpResponse.body.startsWith("{") && "OK".equals(JsonUtil.getStringLogged(httpResponse.body, "response_val"))) { // the body may also be JSON
                    return 10;
                } else {
                    return 0;
                }
            }
        } else {
            // The error body is preferred, with the normal body as fallback; with neither, only
            // the status code and message are logged and thrown.
            String errorResponse = httpResponse.errorBody;
            if (errorResponse == null) {
                errorResponse = httpResponse.body;
            }

            if (errorResponse == null) {
                Analytics.logErrorMessage("er_register", httpResponse.statusCode + " - " + httpResponse.statusMessage);
                throw new IOException(httpResponse.statusCode + " - " + httpResponse.statusMessage);
            }

            // For a JSON error such as {"response_val":"user_already_Exists"}, the value replaces
            // the text so the contains checks below match it; if the lookup gives null, the raw
            // JSON is matched instead.
            if (errorResponse.startsWith("{")) {
                // parse JSON for response_val
                String responseVal = JsonUtil.getStringLogged(errorResponse, "response_val");
                if (responseVal != null)
                    errorResponse = responseVal;
            }

            if (errorResponse.contains("user_already_Exists")) {
                return 4;
            }
            else if (errorResponse.contains("email_not_authenticated")) {
                return 2;
            }
            else if (errorResponse.contains("invalid_app_or_session")) {
                // reset the application ID
                AppInstance.clearAppId();
                throw new IOException(httpResponse.statusCode + " - " + httpResponse.statusMessage);
            }
            else if (errorResponse.contains("invalid_device_hid")) {
                // reset the device ID
                DeviceId.reset();
                return 3;
            }
            else {
                Analytics.logErrorMessage("er_register", errorResponse);
                throw new IOException(errorResponse);
            }
        }
    }
}
