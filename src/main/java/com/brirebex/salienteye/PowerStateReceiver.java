/*
 * Debounces power-supply broadcasts and notifies by SMS and email. An action may carry a
 * "brirebex.power_action." prefix, which is stripped before matching. A change of power state
 * schedules a PowerNotifyTask 20 s later; a further change before it runs cancels it and schedules
 * nothing, so a quick unplug and replug sends no alert. BatteryLowReceiver alerts once, and its
 * flag is cleared by the outer receiver when power is disconnected, so the next low-battery
 * broadcast alerts again.
 */
package com.brirebex.salienteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.ui.SmsAlertSetting;
import com.brirebex.salienteyecommon.messaging.NotifyByEmailClient;
import com.brirebex.salienteyecommon.messaging.NotifyUserService;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.UtilsApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PowerStateReceiver extends BroadcastReceiver {
    public static final String TAG = PowerStateReceiver.class.getSimpleName();
    /**
     * Starts as connected, so a first "connected" broadcast is treated as no change and ignored.
     */
    public boolean powerConnected = true;
    private Timer powerTimer;
    BatteryLowReceiver lowBatteryReceiver = null;
    public PowerNotifyTask pendingPowerTask;
    NotifyByEmailClient emailSender = new NotifyByEmailClient(null);

    public PowerStateReceiver() {
        this.lowBatteryReceiver = null;
    }

    public PowerStateReceiver(final BatteryLowReceiver lowReceiver) {
        this.lowBatteryReceiver = lowReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        final String PREFIX = "brirebex.power_action.";
        // Custom-prefixed actions are reduced to the plain system action, so both forms take the
        // same path below.
        if (action.startsWith(PREFIX)) {
            action = action.substring(PREFIX.length());
        }
        if (action.equals(Intent.ACTION_POWER_CONNECTED)
                || action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            final boolean power = action.equals(Intent.ACTION_POWER_CONNECTED);
            if (this.powerConnected == power) {
                // no change, ignore
                return;
            }

            this.powerConnected = power;
            final String powerString = this.powerConnected ? "connected"
                    : "disconnected";
            Analytics.logInfo(TAG, "the power was: " + powerString);

            if (this.powerConnected == false && lowBatteryReceiver != null) {
                // if power supply has been unplugged, reset notified
                lowBatteryReceiver.notified = false;
            }
            // Example: a disconnect at 0 s schedules a task for 20 s, and a reconnect at 10 s
            // cancels it and returns, leaving the state connected with no alert. If the earlier
            // task has already run, a new one is scheduled instead.
            if (pendingPowerTask != null && pendingPowerTask.executed == false) {
                // previous pending task that is currently sleeping, cancel it
                powerTimer.cancel();
                powerTimer.purge();
                powerTimer = null;
                pendingPowerTask = null;
                return;
            }

            // create new timer task
            powerTimer = new Timer();
            pendingPowerTask = new PowerNotifyTask(this.powerConnected);
            // Fires 20,000 ms later on the timer's own thread, and it is the change to the state
            // still current at that time that gets reported.
            powerTimer.schedule(pendingPowerTask, 20000);

        }
    }

    public static final class BatteryLowReceiver extends BroadcastReceiver {
        /**
         * Set on the first low-battery broadcast and cleared only by the outer receiver on a power
         * disconnect, so alerts repeat at most once per unplug.
         */
        public boolean notified;

        @Override
        public final void onReceive(final Context context, Intent intent) {
            final String PREFIX = "brirebex.power_action.";
            String action = intent.getAction();
            if (action.startsWith(PREFIX)) {
                action = action.substring(PREFIX.length());
            }
            if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                if (this.notified == false) {
                    this.notified = true;
                    Analytics.logInfo(TAG, "Battery low");
                    // Both channels sit behind the low-battery preference, and each is sent only
                    // when its own alert preference is on.
                    if (PrefsHelper.getBoolean2(R.string.preference_notify_low_battery, false)) {
                        if (PrefsHelper.getBoolean2(R.string.preference_sms_alert, false)) {
                            SmsAlertSetting.sendToSavedNumbers(SalientEyeApplication.getAppContext().getString(R.string.battery_low_message,
                                    PrefsHelper.getString2(R.string.preference_device_name, "")));
                        }
                        if (PrefsHelper.getBoolean2(R.string.preference_email_alert, false)) {
                            final String powerEmailAddress = PrefsHelper.getString2(
                                    R.string.preference_email_address, "");
                            final JSONObject data = JsonUtil.toJsonObject("deviceName", NotifyEyeStateService.getDeviceName(UtilsApplication.getAppContext()));
                            NotifyUserService.sendNotification(context, powerEmailAddress, "low_battery", data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Captures the power state at scheduling time, so the message describes the change that
     * started the wait.
     */
    final class PowerNotifyTask extends TimerTask {
        private boolean connected;
        boolean executed = false;

        public PowerNotifyTask(boolean connected) {
            this.connected = connected;
        }

        @Override
        public final void run() {
            // Set before anything else, so the receiver treats this task as no longer pending even
            // while it is still sending.
            this.executed = true;
            if (PrefsHelper.getBoolean2(R.string.preference_notify_power_supply, false)) {
                if (PrefsHelper.getBoolean2(R.string.preference_sms_alert, false)) {

                    SmsAlertSetting.sendToSavedNumbers(SalientEyeApplication.getAppContext().getString(
                            (this.connected) ? R.string.power_supply_connected_message
                                    : R.string.power_supply_disconnected_message,
                            PrefsHelper.getString2(R.string.preference_device_name, "")));
                }

                // send an email to the user
                if (PrefsHelper.getBoolean2(R.string.preference_email_alert, false)) {
                    try {

                        final String address = PrefsHelper.getString2(R.string.preference_email_address, "");
                        JSONObject extrasData = JsonUtil.toJsonObject("deviceName", NotifyEyeStateService.getDeviceName(UtilsApplication.getAppContext()));
                        final String purpose = connected ? "power_connected" : "power_disconnected";
                        // A send failure is logged as an email error and ends the task; the outer
                        // catch covers failures while building the address or the device-name
                        // data.
                        try {
                            emailSender.sendNotification(SalientEyeApplication.getAppContext(), address, purpose, extrasData);
                        }
                        catch(Exception e) {
                            Analytics.logException("ex_email", e);
                            return;
                        }

                    } catch (Exception e) {
                        Analytics.logException("ex_" + TAG, e);
                    }
                }
            }
        }
    }

}
