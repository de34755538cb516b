/*
 * Forwards motion state changes to the display: after the inherited handling, it refreshes the
 * status icons and posts a state-indicator refresh to the UI thread.
 */
package com.brirebex.salienteye.ui;

final class AlarmStateListener extends MotionCountdownView.MotionIndicatorListener {
    final AlarmDisplay display;
    AlarmStateListener(final AlarmDisplay display) {
        // A qualified super call is needed because MotionIndicatorListener is an inner class of
        // MotionCountdownView and requires an enclosing instance.
        display.super();
        this.display = display;
    }

    @Override
    public final void onMotionStateChanged(boolean state) {
        super.onMotionStateChanged(state);
        display.updateIcons();
        display.activity.runOnUiThread(new StateIconUpdater(display));
    }
}
