/*
 * Hides the center button and, where they were found, the camera and delay choosers.
 * CountdownListener posts this once, on the first tick, through runOnUiThread.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

final class CountdownStartRunnable extends Thread {
    final CountdownListener listener;
    CountdownStartRunnable(CountdownListener listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        listener.display.centerButton.setVisibility(View.GONE);
        if (listener.display.camChooser != null)
            listener.display.camChooser.setVisibility(View.GONE);
        if (listener.display.delayChooser != null)
            listener.display.delayChooser.setVisibility(View.GONE);
    }
}
