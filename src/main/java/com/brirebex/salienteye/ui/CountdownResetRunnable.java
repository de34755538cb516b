/*
 * Runs on the UI thread after the countdown finishes: it hides the info area, repoints the
 * display's infoArea field to the alarm text view, then posts a state-indicator refresh.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

final class CountdownResetRunnable extends Thread {
    final CountdownListener listener;
    CountdownResetRunnable(CountdownListener listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        listener.display.infoArea.setVisibility(View.GONE);
        listener.display.infoArea = listener.display.alarmTextView;
        listener.display.activity.runOnUiThread(new StateIconUpdater(listener.display));
    }
}
