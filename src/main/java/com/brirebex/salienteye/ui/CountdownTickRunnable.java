/*
 * Renders one countdown tick on the UI thread. When the remaining seconds lie between 1 and the
 * arm delay in seconds, it shows the prefixed label, sets the seek bar and shows the layout;
 * otherwise it clears the label and hides the layout.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

import com.brirebex.salienteye.R;
import com.brirebex.utils.UtilsApplication;

final class CountdownTickRunnable extends Thread {
    final CountdownListener listener;
    CountdownTickRunnable(CountdownListener listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        if (listener.remainingSeconds > 0 && listener.remainingSeconds <= listener.motionAlarm.armDelayMs/ 1000) {
            String timerString = Integer.toString(listener.remainingSeconds);
            // Above 60 seconds the label uses minutes and two-digit seconds, e.g. 125 becomes
            // "2:05"; at 60 or below it is the plain number.
            if (listener.remainingSeconds > 60) {
                timerString = String.format("%d:%02d",
                        listener.remainingSeconds /60, listener.remainingSeconds %60);
            }
            String message = UtilsApplication.getAppContext().getString(R.string.countdown_message)
                    + timerString;
            listener.display.countDownLabel.setText(message);
            listener.display.countDownSeekBar.setProgress(listener.remainingSeconds);
            listener.display.countDownLayout.setVisibility(View.VISIBLE);
        } else {
            listener.display.countDownLabel.setText("");
            listener.display.countDownLayout.setVisibility(View.INVISIBLE);
        }
    }
}
