/*
 * Keeps the server-assigned device id in a static cache, in a preference, and in a "device.id2"
 * file under the app's Pub folder; an older "device.id" file is read as a fallback. getDeviceId
 * serves the cache or the file and otherwise starts registerDevice. registerDevice POSTs the
 * hardware fingerprint, model and OS string and stores the returned id in all three places.
 * Registrations are serialized on the class, and a registration that finds an id already in
 * preferences reuses it instead of posting. reset drops the preference, registers again and then
 * clears the app id.
 */
package com.brirebex.salienteyecommon.identity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.util.HttpUtil;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.FileUtils;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DeviceId extends SEClient {

	private static final String LOG_TAG = "b";
	private static String deviceId;

	/**
	 * Checks memory, then preferences, then either id file; a failed file read is logged and
	 * rethrown to the caller.
	 */
	protected static boolean hasStoredDeviceId(Context context) throws IOException {


		if (!TextUtils.isEmpty(deviceId)) {
			return true;
		}

		String id = PrefsHelper.getString2(StringRes.preference_server_device_id, null);
		if (!TextUtils.isEmpty(id)) {
			return true;
		}

		File imeiDir = new File(AppConfig.getAppFolder(context), "Pub");
		File imeiFile = new File(imeiDir, "device.id2");
		if (!imeiFile.exists()) {
			imeiFile = new File(imeiDir, "device.id");
		}
		if (imeiFile.exists()) {

			try {
				id = FileUtils.readFile(imeiFile);
			} catch (IOException e) {
				Analytics.logException("failed to read file " + imeiFile.getPath(), e);
				throw e;
			}
		}
		return !TextUtils.isEmpty(id);

	}

	public static String getDeviceId(Context context) {
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		// prefer the newer id file, fall back to the older one
		File imeiDir = new File(AppConfig.getAppFolder(context), "Pub");
		File imeiFile = new File(imeiDir, "device.id2");
		if (!imeiFile.exists()) {
			imeiFile = new File(imeiDir, "device.id");
		}
		// If neither file exists, the app id is cleared and registration starts; on the main
		// thread it runs in the background, so this call may return null.
		if (imeiFile.exists()) {

			try {
				deviceId = FileUtils.readFile(imeiFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// no stored id - register again
			AppInstance.clearAppId();
			registerDeviceAsync(context);
		}

		// A file that reads as empty, or fails to read, also leads to a registration attempt.
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		registerDeviceAsync(context);
		return deviceId;
	}

	public static void reset() {
		PrefsHelper.removeKey(StringRes.preference_server_device_id);
		DeviceId deviceId = new DeviceId();
		deviceId.registerDevice(UtilsApplication.getAppContext());

		AppInstance.clearAppId();
	}

	private void registerInBackground() {

		new Thread() {

			@Override
			public void run() {
				registerDevice(UtilsApplication.getAppContext());
			}
		}.start();

	}

	private static void registerDeviceAsync(final Context theContext) {
		// When offline nothing is attempted, and the caller keeps whatever id it already had.
		if (!NetworkMonitor.isConnected()) {
			return;
		}
		if (AndroidUtils.isOnMainThread()) {
			DeviceId deviceId = new DeviceId();
			deviceId.registerInBackground();
		} else {
			DeviceId deviceId = new DeviceId();
			deviceId.registerDevice(theContext);
		}
	}

	@Override
	public final String getSuffix() {
		return "/Device";
	}

	protected final void registerDevice(Context theContext) {
		HashMap<String, String> info = new HashMap<String, String>();
		String hardwareId = DeviceFingerprint.getHardwareId(theContext);
		info.put("h_id", hardwareId);
		info.put("model", AppConfig.getDeviceName());
		// For example, release "10" on API 29 gives "Android10 (API29)".
		String os = "Android" + (Build.VERSION.RELEASE == null ? " " : (Build.VERSION.RELEASE + " ")) + "(API" + Build.VERSION.SDK_INT
				+ ")";
		info.put("OS", os);

		// One registration at a time: a second one reads the id the first stored instead of POSTing again.
		synchronized (DeviceId.class) {
			String serverDeviceId=null;
			try {
				serverDeviceId = PrefsHelper.getString2(StringRes.preference_server_device_id, null);
				if(StringUtils.isEmpty(serverDeviceId)) {

					// The new id is taken from the device_id field of the POST reply.
					String registration_id = JsonUtil.getStringLogged(HttpUtil.request(buildKey(), "POST", info), "device_id");


					PrefsHelper.setString(StringRes.preference_server_device_id, registration_id);

					serverDeviceId = registration_id;
				}
				// The id is written to device.id2; a failed write is logged, and the cache is
				// still updated.
				if (serverDeviceId != null) {
					// persist the device id
					File appDir = new File(AppConfig.getAppFolder(theContext), "Pub");
					try {
						appDir.mkdirs();
						File imeiFile = new File(appDir, "device.id2");
						FileUtils.writeFile(imeiFile, serverDeviceId);
					} catch (Exception e) {
						Analytics.logException("ex_ados" + LOG_TAG, e);
					}

					deviceId = serverDeviceId;
				}
			} catch (Exception e) {
				Analytics.logException("ex_ados" + LOG_TAG, e);
			}
		}
		// Logged when, after all of the above, no id is known.
		if (TextUtils.isEmpty(deviceId)) {
			Analytics.logError("Who am I?", "Who m I?", LOG_TAG);
		}
	}
}
