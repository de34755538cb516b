/*
 * Feeds MotionDetector JPEG bytes encoded with OpenCV: a grey 640x480 picture, optionally carrying
 * a light 160x240 block. The tests check that motion is reported only when consecutive frames
 * differ, and that the earlier frame's Mat is released once it has been compared. Each test loads
 * OpenCV's native library first.
 */
package com.brirebex.salienteye;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MotionDetectorTest {
    @Test
    public void judgesTwoJpegPictures() {
        assertTrue(OpenCVLoader.initDebug());
        // null is passed to the constructor; these tests only call detectMotion.
        MotionDetector detector = new MotionDetector(null);
        byte[] room = jpeg(-1), intruder = jpeg(200);
        assertFalse(detector.detectMotion(room)); // nothing to compare with yet
        assertFalse(detector.detectMotion(room));
        // The block at x=200 covers 160x240 of 640x480 pixels, one eighth of the picture, with
        // grey raised from 60 to 220.
        assertTrue(detector.detectMotion(intruder));
    }

    @Test
    public void aFrameThatWasComparedIsReleased() {
        assertTrue(OpenCVLoader.initDebug());
        MotionDetector detector = new MotionDetector(null);
        detector.detectMotion(jpeg(-1));
        // Holds the first frame's Mat so the test can see that the next call released it, which
        // leaves empty() true.
        Mat first = ReflectionHelpers.getField(detector, "previousFrame");
        detector.detectMotion(jpeg(-1));
        assertTrue(first.empty());
    }

    private static byte[] jpeg(int x) {
        Mat m = new Mat(480, 640, CvType.CV_8UC3, new Scalar(60, 60, 60));
        // A negative x draws no block, so jpeg(-1) is a uniform grey picture. A thickness of -1
        // fills the rectangle.
        if (x >= 0) Imgproc.rectangle(m, new Point(x, 120), new Point(x + 160, 360), new Scalar(220, 220, 220), -1);
        MatOfByte out = new MatOfByte();
        Imgcodecs.imencode(".jpg", m, out);
        return out.toArray();
    }
}
