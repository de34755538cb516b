/*
 * Drives the landscape arming screen that sits over the camera preview. initViews wires the
 * camera-direction and arm-delay choosers and the status icons from stored preferences. attachEye
 * binds a MotionAlarm whose state changes and arm countdown flow back through AlarmStateListener
 * and CountdownListener. Pressing the center button reads the stored delay and starts the arm
 * delay. The fields are package-visible because the listener and runnable classes in this package
 * read and write them, and StateIconUpdater depends on stateText and stateCircle, which initViews
 * sets.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.salienteye.MotionAlarm;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.checks.InternetCheck;
import com.brirebex.salienteye.checks.LowVolumeCheck;
import com.brirebex.utils.BatteryHelper;
import com.brirebex.utils.PrefsHelper;

class AlarmDisplay extends MotionCountdownView {

    public static final String TAG = "d";
    /**
     * Set by CountdownListener on the first tick, so hiding the choosers and refreshing the state
     * indicator happen once; nothing in this class resets it.
     */
    boolean alarmStarted = false;
    /**
     * The alarm given to attachEye; the center button writes the chosen delay into its armDelayMs
     * before starting the arm delay.
     */
    MotionAlarm armedSession = null;
    /**
     * Looked up in both attachEye and initViews; CountdownStartRunnable hides it and the delay
     * chooser when the countdown starts, skipping either one if it is null.
     */
    View camChooser = null;
    View delayChooser = null;
    /**
     * The status icons may be null when the layout lacks them, and updateIcons skips any that are
     * null.
     */
    private View soundOffIcon;
    private View batteryLowIcon;
    private View noSimIcon;
    private View wifiOffIcon;
    TextView alarmTextView;
    TextView stateText;
    ImageView stateCircle;
    View bottomTextView;
    /**
     * Made invisible in initViews; CountdownResetRunnable hides it and then points this field at
     * alarmTextView.
     */
    View infoArea;
    Button centerButton;
    Button delay10Button;
    Button delay30Button;
    Button delay60Button;
    int activeColor;
    int inactiveColor;

    public AlarmDisplay (final Activity activity) {
        super(activity);
        // Matches getLayoutResId, which always returns the horizontal layout.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        show();
        activeColor = activity.getResources().getColor(R.color.button_over_camera_checked);
        inactiveColor = activity.getResources().getColor(R.color.button_over_camera_unchecked);
    }

    /**
     * Shows each icon only while its condition holds and hides it otherwise, so repeated calls
     * from initViews and from every motion state change keep the icons current. Sound-off needs
     * the alarm preference (default true) and a low volume. Battery-low needs a low battery while
     * unplugged. Wifi-off needs an internet alert to be configured and no connection, and in that
     * case a network check is scheduled on every call.
     */
    final void updateIcons() {
        if (soundOffIcon != null) {
            if (PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true) && LowVolumeCheck.isVolumeLow()) {
                soundOffIcon.setVisibility(View.VISIBLE);
            } else {
                soundOffIcon.setVisibility(View.GONE);
            }
        }
        if (batteryLowIcon != null) {
            if (BatteryHelper.isBatteryLow() && !BatteryHelper.isPluggedIn()) {
                batteryLowIcon.setVisibility(View.VISIBLE);
            } else {
                batteryLowIcon.setVisibility(View.GONE);
            }
        }
        if (wifiOffIcon != null) {
            if (InternetCheck.isAlertConfigured()) {
                NetworkMonitor.scheduleCheck();
                if (!NetworkMonitor.isConnected()) {
                    wifiOffIcon.setVisibility(View.VISIBLE);
                } else {
                    wifiOffIcon.setVisibility(View.GONE);
                }
            } else {
                wifiOffIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects only the button matching the stored delay, which defaults to "30". A value other
     * than 10, 30 or 60 leaves all three unselected, and a non-numeric value makes Integer.valueOf
     * throw NumberFormatException.
     */
    private void updateDelayButtons() {
        int delay = Integer.valueOf(PrefsHelper.getString2(R.string.preference_arm_delay, "30"));
        delay60Button.setSelected(delay == 60);
        delay30Button.setSelected(delay == 30);
        delay10Button.setSelected(delay == 10);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.eye_activity_display_horizontal_dan;
    }

    @Override
    public final void attachEye(final MotionAlarm alarm) {
       camChooser = activity.findViewById(R.id.choose_cam_container);
        delayChooser = activity.findViewById(R.id.choose_delay_container);
        armedSession = alarm;
        // Called with 0 before the state and countdown listeners below are registered.
        armedSession.startArmCountdown(0);
        alarm.addListener(new AlarmStateListener(this));

        setupCountDown(alarm);

        alarmTextView = (TextView) activity.findViewById(R.id.alarm_text_view);
        centerButton = (Button) activity.findViewById(R.id.centerBtn);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press registers a new MotionResetListener on the alarm.
                alarm.addListener(new MotionResetListener(alarm));
                // Converts the stored seconds to milliseconds, e.g. "30" gives 30000. This must
                // happen before startArmDelay, and CountdownListener and CountdownTickRunnable
                // compare ticks against armDelayMs / 1000.
                armedSession.armDelayMs = 1000 * Integer.valueOf(PrefsHelper.getString2(R.string.preference_arm_delay, "30"));
                armedSession.startArmDelay();
                activity.runOnUiThread(new StateIconUpdater(AlarmDisplay.this));
            }
        });
        alarm.countdownTimer.addListener(new CountdownListener(this, alarm));
    }

    @Override
    protected final void initViews() {
        super.initViews();
        soundOffIcon = activity.findViewById(R.id.sound_off);
        batteryLowIcon = activity.findViewById(R.id.battery_low_icon);
        noSimIcon = activity.findViewById(R.id.no_sim_icon);
        wifiOffIcon = activity.findViewById(R.id.wifi_off_icon);
        stateCircle = (ImageView)activity.findViewById(R.id.stateCircle);
        stateText = (TextView) activity.findViewById(R.id.stateText);
        updateIcons();

        // Hidden until CountdownTickRunnable shows it for an in-range tick.
        activity.findViewById(R.id.count_down_layout).setVisibility(View.GONE);
        camChooser = activity.findViewById(R.id.choose_cam_container);
        // The chooser appears only with at least two cameras on API 11 or later. Otherwise it is
        // made INVISIBLE, which keeps its space in the layout.
        if (Camera.getNumberOfCameras() >= 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Button bestButton = (Button) activity.findViewById(R.id.cam_best);
            final Button backButton = (Button) activity.findViewById(R.id.cam_back);
            final Button frontButton = (Button) activity.findViewById(R.id.cam_front);
            // camera direction preference: "98" front, "99" back, "-1" best
            String camPreference = PrefsHelper.getString2(R.string.preference_camera_direction, "-1");
            // Any stored value other than the two fixed codes selects the best button, so exactly
            // one of the three buttons is selected.
            if (camPreference.equals("98")) {
                bestButton.setSelected(false);
                frontButton.setSelected(true);
                backButton.setSelected(false);
            } else if (camPreference.equals("99")) {
                bestButton.setSelected(false);
                frontButton.setSelected(false);
                backButton.setSelected(true);
            } else {
                bestButton.setSelected(true);
                frontButton.setSelected(false);
                backButton.setSelected(false);
            }

            View.OnClickListener camClick = new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Stays null for any other view id, which leaves the preference and the
                    // activity untouched.
                    String newCamSetting = null;
                    if (view.getId() == R.id.cam_back) {
                        newCamSetting = "99";
                    } else if (view.getId() == R.id.cam_front) {
                        newCamSetting = "98";
                    } else if (view.getId() == R.id.cam_best) {
                        newCamSetting = "-1";
                    }
                    if (newCamSetting != null) {
                        PrefsHelper.setString(R.string.preference_camera_direction, newCamSetting);
                        // Recreating rebuilds this screen, and initViews then selects the button
                        // from the new preference. The cast requires the host activity to be an
                        // EyeActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ((EyeActivity) activity).recreate();
                        }
                    }
                }
            };
            bestButton.setOnClickListener(camClick);
            frontButton.setOnClickListener(camClick);
            backButton.setOnClickListener(camClick);
        } else {
            camChooser.setVisibility(View.INVISIBLE);
        }

        delay60Button = (Button) activity.findViewById(R.id.delay60_btn);
        delay30Button = (Button) activity.findViewById(R.id.delay30_btn);
        delay10Button = (Button) activity.findViewById(R.id.delay10_btn);
        updateDelayButtons();
        View.OnClickListener secondsClick = new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Stays zero for an unknown id, which skips the save. The value is stored as a
                // string because updateDelayButtons and the center button parse it from a string.
                int seconds = 0;
                if (view.getId() == R.id.delay60_btn) {
                    seconds = 60;
                } else if (view.getId() == R.id.delay30_btn) {
                    seconds = 30;
                } else if (view.getId() == R.id.delay10_btn) {
                    seconds = 10;
                }
                if (seconds > 0) {
                    PrefsHelper.setString(R.string.preference_arm_delay, String.valueOf(seconds));
                    updateDelayButtons();
                }
            }
        };
        delay60Button.setOnClickListener(secondsClick);
        delay30Button.setOnClickListener(secondsClick);
        delay10Button.setOnClickListener(secondsClick);

        // Brought to the front before it is hidden, so when it is shown later it draws above its
        // siblings.
        View alarmView = activity.findViewById(R.id.alarm_text_view);
        alarmView.bringToFront();
        alarmView.setVisibility(View.GONE);
        activity.findViewById(R.id.count_down_layout).setVisibility(View.GONE);
        bottomTextView = activity.findViewById(R.id.bottom_text_View);
        infoArea = activity.findViewById(R.id.info_text_area);
        infoArea.setVisibility(View.INVISIBLE);
    }

}
