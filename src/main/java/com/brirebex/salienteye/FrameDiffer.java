/*
 * Turns two RGBA frames into a motion mask and a score. computeDiff takes their absolute
 * difference, converts it to gray and blurs it with a 5x5 box. It then subtracts the blurred
 * image's mean and the threshold, and sets every pixel still above zero to 255, so moved pixels
 * read 255 and the rest read 0. MotionResult wraps that mask together with ratio, the count of 255
 * pixels. The three work mats are allocated on first use and reused, and the mask returned is
 * blurredFrame itself, so the next call overwrites it.
 */
package com.brirebex.salienteye;

import com.brirebex.utils.Analytics;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FrameDiffer {
    private static final String TAG = "g";

    private Mat diffFrame = null;
    private Mat blurredFrame = null;
    private Mat grayFrame = null;
    /**
     * Gray levels, from 0 to 255, that a pixel must rise above the mean difference to count as
     * moved.
     */
    public int threshold;

    public MotionResult computeDiff(Size resolution, Mat newFrame, Mat previousFrame) {
        if (diffFrame == null) {
            diffFrame = new Mat(newFrame.size(), newFrame.type());
        }
        try {
            Core.absdiff(newFrame, previousFrame, diffFrame);
        } catch (Exception e) {
            Analytics.logInfo(TAG, "fde0 " + errorCount++);

            Analytics.logInfo(TAG, "fde1 " + (newFrame == null));
            Analytics.logInfo(TAG, "fde2 " + (previousFrame == null));
            Analytics.logInfo(TAG, "fde1s " + newFrame.size());
            Analytics.logInfo(TAG, "fde2s " + previousFrame.size());
            Analytics.logInfo(TAG, "fde1c " + newFrame.channels());
            Analytics.logInfo(TAG, "fde2c " + previousFrame.channels());
            Analytics.logInfo(TAG, "fde1cl " + newFrame.cols());
            Analytics.logInfo(TAG, "fde2cl " + previousFrame.cols());
            Analytics.logInfo(TAG, "fde1dp " + newFrame.depth());
            Analytics.logInfo(TAG, "fde2dp " + previousFrame.depth());
            Analytics.logInfo(TAG, "fde1dm " + newFrame.dims());
            Analytics.logInfo(TAG, "fde2dm " + previousFrame.dims());
            Analytics.logInfo(TAG, "fde1es " + newFrame.elemSize());
            Analytics.logInfo(TAG, "fde2es " + previousFrame.elemSize());
            Analytics.logInfo(TAG, "fde1es1 " + newFrame.elemSize1());
            Analytics.logInfo(TAG, "fde2es1 " + previousFrame.elemSize1());
            Analytics.logInfo(TAG, "fde1r " + newFrame.rows());
            Analytics.logInfo(TAG, "fde2r " + previousFrame.rows());
            Analytics.logInfo(TAG, "fde1tot " + newFrame.total());
            Analytics.logInfo(TAG, "fde2t " + previousFrame.type());
            Analytics.logInfo(TAG, "fde1t " + newFrame.type());
            Analytics.logThrowable("ex_fd_ad", e);

        }

        if (grayFrame == null) {
            grayFrame = new Mat(resolution, CvType.CV_8UC1);
        }
        Imgproc.cvtColor(diffFrame, grayFrame, Imgproc.COLOR_RGBA2GRAY, 1);

        if (blurredFrame == null) {
            blurredFrame = new Mat(grayFrame.size(), grayFrame.type());
        } else {// if initialized then reset the blurred frame
            blurredFrame.setTo(new Scalar(0.0));
        }

        // The box blur spreads out single-pixel noise, so isolated specks tend to fall back under
        // the threshold.
        Imgproc.blur(grayFrame, blurredFrame, new Size(5.0, 5.0)); // smooth

        Scalar average;
        try {
            average = Core.mean(blurredFrame);
        } catch (Exception e) {
            Analytics.logInfo(TAG, "me " + errorCount++);
            Analytics.logInfo(TAG, "me " + (blurredFrame == null));
            Analytics.logInfo(TAG, "mes " + blurredFrame.size());
            Analytics.logInfo(TAG, "mec " + blurredFrame.channels());
            Analytics.logInfo(TAG, "mecl " + blurredFrame.cols());
            Analytics.logInfo(TAG, "medp " + blurredFrame.depth());
            Analytics.logInfo(TAG, "medm " + blurredFrame.dims());
            Analytics.logInfo(TAG, "mees " + blurredFrame.elemSize());
            Analytics.logInfo(TAG, "mees1 " + blurredFrame.elemSize1());
            Analytics.logInfo(TAG, "mer " + blurredFrame.rows());
            Analytics.logInfo(TAG, "metot " + blurredFrame.total());
            Analytics.logInfo(TAG, "met " + blurredFrame.type());
            Analytics.logThrowable("ex_fd_avg", e);
            // With a zero mean, only the threshold is subtracted, so more pixels can count as
            // moved.
            average = new Scalar(0.0); // fall back to a zero average
        }
        // 8-bit subtraction saturates at 0. For example, with a mean of 10 and a threshold of 30,
        // a pixel of 50 becomes 40 and then 10 and survives, while a pixel of 35 becomes 25 and
        // then 0.
        Core.subtract(blurredFrame, average, blurredFrame);
        Core.subtract(blurredFrame, new Scalar(threshold), blurredFrame);
        // blurredFrame also serves as the mask, so 255 is added only where a pixel survived both
        // subtractions; saturation caps the result at 255, and pixels at 0 stay 0.
        Core.add(blurredFrame, new Scalar(255.0), blurredFrame, blurredFrame);
        return new MotionResult(blurredFrame);
    }

    public final class MotionResult {
        MotionResult(Mat mat) {
            mask = mat;
            // On a mask of 0s and 255s, the sum divided by 255 counts the moved pixels; for
            // example, 120 pixels sum to 30600, which gives 120.
            ratio = Core.sumElems(mat).val[0] / 255.0;
        }

        Mat mask;
        double ratio;
    }

    /**
     * Running count of exceptions caught in computeDiff, included in the logged messages.
     */
    public int errorCount = 0;
}
