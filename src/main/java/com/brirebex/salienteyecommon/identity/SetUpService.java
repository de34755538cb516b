/*
 * Queues its work through JobIntentService under a fixed job id. On the worker thread it reads the
 * push token and device id, and registers the app instance only when both are present. It then
 * renews the login session and broadcasts ACTION_SETUP_REFRESH to this package. The static
 * registered flag holds the result of the latest run for other threads.
 */
package com.brirebex.salienteyecommon.identity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.brirebex.salienteye.util.StringUtils;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.ResourceIds.StringRes;
import com.brirebex.salienteyecommon.messaging.GcmRegistrationHelper;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.Analytics;

/**
 * Sets this installation up with the web service in the background: push token, device id and app
 * instance registration, then the ACTION_SETUP_REFRESH broadcast. Runs again on every start.
 */
public class SetUpService extends JobIntentService {
    public static final String ACTION_SETUP_REFRESH = "com.brirebex.salienteye.SetUpRefresh";
    /**
     * volatile because it is written on the work thread and read from other threads.
     */
    private static volatile boolean registered;

    /**
     * True once a set-up in this process has registered the push token with the service.
     */
    public static boolean isSetUpRegistered() {
        return registered;
    }

    public static void startSetUp(Context context) {
        try {
            // The job id is the class name's hash, the same on every call, as JobIntentService
            // expects for one service class; a failure to enqueue is logged, not thrown.
            enqueueWork(context, SetUpService.class, SetUpService.class.getName().hashCode(), new Intent(context, SetUpService.class));
        } catch (Exception ex) {
            Analytics.logException("ex_setup", ex);
        }
    }

    /**
     * Says that push messages cannot reach this device yet; the caller may add buttons, then shows it.
     */
    public static DialogBuilder buildGcmMissingDialog(Context context) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setMessage(StringRes.gcm_id_missing_message);
        builder.setPositiveButton(android.R.string.ok, null);
        return builder;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String token = GcmRegistrationHelper.getRegistrationId();
        String deviceId = DeviceId.getDeviceId(this);
        // The && chain short-circuits: updateAppInstance runs only when both token and device id
        // are non-empty, and a missing one leaves registered false.
        registered = !StringUtils.isEmpty(token) && !StringUtils.isEmpty(deviceId) && new AppInstance().updateAppInstance(this);
        // Runs whatever the registration result was.
        new LoginClient().renewSessionIfNeeded(this);
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(ACTION_SETUP_REFRESH).setPackage(getPackageName()));
    }
}
