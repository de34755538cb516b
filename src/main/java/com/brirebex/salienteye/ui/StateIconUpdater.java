/*
 * Sets the state label and circle image from EyeActivity.EyeState: the plain circle when disarmed,
 * green while arming or armed, red on alarm. Other states leave both views unchanged. Callers post
 * it through runOnUiThread, so run executes on the UI thread.
 */
package com.brirebex.salienteye.ui;

import com.brirebex.salienteye.R;

final class StateIconUpdater extends Thread {
    final AlarmDisplay display;
    StateIconUpdater(AlarmDisplay display) {
        this.display = display;
    }

    @Override
    public final void run() {
        int state = EyeActivity.EyeState.getState();
        switch (state) {
            case 0:
                display.stateText.setText("Disarmed(Tutorial)");
                display.stateCircle.setImageResource(R.drawable.circle);
                break;

            case 2:
                display.stateText.setText("Arming(Tutorial)");
                display.stateCircle.setImageResource(R.drawable.green_circle);
                break;

            case 3:
                display.stateText.setText("Armed(Tutorial)");
                display.stateCircle.setImageResource(R.drawable.green_circle);
                break;

            case 4:
                display.stateText.setText("Alarm!");
                display.stateCircle.setImageResource(R.drawable.red_circle);
                break;

            // State 1 and any unlisted value land here and keep the previous text and image.
            default:
                break;
        }
    }
}
