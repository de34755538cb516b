/*
 * Drives remote control on and off, with the state kept in the remote-enable preference. Turning
 * it on passes through a permission check, set-up registration, an optional explanation dialog, a
 * disarm-password check and login. enable re-enters itself from each dialog or permission
 * callback, with the same arguments or with showRationale lowered. activate is the final step,
 * reached directly when a session exists. disable and onLoggedOut switch the feature off.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brirebex.salienteye.R;
import com.brirebex.salienteye.checks.AlertState;
import com.brirebex.salienteye.checks.CheckRunner;
import com.brirebex.salienteye.checks.CheckTask;
import com.brirebex.salienteye.checks.DisarmPasswordCheck;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.salienteyecommon.LoginController;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.identity.AppInstance;
import com.brirebex.salienteyecommon.identity.SetUpService;
import com.brirebex.salienteyecommon.identity.StillAliveReceiver;
import com.brirebex.salienteyecommon.identity.StillAliveService;
import com.brirebex.salienteyecommon.ui.green.DialogBuilder;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.BaseActivity;
import com.brirebex.utils.PrefsHelper;

import java.util.Map;

public class RemoteControl implements LoginController.LoginListener
{
    private static final String LOG_TAG = "l";
    Activity activity;
    public LoginController loginController = null;
    /**
     * Written by enable from openRemoteList and read by activate to decide whether the remote list
     * opens.
     */
    private boolean enableRequested = false;

    public RemoteControl(Activity activity)
    {
        super();
        this.activity = activity;
        boolean rcOn = PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
        if (rcOn) {
            if (loginController == null) {
                loginController = new LoginController(this.activity, this);
            }
            loginController.checkBackgroundData();
            // At start-up, if remote control is on but there is no session, a saved client
            // password allows an automatic login; without one, the feature is switched off.
            if (!LoginClient.isLoggedIn()) {
                String password = PrefsHelper.getString3("client_password", null);
                if (password != null) {
                    loginController.autoLogin();
                } else {
                    disable(this.activity);
                }
            }
        }
    }

    public static void disable(Context context) {
        PrefsHelper.setBoolean(R.string.preference_remote_enable, false);
        NotifyEyeStateService.sendRemoteEnabled(context, false);
        // Only a BaseActivity has its focus handler re-run with true; any other context gets just
        // the preference and service updates.
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).onWindowFocusChanged(true);
        }
    }

    public static Map<String, String> getAllPermissions(Context context) {
        return PermissionHelper.getAllPermissions(context);
    }

    public static boolean isEnabled()
    {
        return PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
    }

    private void connectOrShowList() {
        if (loginController == null) {
            loginController = new LoginController(activity, this);
        }
        // With a session the remote list opens at once; otherwise a login starts through the
        // controller, which holds this object as its listener.
        if (LoginClient.isLoggedIn()) {
            activity.startActivity(new Intent(activity, RemoteListActivity.class));
        } else {
            loginController.attemptLogin();
        }
    }

    private void activate() {
        // The list opens before the preference is set, and only when the enabling call asked for
        // it.
        if (enableRequested) {
            activity.startActivity(new Intent(activity, RemoteListActivity.class));
        }
        PrefsHelper.setBoolean(R.string.preference_remote_enable, true);
        NotifyEyeStateService.sendRemoteEnabled(activity, true);
        StillAliveReceiver.scheduleLiveRepeating(activity);
        activity.onWindowFocusChanged(true);
    }

    public final void toggle()
    {
        // Chooses by the stored preference, not by the view. For example, when off: enable(false,
        // true) shows the explanation, OK calls enable(false, false), and with a session that
        // reaches activate.
        boolean rcOn = PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
        if (rcOn) {
            disable(activity);
        } else {
            enable(false, true);
        }
    }

    void enable(final boolean openRemoteList, final boolean showRationale) {
        // The permission gate runs only while remote control is off and the activity can host the
        // request; if anything is not granted, this call stops and the callback repeats it with
        // the same arguments.
        if (!PrefsHelper.getBoolean2(R.string.preference_remote_enable, false) &&
                activity instanceof ActivityHost) {
            ActivityHost host = (ActivityHost) activity;
            boolean granted = com.brirebex.ui.PermissionHelper.checkPermissionsWithCallback(host,
                    com.brirebex.salienteyecommon.PermissionHelper.getAllPermissions(activity),
                    new Runnable() {
                        @Override
                        public void run() {
                            enable(openRemoteList, showRationale);
                        }
                    }, null);
            if (!granted) {
                return;
            }
        }

        if (SetUpService.isSetUpRegistered()) { // proceed to log in
            // Registration runs only on a pass without the rationale, such as the one started by
            // the explanation's OK button.
            if (!showRationale) {
                AppInstance.register(activity);
            }
            enableRequested = openRemoteList;
            // The explanation shows when requested and while its preference is true (default
            // true); this pass then returns without changing any state.
            if (showRationale && PrefsHelper.getBoolean2(R.string.show_remote_explanation, true)) {
                DialogBuilder builder = new DialogBuilder(activity);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enable(openRemoteList, false);
                    }
                });
                builder.setMessage(R.string.remote_explanation);
                builder.show(null);
                return;
            }
            if (LoginClient.isLoggedIn()) {
                activate();
            } else {
                // Without a session the disarm password must pass first. Only a clean result
                // continues, through the device-name dialog if no name has been set yet, to
                // connectOrShowList.
                new CheckTask(activity) {
                    @Override
                    public final void buildChecks(CheckRunner checks) {
                        checks.add(new DisarmPasswordCheck());
                    }

                    @Override
                    public final void onChecksDone(AlertState result) {
                        if (result.isClean()) {
                            if (!PrefsHelper.getBoolean2(R.string.device_name_set, false)) {
                                new DeviceNameDialog(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        connectOrShowList();
                                    }
                                }).show();
                            } else {
                                connectOrShowList();
                            }
                        }
                    }
                }.execute();
            }
        } else { // set-up is not registered yet: offer a retry
            // When not registered, the keep-alive is still scheduled, and the retry button
            // requests a test send and repeats enable with the same arguments.
            StillAliveReceiver.scheduleLiveRepeating(activity);
            DialogBuilder builder = SetUpService.buildGcmMissingDialog(activity);
            builder.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StillAliveService.requestTestSend(activity);
                    enable(openRemoteList, showRationale);
                    dialog.dismiss();
                }
            });
            builder.show(null);
        }
    }

    @Override
    public final void onLoggedIn()
    {
        activate();
    }

    @Override
    public final int getRequestCode()
    {
        // Uses the framework cancel string id as the request code value.
        return android.R.string.cancel;
    }

    @Override
    public final void onLoggedOut()
    {
        disable(activity);
    }

    @Override
    public final void onLoginCancelled()
    {
    }
}
