/*
 * Fetches the logged-in user's record from the server with a GET that carries session parameters,
 * then reads its subscription flag. fetchUser returns null when nobody is logged in, when the
 * request fails, when the body is empty or unparseable, or on an I/O error, and isSubscribed turns
 * null into false.
 */
package com.brirebex.salienteyecommon.identity;

import android.content.Context;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.HttpUtil.HttpResponse;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.Analytics;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSubscription extends SEClient {
    private JSONObject fetchUser(Context context) {
        if (!LoginClient.isLoggedIn()) {
            return null;
        }

        HashMap<String, String> params = createParams(context);
        // The session parameters are added on top of the common ones so the server can identify
        // the user.
        LoginClient.addSessionParams(params);
        HttpResponse httpResponse;
        try {

            httpResponse = HttpUtil.send(this.buildKey(), "GET", params);


            if (httpResponse.isSuccess()) {
                JSONObject jsonObject = null;
                if (httpResponse.body != null) {
                    try {
                        // Unparseable JSON is logged and null is returned.
                        jsonObject = new JSONObject(httpResponse.body);
                    } catch (JSONException e) {
                        Analytics.logException("ex_gejnp", e);
                    }
                    return jsonObject;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;

    }

    @Override
    public final String getSuffix() {
        return "/User";
    }

    public final boolean isSubscribed(Context context) {
        JSONObject jsonObject = fetchUser(context);
        if (jsonObject == null) return false;

        // A record that lacks "wasSubscribed" counts as subscribed, because the default is true.
        boolean wasSubscribed = jsonObject.optBoolean("wasSubscribed", true);
        return wasSubscribed;
    }
}
