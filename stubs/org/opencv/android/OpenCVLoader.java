// Stand-in for OpenCV's Android glue: loads the OpenCV natives of the served bytedeco build.
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
    /**
     * Loads OpenCV; false when its natives cannot be loaded here.
     */
    public static boolean initDebug() {
        try {
            // Loads through JavaCPP rather than OpenCV's bundled library.
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
