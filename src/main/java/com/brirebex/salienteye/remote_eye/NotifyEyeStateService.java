/*
 * Reports the device's eye state, and related fields, to the server. The static helpers run on the
 * caller's side: they build a parameter map from the common client params plus a state name and
 * other fields. enqueueIntent then serializes the map into an intent and starts the IntentService
 * in the foreground. onHandleIntent runs on the worker thread, posts the foreground notification
 * on O and later, and sends the map through EyeStateClient when the network is up. Otherwise it
 * retries once after 3 seconds on a separate HandlerThread. Each of its branches ends with
 * stopForegroundCompat, either directly or inside the delayed retry.
 */
package com.brirebex.salienteye.remote_eye;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteyecommon.SEClient;
import com.brirebex.salienteyecommon.AlarmState;
import com.brirebex.salienteyecommon.command.EyeStateClient;
import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyEyeStateService extends IntentService {

    private static final String TAG = NotifyEyeStateService.class.getSimpleName();

    private static final String EXTRA_PARAMS = TAG + ".params";
    private static final String ACTION_NOTIFY = TAG + ".notify";
    static String CHANNEL_ID = "salienteye:" + TAG;

    private EyeStateClient notifier = new EyeStateClient();

    public NotifyEyeStateService() {
        super(TAG);
    }

    /**
     * Returns the stored device name, falling back to the app name string when none is set.
     */
    public static String getDeviceName(Context ctx) {
        String unset = ctx.getString(R.string.salienteye_app_name);
        return PrefsHelper.getString2(R.string.preference_device_name, unset);
    }

    public static void sendStateWithExtras(Context context, int state, JSONObject extras) {
        HashMap<String, String> params = SEClient.createParams(context);
        params.put("state", AlarmState.alarmStateName(state));
        // A null extras is stored as a null value. If addMissingGcmError later runs, its parse
        // fails and it starts from an empty object.
        params.put("state_extras", extras == null ? null : extras.toString());
        enqueueIntent(context, params);
    }


    public static void sendPicture(Context context, String pictureUrl) {
        HashMap<String, String> params = SEClient.createParams(context);
        params.put("state", AlarmState.alarmStateName(EyeActivity.currentEyeState()));
        params.put("picture", pictureUrl);
        enqueueIntent(context, params);
    }

    private static void enqueueIntent(Context context, HashMap<String, String> params) {
        if (params != null && context != null) {
            // Each helper here sets "state", so every report made while set-up is unregistered
            // gets the error tag added.
            if (params.containsKey("state") && !SetUpService.isSetUpRegistered()) {
                addMissingGcmError(params);
            }
            Intent intent = new Intent(context, NotifyEyeStateService.class);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setAction(ACTION_NOTIFY);
            // The HashMap is serializable; onHandleIntent reads it back with getSerializableExtra.
            intent.putExtra(EXTRA_PARAMS, params);
            ContextCompat.startForegroundService(context, intent);
        } else {
            Analytics.logError("got null param", "NESC", TAG);
        }
    }

    public static void sendRemoteEnabled(Context context, boolean enabled) {
        HashMap<String, String> params = SEClient.createParams(context);
        params.put("state", AlarmState.alarmStateName(EyeActivity.currentEyeState()));
        params.put("name", getDeviceName(context));
        params.put("remote_enabled", Boolean.toString(enabled));
        enqueueIntent(context, params);
    }

    /**
     * Adds a tag to the errors array and keeps any other keys. Example: {"errors":["x"]} becomes
     * {"errors":["x","eye_missing_gcmid"]}. A missing or unparsable value becomes
     * {"errors":["eye_missing_gcmid"]}.
     */
    private static void addMissingGcmError(HashMap<String, String> params) {
        try {
            JSONObject errorsJson;
            try {
                errorsJson = new JSONObject(params.get("state_extras"));
            } catch (Exception e) {
                errorsJson = new JSONObject();
            }
            JSONArray errorsArray = errorsJson.optJSONArray("errors");
            if (errorsArray == null) {
                errorsArray = new JSONArray();
                errorsJson.put("errors", errorsArray);
            }
            errorsArray.put("eye_missing_gcmid");
            params.put("state_extras", errorsJson.toString());
        } catch (JSONException e) {
            Analytics.logException("ex_adderrortojson", e);
        }
    }

    /**
     * Limited to O and later, because the foreground notification is only started there.
     */
    private void stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    public static void sendRemoteEnabledFromPrefs(Context context) {
        HashMap<String, String> params = SEClient.createParams(context);
        params.put("state", AlarmState.alarmStateName(EyeActivity.currentEyeState()));
        params.put("name", getDeviceName(context));
        params.put("remote_enabled", Boolean.toString(PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)));
        enqueueIntent(context, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created at most once per service instance, on the first intent handled.
     */
    NotificationChannel channel = null;
    @Override
    protected void onHandleIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW
                );
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(channel);
                } else {
                    Analytics.logError("er_oHI_null_nm", "", TAG);
                }
            }
            AndroidUtils.startForegroundNotification(this, CHANNEL_ID);
        }
        if (intent != null && notifier != null) {
            final String action = intent.getAction();
            if (ACTION_NOTIFY.equals(action)) {
                final HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_PARAMS);
                if (NetworkMonitor.isConnected()) {
                    sendParams(params);
                    stopForegroundCompat();
                } else {
                    // retry once after a short delay when the network is down
                    HandlerThread thread = new HandlerThread("background-thread");
                    thread.start();
                    new Handler(thread.getLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkMonitor.isConnected()) {
                                sendParams(params);
                            } else {
                                Analytics.logError("er_oHI_net", "", TAG);
                            }
                            stopForegroundCompat();
                            // quitSafely (API 18+) lets already-queued messages finish first;
                            // older releases only have quit.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                thread.quitSafely();
                            } else {
                                thread.quit();
                            }
                        }
                    }, 3000);

                }
            } else {
                stopForegroundCompat();
            }
        } else {
            // The label tells a null intent apart from a null notifier.
            String error =
                    "null " + (intent == null ? "intnt" : "client");
            Analytics.logError("er_oHI_null_param", error, TAG);
            stopForegroundCompat();
        }
    }

    /**
     * A null map, for instance when the extra is missing, is rebuilt with the same fields as
     * sendRemoteEnabledFromPrefs, so the server still gets a complete report.
     */
    private void sendParams(HashMap<String, String> params) {
        if (params == null) {
            Analytics.logError("got_null_params", "oHI", TAG);
            params = SEClient.createParams(this);
            params.put("state", AlarmState.alarmStateName(EyeActivity.currentEyeState()));
            params.put("name", getDeviceName(this));
            params.put("remote_enabled", Boolean.toString(PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)));
        }
        notifier.sendState(params);
    }

    public static void sendStateAndName(Context context) {
        HashMap<String, String> params = SEClient.createParams(context);
        params.put("state", AlarmState.alarmStateName(EyeActivity.currentEyeState()));
        params.put("name", getDeviceName(context));
        enqueueIntent(context, params);
    }

}
