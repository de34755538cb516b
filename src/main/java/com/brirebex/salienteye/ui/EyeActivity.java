/*
 * Runs the motion-detection eye screen. onCreate reads the start intent, then takes whatever wake
 * lock or window flags the screen-lock preference asks for. It wires a CameraView to a MotionAlarm
 * and its countdown view, and attaches listeners that count events, schedule cleanup, extend
 * capture windows and start periodic flash pictures. The eye's state lives on the application
 * object through EyeState, and every change is pushed to NotifyEyeStateService, so 0 marks the eye
 * as stopped for other components. Back, Power and the exit button all go through onBackPressed,
 * which either disarms at once or shows the password view. onDisarm and onDestroy release the
 * camera, timers, locks and receivers and return the state to 0, while remote commands arrive as
 * intents handled by handleIntent.
 */
package com.brirebex.salienteye.ui;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.brirebex.salienteye.MotionAlarm;
import com.brirebex.salienteye.OldRecordingCleaner;
import com.brirebex.salienteye.PowerBroadcastReceiver;
import com.brirebex.salienteye.PowerStateReceiver;
import com.brirebex.salienteye.R;
import com.brirebex.salienteye.SalientEyeApplication;
import com.brirebex.salienteye.checks.DisarmPasswordCheck;
import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.pro.ProPurchaseHelper;
import com.brirebex.salienteye.remote_eye.CommandResponseService;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteyecommon.AlarmState;
import com.brirebex.salienteyecommon.BouncedEmailsDb;
import com.brirebex.utils.AbTestHelper;
import com.brirebex.utils.AndroidUtils;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.BaseActivity;
import com.brirebex.utils.BatteryHelper;
import com.brirebex.utils.CountdownTimer;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.TextToast;
import com.brirebex.utils.UtilsApplication;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;

public class EyeActivity extends BaseActivity implements PasswordDisarmView.PasswordListener{
	public final static String TAG = EyeActivity.class.getSimpleName();

    /**
     * Thresholds for recordUsage: a session must last at least 1200 seconds (20 minutes) to count
     * a day, and 3 counted days in one month mark the user as monthly active.
     */
    public static long minUsageSeconds = 20*60;
    public static int minActiveDays = 3;

    /**
     * Wall-clock time of the last disarm; it is static so it outlives the finished instance and
     * lets the next onCreate reject a relaunch within 2 seconds.
     */
    private static long lastStopTime = 0;

    /**
     * Variants of the A/B test that decides whether the eye starts in the tutorial view.
     */
    static String viewModes[] = new String[]{"guided_eye_tutorial_view", "regular_eye_view"};

    /**
     * Created on the first Back press that needs a password, then reused for later presses and for
     * onCancel.
     */
    protected PasswordDisarmView disarmDialog;

    /**
     * @return the current eye state, kept in SalientEyeApplication.eyeState.
     * 0 means the eye is not running.
     */
    public static int currentEyeState() {
        return EyeState.getState();
    }

    /**
     * Static accessors for the eye state stored on the application singleton, so every activity
     * and service reads the same value.
     */
    public static final class EyeState {
        public static int getState() {
            return SalientEyeApplication.getInstance().eyeState;
        }

        /**
         * Only a real change is stored and broadcast, so repeated calls with the same value, as
         * onDisarm and onDestroy make, send no duplicate notifications; extras reach the service
         * only together with a change.
         */
        public static void setState(int newState, JSONObject extras) {
            SalientEyeApplication app = SalientEyeApplication.getInstance();
            if (app.eyeState != newState) {
                app.eyeState = newState;
                NotifyEyeStateService.sendStateWithExtras(UtilsApplication.getAppContext(), getState(), extras);
            }
        }

        /**
         * True when the current state equals any argument; called with no arguments it returns
         * false.
         */
        public static boolean isAnyState(int... states) {
            for (int state : states)
                if (SalientEyeApplication.getInstance().eyeState == state)
                    return true;
            return false;
        }
    }

