// Stand-in for OpenCV's Android glue: the status handed to a loader callback.
package org.opencv.android;

/**
 * Only SUCCESS here; OpenCV defines more statuses.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
