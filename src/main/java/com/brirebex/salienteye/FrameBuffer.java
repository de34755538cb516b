/*
 * Holds a four-slot array of OpenCV frames, sized once from bufferSize.
 */
package com.brirebex.salienteye;

import org.opencv.core.Mat;

public class FrameBuffer {
    public static final String TAG = "j";
    protected int bufferSize = 4;
    private Mat[] frames = new Mat[bufferSize];
}
