// Stand-in for OpenCV's Android glue: a loader callback that closes its activity when OpenCV failed.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    public void onManagerConnected(int status) {
        // On failure this stub only logs and finishes; OpenCV first shows an alert dialog.
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV failed to load: " + status);
            ((Activity) mAppContext).finish();
        }
    }
}
