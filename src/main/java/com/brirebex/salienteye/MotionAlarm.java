/*
 * Watches camera frames for motion and drives an arm/alert cycle around it. Each camera frame
 * enters through onCameraFrame and processFrame, which swap the current and previous frames under
 * frameLock, bump frameCount and notify the background DetectionLoopThread on countLock. That
 * thread copies the latest frame pair, downscales both, diffs them through FrameDiffer and
 * compares the changed proportion with motionThreshold; on motion it captures an alert snapshot
 * and calls captureAndAlert, which starts one alertThread running onMotionDetected.
 * onMotionDetected opens an evidence event, disarms into a cooldown countdown, waits for uploads
 * and sounds the siren, and the countdown's final tick calls armSystem to re-arm. Shared flags
 * such as armed, running, alertPending and motionDetected are read and written by the camera
 * thread, the detection thread and the alert thread.
 */
package com.brirebex.salienteye;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.brirebex.salienteye.util.JsonUtil;
import com.brirebex.salienteye.pro.ProPurchaseHelper;
import com.brirebex.salienteye.remote_eye.NotifyEyeStateService;
import com.brirebex.salienteye.ui.EyeActivity;
import com.brirebex.salienteyecommon.EventClient;
import com.brirebex.salienteyecommon.LoginClient;
import com.brirebex.receiver.NetworkMonitor;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.CountdownTimer;
import com.brirebex.utils.OrientationSensor;
import com.brirebex.utils.PrefsHelper;
import com.brirebex.utils.SoundPlayer;
import com.brirebex.utils.Stopwatch;
import com.brirebex.utils.TextToast;
import com.brirebex.utils.UtilsApplication;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MotionAlarm implements org.opencv.android.CameraBridgeViewBase.CvCameraViewListener {
    public static final String TAG = "i";

    static {
        // Must load before using any org.opencv classes
        OpenCVLoader.initDebug();
    }

    Context appContext;

    /**
     * frameCount is incremented by processFrame once per camera frame; lastFrameCount is the value
     * the detection loop last consumed, so equal values mean no new frame has arrived.
     */
    private long frameCount, lastFrameCount;
    private boolean running;
    boolean errorLogged = false;
    /**
     * Stays null until the second camera frame, because processFrame moves the old currentFrame
     * here; the detection loop spins until it is set.
     */
    private volatile Mat previousFrame;
    private Mat currentFrame;
    /**
     * Full-resolution motion mask copied in by the detection loop and read by processFrame to tint
     * moving pixels on the displayed frame.
     */
    private Mat motionMask;
    private Mat blendFrame;

    private FrameBuffer frameBuffer = new FrameBuffer();
    private int downscaleFactor;
    private double scaleFactor = 1;
    public double motionThreshold;
    private boolean motionDetected;
    /**
     * frameLock guards the currentFrame/previousFrame swap, maskLock guards motionMask and
     * motionDetected, and countLock guards the frame counter and the wait/notify handshake.
     */
    private Object frameLock = new Object(), maskLock = new Object(), countLock = new Object();
    private boolean lowLight;

    public final AlarmSoundPlayer siren;
    TextToast statusDisplay;
    public boolean alarmMuted, adaptiveBrightness, mirrorHorizontal, mirrorEnabled;

    private boolean armed;
    public int armDelayMs;
    private int alertDelayMs;
    public boolean alertInProgress = false; // alert currently in progress

    BeepPlayer beepPlayer;

    private long cooldownMs;


    public interface MotionListener {
        void onMotionStateChanged(boolean state);
    }

    public MotionAlarm(Context context, TextToast notifier) {
        super();
        beepPlayer = new BeepPlayer();
        appContext = context;
        // The preference is seconds as a string, so the default "900" becomes 900000 ms; a
        // non-numeric value makes Long.valueOf throw and the constructor fails.
        cooldownMs = Long.valueOf(PrefsHelper.getString2(R.string.preference_detection_cooldown, "900")) * 1000;// ms
        lastCooldownStart = Stopwatch.nowMillis();
        siren = new AlarmSoundPlayer();
        statusDisplay = notifier;

        // Set sensitivity
        int level = Integer.valueOf(PrefsHelper.getString2(R.string.preference_sensitivity, "1"));
        // detector and detectionLoop are field initializers, which run before this constructor
        // body, so detector is already set here. Any level other than -10, 0 or 2, including the
        // default "1", takes the default branch.
        switch (level) {
            case -10: // Super sensitive mode
                detector.threshold = 30; // How different pixel colors have to be
                motionThreshold = 0.0007; // proportion of image that has changed
                downscaleFactor = 12;
                break;
            default: // Default sensitivity
                detector.threshold = 12; // How different pixel colors have to be
                motionThreshold = 0.0003; // proportion of image that has changed
                downscaleFactor = 8;
                break;
            case 0: // Low sensitivity, high tolerance for movement
                detector.threshold = 20; // How different pixel colors have to be
                motionThreshold = 0.0005; // proportion of image that has changed
                downscaleFactor = 10;
                break;
            case 2: // High sensitivity, low tolerance for movement
                detector.threshold = 5; // How different pixel colors have to be
                motionThreshold = 0.0001; // proportion of image that has changed
                downscaleFactor = 4;
                break;
        }
        // Set delays
        armDelayMs = Integer.valueOf(PrefsHelper.getString2(R.string.preference_arm_delay, "30")) * 1000;// ms

        alertDelayMs = Integer.valueOf(PrefsHelper.getString2(R.string.preference_alert_delay, "0")) * 1000;// ms

        running = true;

        // Arming is driven by this timer: startArmCountdown starts it and its zero tick calls
        // armSystem.
        countdownTimer = new CountdownTimer(); // Alarm will be in off state while counting down
        countdownTimer.addListener(beepPlayer);

        NetworkMonitor.scheduleCheck();
        countdownTimer.addListener(new CountdownTimer.TickListener() {
            @Override
            public void onTick(int secondsLeft) {
                // A tick at zero or below means the countdown has ended: the alert flag is
                // cleared, the system arms, and with remote viewing on and a network connection a
                // picture of the current frame is uploaded on its own thread.
                if (secondsLeft <= 0) {
                    alertInProgress = false;
                    armSystem("start");
                    if (PrefsHelper.getBoolean2(R.string.preference_remote_enable, false)) {
                        if (NetworkMonitor.isConnected())
                            new Thread(new PictureUploadTask(MotionAlarm.this)).start();
                    }
                }
            }

            @Override
            public void onFinish(int totalSeconds) {
            }
        });
        eventBuilder = new EventClient();
        evidenceStore = new EventPhotoSaver();
        this.startTimeMs = Stopwatch.nowMillis();
        // Started last, once the timer and evidence store it uses exist.
        detectionLoop.start();
    }


    /**
     * Converts the current frame to a bitmap, uploads it through the evidence store and sends the
     * returned URL; a null URL is turned into an exception so it shares the catch path, which logs
     * only while the eye state is 3, 2 or 4.
     */
    class PictureUploadTask implements Runnable {
        final MotionAlarm alarm;

        PictureUploadTask(MotionAlarm alarm) {
            this.alarm = alarm;
        }

        public void run() {
            try {
                Bitmap bitmap = alarm.getCurrentBitmap();
                String url = alarm.evidenceStore.uploadArmImage(bitmap);
                if (url == null)
                    throw new Exception("Upload Error");
                NotifyEyeStateService.sendPicture(alarm.appContext, url);
            } catch (Exception e) {
                if (EyeActivity.EyeState.isAnyState(3, 2, 4))
                    Analytics.logException("ex_pictureset", e);
            }
        }
    }

    ;

    @Override
    public void finalize() {

    }

    public CountdownTimer countdownTimer;

    EventClient eventBuilder;
    public EventPhotoSaver evidenceStore;
    private final long startTimeMs;
    private Mat lastFrame = null, priorFrame = null, smallCurrent = null, smallPrior = null, diffMask = null;
    private FrameDiffer detector = new FrameDiffer();

    // Background thread for motion detection processing
    private DetectionLoopThread detectionLoop = new DetectionLoopThread();

    /**
     * Consumer side of the frame handshake: it runs until running goes false and uses only the
     * newest frame pair, so frames that arrive while a pass is busy are skipped.
     */
    private class DetectionLoopThread extends Thread {
        @Override
        public void run() {
            while (running) {
                // Busy-waits here until processFrame has delivered at least two frames.
                if (previousFrame == null) {
                    // Loop until current and previous frame are both set
                } else {
                    try {
                        synchronized (countLock) {
                            // Waits only when no frame arrived since the last pass; if frames
                            // arrived meanwhile it proceeds at once. stop() sets running false and
                            // calls notifyAll, and the continue sends control back to the loop
                            // test so the thread exits.
                            if (lastFrameCount == frameCount) {
                                try {
                                    countLock.wait(); // Wait for processFrame to call notify() after setting new frame
                                    if (!running)
                                        continue;
                                } catch (InterruptedException e) {
                                    Analytics.logThrowable("ex_" + TAG, e);
                                }
                            }
                        }
                        lastFrameCount = frameCount;
                        synchronized (frameLock) {
                            // The first pass clones to allocate the working copies, later passes
                            // reuse them with copyTo; copying under frameLock keeps processFrame
                            // from swapping the frames mid-copy.
                            if (lastFrame == null || priorFrame == null) {
                                lastFrame = currentFrame.clone();
                                priorFrame = previousFrame.clone();
                            } else {
                                currentFrame.copyTo(lastFrame);
                                previousFrame.copyTo(priorFrame);
                            }
                        }
                        // Downscaled buffers are allocated once with integer division, e.g. a
                        // 640x480 frame with downscaleFactor 8 gives 80x60.
                        if (smallCurrent == null) {
                            smallCurrent = new Mat(
                                    new Size(
                                            lastFrame.cols() / downscaleFactor,
                                            lastFrame.rows() / downscaleFactor),
                                    lastFrame.type());
                        }
                        if (smallPrior == null) {
                            smallPrior = new Mat(
                                    new Size(
                                            priorFrame.cols() / downscaleFactor,
                                            priorFrame.rows() / downscaleFactor),
                                    priorFrame.type());
                        }
                        Imgproc.resize(lastFrame, smallCurrent, smallCurrent.size(), 0);
                        Imgproc.resize(priorFrame, smallPrior, smallPrior.size(), 0);
                        FrameDiffer.MotionResult motionResult = detector.computeDiff(lastFrame.size().clone(), smallCurrent, smallPrior);

                        // Changed proportion of the downscaled mask: with an 80x60 mask (4800
                        // elements) and a ratio of 2, change is about 0.00042, which exceeds the
                        // default threshold of 0.0003.
                        double change = motionResult.ratio / motionResult.mask.total();

                        if (change > motionThreshold) {
                            if (diffMask == null)
                                diffMask = new Mat(lastFrame.size().clone(), motionResult.mask.type());
                            // Scales the small mask back to full frame size; interpolation flag 1
                            // is OpenCV's linear interpolation.
                            Imgproc.resize(motionResult.mask, diffMask, lastFrame.size().clone(), 1);
                            // Alerts require the system to be armed and the pauseDetectionBriefly
                            // window to have passed.
                            if (armed && suppressUntil < SystemClock.elapsedRealtime()) {
                                // alertPending true means no alert snapshot is held; the first
                                // motion frame after a reset is tinted and saved into
                                // alertFrame/alertPriorFrame, and clearing the flag keeps later
                                // frames from overwriting it until resetAlertPending runs.
                                if (alertPending) {
                                    Mat blend = lastFrame.clone();

                                    // Tints changed pixels: masked pixels get +100 on the first
                                    // channel and net -10 on the second and third, each step
                                    // saturating at the type limits.
                                    Core.add(lastFrame, new Scalar(100, 40, 40), blend, diffMask);
                                    Core.subtract(blend, new Scalar(0, 50, 50), lastFrame, diffMask);

                                    synchronized (alertLock) {
                                        // These locals shadow the fields; priorFrame here is the
                                        // loop's working copy of the previous frame.
                                        Mat currentFrame = lastFrame;
                                        Mat priorFrame = MotionAlarm.this.priorFrame;
                                        synchronized (alertLock) {
                                            if (alertFrame == null) {
                                                alertFrame = currentFrame.clone();
                                            } else {
                                                currentFrame.copyTo(alertFrame);
                                            }
                                            if (alertPriorFrame == null) {
                                                alertPriorFrame = priorFrame.clone();
                                            } else {
                                                priorFrame.copyTo(alertPriorFrame);
                                            }
                                            alertPending = false;
                                        }
                                    }
                                }
                            } else if (evidenceStore.eventOpen) {
                                evidenceStore.savePicture(lastFrame);
                            }
                            // captureAndAlert reads motionDetected before it is set just below, so
                            // an alert needs two consecutive over-threshold passes: the first only
                            // sets the flag.
                            if (running)
                                captureAndAlert();
                            synchronized (maskLock) {
                                if (motionMask == null) {
                                    motionMask = diffMask.clone();
                                } else {
                                    diffMask.copyTo(motionMask);
                                }
                                motionDetected = true;
                            }
                        } else {
                            synchronized (maskLock) {
                                if (alertInProgress) {
                                    // Re-arms once an alert has been followed by 180000 ms (three
                                    // minutes) without motion.
                                    if (lastMotionTime > 0 && SystemClock.elapsedRealtime() - lastMotionTime > 60 * 3 * 1000) { // Re-arm after 3 minutes without motion following an alert
                                        alertInProgress = false;
                                        armSystem("180 seconds passed");
                                    }
                                }
                                motionDetected = false;
                                // alertPending is reset only when no alert thread is running, so
                                // an alert in progress keeps its snapshot.
                                if (alertThread == null)
                                    resetAlertPending();
                            }
                        }
                    } catch (Exception e) {
                        // The full exception is logged only the first time; the message is logged
                        // on every failure.
                        if (!errorLogged)
                            Analytics.logException("ex_proc", e);
                        Analytics.logErrorMessage(TAG, e.getMessage());
                        errorLogged = true;
                    }
                }
            }
        }
    }

    /**
     * Order matters: running goes false before notifyAll so the woken detection loop exits, and
     * the countdown is cancelled through startArmCountdown(0), which also disarms, before the
     * timer reference is dropped.
     */
    public void stop() {
        evidenceStore.closeEvent("disarmed");
        siren.pauseAlarm();
        running = false;
        synchronized (countLock) {
            countLock.notifyAll();
        }
        if (alertThread != null && alertThread.isAlive()) {
            alertThread.interrupt();
        }

        startArmCountdown(0); // Cancel any active countdown
        countdownTimer.stop();
        countdownTimer = null;

        siren.stopSound();
        siren.release();

        Analytics.logInfo(TAG, "sound released");
        // Reports when the system was never armed and more than 10 s have passed beyond the arm
        // delay.
        if(armedSince < 0 && Stopwatch.nowMillis()-startTimeMs-armDelayMs > 10000)
            Analytics.logEvent("_Arm_Count_Reset_Long_Delay", "was_armed", "not_armed", "delay", ""+(Stopwatch.nowMillis()-startTimeMs-armDelayMs)/1000);
    } // stop processing

    public void pauseDetectionBriefly() {
        // Motion checks compare suppressUntil against elapsedRealtime, so detection is ignored for
        // the next 5000 ms.
        suppressUntil = SystemClock.elapsedRealtime() + 5000;
    }

    public void startArmDelay() {
        startArmCountdown(armDelayMs);
    }

    /**
     * Disarms immediately and rounds the delay up to whole seconds: 30000 ms gives 30, 30001 ms
     * gives 31 and 1 ms gives 1; zero or negative only stops the timer.
     */
    public void startArmCountdown(long delayMs) {
        armed = false;
        if (delayMs > 0) { // Add 1 to round up the seconds displays
            int secondsTotal = (int) ((delayMs - 1) / 1000 + 1);
            countdownTimer.start(secondsTotal);
        } else {
            countdownTimer.stop();

        }
    }

    private long lastCooldownStart = Stopwatch.nowMillis();

    /**
     * notifyListeners calls these on whichever thread reports the change, the detection thread or
     * the picture callback thread.
     */
    protected List<MotionListener> listeners = new LinkedList<MotionListener>();

    public void addListener(MotionListener listener) {
        listeners.add(listener);
    }

    /**
     * Uptime in ms before which alerts are ignored; 0 means no suppression.
     */
    long suppressUntil = 0;

    private void notifyListeners(boolean motionDetected) {
        for (MotionListener l : listeners)
            l.onMotionStateChanged(motionDetected);
    }

    /**
     * Uptime of the most recent motion, compared by the detection loop for the three-minute
     * re-arm.
     */
    private long lastMotionTime = 0;

    /**
     * -1 until the first transition into state 3; getArmedMillis returns -1 while it is negative.
     */
    protected long armedSince = -1;

    /**
     * The email address is sent only when email alerts are enabled, otherwise an empty string; the
     * pro flag is looked up on each call.
     */
    private org.json.JSONObject buildEvent(boolean createRemoteEventPage, String deviceName) {
        boolean emailNotify = PrefsHelper.getBoolean2(R.string.preference_email_alert, false);
        String email = emailNotify ? PrefsHelper.getString2(R.string.preference_email_address, "") : "";
        return eventBuilder.postEvent(UtilsApplication.getAppContext(), email, deviceName, createRemoteEventPage, ProPurchaseHelper.isProPurchased(UtilsApplication.getAppContext()));
    }

    public long getArmedMillis() {

        if (armedSince < 0)
            return -1;
        return Stopwatch.nowMillis() - armedSince;
    }

    private Object alertLock = new Object();
    /**
     * Starts true so the first armed motion frame captures a snapshot.
     */
    private boolean alertPending = true;

    private Mat alertFrame, alertPriorFrame;

    /**
     * Converts under frameLock so processFrame cannot replace currentFrame during the copy; throws
     * before the first camera frame.
     */
    public Bitmap getCurrentBitmap() throws Exception {
        Bitmap bmp;
        synchronized (frameLock) {
            if (currentFrame == null)
                throw new Exception("No image input from camera");
            bmp = Bitmap.createBitmap(currentFrame.cols(), currentFrame.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(currentFrame, bmp);
        }
        return bmp;
    }

    public void onPictureTaken(final byte[] pictureBytes) throws IOException {
        // Pictures are ignored in eye states 0 and 2.
        if (EyeActivity.EyeState.isAnyState(0, 2))
            return;
        long now = SystemClock.elapsedRealtime();
        // While an event is open, the picture is added to it
        if (evidenceStore.eventOpen) {
            evidenceStore.savePhotoBytes(pictureBytes);
            return;
        }
        if (running) {
            lastMotionTime = now;
            if (armed && suppressUntil < SystemClock.elapsedRealtime()) {
                // At most one alert thread at a time; the thread clears the field when done so the
                // next alert can start.
                if (alertThread == null) {
                    alertThread = new Thread() {
                        public void run() {
                            triggerAlert(pictureBytes);
                            alertThread = null;
                        }
                    };
                    alertThread.start();
                }
                notifyListeners(true);
                return;
            }
            // Not armed or still suppressed: listeners are told there is no motion.
            notifyListeners(false);
        }
    }

    public void triggerAlert(byte[] imageData) {
        if (EyeActivity.EyeState.isAnyState(0, 2))
            return;
        onMotionDetected(imageData);
    }

    /**
     * Closes any open event and stops the countdown, then does the arming work only on a
     * transition into state 3: clears never_armed, reports a delay over 20 s, records armedSince,
     * shows the armed message, plays the arm beep unless muted and registers the orientation
     * sensor.
     */
    private void armSystem(String cause) {
        if (evidenceStore != null)
            evidenceStore.closeEvent(cause);
        if (countdownTimer != null)
            countdownTimer.stop();

        if (!armed) {
            armed = true;
        }

        if (EyeActivity.EyeState.getState() != 3) {
            EyeActivity.EyeState.setState(3, null);

            PrefsHelper.setBoolean("never_armed", false);
            if (armedSince < 0 && Stopwatch.nowMillis() - startTimeMs - armDelayMs > 20000)
                Analytics.logEvent("_Arm_Count_Reset_Long_Delay", "was_armed", "armed", "delay", "" + (Stopwatch.nowMillis() - startTimeMs - armDelayMs) / 1000);

            armedSince = Stopwatch.nowMillis();

            String text = UtilsApplication.getAppContext().getString(R.string.armed_msg);
            if (statusDisplay != null)
                statusDisplay.enqueueText(text, -1);
            Analytics.logEvent("_System_Is_Armed");
            // Arm beep
            if (!alarmMuted && PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true))
                alarmSound = SoundPlayer.create(R.raw.arm_beep, 0.5f, false);
            OrientationSensor.register();
        }

    }

    private Thread alertThread;

    /**
     * Runs on the alert thread. startArmCountdown(cooldownMs) disarms and starts the cooldown,
     * e.g. 900000 ms counts down 900 s before the zero tick re-arms. The event is then created and
     * the eye state set to 4 with the event id when one was returned.
     */
    private void onMotionDetected(byte[] pictureBytes) {

        boolean hasPicture = pictureBytes != null;
        long t = Stopwatch.nowMillis();
        Analytics.logEvent("Motion_detected", "on_capture", pictureBytes == null ? "false" : "true");
        alertInProgress = true; // alert in progress
        startArmCountdown(cooldownMs);

        boolean createRemotePage = shouldCreateOnlineEvent();
        // An online page is requested only with a network connection; otherwise the event is
        // created locally.
        if (createRemotePage && !NetworkMonitor.isConnected()) {
            Analytics.logError("no_connection?!", "report", TAG);
            createRemotePage = false;
        }
        org.json.JSONObject eventJSON = createEvent(createRemotePage); // Album page is posted here
        String albumId = EventClient.getEventId(eventJSON);
        EyeActivity.EyeState.setState(4, albumId == null ? null : JsonUtil.toJsonObject("pub_event_id", albumId));

        // Save the image as soon as it's available from the picture callback
        if (running) {
            // A picture from the callback starts the event and saves those bytes; without one, the
            // motion snapshot frames are saved instead.
            if (hasPicture) {
                evidenceStore.startEvent(eventJSON);
                try {
                    evidenceStore.savePhotoBytes(pictureBytes);
                } catch (Exception e) {
                    Analytics.logException("ex_savin_pic" + TAG, e);
                }
            } else {
                finishAlert(eventJSON); // Save motion frames
            }
        }

        // Sleeps only for what remains of the alert delay, e.g. a 10000 ms delay after 3000 ms of
        // work sleeps 7000 ms; stop() interrupting the thread cuts the sleep short.
        if (alertDelayMs > 0) {
            long elapsed = Stopwatch.nowMillis() - t;
            long delayTime = alertDelayMs - elapsed;
            if (delayTime > 0)
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    Analytics.logException("ex_" + TAG, e);
                }
        }
        if (running) {
            // Wait for the event folder to be populated
            try {
                // Waits for one uploaded picture or two saved frames before sounding the siren.
                if (hasPicture) { // Wait for the picture, max 20s
                    waitForStorage(1, 20000);
                } else { // Wait for two frames, max 30s
                    waitForStorage(2, 30000);
                }
            } catch (InterruptedException e) {
            }

            // stop() may run during the waits above, so running is checked again before the siren.
            if (running) { // Make sure user didn't press stop button
                startSiren();
            }
        }
    }

    /**
     * True when any of email alerts, SMS alerts, login or remote viewing is on and the online
     * event page preference is enabled (default true).
     */
    public static boolean shouldCreateOnlineEvent() {
        return (PrefsHelper.getBoolean2(R.string.preference_email_alert, false) || PrefsHelper.getBoolean2(R.string.preference_sms_alert, false) || LoginClient.isLoggedIn() || PrefsHelper.getBoolean2(R.string.preference_remote_enable, false))
                && PrefsHelper.getBoolean2(R.string.preference_create_online_event_page, true);
    }

    /**
     * Polls every 250 ms and stops when the uploader is not ready, the upload count reaches
     * photoGoal, or the time runs out; 20000 ms allows at most 80 polls.
     */
    private void waitForStorage(int photoGoal, int millis) throws InterruptedException {
        while (evidenceStore.eventUploader.isReady() && evidenceStore.eventUploader.getUploadCount() < photoGoal && millis > 0) {
            Thread.sleep(250);
            millis -= 250;
        }
    }


    private void startSiren() {
        if (!alarmMuted && PrefsHelper.getBoolean2(R.string.preference_alarm_enable, true)) {
            siren.startAlarm();
        }
    }

    /**
     * Runs buildEvent off the alert thread when no remote page is wanted; its result is not kept.
     */
    class AlertEventTask implements Runnable {
        final MotionAlarm owner;
        final boolean createRemoteEventPage;
        final String deviceName;
        final boolean addLog;

        AlertEventTask(MotionAlarm parent, boolean createRemotePage, String name) {
            owner = parent;
            createRemoteEventPage = createRemotePage;
            deviceName = name;
            addLog = false;
        }

        public void run() {
            owner.buildEvent(createRemoteEventPage, deviceName);
        }
    }

    ;


    /**
     * With a remote page the event is built synchronously so its JSON and id are available;
     * otherwise it is built on a background thread and null is returned.
     */
    private org.json.JSONObject createEvent(boolean createRemoteEventPage) {
        org.json.JSONObject eventJSON = null;
        String deviceName = PrefsHelper.getString2(R.string.preference_device_name, "");
        if (createRemoteEventPage) // Post an event for the user album online
            eventJSON = buildEvent(createRemoteEventPage, deviceName);
        else
            new Thread(new AlertEventTask(MotionAlarm.this, createRemoteEventPage, deviceName)).start();
        return eventJSON;
    }


    /**
     * Hands the store the alert snapshot with alertLock so it can read the frames under the same
     * lock, then re-opens snapshot capture for the next motion.
     */
    private void finishAlert(org.json.JSONObject eventJSON) {
        evidenceStore.startEventWithImages(eventJSON, alertFrame, alertPriorFrame, alertLock);
        resetAlertPending();
    }

    private void resetAlertPending() {
        synchronized (alertLock) {
            alertPending = true;
        }
    }

    /**
     * Called for every over-threshold frame: it refreshes lastMotionTime, and when armed, already
     * in motion and not suppressed it copies the tinted frame into the store's stateMat and starts
     * the alert thread if none runs.
     */
    private void captureAndAlert() {
        lastMotionTime = SystemClock.elapsedRealtime();
        boolean motion = false;
        if (armed && motionDetected && suppressUntil < SystemClock.elapsedRealtime()) {
            if (evidenceStore.stateMat == null)
                evidenceStore.stateMat = lastFrame.clone();
            else
                lastFrame.copyTo(evidenceStore.stateMat);
            if (alertThread == null) {
                alertThread = new Thread() {
                    public void run() {
                        onMotionDetected(null);
                        alertThread = null;
                    }
                };
                alertThread.start();
            }
            motion = true;
        }
        notifyListeners(motion);
    }

    Mat mirrorBuffer;

    /**
     * Camera callback; the returned Mat is what the camera view displays.
     */
    @Override
    public Mat onCameraFrame(Mat frame) {
        PrefsHelper.getString2(R.string.preference_camera_direction, "-1");
        // OpenCV flip code 0 flips around the x-axis and 1 around the y-axis; the flipped copy is
        // written back into the camera's frame.
        if (mirrorEnabled) {
            if (mirrorBuffer == null)
                mirrorBuffer = frame.clone();
            Core.flip(frame, mirrorBuffer, mirrorHorizontal ? 0 : 1);
            mirrorBuffer.copyTo(frame);
        }
        return processFrame(frame);
    }

    /**
     * Producer side of the frame handshake. After the swap the output shows the previous frame, so
     * the display runs one frame behind the newest input.
     */
    private Mat processFrame(Mat rgba) {
        double[] meanValues = Core.mean(rgba).val;
        // Brightness is the sum of the first three channel means; low light turns on below 100 and
        // off above 300, so a level of 200 keeps the current state.
        double level = meanValues[0] + meanValues[1] + meanValues[2];
        if (adaptiveBrightness) {
            if (!lowLight && level < 100)
                lowLight = true;
            else if (lowLight && level > 300)
                lowLight = false;
        }
        synchronized (frameLock) {
            // The oldest frame is released before its reference is overwritten, keeping only two
            // frames alive.
            if (previousFrame != null)
                previousFrame.release();
            previousFrame = currentFrame;
            currentFrame = rgba.clone();
            if (previousFrame != null) {
                previousFrame.copyTo(rgba);
            }
        }
        synchronized (countLock) {
            frameCount++;
            // Wakes the detection loop if it is waiting for a new frame.
            countLock.notify();
        }
        synchronized (maskLock) {
            // While motion is flagged, the last motion mask is tinted onto the displayed frame
            // with the same colour shift the detection loop uses.
            if (motionDetected) {
                try {
                    if (blendFrame == null)
                        blendFrame = rgba.clone();
                    else
                        rgba.copyTo(blendFrame);

                    Core.add(rgba, new Scalar(100, 40, 40), blendFrame, motionMask);
                    Core.subtract(blendFrame, new Scalar(0, 50, 50), rgba, motionMask);
                } catch (Exception e) {
                    Analytics.logThrowable("ex_" + TAG, e);
                }
            }
        }

        // When scaleFactor is below 1, the frame is drawn shrunken and centred on a fill colour,
        // growing each frame by (1 - s) / 15 + 0.1; e.g. 0.5 becomes about 0.633 on the next
        // frame.
        if (scaleFactor < 1) {
            Size smallSize = new Size(Math.max((int) (rgba.cols() * scaleFactor), 1), Math.max((int) (rgba.rows() * scaleFactor), 1));
            Mat smallMat = new Mat(smallSize, rgba.type());
            Imgproc.resize(rgba, smallMat, smallMat.size(), 0);
            rgba.setTo(new Scalar(255, 0, 0));
            // Copy the shrunken frame into the centre of the frame
            smallMat.copyTo(rgba.submat(
                    (int) ((rgba.size().height - smallMat.rows()) / 2.0),
                    (int) ((rgba.size().height - smallMat.rows()) / 2.0) + smallMat.rows(),
                    (int) ((rgba.size().width - smallMat.cols()) / 2.0),
                    (int) ((rgba.size().width - smallMat.cols()) / 2.0) + smallMat.cols()));
            smallMat.release();
            double factorEaseOutStep = (1.0 - scaleFactor) / 15;
            scaleFactor += factorEaseOutStep + 0.1;
        }
        return rgba;
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // A zero width or height is logged as a camera problem.
        if (width == 0 || height == 0) // Something is wrong with camera
            Analytics.logError("BAD_CAMERA_VIEW", "probably no camera permissions or camera locked", TAG);
    }

    @Override
    public void onCameraViewStopped() {
    }

    SoundPlayer alarmSound;
}
