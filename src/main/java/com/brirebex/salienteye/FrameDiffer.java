package com.brirebex.salienteye;

import com.brirebex.utils.Analytics;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * The scratch Mats are created on the first call and reused, so they keep the first frame's size
 * and type. The returned mask is blurredFrame itself and is overwritten by the next call.
 */
public class FrameDiffer {
    private static final String TAG = "g";

    private Mat diffFrame = null;
    private Mat blurredFrame = null;
    private Mat grayFrame = null;
    public int threshold;

    public MotionResult computeDiff(Size resolution, Mat newFrame, Mat previousFrame) {
        if (diffFrame == null) {
            diffFrame = new Mat(newFrame.size(), Mat.n_type(newFrame.nativeObj));
        }
        try {
            // On failure the shapes of both Mats are logged with a running errorCount. Processing
            // continues with diffFrame's previous contents.
            Core.a(newFrame, previousFrame, diffFrame);
        } catch (Exception e) {
            Analytics.logInfo(TAG, "fde0 " + errorCount++);

            Analytics.logInfo(TAG, "fde1 " + (newFrame == null));
            Analytics.logInfo(TAG, "fde2 " + (previousFrame == null));
            Analytics.logInfo(TAG, "fde1s " + newFrame.size());
            Analytics.logInfo(TAG, "fde2s " + previousFrame.size());
            Analytics.logInfo(TAG, "fde1c " + Mat.n_channels(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2c " + Mat.n_channels(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1cl " + Mat.n_cols(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2cl " + Mat.n_cols(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1dp " + Mat.n_depth(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2dp " + Mat.n_depth(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1dm " + Mat.n_dims(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2dm " + Mat.n_dims(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1es " + Mat.n_elemSize(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2es " + Mat.n_elemSize(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1es1 " + Mat.n_elemSize1(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2es1 " + Mat.n_elemSize1(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1r " + Mat.n_rows(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2r " + Mat.n_rows(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1tot " + Mat.n_total(newFrame.nativeObj));
            Analytics.logInfo(TAG, "fde2t " + Mat.n_type(previousFrame.nativeObj));
            Analytics.logInfo(TAG, "fde1t " + Mat.n_type(newFrame.nativeObj));
            Analytics.logThrowable("ex_fd_ad", e);

        }

        if (grayFrame == null) {
            // Sized from resolution, not from newFrame.
            grayFrame = new Mat(resolution, CvType.e);
        }
        Imgproc.a(diffFrame, grayFrame, 11, 1);

        if (blurredFrame == null) {
            blurredFrame = new Mat(grayFrame.size(), Mat.n_type(grayFrame.nativeObj));
        } else {// if initialized then reset the blurred frame
            blurredFrame.a(new Scalar(0.0));
        }

        Imgproc.a(grayFrame, blurredFrame, new Size(5.0, 5.0)); // smooth

        Scalar average;
        try {
            average = Core.a(blurredFrame);
        } catch (Exception e) {
            Analytics.logInfo(TAG, "me " + errorCount++);
            Analytics.logInfo(TAG, "me " + (blurredFrame == null));
            Analytics.logInfo(TAG, "mes " + blurredFrame.size());
            Analytics.logInfo(TAG, "mec " + Mat.n_channels(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "mecl " + Mat.n_cols(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "medp " + Mat.n_depth(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "medm " + Mat.n_dims(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "mees " + Mat.n_elemSize(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "mees1 " + Mat.n_elemSize1(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "mer " + Mat.n_rows(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "metot " + Mat.n_total(blurredFrame.nativeObj));
            Analytics.logInfo(TAG, "met " + Mat.n_type(blurredFrame.nativeObj));
            Analytics.logThrowable("ex_fd_avg", e);
            average = new Scalar(0.0); // fall back to a zero average
        }
        Core.a(blurredFrame, average, blurredFrame);
        Core.a(blurredFrame, new Scalar(threshold), blurredFrame);
        Core.a(blurredFrame, new Scalar(255.0), blurredFrame, blurredFrame);
        return new MotionResult(blurredFrame);
    }

    public final class MotionResult {
        MotionResult(Mat mat) {
            mask = mat;
            // ratio is read once here, so it stays valid after the mask is overwritten.
            // MotionDetector divides it again by the element count.
            ratio = Core.b(mat).val[0] / 255.0;
        }

        Mat mask;
        double ratio;
    }

    /**
     * Counts failures from both catch blocks.
     */
    public int errorCount = 0;
}
