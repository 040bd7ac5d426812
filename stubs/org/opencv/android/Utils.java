// Stand-in for OpenCV's Android glue: copies an RGBA Mat into an ARGB_8888 Bitmap of its size.
package org.opencv.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.opencv.core.Mat;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        // No type or size check, unlike OpenCV's.
        byte[] pixels = new byte[(int) mat.total() * 4];
        mat.get(0, 0, pixels);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }
}