	static {
		// Loads the OpenCV native libraries once, when the class is initialised; a failure is only
		// logged, so the activity still goes on to start.
		if (!OpenCVLoader.initDebug()) {
			Analytics.logErrorMessage("ERROR", "Unable to load OpenCV");
		} else {
			Analytics.logDebug("SUCCESS", "OpenCV loaded");
		}
	}

    public static void resetEyeState() {
        EyeState.setState(0, null);
    }


    private PowerManager.WakeLock heldWakeLock;
    /**
     * Screen-dim wake lock taken in onCreate when the screen-lock preference is 1 and released in
     * onDestroy.
     */
    protected PowerManager.WakeLock wakeLock = null;
    protected KeyguardManager.KeyguardLock keyguardLock;
    protected CameraView cameraView;
    protected MotionAlarm motionDetector;
    protected MotionCountdownView modeController;
    protected WifiManager.WifiLock wifiLock;
    boolean enabled = true;
    /**
     * Null unless the matching notify preference is on; onDestroy unregisters only the non-null
     * receivers, which keeps each registration paired with exactly one unregistration.
     */
    private BroadcastReceiver powerReceiver = null;
    private BroadcastReceiver batteryLowReceiver = null;
    /**
     * Registered only on API 26 and above, for the system power actions, alongside the prefixed
     * actions the other two receivers listen to.
     */
    private PowerBroadcastReceiver powerEventReceiver;

    /**
     * Main-thread handler that runs the liveness check and the delayed recording cleanup.
     */
    Handler handler = new Handler();

    /**
     * Set near the end of onCreate; the first motion listener sets the activity result through it.
     */
    private EyeActivity instance;
    boolean unusedFlag = false;
    /**
     * Read from the start intent in handleIntent; when true the camera view captures from its
     * first frame.
     */
    boolean sosMode = false;
    /**
     * Decided in handleIntent before any view exists; it selects AlarmDisplay over
     * MotionCountdownView, landscape orientation and no mirroring, and skips the arm delay.
     */
    boolean tutorialMode = false;

