/*
 * Makes the countdown overlay's motion indicator visible and raises it above its siblings;
 * MotionIndicatorListener posts it when a motion event finds the indicator hidden.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

final class ShowIndicatorRunnable implements Runnable {

    final MotionCountdownView.MotionIndicatorListener listener;

    ShowIndicatorRunnable(MotionCountdownView.MotionIndicatorListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.outer.motionView.setVisibility(View.VISIBLE);
        listener.outer.motionView.bringToFront();
    }

}
