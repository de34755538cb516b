/*
 * Overlay for the eye screen that shows a motion indicator, a warning when motion keeps restarting
 * the arming delay, and a countdown label with a seek bar for that delay. attachEye must be called
 * with the MotionAlarm after construction. It registers an indicator-flashing listener, a listener
 * that restarts the arm delay on motion, the seek bar handlers, and a tick listener on the alarm's
 * countdown timer. Timer callbacks change views through runOnUiThread, while motion callbacks post
 * indicator changes to the view itself.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirebex.salienteye.MotionAlarm;
import com.brirebex.salienteye.R;
import com.brirebex.utils.CountdownTimer;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.SoundPlayer;
import com.brirebex.utils.Stopwatch;
import com.brirebex.utils.TextToast;
import com.brirebex.utils.UtilsApplication;

public class MotionCountdownView extends OverlayView {

	public static final String TAG = "h";
    protected TextView countDownLabel;
    protected SeekBar countDownSeekBar;
    protected View motionView;
	protected TextToast eyeNotifier;
	protected View countDownLayout;

	protected MotionCountdownView(Activity activity){
        super(activity);
        // Inflation happens here through show(), so initViews has filled motionView and
        // eyeNotifier before attachEye can be called on the new instance.
        show();
    }

    @Override
	protected int getLayoutResId() {
		return R.layout.eye_activity_display;
	}

    public void attachEye(final MotionAlarm eye) {
        eye.addListener(new MotionIndicatorListener());
        eye.addListener(new MotionResetListener(eye));
        setupCountDown(eye);
        eye.countdownTimer.addListener(new CountdownTimer.TickListener(){

            // Latest remaining seconds. The timer callbacks write it, and the posted UI runnables
            // read it later when they run.
            int seconds = 0;

            @Override
            public final void onTick(int remainingSeconds) {
                seconds = remainingSeconds;
                // UI work is posted only when the remaining time is within the arm delay, or while
                // the countdown is still shown so it can be hidden. For example, with armDelayMs
                // 30000 a tick at 45 s left posts nothing unless the layout is visible.
                if(eye.armDelayMs/1000 >= seconds || countDownLayout.isShown()) {
                    activity.runOnUiThread(new Thread(){
                        @Override
                        public final void run() {
                            if(seconds>0 && seconds <= eye.armDelayMs/1000) {
                                String secondsString = Integer.toString(seconds);
                                // Above a minute the value is shown as minutes and seconds, e.g.
                                // 125 becomes 2:05; the seek bar still gets the raw seconds.
                                if(seconds>60) {
                                    secondsString = String.format("%d:%02d", seconds / 60, seconds % 60);
                                }
                                String message = UtilsApplication.getAppContext().getString(R.string.countdown_message) + secondsString;
                                countDownLabel.setText(message);
                                countDownSeekBar.setProgress(seconds);
                                countDownLayout.setVisibility(View.VISIBLE);
                            } else {
                                countDownLabel.setText("");
                                countDownLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public final void onFinish(int remainingSeconds) {
                seconds = remainingSeconds;
                if(activity!=null) {
                    activity.runOnUiThread(new Thread(){
                        @Override
                        public final void run() {
                            // Once the countdown reaches zero, the indicator gets the
                            // motion-detected image capped at 150 px high, the countdown is hidden
                            // and the flip button is taken out of the layout.
                            if(seconds<=0) {
                                if(motionView instanceof ImageView) {
                                    ((ImageView)motionView).setImageResource(R.drawable.motion_detected);
                                    ((ImageView)motionView).setAdjustViewBounds(true);
                                    ((ImageView)motionView).setMaxHeight(150);
                                }
                                countDownLabel.setText("");
                                countDownLayout.setVisibility(View.INVISIBLE);

								if(activity!=null) {
									View flipView = activity.findViewById(R.id.eye_flip_button);
									if(flipView!=null) {
										flipView.setVisibility(View.GONE);
									}
								}
                            }
                        }
                    });

					// After a finish at zero the listener removes itself from the timer, so
					// further timer callbacks no longer reach this overlay.
					if(seconds<=0 && eye!=null && eye.countdownTimer!=null) {
						eye.countdownTimer.removeListener(this);
					}
                }
            }
        });
    }

	@Override
	protected void initViews() {
		motionView = (ImageView) activity.findViewById(R.id.motionImageView);
		if(motionView instanceof ImageView) {
			((ImageView)motionView).setImageResource(R.drawable.motion_detected);
		}
		TextView eyeNotificationTextView = (TextView) activity.findViewById(R.id.eyeNotificationTextView);
		// Notifier that MotionResetListener uses for its warnings; getEyeNotifier also returns it
		// to callers.
		eyeNotifier = new TextToast(eyeNotificationTextView);
		if(motionView!=null) {
			motionView.setVisibility(View.INVISIBLE);
			motionView.bringToFront();
		}
	}

	/**
	 * Flashes the motion indicator on every call, whatever detected is: it shows the indicator if
	 * hidden and pushes the hide one second further out. It therefore stays visible during
	 * continuous motion and disappears 1000 ms after the last event. The runnables are created
	 * once and reused because removeCallbacks cancels only the instance that was posted, and outer
	 * lets those separate runnable classes reach motionView.
	 */
	public class MotionIndicatorListener implements MotionAlarm.MotionListener {
		final MotionCountdownView outer = MotionCountdownView.this;
		Runnable showRunnable = null;
		Runnable hideRunnable = null;

		@Override
		public void onMotionStateChanged(boolean detected) {
			if(showRunnable==null) {
				showRunnable = new ShowIndicatorRunnable(this);
			}
			if(hideRunnable==null) {
				hideRunnable = new HideIndicatorRunnable(this);
			}
			if(!motionView.isShown()) {
				motionView.post(showRunnable);
			}
			motionView.removeCallbacks(hideRunnable);
			motionView.postDelayed(hideRunnable, 1000);
		}
	}

    final void setupCountDown(final MotionAlarm eye) {
        countDownLayout = activity.findViewById(R.id.count_down_layout);
        countDownLabel = (TextView) activity.findViewById(R.id.count_down_label);
        countDownLayout.setVisibility(View.INVISIBLE);

        countDownSeekBar = (SeekBar) activity.findViewById(R.id.count_down_seekbar);
        // The bar's range in seconds is at least 300: armDelayMs 600000 gives 600, while 30000
        // still gives 300.
        countDownSeekBar.setMax(Math.max(eye.armDelayMs, 300000) / 1000);
        countDownSeekBar.setVisibility(View.VISIBLE);
        countDownSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drags below 5 are pushed back to 5, so a delay the user picks is at least 5
                // seconds.
                if (fromUser && progress < 5) {
                    seekBar.setProgress(5);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Only in eye state 2 does touching the bar call startArmCountdown with 0 and
                // releasing it apply the choice. For example, progress 42 sets armDelayMs to 42000
                // and then restarts the arm delay.
                if (EyeActivity.EyeState.getState() == 2) {
                    eye.startArmCountdown(0L);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (EyeActivity.EyeState.getState() == 2) {
                    if (seekBar.getProgress() < 5) {
                        seekBar.setProgress(5);
                    }
                    eye.armDelayMs = seekBar.getProgress() * 1000;
                    eye.startArmDelay();
                }
            }
        });
    }

    public final class MotionResetListener implements MotionAlarm.MotionListener {

        /**
         * Set at construction, so no warning appears during the first ten seconds after attachEye.
         */
        private long lastWarningTime = Stopwatch.nowMillis();
        private int warningColor;
        MotionAlarm eye;

        public MotionResetListener(MotionAlarm eye) {
            this.eye = eye;
            warningColor = Color.RED;
        }

        @Override
        public final void onMotionStateChanged(boolean isMoving) {

            boolean isArmed = EyeActivity.EyeState.getState() == 2;

            // With the reset preference on (default true) and the state at 2, every motion event
            // restarts the arm delay. The text warning and sound are limited to one per ten
            // seconds, and the sound also needs the alarm preference, which defaults to true.
            if (isArmed && PrefsHelper.getBoolean2(R.string.preference_reset_countdown_on_motion, true)) {
                if(Stopwatch.nowMillis()-lastWarningTime>10*1000) {
                    lastWarningTime = Stopwatch.nowMillis();
                    if (eyeNotifier != null) {
                        eyeNotifier.enqueueText(UtilsApplication.getAppContext().getString(R.string.i_cant_start_if_you_keep_moving) + "\n\n" + UtilsApplication.getAppContext().getString(R.string.place_the_device_msg), warningColor);
                    }
                    if (PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true)) {
                        SoundPlayer.create(R.raw.nono, .5f, false);
                    }
                }
                eye.startArmDelay();
            }

        }

    }

    public final TextToast getEyeNotifier() {
        return eyeNotifier;
    }

}
