// Host replacement (test and start class path only) for the OpenCV AAR's Utils: the Bitmap and Mat
// conversions in plain Java over the Bitmap's pixels (Mat RGBA 8UC4, RGB 8UC3 or gray 8UC1).
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class Utils {

    public static String exportResource(Context context, int resourceId) {
        return exportResource(context, resourceId, "OpenCV_data");
    }

    public static String exportResource(Context context, int resourceId, String dirname) {
        String fullname = context.getResources().getString(resourceId);
        File file = new File(context.getDir(dirname, Context.MODE_PRIVATE), fullname.substring(fullname.lastIndexOf('/') + 1));
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new CvException("Failed to export resource " + fullname + ". Exception thrown: " + e);
        }
    }

    public static Mat loadResource(Context context, int resourceId) throws IOException {
        return loadResource(context, resourceId, -1);
    }

    public static Mat loadResource(Context context, int resourceId, int flags) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            in.transferTo(os);
        }
        MatOfByte encoded = new MatOfByte(os.toByteArray());
        Mat decoded = Imgcodecs.imdecode(encoded, flags);
        encoded.release();
        return decoded;
    }

    /**
     * unPremultiplyAlpha is ignored and any Bitmap config is read through getPixels, while
     * OpenCV's Utils accepts only ARGB_8888 and RGB_565 and un-premultiplies the colours when the
     * flag is true.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        if (mat == null) throw new IllegalArgumentException("mat == null");
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[4 * i] = (byte) (p >> 16);
            rgba[4 * i + 1] = (byte) (p >> 8);
            rgba[4 * i + 2] = (byte) p;
            rgba[4 * i + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * premultiplyAlpha is ignored here, while OpenCV's Utils premultiplies the colours of an
     * ARGB_8888 bitmap when the flag is true.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat == null) throw new IllegalArgumentException("mat == null");
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        int w = bmp.getWidth(), h = bmp.getHeight(), c = mat.channels();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U || c == 2)
            throw new CvException("matToBitmap: Mat of type " + CvType.typeToString(mat.type()) + " does not fit the bitmap");
        byte[] data = new byte[w * h * c];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[c * i] & 255, g = c == 1 ? r : data[c * i + 1] & 255, b = c == 1 ? r : data[c * i + 2] & 255;
            int a = c == 4 ? data[c * i + 3] & 255 : 255;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }
}
