/*
 * Fetches one command by id with a GET that carries the shared request parameters, and returns it
 * as a JSON object.
 */
package com.brirebex.salienteyecommon.command;

import android.content.Context;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.Analytics;

import org.json.JSONObject;

import java.util.HashMap;

public class CommandClient extends SEClient {
    private static final String TAG = "c";

    @Override
    public final String getSuffix() {
        return "/Command";
    }

    /**
     * Returns null when the response is null or when anything throws, including checkResponseValid
     * and JSON parsing; exceptions are logged, not rethrown.
     */
    public final JSONObject fetchCommand(Context context, String commandId) {
        HashMap<String, String> parameters = createParams(context);
        parameters.put("command_id", commandId);

        try {
            String response = HttpUtil.request(buildKey(), "GET", parameters);

            if (response == null) {
                return null;
            }

            checkResponseValid(response);

            return new JSONObject(response);

        } catch (Exception e) {
            Analytics.logException("ex_get" + TAG,  e);
        }

        return null;
    }
}
