/*
 * Builds a hardware id for the device by hashing a concatenation of device identifiers into a
 * UUID, which is cached for the life of the process. shouldUseLegacyId picks one of two recipes
 * once, using in turn the static hidVersion, a stored preference, a "hid.ver" file in the app's
 * Pub folder, whether a device id is already stored, and whether phone-state permission is
 * granted. It persists its choice so the recipe stays the same on later runs. The legacy recipe
 * joins the IMEI, Android id, build fields and serial; the other recipe adds MediaDrm
 * device-unique ids after the IMEI.
 */
package com.brirebex.salienteyecommon.identity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.FileUtils;
import com.brirebex.utils.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class DeviceFingerprint {

	private static final String LOG_TAG = "c";
	/**
	 * Null until computeId succeeds; after an IOException it stays null, so the next call tries
	 * again.
	 */
	private static String cachedId;

	private static String getSerial() {
		String serial = "";
		try {
			// Reads Build.SERIAL by reflection; any failure gives the fixed value "s".
			serial = Build.class.getField("SERIAL").get(null).toString();
		} catch (Exception exception) {
			serial = "s";
		}
		return serial;
	}

	public static String getHardwareId(Context context) {
		if (cachedId != null) {
			return cachedId;
		}
		try {
			String id = computeId(context);
			cachedId = id;
		} catch (IOException e) {
			Analytics.logException("failed to create instance", e);
		}
		return cachedId;

	}

	@SuppressLint("NewApi")
	private static String getBuildInfo() {
		String id;
		id = "";

		try {
			if (Build.BOARD != null) {
				id += Build.BOARD;
			}
			if (Build.BRAND != null) {
				id += Build.BRAND;
			}
			if (Build.CPU_ABI != null) {
				id += Build.CPU_ABI;
			}
			if (Build.DEVICE != null) {
				id += Build.DEVICE;
			}
			if (Build.MANUFACTURER != null) {
				id += Build.MANUFACTURER;
			}
			if (Build.MODEL != null) {
				id += Build.MODEL;
			}
			if (Build.PRODUCT != null) {
				id += Build.PRODUCT;
			}
			if (Build.VERSION.SDK_INT >= 9) {
				if (Build.SERIAL != null) {
					id += Build.SERIAL;
				}
			}
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * 0 means not decided yet, 1 the legacy recipe, 2 the newer one; a value decided here is also
	 * written to preferences.
	 */
	private static int hidVersion = 0;

	private static boolean shouldUseLegacyId(Context theContext) throws IOException {
		if (hidVersion == 2) {
			return false;
		} else if (hidVersion == 1) {
			return true;
		}

		// A stored preference decides before the file is checked; the file is consulted only when
		// the preference is neither 1 nor 2.
		int storedVersion = PrefsHelper.getInt2(StringRes.preference_hidVersion);
		if (storedVersion == 2) {
			hidVersion = 2;
			return false;
		} else if (storedVersion == 1) {
			hidVersion = 1;
			return true;
		}

		File appFolder = new File(AppConfig.getAppFolder(theContext), "Pub");
		File idFile = new File(appFolder, "hid.ver");

		if (idFile.exists()) {
			String hidVer = FileUtils.readFile(idFile);
			// Only content that is exactly "2" counts; anything else falls through to the next
			// checks.
			if ("2".equals(hidVer)) {
				hidVersion = 2;
				PrefsHelper.setInt(StringRes.preference_hidVersion, 2);
				return false;
			}
		}

		// With no device id stored anywhere, the newer recipe is chosen and recorded.
		if (!DeviceId.hasStoredDeviceId(theContext)) {
			markLegacyHid(theContext);
			return false;
		}

		int result = android.support.v4.app.ActivityCompat.checkSelfPermission(theContext, Manifest.permission.READ_PHONE_STATE);

		// Without phone-state permission getImei would return "" and the legacy hash would change,
		// so the code switches to version 2 and resets the device id to register under the new
		// hash.
		if (result != PackageManager.PERMISSION_GRANTED) {
			markLegacyHid(theContext);
			DeviceId.reset();
			return false;
		} else {
			hidVersion = 1;
			PrefsHelper.setInt(StringRes.preference_hidVersion, 1);
			return true;
		}
	}

	/**
	 * Records version 2 in preferences, in memory and in the hid.ver file; a failed file write is
	 * only logged, and the preference is already set by then.
	 */
	private static void markLegacyHid(Context theContext) {
		PrefsHelper.setInt(StringRes.preference_hidVersion, 2);
		hidVersion = 2;

		try {
			File appDir = new File(AppConfig.getAppFolder(theContext), "Pub");
			appDir.mkdirs();
			File imeiFile = new File(appDir, "hid.ver");
			FileUtils.writeFile(imeiFile, "2");

		} catch (Exception e) {
			Analytics.logException("ex_mnd" + LOG_TAG, e);
		}
	}

	private static String computeId(Context theContext) throws IOException {

		// Missing permissions are only logged; the id is still computed from whatever identifiers
		// can be read.
		if (!PermissionHelper.hasPermissions(theContext) && cachedId == null) {
			Analytics.logException("missing permissions for creation", new Exception("Permission Exception"));
		}
		UUID phoneIdComputed;

		if (shouldUseLegacyId(theContext)) {
			String phoneId = getImei(theContext);
			phoneId += getAndroidId(theContext);

			phoneId += getBuildInfo();

			// check for android serial if available
			phoneId += getSerial();

			// The high 64 bits are the hash of the whole string and the low 64 bits the hash of
			// its middle; for length 20 that is substring(5, 16), 11 characters. Each int hash is
			// sign-extended to a long.
			phoneIdComputed = new UUID(phoneId.hashCode(), phoneId.substring(phoneId.length() / 4, phoneId.length() * 3 / 4 + 1).hashCode());
		} else {
			String phoneId = "";

			phoneId += getImei(theContext);

			// MediaDrm is used only from API 18 on, and each scheme is tried on its own: a scheme
			// that fails adds nothing, and one that works adds its bytes in a form such as "[12,
			// -3, ...]".
			if (AndroidUtils.isSdkAtLeast(18)) {

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid1).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid2).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid3).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid4).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid5).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid6).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid7).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

				try {
					phoneId += Arrays.toString(new MediaDrm(drmUuid8).getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
				} catch (Exception ex) {
				}

			}


			phoneId += getAndroidId(theContext);

			phoneId += getBuildInfo();

			// check for android serial if available
			phoneId += getSerial();

			phoneIdComputed = new UUID(phoneId.hashCode(), phoneId.substring(phoneId.length() / 4, phoneId.length() * 3 / 4 + 1).hashCode());

		}
		return phoneIdComputed.toString();
	}

	/**
	 * Scheme UUIDs queried one by one in computeId.
	 */
	private static final UUID drmUuid1 = new UUID(1186680826959645954L, -5988876978535335093L);
	private static final UUID drmUuid2 = new UUID(-2129748144642739255L, 8654423357094679310L);
	private static final UUID drmUuid3 = new UUID(-1301668207276963122L, -6645017420763422227L);
	private static final UUID drmUuid4 = new UUID(-7348484286925749626L, -6083546864340672619L);
	private static final UUID drmUuid5 = new UUID(1186680826959645954L, -5988876978535335093L);
	private static final UUID drmUuid6 = new UUID(-2129748144642739255L, 8654423357094679310L);
	private static final UUID drmUuid7 = new UUID(-1301668207276963122L, -6645017420763422227L);
	private static final UUID drmUuid8 = new UUID(-7348484286925749626L, -6083546864340672619L);

	/**
	 * Returns "" when the setting is null or reading it throws.
	 */
	private static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				androidId = "";
			}
		} catch (Exception e) {
		}
		return androidId;
	}

	/**
	 * Returns "" when there is no context, no phone-state permission, no id, or an error.
	 */
	private static String getImei(Context context) {
		String imei = "";
		if (context == null) {
			return imei;
		}
		int result = android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

		if (result != PackageManager.PERMISSION_GRANTED) {
			return imei;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			imei = tm.getDeviceId();

			if (imei == null) {
				imei = "";
			}
		} catch (Exception e) {
		}
		return imei;
	}

}
