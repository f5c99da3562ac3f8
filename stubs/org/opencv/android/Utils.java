package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android glue, which the desktop OpenCV build lacks: copies the pixels of a
 * gray, RGB or RGBA 8-bit Mat into a Bitmap of the same size.
 */
public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols();
        int h = mat.rows();
        int ch = mat.channels();
        byte[] buf = new byte[w * h * ch];
        mat.get(0, 0, buf);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = buf[i * ch] & 0xff;
            int g = ch >= 3 ? buf[i * ch + 1] & 0xff : r;
            int b = ch >= 3 ? buf[i * ch + 2] & 0xff : r;
            int a = ch == 4 ? buf[i * ch + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
