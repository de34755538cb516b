package com.brirebex.salienteyecommon;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.utils.Analytics;

import java.util.Map;

public final class LogoutClient extends SEClient {
    @Override
    public final String getSuffix() {
        return "/Logout";
    }

    /**
     * Sends a logout request to the web service.
     * @return true on success or false on failure.
     */
    protected final boolean logout(Map<String, String> parameters) {
        try {
            HttpUtil.request(buildKey(), "POST", parameters);

            return true;
        } catch (Exception e) {
            Analytics.logException("ex_logout", e);

            return false;
        }
    }
}
