/*
 * Adds a toggle view and status texts to RemoteControl; the view's selected flag mirrors the
 * remote-enable preference. Taps and long presses lead into the inherited toggle and enable.
 * Because enable is overridden, each re-entry from the parent's dialogs and callbacks also passes
 * through here, and the view is refreshed whenever a call turns the preference from off to on.
 * Status texts also warn when no network is connected.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.view.View;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.PermissionHelper;
import com.brirebex.salienteyecommon.PlayServicesChecker;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteyecommon.identity.SetupRetryController;
import com.brirebex.salienteyecommon.identity.StillAliveReceiver;
import com.brirebex.utils.ActivityHost;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.TextToast;
import com.brirebex.utils.UtilsApplication;

public final class RemoteControlButton extends RemoteControl implements AlertOptionListener
{
    TextToast statusNotifier;
    View view;
    boolean initialized = true;
    SetupRetryController remoteSetup;

    public RemoteControlButton(Activity activity, View view, TextToast statusNotifier,
            SetupRetryController remoteSetupController)
    {
        // The parent constructor may already log in or disable remote control before the view
        // fields are set; the applyState call below then syncs the view.
        super(activity);
        this.view = view;
        this.view.setOnClickListener(this);
        this.view.setOnLongClickListener(this);
        this.statusNotifier = statusNotifier;
        this.activity = activity;
        this.remoteSetup = remoteSetupController;
        applyState(false);
    }

    /**
     * Re-sends the enabled state and re-arms the keep-alive, as activating remote control does.
     */
    public static void reconnect(Activity activity) {
        NotifyEyeStateService.sendRemoteEnabled(activity, true);
        StillAliveReceiver.scheduleLiveRepeating(activity);
    }

    private boolean checkConnection() {
        boolean canConnect = NetworkMonitor.isConnected();
        if (!canConnect) {
            this.showNoConnection();
        }
        return canConnect;
    }

    private void showNoConnection() {
        // Nothing is shown while the view is not selected or when there is no notifier.
        if (!view.isSelected() || (statusNotifier == null)) {
            return;
        }
        String text = activity.getString(R.string.remote_control) + ": " + UtilsApplication.getAppContext()
                .getString(R.string.no_connection);
        // The warning is enqueued only when it is not already the current text, so repeated checks
        // do not stack it.
        if (!statusNotifier.getText().equals(text)) {
            statusNotifier.enqueueText(text, UtilsApplication.getAppContext().getResources()
                    .getColor(R.color.Red));
        }
    }

    @Override
    public final void applyState(boolean showText)
    {
        boolean oldState = view.isSelected();
        boolean rcOn = PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
        view.setSelected(rcOn);
        view.invalidate();
        // Text and the connection check happen only when asked for and when the selection changed;
        // a change to on also warns if there is no connection.
        if (showText && (statusNotifier != null) && (oldState != view.isSelected())) {
            statusNotifier.showText(view.isSelected() ? activity.getString(R.string.remote_control_enabled) :
                    activity.getString(R.string.remote_control_disabled));
            if (view.isSelected()) {
                checkConnection();
            }
        }
    }

    @Override
    final void enable(boolean openRemoteList, boolean showRationale) {
        // Comparing the preference before and after detects a call that switched remote control on
        // right away. A call that stops at a dialog or permission request leaves it off, so
        // nothing is refreshed until the re-entering call succeeds.
        boolean enabledBefore = PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
        super.enable(openRemoteList, showRationale);
        boolean rcOn = PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
        if (rcOn && !enabledBefore) {
            applyState(true);
            statusNotifier.replaceText(activity.getString(R.string.remote_control_enabled),
                    AddressAlertOption.getMessageColor(true));
            checkConnection();
        }
    }

    @Override
    public final void onClick(View v)
    {
        // Permissions are requested only when turning on, and the callback replays this click once
        // they are granted.
        if (!PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)) {
            if (activity instanceof ActivityHost) {
                ActivityHost host = (ActivityHost) activity;
                boolean granted = com.brirebex.ui.PermissionHelper
                        .checkPermissionsWithCallback(host, PermissionHelper.getAllPermissions(activity),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        RemoteControlButton.this.onClick(v);
                                    }
                                }, null);
                if (!granted) {
                    return;
                }
            }
            PlayServicesChecker.checkPlayServices(activity);
        }

        // Turning on usually stops at the explanation dialog, so the old and new states match and
        // the update below is skipped, leaving it to the enable override. Turning off always
        // changes the state.
        boolean oldState = PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
        toggle();
        boolean newState = PrefsHelper.getBoolean2(R.string.preference_remote_enable, false);
        if (oldState != newState) {
            v.setSelected(newState);
            statusNotifier.replaceText(newState ? activity.getString(R.string.remote_control_enabled) :
                    activity.getString(R.string.remote_control_disabled),
                    AddressAlertOption.getMessageColor(newState));
            Analytics.logEvent("_UA_Remote_Btn_Click",
                    new String[]{"switch_to", newState ? "on" : "off"});
            // After a switch to on, a registration retry starts only if the controller has none
            // enabled or pending.
            if (PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)
                    && !remoteSetup.isRetryEnabled() && !remoteSetup.retryPending) {
                remoteSetup.retryRegistration();
            }
        }
    }

    @Override
    public final boolean onLongClick(View v)
    {
        // Only when the Play services check passes, a long press enables with the list opening on
        // activation and the explanation allowed; returning true consumes the press.
        if (PlayServicesChecker.checkPlayServices(activity)) {
            enable(true, true);
        }
        return true;
    }
}
