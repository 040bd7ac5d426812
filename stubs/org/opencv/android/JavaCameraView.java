// Stand-in for OpenCV's Android glue (a modified copy in the app): opens android.hardware.Camera,
// turns each NV21 preview frame into an RGBA Mat and hands it to the listener.
package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {
    private Camera mCamera;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mScreenWidth;
    private int mScreenHeight;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Camera getmCamera() {
        return mCamera;
    }

    public void setmScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public void setmScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }

    @Override
    public void enableView() {
        // Opens the default camera at its current preview size; OpenCV fits the size to the view
        // and feeds frames through a worker thread.
        mCamera = Camera.open();
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mFrameWidth = size.width;
        mFrameHeight = size.height;
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
    }

    @Override
    public void disableView() {
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mListener.onCameraViewStopped();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // New Mats every frame, never released; OpenCV reuses its frame buffers.
        Mat yuv = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        final Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        mListener.onCameraFrame(new CvCameraViewFrame() {
            public Mat rgba() {
                return rgba;
            }
        });
    }
}
