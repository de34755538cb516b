/*
 * Sends a GET to the client's key with the common parameters plus object_key, checks the reply
 * text, and parses it into a JSONObject.
 */
package com.brirebex.salienteyecommon.usertoken;

import android.content.Context;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.Analytics;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the web service for a short-lived upload grant for one object key: bucket_name, folder_name
 * or item_path, and aws_credentials. Blocking, so call it off the main thread.
 */
public final class UserTempStorageClient extends SEClient {
    @Override
    public final String getSuffix() {
        return "/UserTempStorage";
    }

    /**
     * Returns the grant, or null when the reply is no JSON object.
     */
    public final JSONObject requestToken(Context context, String objectKey) throws IOException {
        HashMap<String, String> params = createParams(context);
        params.put("object_key", objectKey);
        // An IOException from the request is not caught here; it reaches the caller.
        String response = HttpUtil.request(buildKey(), "GET", params);
        checkResponseValid(response);
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            Analytics.logException("ex_uts", e);
            return null;
        }
    }
}
