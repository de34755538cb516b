/*
 * Checks that the Wi-Fi sleep policy is set to never while Wi-Fi is on. It first tries to write
 * that value, then reads it back and raises alert id 1 with a dialog when it differs. The check
 * runs only with a context, when not dismissed, and when isAlertConfigured allows it. The static
 * dismissed flag, set by the dialog's positive button, makes later runs end clean. show opens the
 * same dialog with the "maybe" message and no monitor.
 */
package com.brirebex.salienteye.checks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.Monitor;
import com.brirebex.utils.UtilsApplication;

public class WifiSleepCheck extends InternetCheck {
  private static final String TAG = "m";
  static boolean dismissed = false;

  /**
   * Uses the "maybe" wording because no policy value has been read before this call.
   */
  public static void show(Context ctx) {
    showDialog(true, ctx, null);
  }

  /**
   * maybe chooses between the two message strings. The neutral button opens the Wi-Fi IP settings
   * through ctx, which the null test guarantees is set.
   */
  private static void showDialog(final boolean maybe, final Context ctx, final Monitor monitor) {
    if (ctx == null) {
      return;
    }

    final DialogBuilder builder = new DialogBuilder(ctx);
    builder.setTitle(R.string.salient_eye_wifi_alarm);
    builder.setMessage(maybe ? R.string.device_wifi_sleep_enabled_maybe : R.string.device_wifi_sleep_enabled);
    builder.setPositiveButton(R.string.its_fine, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int which) {
        dismissed = true;
        dialog.dismiss();
      }
    });
    builder.setNeutralButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ctx.startActivity(new Intent(Settings.ACTION_WIFI_IP_SETTINGS));
      }
    });
    if (monitor == null) {
      builder.show(null);
    } else {
      builder.show(monitor);
    }
  }

  @Override
  public final void performCheck(Context ctx, final Monitor monitor) {
    state.reset();
    // Returns without notifying the monitor, unlike the later exits.
    if (ctx == null) {
      return;
    }

    if (dismissed || !isAlertConfigured()) {
      if (monitor != null) {
        monitor.notifyWaiters();
      }
      return;
    }

    // The same key is used for both the System and Global settings tables.
    final String wifiSleepPolicyKey = "wifi_sleep_policy";
    final Context appContext = UtilsApplication.getAppContext();
    // Set only when Wi-Fi is enabled. If Wi-Fi is disabled, or there is no app context or Wi-Fi
    // service, the check ends clean.
    boolean wifiEnabled = false;
    if (appContext != null) {
      final WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null && wifiManager.isWifiEnabled()) {
        wifiEnabled = true;
      }
    }

    if (!wifiEnabled) {
      if (monitor != null) {
        monitor.notifyWaiters();
      }
      return;
    }

    final ContentResolver cr = (ctx == null ? UtilsApplication.getAppContext() : ctx).getContentResolver();
    try {
      // Tries to force the policy to never. A failure is logged, and the read below still decides
      // the result.
      Settings.System.putInt(cr, wifiSleepPolicyKey, Settings.System.WIFI_SLEEP_POLICY_NEVER);
    } catch (Exception e) {
      Analytics.logException("ex_" + TAG, e);
    }
    if (ctx != null) {
      try {
        // Before API 17 the value is read from Settings.System; from API 17 on it is read from
        // Settings.Global.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
          // getInt without a default throws when the key is absent. The catch logs that, and the
          // check ends clean.
          if (Settings.System.getInt(cr, wifiSleepPolicyKey) != Settings.System.WIFI_SLEEP_POLICY_NEVER) {
            state.addAlert(1);
            showDialog(false, ctx, monitor);
            // Returns so the monitor is handed to the dialog rather than notified here.
            return;
          }
        } else {
          if (Settings.Global.getInt(cr, wifiSleepPolicyKey) != Settings.Global.WIFI_SLEEP_POLICY_NEVER) {
            state.addAlert(1);
            showDialog(false, ctx, monitor);
            return;
          }
        }
      } catch (Exception e) {
        Analytics.logException("ex_" + TAG, e);
      }
    }

    // Reached when the policy already reads never, or after a logged read error.
    if (monitor != null) {
      monitor.notifyWaiters();
    }
  }
}
