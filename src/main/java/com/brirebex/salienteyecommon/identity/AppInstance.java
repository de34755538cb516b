/*
 * Registers this app install with the server and keeps the app id it returns in a static cache
 * that is backed by preferences. getAppId tries the cache, then preferences, and only then POSTs a
 * registration through sendRegistration; when called on the main thread that POST runs on a new
 * thread, so that call returns null. register runs updateAppInstance, which registers first if no
 * id is stored, then PUTs the current parameters and ends the login session when the server asks.
 * The outcome of the last registration is kept in lastError, and an "invalid_device_hid" error
 * resets the device id, which also clears the app id.
 */
package com.brirebex.salienteyecommon.identity;

import android.content.Context;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.HttpUtil.HttpResponse;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.salienteyecommon.messaging.GcmRegistrationHelper;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.DebugFlags;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.HashSet;

public class AppInstance extends SEClient {

	private static final String LOG_TAG = "a";

	/**
	 * Server-issued app id shared by the whole process; null means it is not loaded yet or the
	 * last registration failed.
	 */
	private static String appId;
	/**
	 * Message from the most recent sendRegistration that got past the permission check; it is
	 * empty after a success.
	 */
	public static String lastError = "";


	public static String getAppId(final Context context) {
		if (appId != null) {
			return appId;
		}

		appId = PrefsHelper.getString2(StringRes.preference_app_id, null);

		if (appId != null) {
			return appId;
		}
		// From the main thread the caller gets null now, and a later call reads the id that the
		// background registration stored.
		if (AndroidUtils.isOnMainThread()) {
			new Thread() {

				@Override
				public void run() {
					AppInstance instance = new AppInstance();
					instance.sendRegistration(UtilsApplication.getAppContext());
				}
			}.start();
		} else {

			// Off the main thread registration runs inline, so appId is set on return whenever the
			// server sent one.
			AppInstance appInstance = new AppInstance();
			appInstance.sendRegistration(context);
			if (appId == null) {
				Analytics.logErrorMessage(LOG_TAG, "er_AppInstance");
			}
		}
		return appId;
	}

	public static String localizeError(String error, Context context) {
		// Only the invalid hardware id error has localized text; any other message is returned
		// unchanged.
		if (error.contains("invalid_device_hid")) {
			return context.getString(StringRes.err_invalid_device_data);
		}

		return error;
	}

	public interface Listener {

	}

	/**
	 * Clears the id from both memory and preferences and ends the login session, so the next
	 * getAppId registers again.
	 */
	public static void clearAppId() {
		PrefsHelper.removeKey(StringRes.preference_app_id);
		appId = null;
		LoginClient.clearSession();
	}

	static HashSet<Listener> listeners = new HashSet<Listener>();

	private static void notifyAndClearListeners() {
		listeners.toArray(new Listener[listeners.size()]);
		listeners.clear();
	}

	/**
	 * Same threading rule as getAppId: on the main thread the work moves to a new thread that uses
	 * the application context; otherwise it runs inline with the given context.
	 */
	public static void register(final Context context) {
		if (AndroidUtils.isOnMainThread()) {
			new Thread() {

				@Override
				public void run() {
					AppInstance appInstance = new AppInstance();
					appInstance.updateAppInstance(UtilsApplication.getAppContext());
				}
			}.start();
		} else {
			AppInstance appInstance = new AppInstance();
			appInstance.updateAppInstance(context);
		}

	}

	@Override
	public final String getSuffix() {
		return "/AppInstance";
	}

