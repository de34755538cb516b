/*
 * Clears and hides the countdown label once the listener's remaining seconds are zero or less;
 * CountdownListener.onFinish posts it through runOnUiThread, so run executes on the UI thread.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

final class CountdownEndRunnable extends Thread {
    final CountdownListener listener;
    CountdownEndRunnable(CountdownListener listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        if (listener.remainingSeconds <= 0) {
            listener.display.countDownLabel.setText("");
            listener.display.countDownLayout.setVisibility(View.INVISIBLE);
        }
    }
}
