package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader, which the desktop OpenCV build lacks: it hands the loading
 * of the native library to the openpnp package.
 */
public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
