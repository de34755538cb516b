/*
 * Base for web-service clients: each subclass supplies an endpoint suffix, and the constructor
 * passes the primary and alternate base URLs to CachedKeyBuilder. Static helpers assemble the
 * common request parameters (hardware id, app id, session token, language), extract error codes
 * from JSON replies, and react to identity errors in replies by resetting the stored device id or
 * clearing the app id.
 */
package com.brirebex.salienteyecommon;

import android.content.Context;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.CachedKeyBuilder;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.DeviceFingerprint;
import com.brirebex.salienteyecommon.identity.DeviceId;
import com.brirebex.utils.AndroidUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class SEClient extends CachedKeyBuilder
{


    public SEClient()
    {
        // Both URLs come from AppConfig's per-process cache, so every client uses the same pair.
        super(AppConfig.getWebServiceUrl(), AppConfig.getAltWebServiceUrl());
    }

    public static boolean addDeviceParams(Context context, Map<String, String> params)
    {
        params.put("h_id", DeviceFingerprint.getHardwareId(context));
        // Without a hardware id the app id is not added and false is returned; the h_id key stays
        // in the map with a null value.
        if (params.get("h_id") == null) {
            return false;
        }

        String app_id = AppInstance.getAppId(context);
        //wait for app_id creation
        if (app_id == null && NetworkMonitor.isConnected() && PermissionHelper.hasPermissions(context)
                && !AndroidUtils.isOnMainThread()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            app_id = AppInstance.getAppId(context);
        }
        params.put("app_id", app_id);
        return true;

    }

    public static String parseErrorCode(String result)
    {
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A top-level err_code wins; otherwise the one nested in extra_msgs is used, e.g.
            // {"extra_msgs":{"err_code":"x"}} gives "x". Input that is not JSON is printed and
            // yields null.
            String code = json.optString("err_code", null);
            if (code != null) return code;

            JSONObject extra_obj = json.optJSONObject("extra_msgs");
            if (extra_obj != null)
                return extra_obj.optString("err_code", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void addLanguage(HashMap<String, String> params)
    {
        params.put("lang", Locale.getDefault().getLanguage());
    }

    public static HashMap<String, String> createParams(Context context)
    {
        HashMap<String, String> params = new HashMap<>();
        addDeviceParams(context, params);
        // The session token is added only when logged in; the boolean results of both helpers are
        // ignored.
        LoginClient.addSessionParams(params);
        return params;
    }

    /**
     * @return if response is valid
     */
    public static boolean checkResponseValid(String response)
    {
        if (response != null) {
            // Device-id errors are checked first, so a reply naming both only resets the device
            // id.
            if (response.contains("invalid_device_hid")) {
                DeviceId.reset();
                return false;
            }
            if (response.contains("invalid_app_or_session")) {
                AppInstance.clearAppId();
                return false;
            }
        }
        return true;
    }

    public static class SEClientException extends Exception
    {
        public SEClientException(String detailMessage)
        {
            super(detailMessage);
        }
    }
}
