/*
 * Posts an email notification request to the "/NotifyByEmail" endpoint and interprets the reply.
 * buildParams assembles the request map, including the language and the optional extras as JSON
 * text. It is static so NotifyUserService can build the map early and hand it to send later on a
 * service thread. send makes the blocking POST on the calling thread.
 */
package com.brirebex.salienteyecommon.messaging;

import android.content.Context;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.BouncedEmailsDb;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.Analytics;

import java.io.IOException;
import java.util.HashMap;

public class NotifyByEmailClient extends SEClient {
    private static final String TAG = "c";

    BouncedEmailsDb responseHandler;

    public NotifyByEmailClient(final BouncedEmailsDb responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public final String getSuffix() {
        return "/NotifyByEmail";
    }

    protected static HashMap<String, String> buildParams(final Context c, final String notification_emails, final String notification_msg_code, final org.json.JSONObject notification_extras_json) {
        HashMap<String, String> params = createParams(c);
        addLanguage(params);
        params.put("notification_msg_code", notification_msg_code);
        params.put("emails", notification_emails);
        // When the extras are null the key is omitted entirely rather than sent as empty text.
        if (notification_extras_json != null) {
            params.put("notification_extras_json", notification_extras_json.toString());
        }
        return params;
    }

    public final boolean sendNotification(final Context c, final String notification_emails, final String notification_msg_code, final org.json.JSONObject notification_extras_json) throws IOException, ClassNotFoundException {
        HashMap<String, String> params = buildParams(c, notification_emails, notification_msg_code, notification_extras_json);
        return send(params);
    }

    public final boolean send(final HashMap<String, String> params) throws IOException, ClassNotFoundException {
        try {
            String responseStr = HttpUtil.request(buildKey(), "POST", params);
            checkResponseValid(responseStr);
            // With no handler, the reply is not inspected beyond checkResponseValid and send
            // returns true.
            if (responseHandler != null) {
                // The bounce reply is recorded before the error check. So it is stored even when a
                // non-empty err_code then turns the call into an IOException carrying that code.
                boolean ok = responseHandler.handleBounceResponse(responseStr);
                if (responseStr != null) {
                    String err_code = JsonUtil.getStringLogged(responseStr, "err_code");
                    if (!StringUtils.isEmpty(err_code)) {
                        throw new IOException(err_code);
                    }
                }
                return ok;
            }

        } catch (IOException e) {
            // IOExceptions are logged under a fixed tag and rethrown, so callers still see the
            // failure.
            Analytics.logException("ex_NBE" + TAG, e);
            throw e;
        }
        return true;
    }


}
