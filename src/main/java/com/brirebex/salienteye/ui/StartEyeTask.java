/*
 * Runs the pre-start checks for the eye and then either launches it or handles the failure.
 * runChecks refreshes network state before the inherited check run, buildChecks registers the
 * checks in order, and onChecksDone receives the combined AlertState. A clean result logs a start
 * event with the hour of day and starts DummyActivity for a result. Otherwise a login attempt may
 * start, and the activity's eyeClickInProgress flag is cleared.
 */
package com.brirebex.salienteye.ui;

import android.content.Intent;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.checks.AlertState;
import com.brirebex.salienteye.checks.BatteryCheck;
import com.brirebex.salienteye.checks.CheckRunner;
import com.brirebex.salienteye.checks.CheckTask;
import com.brirebex.salienteye.checks.DisarmPasswordCheck;
import com.brirebex.salienteye.checks.InternetCheck;
import com.brirebex.salienteye.checks.LoginCheck;
import com.brirebex.salienteye.checks.LowVolumeCheck;
import com.brirebex.salienteye.checks.NoAlertsCheck;
import com.brirebex.salienteye.checks.StorageCheck;
import com.brirebex.salienteye.checks.WifiSleepCheck;
import com.brirebex.salienteye.remote_eye.DummyActivity;
import com.brirebex.salienteyecommon.LoginController;
import com.brirebex.utils.Analytics;

import java.util.Calendar;

public final class StartEyeTask extends CheckTask {
    String fromSource;
    NewMainActivity activity2;
    public StartEyeTask(NewMainActivity activity, String from) {
        super(activity);
        this.activity2 = activity;
        this.fromSource = from;
    }
    @Override
    public final AlertState runChecks(Void... objects) {
        // Network state is refreshed before any check runs.
        NetworkMonitor.refresh();
        return super.runChecks(objects);
    }
    @Override
    public final void buildChecks(CheckRunner checkRunner) {
            // Each add returns the runner, which allows the chain; LoginCheck takes the activity's
            // purchaseHelper.
            checkRunner.add(new InternetCheck()).
            add(new LowVolumeCheck()).
                    add(new WifiSleepCheck()).
                    add(new StorageCheck()).
                    add(new BatteryCheck()).
                    add(new DisarmPasswordCheck()).
                    add(new NoAlertsCheck()).
                    add(new LoginCheck(activity2.purchaseHelper));

    }

    @Override
    public final void onChecksDone(AlertState alerts) {
        if (alerts.isClean()) {
            // The hour is 0 to 23, taken from a calendar in the device's default time zone.
            Analytics.logEvent("_Start_Eye",
                    "how", "from eye button", "hour_of_day", Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
            Intent intent = new Intent(activity2, DummyActivity.class);
            intent.putExtra("fromMain", true);
            intent.putExtra("from", fromSource);
            // The result comes back to activity2's onActivityResult under this request code.
            activity2.startActivityForResult(intent, 51651);
        } else {
            // flag 0x100: the login check failed
            if ((alerts.getAlerts().getTotal() & 0x100) == 256) {
                // Login is attempted only when not already logged in, with any pending callback
                // cleared first.
                if (!LoginController.isLoggedIn()) {
                    activity2.pendingCallback = null;
                    activity2.loginManager.attemptLogin();
                }
            }
            // Cleared only on failure; after a successful launch the flag is left as it was.
            activity2.eyeClickInProgress = false;
        }
    }
}
