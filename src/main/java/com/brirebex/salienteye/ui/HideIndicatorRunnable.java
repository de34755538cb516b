/*
 * Hides the countdown overlay's motion indicator; MotionIndicatorListener posts it to run one
 * second after the latest motion event.
 */
package com.brirebex.salienteye.ui;

import android.view.View;

final class HideIndicatorRunnable implements Runnable {

    final MotionCountdownView.MotionIndicatorListener listener;

    HideIndicatorRunnable(MotionCountdownView.MotionIndicatorListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.outer.motionView.setVisibility(View.INVISIBLE);
    }

}