	protected final void sendRegistration(Context theContext) {
		// Without permissions nothing is sent and lastError keeps its earlier value.
		if (!PermissionHelper.hasPermissions(theContext)) {
			return;
		}
		if (theContext == null) {
			Analytics.logError("ex_gai_" + LOG_TAG + ": null context", "", LOG_TAG);
			return;
		}
		String regid = GcmRegistrationHelper.getRegistrationId();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("h_id", DeviceFingerprint.getHardwareId(theContext));
		info.put("device_id", DeviceId.getDeviceId(theContext));

		boolean isEye;
		boolean isRemote;
		theContext.getApplicationContext();
		isEye = true;
		theContext.getApplicationContext();
		isRemote = false;

		// These flags are always sent with the fixed values true and false.
		info.put("is_eye", Boolean.toString(isEye));
		info.put("is_remote", Boolean.toString(isRemote));

		if (!StringUtils.isEmpty(regid)) {
			info.put("gcm_id", regid);
		}

		info.put("app_version", Integer.toString(UtilsApplication.getVersionCode()));
		String error = null;

		try {
			HttpResponse httpResponse = HttpUtil.send(this.buildKey(), "POST", info);
			if (httpResponse.isSuccess()) {
				// If the reply has no app_id, appId stays null and nothing is stored.
				appId = JsonUtil.getStringLogged(httpResponse.body, "app_id");
				if (appId != null) {
					PrefsHelper.setString(StringRes.preference_app_id, appId);
					notifyAndClearListeners();
				}

			} else {
				// The error text is the first non-null of body, errorBody and statusMessage.
				error = httpResponse.body != null ? httpResponse.body : (httpResponse.errorBody != null ? httpResponse.errorBody : httpResponse.statusMessage);
				appId = null;
			}
		} catch (Exception e) {
			// A failure while offline is reported as a missing connection instead of being logged
			// as an exception.
			if (!NetworkMonitor.isConnected()) {
				error = "No Internet Connection";
			} else {
				Analytics.logException("ex_gai_" + LOG_TAG, e);
				error = e.getMessage();
			}
		} finally {
			synchronized (lastError) {
				lastError = (error == null ? "" : error);
			}
			if (error != null) {
				Analytics.logError("er_" + getSuffix(), error, LOG_TAG);

				// DeviceId.reset registers a new device id and clears the app id; getDeviceId then
				// reloads the id into the cache.
				if (error.contains("invalid_device_hid")) {
					DeviceId.reset();
					DeviceId.getDeviceId(theContext);
				}
			}
		}

	}

	/**
	 * Returns true only when the PUT succeeds and the reply, or its response_val field, contains
	 * "OK"; a failed first registration, an HTTP error or an exception returns false.
	 */
	protected final boolean updateAppInstance(Context theContext) {

		// Checks the stored preference rather than the cache, so removing the preference forces a
		// new POST first.
		if (PrefsHelper.getString2(StringRes.preference_app_id, null) == null) {

			sendRegistration(theContext);
			if (appId == null) {
				return false;
			}
		}
		HashMap<String, String> params = createParams(theContext);

		String gcmId = GcmRegistrationHelper.getRegistrationId();
		if (!StringUtils.isEmpty(gcmId)) {
			params.put("gcm_id", gcmId);
		}

		params.put("test_app", Boolean.toString(DebugFlags.debuggable));

		params.put("app_version", Integer.toString(UtilsApplication.getVersionCode()));

		try {

			HttpResponse httpResponse = HttpUtil.send(buildKey(), "PUT", params);
			if (httpResponse.isSuccess()) {
				String body = httpResponse.body;
				// Only JSON-object bodies are parsed; {"response_val":"OK"} yields true, while a
				// plain-text body is checked for "OK" as it stands.
				if (body != null && body.startsWith("{")) {
					String extraMsg = JsonUtil.getString(body, "extra_msgs");
					if (extraMsg != null) {
						try {
							JSONArray jsonArray = new JSONArray(extraMsg);

							for (int i = 0; i < jsonArray.length(); i++) {
								// Any "login_invalid" entry ends the session, but the return value
								// still depends only on response_val.
								if (jsonArray.optString(i).equals("login_invalid")) {
									LoginClient.clearSession();
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					String response_val = JsonUtil.getString(body, "response_val");
					if (response_val != null) {
						body = response_val;
					}

				}
				return body != null && body.contains("OK");

			} else {
				// Unlike sendRegistration, errorBody is preferred over body here.
				String error = httpResponse.errorBody != null ? httpResponse.errorBody : httpResponse.body;
				if (error == null) {
					Analytics.logErrorMessage(LOG_TAG, "/PUT-" + httpResponse.statusCode + " - " + httpResponse.statusMessage);
				} else if (error.contains("invalid_device_hid")) {
					// A rejected hardware id resets the device id, which also clears the app id;
					// the method still returns false.
					Analytics.logErrorMessage(LOG_TAG, error);
					DeviceId.reset();
				} else {
					Analytics.logErrorMessage(LOG_TAG, error);
				}
			}

		} catch (Exception e) {
			Analytics.logException(getSuffix(), e);
		}
		return false;
	}
}
