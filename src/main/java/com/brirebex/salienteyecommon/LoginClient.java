/*
 * Manages the user session for the /Login endpoint: login exchanges email and password for a
 * session token, renewSession extends it with a PUT, and renewSessionIfNeeded decides when to
 * renew on a background task. Token, username and expiry live in static fields mirrored in
 * PrefsHelper and loaded lazily, so every client instance and SEClient.createParams share one
 * session. login returns integer codes for expected failures and throws IOException for the rest,
 * and identity errors reset DeviceId or AppInstance. loginRequired is raised when renewal reports
 * the login as required, invalid or expired, and lowered by login or a successful renewal.
 */
package com.brirebex.salienteyecommon;

import android.content.Context;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.HttpUtil.HttpResponse;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.DeviceId;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient extends SEClient
{
    private static final String TAG = "i";

    private static String authToken;
    private static String username;
    /**
     * -1 until a session reply is saved; held only in memory, not in preferences.
     */
    private static long emailAuthNeededTill = -1;
    /**
     * Token expiry in server-time milliseconds; -1 means not yet loaded from preferences.
     */
    private static long authExpiration = -1;
    /**
     * Set true at 631 when renewal is rejected, cleared at the start of login and after a
     * successful renewal.
     */
    public static boolean loginRequired;

    public static void saveUsername(String name)
    {
        PrefsHelper.setString(R.string.client_username, name);
        username = name;
    }

    protected static boolean saveSession(String name, HttpResponse response) throws JSONException
    {
        // Returns false without touching stored state when the body is missing or carries no
        // session_token; a body that is not JSON throws JSONException to the caller.
        if (response.body == null) {
            return false;
        }
        JSONObject json = new JSONObject(response.body);
        String token = json.optString("session_token", "");
        if (StringUtils.isEmpty(token)) {
            return false;
        }
        PrefsHelper.setString(R.string.client_auth_token, token);
        PrefsHelper.setString(R.string.client_username, name);
        LoginClient.username = name;
        authToken = token;
        emailAuthNeededTill = json.optLong("email_auth_needed_till", -1);
        // Without expiration_timestamp, expiry defaults to one year after the current server time:
        // 1000L*60*60*24*365 = 31,536,000,000 ms, computed in long arithmetic because of the
        // 1000L.
        authExpiration = json.optLong("expiration_timestamp", TimeClient.getServerTimeMillis() + 1000L * 60 * 60 * 24 * 365);
        PrefsHelper.setLong(R.string.auth_token_expiration, authExpiration);
        return true;
    }

    public static boolean addSessionParams(HashMap<String, String> params)
    {
        String token = getAuthToken();
        String name = getUsername();
        // Requires both a token and a username, yet only the token is sent; on false, params is
        // left unchanged.
        if (token == null || name == null) {
            return false;
        }
        params.put("session_token", token);
        return true;
    }

    protected static long getEmailAuthNeededTill()
    {
        return emailAuthNeededTill;
    }

    public static String getUsername()
    {
        if (username == null) {
            username = PrefsHelper.getString2(R.string.client_username, null);
        }
        return username;
    }

    public static boolean isLoggedIn()
    {
        return (getAuthToken() != null && getUsername() != null);
    }

    /**
     * The username is kept; isLoggedIn turns false because the token is now null.
     */
    public static void clearSession()
    {
        PrefsHelper.setString(R.string.client_auth_token, null);
        authToken = null;
    }

    private static String getAuthToken()
    {
        if (authToken == null) {
            authToken = PrefsHelper.getString2(R.string.client_auth_token, null);
        }
        return authToken;
    }

    /**
     * @return 0 - error
     * 10 - success
     * 1 - bad_username_password
     * 2 - email_not_authenticated
     * 3 - invalid_device_hid
     */
    public final int login(String email, String password) throws IOException, JSONException
    {
        // Stamping the check time here keeps renewSessionIfNeeded from scheduling a renewal for
        // the next three hours.
        loginRequired = false;
        lastAuthCheckTime = TimeClient.getServerTimeMillis();
        // The email is stored as username only when no session exists, so a signed-in user's name
        // is not replaced before the server accepts the new credentials.
        if (!isLoggedIn()) {
            LoginClient.saveUsername(email);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // 31 days
        params.put("token_duration_seconds", Long.toString(2678400L));
        params.put("lang", Locale.getDefault().getLanguage());
        // Adds h_id and app_id; unlike createParams, no session_token is sent with a login.
        addDeviceParams(UtilsApplication.getAppContext(), params);
        HttpResponse response = HttpUtil.send(buildKey(), "POST", params);
        // A success reply lacking a session_token still returns 0.
        if (response.isSuccess()) {
            if (saveSession(email, response)) {
                return 10;
            }
            return 0;
        }
        // Prefers the error-stream body and falls back to the normal body.
        String errBody
                = (response.errorBody != null) ? response.errorBody : response.body;
        // With no body at all, the status is logged and thrown, e.g. "500 - Internal Server
        // Error".
        if (errBody == null) {
            Analytics.logErrorMessage("er_login", response.statusCode + " - " + response.statusMessage);
            throw new IOException(response.statusCode + " - " + response.statusMessage);
        }
        // Substring matches on the raw body, checked in this order, so a body naming several codes
        // maps to the first one listed.
        if (errBody.contains("bad_username_password")) {
            return 1;
        }
        if (errBody.contains("email_not_authenticated")) {
            return 2;
        }
        // Clears the stored app id and still throws, unlike the device-id case below, which
        // returns 3 after DeviceId.reset.
        if (errBody.contains("invalid_app_or_session")) {
            AppInstance.clearAppId();
            throw new IOException(response.statusCode + " - " + response.statusMessage);
        }
        if (errBody.contains("invalid_device_hid")) {
            DeviceId.reset();
            return 3;
        }
        Analytics.logErrorMessage("er_login", errBody);
        throw new IOException(errBody);
    }

    @Override
    public final String getSuffix()
    {
        return "/Login";
    }

    /**
     * Server time of the last login or renewal attempt, shared by all instances; -1 means none
     * yet.
     */
    static long lastAuthCheckTime = -1;

    public final void renewSessionIfNeeded(final Context appContext)
    {
        boolean needRenew = false;
        if (isLoggedIn()) {
            long currentTime = TimeClient.getServerTimeMillis();


            // Loaded from preferences on first use; -1 if nothing was saved, which makes the
            // remaining-time test below true.
            if (authExpiration < 0) {
                authExpiration = PrefsHelper.getLong2(R.string.auth_token_expiration, -1L);
            }
            // Renewal is due when under seven days remain (604,800,000 ms, still within int) and
            // the last attempt was over three hours ago (10,800,000 ms); e.g. 5 days left with the
            // last check 4 h ago renews, with the last check 1 h ago it does not.
            if (authExpiration - currentTime < 1000 * 60 * 60 * 24 * 7) {
                if (currentTime - lastAuthCheckTime > 1000 * 60 * 60 * 3) {
                    needRenew = true;
                }
            }
        }
        if (needRenew) {
            // The background task holds the application context rather than the context as passed
            // in.
            final Context context = appContext.getApplicationContext();
            AndroidUtils.runInBackground(new Runnable()
            {
                @Override
                public final void run()
                {
                    lastAuthCheckTime = TimeClient.getServerTimeMillis();
                    try {
                        renewSession(context);
                    } catch (Exception ex) {
                        Analytics.logException("ex_renew", ex);
                    }
                }
            });
        }
    }

    protected final boolean renewSession(Context context) throws IOException
    {
        if (!isLoggedIn()) {
            return false;
        }
        lastAuthCheckTime = TimeClient.getServerTimeMillis();
        // createParams supplies the device ids and the current session_token that the PUT renews.
        HashMap<String, String> params = createParams(context);
        // 31 days
        params.put("token_duration_seconds", Long.toString(2678400L));
        HttpResponse response = HttpUtil.send(buildKey(), "PUT", params);
        if (response.isSuccess()) {
            boolean result = false;
            try {
                // Uses the static username, which the isLoggedIn check above has just loaded from
                // preferences if needed.
                result = saveSession(username, response);
                loginRequired = false;
            } catch (JSONException ex) {
                Analytics.logException("ex_renew", ex);
            }
            return result;
        }
        String errBody = (response.errorBody != null ? response.errorBody : response.body);
        if (errBody != null) {
            // Only these three codes drop the session; other errors leave the token in place for a
            // later attempt.
            if (errBody.contains("login_required") || errBody.contains("login_invalid") || errBody.contains("login_expired")) {
                clearSession();
                loginRequired = true;
            }
            // Also resets the device id or app id when the error names them.
            checkResponseValid(errBody);
            Analytics.logErrorMessage(TAG, "er_renew_login_err");
        }
        return false;
    }
}
