/*
 * Client for the /Event endpoint: postEvent sends a POST with device, session, language and event
 * flags, and updateEventThumbnail sends a PUT attaching a thumbnail name to an existing event.
 * Both build parameters through SEClient.createParams, send through HttpUtil to the key from
 * buildKey, pass non-error replies to checkResponseValid so identity errors reset stored ids, and
 * log failures to Analytics. A reply counts as OK when its response_val, or the whole body when
 * getStringLogged returns null, equals "OK".
 */
package com.brirebex.salienteyecommon;

import android.content.Context;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.utils.Analytics;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventClient extends SEClient
{
    private static final String TAG = "e";

    /**
     * Returns null both for a null result and when event_id is absent.
     */
    public static String getEventId(JSONObject result)
    {
        if (result == null) {
            return null;
        }
        return result.optString("event_id", null);
    }

    @Override
    public final String getSuffix()
    {
        return "/Event";
    }

    /**
     * Returns null on any failure. When createEvent is false, success is an empty JSONObject for
     * an OK reply; when true, the parsed response body.
     */
    public final JSONObject postEvent(Context context, String email, String deviceName,
                                 boolean createEvent, boolean pro)
    {
        String result = "";
        // createParams has already added h_id, app_id and, when logged in, session_token.
        HashMap<String, String> params = createParams(context);
        addLanguage(params);


            // email and deviceName are each sent only when non-empty.
            if (email != null && email.length() > 0) {
                params.put("email", email);
            }
            if (deviceName != null && deviceName.length() > 0) {
                params.put("device_name", deviceName);
            }

        params.put("create_event", Boolean.toString(createEvent));
        params.put("pro", Boolean.toString(pro));

        try {
            String key = buildKey();
            result = HttpUtil.request(key, "POST", params);
        } catch (IOException ex) {
            Analytics.logException("POST/Event failed", ex);
            return null;
        }
        // A null body, an empty body or the literal body "Error" all count as failure and are
        // logged.
        if (result != null && !result.isEmpty() && !result.equals("Error")) {
            // Return value ignored; the call is made for its side effect of resetting the device
            // id or app id when the reply names them.
            checkResponseValid(result);
            // With createEvent true, processing falls through to parse the whole body as the event
            // JSON, from which getEventId can read event_id.
            if (!createEvent) {
                String responseVal = JsonUtil.getStringLogged(result, "response_val");
                if (responseVal == null) {
                    responseVal = result;
                }
                if (responseVal.equals("OK")) {
                    return new JSONObject();
                }
                else {
                    return null;
                }
            }

        }
        else {

            Analytics.logError("POST/Event failed", result, TAG);
            return null;
        }
        // Reached only when createEvent is true; a body that is not JSON is logged and treated as
        // failure.
        try {
            return new JSONObject(result);
        } catch (JSONException ex) {
            Analytics.logError("POST/Event failed", result, TAG);
            return null;
        }
    }

    public final boolean updateEventThumbnail(Context context, int eventId, String thumbnailPicName)
    {
        String result = "";
        HashMap<String, String> params = createParams(context);
        // An empty thumbnail name returns false before any request is made.
        if (StringUtils.isEmpty(thumbnailPicName)) {
            return false;
        }
        // eventId is sent as decimal text.
        params.put("event_id", String.valueOf(eventId));
        if (!StringUtils.isEmpty(thumbnailPicName)) {
            params.put("thumbnail_pic_name", thumbnailPicName);
        }
        try {
            String key = buildKey();
            result = HttpUtil.request(key, "PUT", params);
        } catch (IOException ex) {
            Analytics.logException("PUT /Event failed", ex);
            return false;
        }
        if (result != null && !result.isEmpty() && !result.equals("Error")) {
            checkResponseValid(result);
            String responseVal = JsonUtil.getStringLogged(result, "response_val");
            if (responseVal == null) {
                responseVal = result;
            }
            // Any other response_val, including error codes, yields false without logging.
            if (responseVal.equals("OK")) {
                return true;
            }
        }
        else {
            Analytics.logError("PUT /Event failed", result, TAG);
        }
        return false;
    }
}
