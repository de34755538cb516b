/*
 * HTTP client for the RemoteUser endpoint that manages remote users: it updates a user's
 * permissions, lists users and deletes users. Each method starts from the common createParams map
 * and uses buildKey with the caller's request method. Network or parse failures become return
 * values instead of propagating: a marker string, null or false. The one exception is listUsers,
 * which throws when the server body reports an err_code.
 */
package com.brirebex.salienteye.remote_eye;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.salienteyecommon.command.UserPermissions;
import com.brirebex.utils.Analytics;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class RemoteUserClient extends SEClient {
    
    private static final String LOG_PREFIX = "a";
    
    @Override
    public final String getSuffix() {
        return "/RemoteUser";
    }

    /**
     * The caller chooses the HTTP method. A JSON body that has response_val returns that value;
     * any other body returns as is. Any exception returns the literal "CONNECTION_ERROR".
     */
    public final String updateUser(Context context, UserPermissions permissions, String requestMethod) {
        try {
            HashMap<String, String> params = createParams(context);
            addLanguage(params);
            params.put("approved_user", permissions.approvedUser);
            params.put("name", permissions.name);
            params.put("allow_start", Boolean.toString(permissions.allowStart));
            params.put("allow_stop", Boolean.toString(permissions.allowStop));
            params.put("allow_take_pic", Boolean.toString(permissions.allowTakePic));
            params.put("send_events", Boolean.toString(permissions.sendEvents));
            params.put("lang", Locale.getDefault().getLanguage());
            String response = HttpUtil.request(buildKey(), requestMethod, params);
            if (response != null && response.startsWith("{")) {
                String responseVal = JsonUtil.getStringLogged(response, "response_val");
                if (responseVal != null) {
                    response = responseVal;
                }
            }
            return response;
        } catch (Exception ex) {
            Analytics.logException("CONNECTION_ERROR", ex);
            return "CONNECTION_ERROR";
        }
    }

    /**
     * A null body returns null, and a body that is not a JSON array lands in the catch. A socket
     * timeout shows a toast on the main thread and returns null. Otherwise, a body containing
     * "err_code" is thrown as SEClientException. If the request itself threw, response is still
     * "", so null is returned.
     */
    public final JSONArray listUsers(final Context context) throws SEClientException {
        String response = "";
        try {
            HashMap<String, String> params = createParams(context);
            response = HttpUtil.request(
                    buildKey(), "GET",
                    params);
            if (response == null) { return null; }
            return new JSONArray(response);
        } catch (Exception ex) {
            Analytics.logException("Can't get Remote Users", ex);
            if (ex instanceof SocketTimeoutException) {
                new Handler(context.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,
                                        "Service unreachable. Check your Internet connection.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } else if (response.contains("err_code")) {
                throw new SEClientException(response);
            }
            return null;
        }
    }

    /**
     * Returns true only for the exact body "OK". Any exception, including a null body failing at
     * equals, returns false.
     */
    public final boolean deleteUser(Context context, String toDelete) {
        try {
            HashMap<String, String> params = createParams(context);
            params.put("approved_user", toDelete);
            String response = HttpUtil.request(buildKey(), "DELETE", params);
            return response.equals("OK");
        } catch (Exception ex) {
            Analytics.logException("ex_" + LOG_PREFIX, ex);
            return false;
        }
    }
}
