/*
 * Decides whether a camera preview frame shows motion compared with the frame before it.
 * detectMotion decodes the encoded preview bytes into an RGBA Mat, shrinks it twentyfold in each
 * dimension, and passes it with the stored previous frame to a FrameDiffer set to threshold 30.
 * Motion is reported when the share of moved pixels exceeds motionThreshold, and the listener then
 * receives the raw bytes. The first frame only becomes the reference.
 */
package com.brirebex.salienteye;

import com.brirebex.utils.Analytics;
import com.brirebex.utils.AndroidUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public final class MotionDetector {
    public static final String TAG = MotionAlarm.class.getSimpleName();

    public MotionDetector(MotionAlarm listener) {
        this.listener = listener;
        differ = new FrameDiffer();
        differ.threshold = 30;
    }

    private FrameDiffer differ;
    private long lastCheckTime = 0;
    private Mat previousFrame = null;
    private byte[] lastFrame = null;
    private Mat currentFrame = null;
    private Mat scratchFrame = null;
    private double motionThreshold = 0.0003;

    public boolean detectMotion(byte[] deviceFramePreview) {

        boolean motion = false;
        try {
            Mat image_byte = new Mat(1, deviceFramePreview.length, CvType.CV_8U);
            image_byte.put(0, 0, deviceFramePreview);
            Mat newFrame;
            if (AndroidUtils.isSdkAtLeast(9)) {
                // imdecode expects a compressed image format, not raw pixel data.
                newFrame = Imgcodecs.imdecode(image_byte, Imgcodecs.IMREAD_COLOR);
                image_byte.release();
                Imgproc.cvtColor(newFrame, newFrame, Imgproc.COLOR_BGR2RGBA); // FrameDiffer takes RGBA
            } else {
                throw new Exception("Unmplemented");
            }
            Mat resized = newFrame;
            // reduce the number of pixels we're checking to speed comparisons
            Imgproc.resize(newFrame, resized, new Size(newFrame.cols() / downscaleFactor, newFrame.rows() / downscaleFactor), 0);
            if (previousFrame != null) {
                FrameDiffer.MotionResult difference = differ.computeDiff(newFrame.size(), resized, previousFrame);

                // update the last frames
                lastFrame = deviceFramePreview;
                previousFrame.release();
                previousFrame = resized;
                // ratio counts moved pixels, so dividing by the total gives a fraction. In a 64x48
                // frame of 3072 pixels, one moved pixel gives about 0.000326, which already
                // exceeds 0.0003.
                if (difference.ratio / difference.mask.total() > motionThreshold) {
                    motion = true;
                }
            } else {
                lastFrame = deviceFramePreview;
                previousFrame = resized;
            }

        } catch (Exception ex) {
            // Any failure, including a decode error, is logged and leaves motion false.
            Analytics.logException("ex_nextcapture", ex);
        }
        if (motion) {
            try {
                // Listener errors are caught separately, so they do not change the returned
                // result.
                listener.onPictureTaken(deviceFramePreview);
            } catch (Exception ex) {
                Analytics.logException("ex_nextcapture", ex);
            }

        }
        return motion;
    }

    private MotionAlarm listener;
    private int downscaleFactor = 20;

}
