/*
 * Receives CountdownTimer callbacks for the arm countdown and posts all view work to the
 * activity's UI thread. The first tick hides the choosers and refreshes the state indicator, later
 * ticks update the countdown display, and onFinish hides the display and detaches this listener
 * once no seconds remain.
 */
package com.brirebex.salienteye.ui;

import com.brirebex.salienteye.MotionAlarm;
import com.brirebex.utils.CountdownTimer;

final class CountdownListener implements CountdownTimer.TickListener {
    final AlarmDisplay display;
    final MotionAlarm motionAlarm;
    /**
     * Holds the latest seconds value for the posted runnables, which read it when they run rather
     * than when they are posted.
     */
    int remainingSeconds;
    CountdownListener(final AlarmDisplay display, final MotionAlarm motionAlarm) {
        this.display = display;
        this.motionAlarm = motionAlarm;
        remainingSeconds = 0;
    }
    @Override
    public final void onTick(int seconds) {
        remainingSeconds = seconds;
        if (!display.alarmStarted) {
            display.alarmStarted = true;
            display.activity.runOnUiThread(new CountdownStartRunnable(this));
            display.activity.runOnUiThread(new StateIconUpdater(display));
        }
        // Ticks above the arm delay are dropped while the countdown is hidden; e.g. with
        // armDelayMs 30000, a tick of 45 is skipped. Once the layout is showing, every tick is
        // posted so the runnable can hide it again.
        if (seconds > (motionAlarm.armDelayMs / 1000) && !display.countDownLayout.isShown()) return;
        display.activity.runOnUiThread(new CountdownTickRunnable(this));
    }
    @Override
    public final void onFinish(int seconds) {
        remainingSeconds = seconds;
        if (display.activity != null) {
            display.activity.runOnUiThread(new CountdownEndRunnable(this));
        } else {
            return;
        }
        // Only a finish at zero or fewer seconds removes this listener from the timer and resets
        // the info area.
        if (remainingSeconds <= 0) {
            if (motionAlarm != null && motionAlarm.countdownTimer != null) {
                motionAlarm.countdownTimer.removeListener(this);
            }
            if (display.alarmTextView != null) {
                display.activity.runOnUiThread(new CountdownResetRunnable(this));
            }
        }
    }
}
