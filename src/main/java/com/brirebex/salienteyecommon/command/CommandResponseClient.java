package com.brirebex.salienteyecommon.command;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.Analytics;

import java.util.HashMap;

public class CommandResponseClient extends SEClient {
    private static final String TAG = "b";

    @Override
    public final String getSuffix() {
        return "/CommandResponse";
    }

    /**
     * Sends response message to the response endpoint.
     * @param parameters URL parameters for the request
     * @return {@link String} response or {@code null} if an error occurred.
     */
    public final String sendResponse(HashMap<String, String> parameters) {
        try {
            // Sent as PUT, unlike the POST and GET clients here.
            String response = HttpUtil.request(buildKey(), "PUT", parameters);

            if (response == null) {
                return null;
            }

            // Any exception, including one from this check, is logged and turned into null.
            // Callers therefore see failure and an empty response the same way.
            checkResponseValid(response);

            return response;
        } catch (Exception e) {
            Analytics.logException("ex_sRes", e);
        }

        return null;
    }
}
