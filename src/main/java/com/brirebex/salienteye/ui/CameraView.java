package com.brirebex.salienteye.ui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.brirebex.salienteye.FlashControl;
import com.brirebex.salienteye.MotionAlarm;
import com.brirebex.salienteye.MotionDetector;
import com.brirebex.salienteye.R;
import com.brirebex.salienteyecommon.AppConfig;
import com.brirebex.utils.Analytics;
import com.brirebex.utils.PrefsHelper;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Camera preview view on the legacy Camera API. It runs a timed capture window with the flash on
 * and passes JPEG pictures to pictureSaver. captureStartTime > 0 means a window is active. While
 * paused, no window or picture starts until connectCamera(int, int) is called.
 */
public class CameraView extends org.opencv.android.JavaCameraView implements Camera.PictureCallback {
    public static final String TAG = "CameraView";
    public boolean nightModeSupported;
    boolean portrait = true;
    int openedCameraId = -1;
    PowerManager.WakeLock wakeLock = null;
    public boolean captureEnabled = false;
    private MotionAlarm motionDetector;
    private MotionDetector pictureSaver;
    //Start time (elapsed realtime) of the current capture window. It's 0 whenever no capturing is happening.
    private long captureStartTime = 0;
    //Deadline (elapsed realtime) of the current capture window. It's 0 when no capture window is active.
    private long resumeDeadline = 0;
    private Timer flashTimer;
    private boolean paused;
    /**
     * Computed on the first takePicture and then kept for the whole process.
     */
    private static Boolean isProblematicDevice;
    // JavaCameraView keeps these private; frames are delivered from this view's own chain.
    private byte[] mBuffer;
    private Mat[] mFrameChain;
    private int mChainIdx;
    private SurfaceTexture mSurfaceTexture;
    public CameraView(Context context, int cameraId) {
        super(context, cameraId);

        if(wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Held only while initializeCamera(int, int) opens the camera. ACQUIRE_CAUSES_WAKEUP turns the screen
            // on when the lock is acquired.
            wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    , "TAG");
        }
    }
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    , "TAG");
        }
    }
    private synchronized boolean openCamera(int surfaceWidth, int surfaceHeight, String flashSetting) {
        mCamera = null;

        // With index -1, camera 0 is tried first, then every index in order until one opens.
        if(mCameraIndex == -1) {
            try {
                mCamera = Camera.open(0);
                openedCameraId = 0;
            } catch (Exception e) {
                Log.e(TAG, "Camera is not available (in use or does not exist): " + e.getLocalizedMessage());
            }

            boolean connected = false;
            if (mCamera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
                    try {
                        mCamera = Camera.open(camIdx);
                        connected = true;
                        openedCameraId = camIdx;
                    } catch (RuntimeException e) {
                        connected = false;
                        Log.e(TAG, "Camera #" + camIdx + "failed to open: " + e.getLocalizedMessage());
                    }
                    if (connected) break;
                }
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                openedCameraId = mCameraIndex;

                // 99 and 98 ask for the first back-facing or front-facing camera. If none matches,
                // openedCameraId stays 99 or 98, nothing is opened and false is returned. Any
                // other value is opened directly as an index. Below SDK 9 nothing opens in this
                // branch.
                if (mCameraIndex == 99) {
                    Log.i(TAG, "Trying to open back camera");
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
                        Camera.getCameraInfo(camIdx, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            openedCameraId = camIdx;
                            break;
                        }
                    }
                } else if (mCameraIndex == 98) {
                    Log.i(TAG, "Trying to open front camera");
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); ++camIdx) {
                        Camera.getCameraInfo(camIdx, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            openedCameraId = camIdx;
                            break;
                        }
                    }
                }

                if (openedCameraId == 99) {
                    Log.e(TAG, "Back camera not found!");
                } else if (openedCameraId == 98) {
                    Log.e(TAG, "Front camera not found!");
                } else {
                    try {
                        mCamera = Camera.open(openedCameraId);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Camera #" + openedCameraId + "failed to open: " + e.getLocalizedMessage());
                    }
                }
            }
        }

        if (mCamera == null) {
            return false;
        }
        else {
            try {
                boolean cameraHasFlash = FlashControl.cameraHasFlash(getContext(),mCamera);
                Camera.Parameters pars = mCamera.getParameters();

                List<Camera.Size> sizes;

                sizes = pars.getSupportedPreviewSizes();

                if (sizes == null) {
                    mCamera.release();
                    mCamera = null;
                    return false;
                }


                if (portrait) {
                    // This is an XOR swap of two distinct variables. A portrait 1080x1920 surface
                    // is matched as 1920x1080, and the swapped values are also used for mScale below.
                    surfaceWidth ^= surfaceHeight;          // swap the width and the
                    surfaceHeight ^= surfaceWidth;          // height dimensions (we
                    surfaceWidth ^= surfaceHeight;          // want landscape and not portrait)
                }

                org.opencv.core.Size previewSizePrf = calculateCameraFrameSize(sizes, new JavaCameraSizeAccessor(), surfaceWidth, surfaceHeight);

                pars.setPreviewFormat(ImageFormat.NV21);
                pars.setPreviewSize((int) previewSizePrf.width, (int) previewSizePrf.height);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (!Build.MODEL.equals("GT-I9100"))
                        pars.setRecordingHint(true);
                }
                List<String> FocusModes = pars.getSupportedFocusModes();
                if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    pars.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                if (cameraHasFlash)
                {
                    pars.setFlashMode(flashSetting);
                }

                // Set the picture size from the chosen preview size
                List<Camera.Size> pictureSizes = pars.getSupportedPictureSizes();
                // A 1280x720 preview gives a target of 2560x1440.
                if(pictureSizes != null && pictureSizes.size() > 0)
				{
					//The picture size is matched against twice the preview size
					org.opencv.core.Size bestPictureResolution = calculateCameraFrameSize(pictureSizes, new JavaCameraSizeAccessor(), (int)previewSizePrf.width * 2, (int)previewSizePrf.height * 2);
					pars.setPictureSize((int)bestPictureResolution.width, (int)bestPictureResolution.height);
				}

                mCamera.setParameters(pars);

                // Read back after setParameters so that mFrameWidth and mFrameHeight come from the preview size the
                // camera actually applied.
                pars = mCamera.getParameters();
                if (portrait) {
                    mFrameWidth = pars.getPreviewSize().height;//no more width cuz we are swappin'em
                    mFrameHeight = pars.getPreviewSize().width;
                } else {
                    mFrameWidth = pars.getPreviewSize().width;
                    mFrameHeight = pars.getPreviewSize().height;
                }

                if(getLayoutParams().width == android.view.ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height == android.view.ViewGroup.LayoutParams.MATCH_PARENT)
                {
                    // Example: a portrait 1080x1920 surface, swapped to 1920x1080, with a 1280x720
                    // preview gives mFrameWidth=720 and mFrameHeight=1280. Then mScale = min(1920/1280, 1080/720) = 1.5.
                    // mScale is 0 unless both layout dimensions are MATCH_PARENT.
                    if (portrait)
                        mScale = Math.min((float)surfaceWidth/mFrameHeight,
                                (float)surfaceHeight/mFrameWidth);
                    else
                        mScale = Math.min((float)surfaceHeight/mFrameHeight,
                                (float)surfaceWidth/mFrameWidth);
                }
                else
                {
                    mScale = 0;
                }
                if (mFpsMeter != null)
                    mFpsMeter.setResolution(mFrameWidth, mFrameHeight);

                Camera.Size size = pars.getPreviewSize();
                // NV21 uses 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1,382,400 bytes.
                // The buffer is queued once here and must be queued again after stopPreview, as
                // endCaptureWindow does.
                mBuffer = new byte[size.width * size.height * ImageFormat.getBitsPerPixel(pars.getPreviewFormat()) / 8];
                mCamera.addCallbackBuffer(mBuffer);
                mCamera.setPreviewCallbackWithBuffer(this);
                mFrameChain = new Mat[2];
                // Height times one and a half matches the NV21 buffer: 720 rows become 1080.
                mFrameChain[0] = new Mat(size.height / 2 + size.height, size.width, org.opencv.core.CvType.CV_8UC1);
                mFrameChain[1] = new Mat(size.height + size.height / 2, size.width, org.opencv.core.CvType.CV_8UC1);

                AllocateCache();
                mCameraFrame = new RotatedCameraFrame[2];
                if (portrait) {
                    // Portrait views use PortraitCameraFrame. Landscape views use the base frame type.
                    mCameraFrame[0] = new RotatedCameraFrame(new PortraitCameraFrame(mFrameChain[0], mFrameWidth, mFrameHeight), 0);

                    mCameraFrame[1] = new RotatedCameraFrame(new PortraitCameraFrame(mFrameChain[1], mFrameWidth, mFrameHeight), 0);
                } else {
                    mCameraFrame[0] = new RotatedCameraFrame(new JavaCameraFrame(mFrameChain[0], mFrameWidth, mFrameHeight), 0);
                    mCameraFrame[1] = new RotatedCameraFrame(new JavaCameraFrame(mFrameChain[1], mFrameWidth, mFrameHeight), 0);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The legacy Camera API needs a preview target before startPreview. A
                    // SurfaceTexture gives it one without a visible surface.
                    mSurfaceTexture = new SurfaceTexture(10);
                    mCamera.setPreviewTexture(mSurfaceTexture);
                } else
                    mCamera.setPreviewDisplay(null);

                mCamera.startPreview();

            }
            catch (Exception e)
            {
                // Any failure after the camera opened ends here: it is logged, releaseCamera() is called and
                // false is returned.
                Analytics.logException("ex_" + TAG, e);
                releaseCamera();
                return false;
            }

            return true;
        }
    }

    private void applyPeriodicFlash()
    {
        if (mCamera == null)
            return;

        // The flash goes to auto only when the preference exists and parses above 0. Otherwise the
        // flash mode is left as it is.
        if (PrefsHelper.containsKey(R.string.preference_periodic_flash) && Long.valueOf(PrefsHelper.getString2(R.string.preference_periodic_flash, "-1"))>0) {
            FlashControl.setAutoFlash(mCamera);
        }
    }

    //Functions for light capture
    private synchronized void beginCaptureWindow()
    {
        // A pending end-of-window timer is cancelled even when the method then returns early.
        if(flashTimer != null)
        {
            flashTimer.cancel();
            flashTimer = null;
        }

        if(paused)
            return;

        if(isCapturing())
            return;

        // elapsedRealtime is positive after boot, so isCapturing stays true until endCaptureWindow
        // resets this.
        captureStartTime = SystemClock.elapsedRealtime();
        motionDetector.pauseDetectionBriefly();

        FlashControl.turnOnFlash(mCamera);
    }
    private synchronized void scheduleResume()
    {
        //Setup a timer for resume
        if(flashTimer == null)
            flashTimer = new Timer();

        // The task fires 10 ms after the deadline. If extendCaptureWindow moved the deadline in
        // the meantime, it reschedules instead of ending the window. Example: deadline 110000,
        // extended at 105000 to 115000. The task runs at 110010, finds the deadline ahead, and
        // schedules again for about 115010.
        flashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Held across the check and the rescheduling, so a pause in between cannot reset
                // the deadline to 0 under it.
                synchronized (CameraView.this) {
                    //Has the deadline of the capture window passed? If not we just scheduleResume again
                    if (resumeDeadline <= SystemClock.elapsedRealtime()) {
                        // Cancelling a Timer from inside its own task is allowed; the running task
                        // still finishes.
                        endCaptureWindow();
                        return;
                    }

                    scheduleResume();
                }
            }
        }, resumeDeadline - SystemClock.elapsedRealtime() + 10);
    }

    /***
     * Ends the capture window, pauses the view and wakes up any thread waiting on it before the base class handles the call.
     */
    @Override
    public final void disconnectCamera()
    {
        // This must run before paused is set. endCaptureWindow returns early when paused, which
        // would leave the flash on and isCapturing true.
        endCaptureWindow();
        paused = true;
        //Wake up any thread waiting on this view
        notifyIfPaused();
        super.disconnectCamera();
    }

    @Override
    public final boolean initializeCamera(int width, int height) {
        try
        {
            // A non-numeric camera preference throws here, and the catch below returns false.
            int newCameraID = Integer.valueOf(PrefsHelper.getString2(R.string.preference_camera_direction, "-1"));
            setCameraIndex(newCameraID);
            String flashSetting = PrefsHelper.containsKey(R.string.preference_periodic_flash) && Long.valueOf(PrefsHelper.getString2(R.string.preference_periodic_flash, "-1"))>0 ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF;
            // The lock is held only around openCamera. If the open takes over 500 ms, the time is
            // logged.
            if(wakeLock != null) wakeLock.acquire();
            long pre = System.currentTimeMillis();
            boolean result = openCamera(width, height, flashSetting);
            if (mCamera == null)
                result = false;
            if(wakeLock != null) wakeLock.release();
            long post = System.currentTimeMillis();
            if(post - pre > 500)
                Analytics.logError("ex_longinitcamtime", "" + (post-pre) , TAG);
            if (result) {
                //Mirror the image when the front camera is used
                boolean frontFacing;
                // Preference "98" counts as front-facing without asking the camera. Otherwise the
                // opened camera's CameraInfo decides.
                if (!PrefsHelper.getString2(R.string.preference_camera_direction, "-1").equals("98")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        Camera.getCameraInfo(openedCameraId, cameraInfo);
                        frontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    } else {
                        frontFacing = false;
                    }
                } else {
                    frontFacing = true;
                }
                motionDetector.mirrorEnabled = frontFacing;
            }

            if (!result)
                Analytics.logError("er_OpenCV", "Camera failed to initialize", TAG);
            else {
                Camera.Parameters params = mCamera.getParameters();

                // Check if camera supports night mode if so use it, if not enable adaptive brightness
                nightModeSupported = params != null && params.getSupportedSceneModes() != null && params.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_NIGHT);

                // Without night scene mode, adaptiveBrightness on the motion detector is turned on
                // instead.
                if (nightModeSupported) {
                    params.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                    mCamera.setParameters(params);
                } else {
                    if (motionDetector != null)
                        motionDetector.adaptiveBrightness = true;
                }
            }

            //Create a picture saver for the taken pictures
            pictureSaver = new MotionDetector(motionDetector);

            // pictureSaver is recreated on every call, including when opening failed.
            return result;

        }
        catch(Exception e)
        {
            Analytics.logException("ex_" + TAG, e);
            return false;
        }
    }

    public final void notifyIfPaused()
    {
        if (paused)
            synchronized (this) {
                // notifyAll needs this object's monitor, hence the block. Waiting threads are
                // woken only while paused.
                notifyAll();
            }
    }

    @Override
    public final boolean connectCamera(int width, int height)
    {
        // Cleared before the base call so that capture windows and pictures are allowed again.
        paused = false;
        return super.connectCamera(width, height);
    }
    /***
     * Get whether the camera view is currently in capture mode.
     */
    public final boolean isCapturing()
    {
        return captureStartTime > 0;
    }
    /***
     * Get the amount of time that the camera has been in capture mode since the current capture window started (0 when it's off).
     */
    public final long getElapsedCaptureTime()
    {
        if(isCapturing())
            return SystemClock.elapsedRealtime() - captureStartTime;
        else
            return 0;
    }
    /***
     *  Extend the camera's capture window to 10 seconds from now, starting it if needed.
     */
    public final synchronized void extendCaptureWindow()
    {
        if(paused)
            return;

        //Renew the deadline for the capture window
        long newDeadline = SystemClock.elapsedRealtime() + 10 * 1000;

        // Unless paused, the deadline is renewed even in the middle of a window. A call 4 s into a
        // window ends it 10 s after this call, 14 s after the start. The running timer picks up
        // the new value.
        resumeDeadline = newDeadline;

        //Are we currently in the middle of another capture window?
        if(flashTimer != null && isCapturing())
            return;

        //Start the capture window and the timer to turn it off
        beginCaptureWindow();
        scheduleResume();
    }
    /***
     *  Turn off the camera and capturing mode, immediately.
     */
    public final synchronized void endCaptureWindow()
    {
        //Whatever we do, make sure there isn't a flash timer running for the previous suspend (incase we called suspend twice)
        if(flashTimer != null)
        {
            // Cancelled before the paused check, so no timer outlives a pause or a second call.
            flashTimer.cancel();
            flashTimer = null;
        }

        //Nothing else to do if camera is already paused
        if(paused)
            return;

        //Reset the capture window timer to 0, means no capture window is active
        resumeDeadline = 0;

        //Are we already suspended?
        if(!isCapturing())
            return;

        captureStartTime = 0;

        //Extend suppression of motion detection, as it is ending now
        motionDetector.pauseDetectionBriefly();

        FlashControl.turnOffFlash(mCamera);

        //Stop the preview
        mCamera.stopPreview();
        // After stopPreview, the buffer is queued again and the callback and preview target are
        // set anew, so that frames resume once startPreview runs.
        mCamera.addCallbackBuffer(mBuffer);

        applyPeriodicFlash();

        //Restart the preview loop again
        mCamera.setPreviewCallbackWithBuffer(this);

        //Reset the preview surface
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mCamera.setPreviewTexture(mSurfaceTexture);
            else
                mCamera.setPreviewDisplay(null);
        }catch (IOException e) {
            // A failure here is only printed; the preview is still restarted.
            e.printStackTrace();
        }

        applyPeriodicFlash();

        //Start the preview again
        mCamera.startPreview();
    }

    protected boolean pendingPictureReset = false;

    public final void takePicture()
    {
        if (paused)
            return;

        if (mCamera == null) {
            return;
        }

        // No pictures are taken during a capture window.
        if(isCapturing())
            return;

        Analytics.logInfo(TAG, "Taking picture");
        //Remove the preview callback so we don't get into some kind of event loop
        mCamera.setPreviewCallback(null);

        // The flash is turned on during the picture only for the devices matched below
        try
        {
            if (isProblematicDevice == null) {
                String deviceName = AppConfig.getDeviceName().toLowerCase();
                // This is false only for names containing both "note" and "galaxy", or "sm-n9", or
                // "samsung gt-i93". Only for those names is the flash forced on and
                // pendingPictureReset set.
                isProblematicDevice = !((deviceName.contains("note") && deviceName.contains("galaxy")) || deviceName.contains("sm-n9") || deviceName.contains("samsung gt-i93"));
            }

            if (!isProblematicDevice) {
                pendingPictureReset = true;
                FlashControl.turnOnFlash(mCamera);
            }

            //Take picture in jpeg
            mCamera.takePicture(null, null, this);
        }
        catch(Exception e)
        {
            Analytics.logException("ex_" + TAG, e);
        }
        //onPictureTaken will be called when completed
    }

    /***
     * Event is fired when a picture is taken.
     * @param jpegImage Contains the jpeg image of the camera picture
     */
    @Override
    public void onPictureTaken(byte[] jpegImage, Camera cameraObj)
    {
        //Pass the picture to the picture saver
        mCamera.stopPreview();
        // The picture is handed over even if the view was paused in the meantime. In that case the
        // preview is not restarted.
        pictureSaver.detectMotion(jpegImage);

        if (paused)
            return;

        //Restore the flash state
        if(isCapturing())
            FlashControl.turnOnFlash(mCamera);
        else if (pendingPictureReset) {
            // Only a flash forced on in takePicture is turned off here. During a capture window
            // the flash stays on.
            FlashControl.turnOffFlash(mCamera);
            pendingPictureReset = false;
        } else
            applyPeriodicFlash();

        mCamera.startPreview();
        mCamera.setPreviewCallback(this);
    }

    public void setMotionDetector(MotionAlarm motionDetector)
    {
        this.motionDetector = motionDetector;
        setCvCameraViewListener(motionDetector);
    }

    public boolean skipSurfaceUpdates = false;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Once a camera is open, skipSurfaceUpdates keeps surface changes from reaching the base
        // class. The flash setting is reapplied either way.
        if (mCamera == null || !skipSurfaceUpdates)
            super.surfaceChanged(holder, format, width, height);
        applyPeriodicFlash();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        applyPeriodicFlash();
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        mChainIdx = 1 - mChainIdx;
        mFrameChain[mChainIdx].put(0, 0, frame);
        deliverAndDrawFrame(mCameraFrame[mChainIdx]);
        if (mCamera != null)
            mCamera.addCallbackBuffer(mBuffer);
    }

    /** An NV21 preview frame as gray and RGBA (JavaCameraView's own frame class is private). */
    protected class JavaCameraFrame implements CvCameraViewFrame {
        protected final Mat mYuvFrameData, mRgba = new Mat();
        protected final int mWidth, mHeight;

        public JavaCameraFrame(Mat yuv, int width, int height) {
            mYuvFrameData = yuv;
            mWidth = width;
            mHeight = height;
        }

        @Override
        public Mat gray() {
            return mYuvFrameData.submat(0, mHeight, 0, mWidth);
        }

        @Override
        public Mat rgba() {
            Imgproc.cvtColor(mYuvFrameData, mRgba, Imgproc.COLOR_YUV2BGR_NV12, 4);
            return mRgba;
        }

        @Override
        public void release() {
            mRgba.release();
        }
    }

    /**
     * gray() and rgba() return a new Mat on each call and release the previous one natively. A returned
     * Mat must not be used after the next call on the same frame.
     */
    protected final class PortraitCameraFrame extends JavaCameraFrame {
        private org.opencv.core.Mat lastMat = null;

        public PortraitCameraFrame(org.opencv.core.Mat gray, int width, int height) {
            super(gray, width, height);
        }

        @Override
        public final org.opencv.core.Mat gray() {
            if (lastMat != null)
                lastMat.release();
            lastMat = mYuvFrameData.submat(0, mWidth, 0, mHeight);
            lastMat = lastMat.t();
            Core.flip(lastMat, lastMat, 1);
            return lastMat;
        }

        @Override
        public final org.opencv.core.Mat rgba() {
            Imgproc.cvtColor(mYuvFrameData, mRgba, Imgproc.COLOR_YUV2BGR_NV12, 4);
            if (lastMat != null) {
                lastMat.release();
            }
            lastMat = mRgba.t();
            Core.flip(lastMat, lastMat, 1);
            return lastMat;
        }

        @Override
        public final void release()
        {
            super.release();
            // Also releases the last returned Mat when the frame is torn down.
            if (lastMat != null)
                lastMat.release();
        }
    }
}