    /**
     * Writes the current time to last_checked_running and reschedules itself every 5 minutes, so a
     * recent timestamp shows the eye is still alive; stopCheckTimer writes 0 instead.
     */
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            PrefsHelper.setLong(R.string.last_checked_running, System.currentTimeMillis());
            handler.postDelayed(this, 5 * 60 * 1000);
        }
    };

    /**
     * Cancels the repeating check and writes 0, so the preference no longer reads as a running
     * eye.
     */
    private void stopCheckTimer() {
        handler.removeCallbacks(checkRunnable);
        PrefsHelper.setLong(R.string.last_checked_running, 0L);
    }

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered before the early returns below because onDestroy always unregisters it, even
        // for an instance that finishes at once.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        // A relaunch less than 2 seconds after onDisarm, for example 1.5 seconds later, finishes
        // straight away; 0 means no disarm has happened yet in this process.
        if (lastStopTime != 0) {
            if (System.currentTimeMillis() - lastStopTime < 2 * 1000) {
                finish();// too soon
                return;
            }
        }
        // Must run before any view is built, because it may finish on a stop command or set
        // sosMode and tutorialMode, which the setup below reads.
        if (!handleIntent(getIntent(), true)) return;

		// Leaves state 0 so onPause, takePicture and other components treat the eye as running
		// from here on.
		EyeState.setState(2, null);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		String wakeScreenPrefernece = PrefsHelper.getString2(
				R.string.preference_screen_lock, "1");
		// Preference 1 keeps the screen dim with a wake lock; 2 uses window flags to turn the
		// screen on over the keyguard and keep it on; any other number changes nothing. A
		// non-numeric value throws NumberFormatException here.
		switch (Integer.valueOf(wakeScreenPrefernece)) {
		case 1:
			if(wakeLock != null)
				wakeLock.release();
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK,
					"se:Power wakelook");
			wakeLock.acquire();
			break;
		case 2:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		default:
			break;
		}

        setContentView(R.layout.activity_eye);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Raises the calling thread to priority -20, the most favoured Linux nice value.
		Process.setThreadPriority(-20);

		BatteryHelper.initialize();

			// The mode controller owns the notifier that MotionAlarm reports through, so it has to
			// exist before the detector is built.
			modeController = tutorialMode ? new AlarmDisplay(this) : new MotionCountdownView(this);
			TextToast notifier = modeController.getEyeNotifier();

			new BouncedEmailsDb(this);
			motionDetector = new MotionAlarm(this, notifier);

				cameraView = (CameraView) this
				    .findViewById(R.id.main_activity_surface_view);
				// The tutorial runs in landscape without mirroring, while the regular view is
				// portrait and mirrored horizontally.
				cameraView.portrait = !tutorialMode;
				motionDetector.mirrorHorizontal = !tutorialMode;

			cameraView.setMotionDetector(motionDetector);
			cameraView.captureEnabled = sosMode;
			cameraView.setCameraPermissionGranted();
			cameraView.enableView();

			modeController.attachEye(motionDetector);
			// Counts motion events for the stop analytics and records usage on each one. The
			// activity result is touched only when the network at launch was not Wi-Fi, the screen
			// is off, and email alerts or online event pages are on; it then depends on whether
			// Wi-Fi is connected right now.
			motionDetector.addListener(new MotionAlarm.MotionListener() {
				@Override
				public void onMotionStateChanged(boolean myEvent) {
					if (myEvent) {
						eventCount++;
						if (!onWifi && !powerService.isScreenOn()) {
							if (
								PrefsHelper.getBoolean2(R.string.preference_email_alert, false)
								||
								PrefsHelper.getBoolean2(R.string.preference_create_online_event_page, true)
							) {
								NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								if (!activeNetworkInfo.isConnected()) {
									// result code reported when Wi-Fi is not connected
									instance.setResult(15647893);
                                } else {
                                    setResult(RESULT_OK);
								}
							}
						}
						Analytics.logEvent("_Motion_Event",
								            "time_since_arm",
											"" + motionDetector.getArmedMillis());
						recordUsage();

                    }
                }
            });
            // With auto-delete on, each motion event schedules one old-recording cleanup pass 20
            // seconds later on the handler.
            if (PrefsHelper.getBoolean2(R.string.preference_auto_delete_old, false)) {
                motionDetector.addListener(new MotionAlarm.MotionListener() {
                    @Override
                    public void onMotionStateChanged(boolean myEvent) {
                        if (myEvent) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OldRecordingCleaner.deleteOldRecordings(UtilsApplication.getAppContext());
                                }
                            }, 20 * 1000);
                        }
                    }
                });
            }

            {
                // This listener is added only when light-on-detection is enabled and Pro is
                // purchased.
                boolean lightOn = PrefsHelper.getBoolean2(R.string.preference_light_on_detection, false) && ProPurchaseHelper.isProPurchased(this);
                if (lightOn) {
                    motionDetector.addListener(new MotionAlarm.MotionListener() {
                        long lightOffTime = 0;

                        @Override
                        public void onMotionStateChanged(boolean myEvent) {
                            // Acts only in states 3 or 4. During the first 60 seconds of a
                            // capture, motion extends the window unless a cool-down is still
                            // running. After that the capture ends and a cool-down of 5 seconds
                            // plus 0.25 to 1.75 times the capture length begins; for example,
                            // ending after 80 seconds with a random value of 0.5 gives 5000 +
                            // (0.25 + 0.75) × 80000 = 85000 ms.
                            if (myEvent || motionDetector.alertInProgress) {
                                if (EyeState.isAnyState(3, 4)) {
                                    if (cameraView.getElapsedCaptureTime() < 60 * 1000) {
                                        if (lightOffTime < SystemClock.elapsedRealtime()) {
                                            cameraView.extendCaptureWindow();
                                        }
                                    } else {
                                        if (cameraView.isCapturing()) {
                                            lightOffTime = SystemClock.elapsedRealtime() + 5 * 1000 + (long) ((0.25 + 1.5 * Math.random()) * cameraView.getElapsedCaptureTime());
                                        }
                                        cameraView.endCaptureWindow();
                                    }
                                }
                            }
                        }
                    });
                }
            }
            // Starts periodic flash pictures the first time the countdown reaches 0, through
            // either a tick or the finish; the started flag stops a second call from creating
            // another Timer.
            motionDetector.countdownTimer.addListener(new CountdownTimer.TickListener() {
				boolean started = false;

				private void startPeriodicFlash() {
					if (started) return;
					started = true;
					if (PrefsHelper.containsKey(R.string.preference_periodic_flash)
							&& ProPurchaseHelper.isProPurchased(EyeActivity.this)) {
						// The preference holds whole seconds as a string, so "30" becomes 30000
						// ms; only a positive value starts a Timer that calls takePicture on the
						// Timer's thread every period, first after one full period.
						Long longValue = Long.valueOf(PrefsHelper.getString2(R.string.preference_periodic_flash, "-1"));
						if (longValue > 0) {
							if (flashTimer == null) {
								flashTimer = new Timer();
								long periodicMsec = Long.valueOf(PrefsHelper.getString2(R.string.preference_periodic_flash, "-1")) * 1000;
								if (periodicMsec > 0) {
									flashTimer.schedule(new TimerTask() {
										@Override
										public void run() {
											if (cameraView != null)
												cameraView.takePicture();
										}
									}, periodicMsec, periodicMsec);
								}
							}
						}
					}
				}

				@Override
				public void onTick(int time) {
					if (time <= 0)
						startPeriodicFlash();
				}

				@Override
				public void onFinish(int time) {
					if (time <= 0)
						startPeriodicFlash();
				}

			});
			modeController.show();
			// Session start in elapsed-realtime seconds for recordUsage; this overwrites the value
			// set at construction, once setup has finished.
			startTimeSeconds = SystemClock.elapsedRealtime() / 1000;

			instance = this;

			if (!tutorialMode) {
				// Regular mode starts arming now; in tutorial mode the detector is not armed here.
				motionDetector.startArmDelay();
			}
			setResult(RESULT_OK);
			// First liveness write after 300000 ms (5 minutes); checkRunnable then keeps
			// rescheduling itself.
			handler.postDelayed(checkRunnable, 300000);

			// Sampled once at launch; with no active network onWifi stays false.
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (connManager.getActiveNetworkInfo() != null) {
				onWifi = connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
			}
			if (PrefsHelper.getBoolean2(R.string.preference_notify_low_battery, false)) {
				batteryLowReceiver = new PowerStateReceiver.BatteryLowReceiver();
			}
			if (PrefsHelper.getBoolean2(R.string.preference_notify_power_supply, false)) {
				// When both notifications are on, the power receiver is built around the
				// low-battery receiver instead of on its own.
				powerReceiver =
				   					    batteryLowReceiver != null
							                   ? new PowerStateReceiver((PowerStateReceiver.BatteryLowReceiver) batteryLowReceiver)
							                   : new PowerStateReceiver();
			}
			if (powerReceiver != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("brirebex.power_action.android.intent.action.ACTION_POWER_CONNECTED");
				filter.addAction("brirebex.power_action.android.intent.action.ACTION_POWER_DISCONNECTED");
				registerReceiver(powerReceiver, filter);
			}
			if (batteryLowReceiver != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("brirebex.power_action.android.intent.action.BATTERY_LOW");
				registerReceiver(batteryLowReceiver, filter);
			}
            // On API 26 and above, a PowerBroadcastReceiver is also registered, with only the
            // system actions whose receiver above exists.
            if (AndroidUtils.isSdkAtLeast(26)) {
                if (powerReceiver != null || batteryLowReceiver != null) {
                    if (powerEventReceiver == null) {
                        powerEventReceiver = new PowerBroadcastReceiver();
                    }
                    IntentFilter filter = new IntentFilter();
                    if (powerReceiver != null) {
                        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
                        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
                    }
                    if (batteryLowReceiver != null) {
                        filter.addAction("android.intent.action.BATTERY_LOW");
                    }
                    registerReceiver(powerEventReceiver, filter);
                }
            }

            Button exitButton = (Button) findViewById(R.id.exitBtn);
            if (exitButton != null) {
                // Long-pressing exit vibrates for 30 seconds and returns true to consume the
                // press.
                exitButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(30000);
                        }
                        return true;
                    }
                });
            }
	}

    /**
     * Motion events in this session; onDisarm logs and resets it, and onDestroy resets it as well.
     */
    int eventCount = 0;

    @Override
    public void onDestroy() {
        eventCount = 0;
        Analytics.logInfo(TAG, "onDestroy");
        unregisterReceiver(screenReceiver);
        handler.removeCallbacks(checkRunnable);
        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
        }
        if (batteryLowReceiver != null) {
            unregisterReceiver(batteryLowReceiver);
        }
        if (powerEventReceiver != null) {
            unregisterReceiver(powerEventReceiver);
        }
        if (disarmTimer != null) {
            disarmTimer.cancel();
            disarmTimer.purge();
            disarmTimer = null;
        }
        if (flashTimer != null) {
            flashTimer.cancel();
            flashTimer.purge();
            flashTimer = null;
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        if (heldWakeLock != null) {
            if (heldWakeLock.isHeld()) {
                heldWakeLock.release();
                heldWakeLock = null;
            }
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        if (cameraView != null) {
            cameraView.disableView();
            cameraView.setMotionDetector(null);
            cameraView.setCvCameraViewListener((CameraBridgeViewBase.CvCameraViewListener) null);
            cameraView = null;
        }
        if (motionDetector != null) {
            motionDetector.stop();
            motionDetector = null;
        }
        EyeState.setState(0, null);
        recordUsage();
        EyeState.setState(0, null);
		Analytics.logInfo(TAG, "destroyed");
		super.onDestroy();
    }

    PowerManager powerManager;

    @Override
    public void onPause() {
        Analytics.logInfo(TAG, "OnPause. Is finishing: " + this.isFinishing());
        // While the eye is running and the activity is not finishing, surface updates are skipped
        // if the screen is off; onResume turns them back on.
        if (EyeState.getState() != 0 && !this.isFinishing()) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean screenIsOn = powerManager.isScreenOn();
            cameraView.skipSurfaceUpdates = !screenIsOn;
        }
		super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.skipSurfaceUpdates = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
		Analytics.logInfo(TAG, "onStart");
    }

	@Override
	public void onStop() {
		Analytics.logInfo(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		Analytics.logDebug(TAG, "onBackPressed Called");
        if (!DisarmPasswordCheck.hasDisarmPassword()) {
            onDisarm("no pass");
            return;
        }
        if (disarmDialog == null)
            disarmDialog = new PasswordDisarmView(this, this);

        if (disarmDialog.visible) {
            disarmDialog.onClr();
		}
		else
        {
			Analytics.logEvent("_UA_BACK_BTN(DISARM)");
            if (disarmTimer == null) {
                disarmTimer = new Timer();
                scheduleArmedWarning(30);
                scheduleArmedWarning(60);
                scheduleArmedWarning(90);
                scheduleArmedWarning(120);
            }
            modeController.show();
            disarmDialog.show();
        }
    }

    /**
     * Logs an event if the eye is still armed the given number of seconds after a disarm attempt.
     */
    private void scheduleArmedWarning(final long seconds) {
        // The state is read when the task runs, on the Timer's thread, so a disarm before that
        // moment logs nothing.
        disarmTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (currentEyeState() != 0) {
                    Analytics.logEvent("_Time_Pass_Since_Disarm_Attempt_And_Still_Armed",
                            "seconds", "" + seconds);
                }
            }
        }, seconds * 1000);
    }

    private long startTimeSeconds = SystemClock.elapsedRealtime() / 1000;
    private boolean onWifi;

	@Override
	public void onCancel() {
		disarmDialog.hide();
        modeController.hide();
    }

    Timer disarmTimer = null;

    @Override
    public void onDisarm(String reason) {
		motionDetector.siren.stopSound();
        if (cameraView != null) {
            cameraView.endCaptureWindow();
            cameraView.disableView();
            cameraView.setMotionDetector(null);
            cameraView.setCvCameraViewListener((CameraBridgeViewBase.CvCameraViewListener) null);
            cameraView = null;
        }

		EyeState.setState(0, null);
			motionDetector.countdownTimer.stop();
			stopCheckTimer();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock = kgm.newKeyguardLock("FOR DISARMING");
                keyguardLock.disableKeyguard();
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }


			Analytics.logEvent("_Stop_Eye", "how", reason,
					            "num events", "" + eventCount,
					            "armed time", "" + motionDetector.getArmedMillis());
            eventCount = 0;

			finish();
			lastStopTime = System.currentTimeMillis();
			EyeState.setState(0, null);
	}

	private Timer flashTimer;
    private Timer homeTimer;

    /**
     * @return false when the activity is finishing and the caller should return immediately
     */
    private boolean handleIntent(Intent intent, boolean fromStartIntent) {
        if (intent == null) return true;
        if (intent.hasExtra("command")) {
            String cmd = intent.getStringExtra("command");
            if ("stop".equals(cmd)) {
                if (fromStartIntent) {
                    finish();
                    return false;
                }
                onDisarm("from remote");

            } else if ("get_picture".equals(cmd)) {
                takePicture(intent.getStringExtra("command_id"));
            }
        }
        if (fromStartIntent) {
            sosMode = false;
            if (intent.getExtras() != null) {
                sosMode = intent.getBooleanExtra("sos", false);
                boolean currentUiEnabled = AndroidUtils.isEnglishLocale() && AndroidUtils.isSdkAtLeast(14);
                if (currentUiEnabled) {
                    String from = intent.getStringExtra("from");
                    if (from != null) {
                        if (from.equals("wizard")
                                || from.equals("eye_btn")
                                    && PrefsHelper.getBoolean3("never_armed", true)) {
                            tutorialMode = AbTestHelper.getVariant("wizard_start_eye", viewModes).equals("guided_eye_tutorial_view");
                        }
                    }
                    if (tutorialMode) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }

		}
		return true;
	}

	/**
	 * A null command id is logged and gets no response. Progress goes to the remote command as
	 * taking_picture and uploading_picture with false, then picture_uploaded with the URL and
	 * true. Grabbing and uploading run in the background; a null bitmap or URL is raised as an
	 * exception. Every failure sends a final error, which carries the exception message in states
	 * 2, 3 or 4 and otherwise names the current state.
	 */
	private void takePicture(final String commandId) {
        if (commandId == null) {
            Analytics.logErrorMessage(TAG, "er_bad id");
            return;
        }
        CommandResponseService.sendResponse(this, commandId,  false,
                "taking_picture", null);

		AndroidUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				try
				{
					Bitmap result = motionDetector.getCurrentBitmap();
					if (result == null)
					{
						throw new Exception("Grab Error");
					}
                    CommandResponseService.sendResponse(EyeActivity.this, commandId, false,
                            "uploading_picture",
							null);
						String url = motionDetector.evidenceStore.uploadRemoteImage(result);
					if (url == null)
					{
						throw new Exception("Upload Error");
					}
                    CommandResponseService.sendResponse(EyeActivity.this, commandId, true,
                            "picture_uploaded",
                            JsonUtil.toJsonObject("picture_url", url));
				} catch (Exception e) {
					if (EyeState.isAnyState(3, 2, 4)) {
						Analytics.logException("ex_tup", e);
                        CommandResponseService.sendResponse(EyeActivity.this, commandId, true,
                                "error",
                                JsonUtil.toJsonObject("error_message", e.getMessage()));
                    } else {
                        CommandResponseService.sendResponse(EyeActivity.this, commandId, true,
                                "error",
								JsonUtil.toJsonObject("error_message", "Eye is " +  AlarmState.alarmStateName(EyeState.getState())));
					}
				}
			}
		});
	}

    /**
     * Counts days of the current month with at least minUsageSeconds of use since
     * startTimeSeconds. A new month sets the count to 1 and clears the active flag whatever the
     * session length. On another day of the same month, a long enough session adds a day and marks
     * it, and reaching minActiveDays reports the active user once per month. For example,
     * 25-minute sessions on three different days give counts of 1, 2 and 3, and the third fires
     * setActiveUser. A short session leaves the day unmarked, so a later call that same day can
     * still count it.
     */
    private void recordUsage() {
            long seconds = SystemClock.elapsedRealtime() / 1000;
            long diffTime = seconds - startTimeSeconds;
            Analytics.logInfo(TAG, "Eye was used for " + diffTime + " seconds");

            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            int monthChecked = PrefsHelper.getInt3("month_checked", -1);

            int dayChecked = PrefsHelper.getInt3("day_checked", -1);
            int monthDaysUsed = PrefsHelper.getInt3("month_days_used", 0);

            if (monthChecked != month) {
                PrefsHelper.setInt("month_checked", month);
                PrefsHelper.setBoolean("monthly_active_user", false);
                PrefsHelper.setInt("month_days_used", 1);
                PrefsHelper.setInt("day_checked", day);
                Analytics.logInfo(TAG, "new month");
            } else if (dayChecked != day) {
                if (diffTime >= minUsageSeconds) {
                    monthDaysUsed++;
                    PrefsHelper.setInt("month_days_used", monthDaysUsed);
                    PrefsHelper.setInt("day_checked", day);

                    if (monthDaysUsed >= minActiveDays && !PrefsHelper.getBoolean3("monthly_active_user", false)) {
                        Analytics.logEvent("active user");
                        PrefsHelper.setBoolean("monthly_active_user", true);
                        Analytics.setActiveUser();
                    }
                }
            }
    }

    /**
     * Click handler for the exit button that runs the same disarm flow as Back.
     */
    public void onExit(View v) {
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_POWER:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A running eye uses this path for remote stop and picture commands, with fromStartIntent
        // false so modes are left alone.
        handleIntent(intent, false);
        super.onNewIntent(intent);
    }

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Analytics.logInfo(TAG, "Screen went ON");
            }
        }
    };
    /**
     * Looked up from the application context when the activity is constructed; the first motion
     * listener reads Wi-Fi and screen state through these.
     */
    ConnectivityManager connectivityManager = (ConnectivityManager) SalientEyeApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    PowerManager powerService = (PowerManager) SalientEyeApplication.getInstance().getSystemService(Context.POWER_SERVICE);


    @TargetApi(11)
    public void onSwitchCam(View view) {
        PrefsHelper.setString(R.string.preference_camera_direction,
                PrefsHelper.getString2(R.string.preference_camera_direction, "-1").equals("98") ? "99" : "98");
        recreate();
    }

    @Override
    protected void onUserLeaveHint() {
        Analytics.logEvent("_UA_Home_Btn");

        if (homeTimer != null) {
            homeTimer.cancel();
            homeTimer.purge();
            homeTimer = null;
        }
        if (PrefsHelper.getBoolean2(R.string.preference_revive_on_home_button, false)) {
            homeTimer = new Timer();
            try {
                homeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String msg = "Revive from home button";
						try {
							if (cameraView != null)
								cameraView.notifyIfPaused();
							Analytics.logEvent("_Start_Eye", "how", msg,
								"hour_of_day", Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
                            Intent reviveIntent = new Intent(getBaseContext(), EyeActivity.class);
                            reviveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(reviveIntent);
                        } catch (Exception e) {

                        }
                    }
                }, 3000);
            } catch (Exception e) {
                Analytics.logException("ex_timer", e);
            }
        }

        super.onUserLeaveHint();
    }

    public void onVib(View view) {
        // Vibrates for 5 seconds when the device has a vibrator.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(5000);
        }
    }
}
