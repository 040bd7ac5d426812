/*
 * Runs a full-screen OpenCV camera preview with the torch on and turns a button tap into one strip
 * reading. The tap sets mIsColorSelected and starts a DisposeImgThread. While the flag is set and
 * the thread accepts images, onCameraFrame binarizes two row bands from a thin centre column,
 * upsamples them and hands them over. The thread's message 1 reaches showResult, which saves the
 * wider crop to result.png, uploads it with strScanRes, re-enables the buttons and opens
 * ResultShow. onCameraViewStarted must run first, since it sets every crop range and size.
 */
package com.jalleVia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorroto.models.BaseResult;
import com.jalleVia.act.ColorBlobDetector;
import com.jalleVia.act.DisposeImgThread;
import com.jalleVia.act.DrawImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

@SuppressLint("WrongCall")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScanActivity extends ActionBarActivity implements View.OnTouchListener, CameraBridgeViewBase.CvCameraViewListener2 {
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	private static final String SHAREDPREFERENCES_NAME = "guide_pref";
	private String				TAG = "ScanActivity";
	private Mat                 mRgba;
	private Scalar              mBlobColorRgba;
	private Scalar              mBlobColorHsv;
	private ColorBlobDetector   mDetector;
	private Mat                 mSpectrum;
	private Size                SPECTRUM_SIZE;
	private Scalar              CONTOUR_COLOR;
	private TextView            mText;
	private int screenWidth;
	private int screenHeight;
	private JavaCameraView mOpenCvCameraView;
	private Camera mCamera;
	private Camera.Parameters mParameters;
	private SurfaceHolder surfaceHolder;
	/**
	 * Scale applied to each band before the second threshold; with 6x67 bands, imgSize becomes
	 * 60x670.
	 */
	private final int resizeFactor=10;
	/**
	 * cropColRange is the column span of both reading bands, and cropImgRange is the wider column
	 * kept as the saved photo. The two row ranges pick the S and T bands inside cropColRange. All
	 * four are set in onCameraViewStarted and are end-exclusive.
	 */
	private Range cropColRange;
	private Range cropImgRange;
	private Range cropSRowRange;
	private Range cropTRowRange;
	private Button exitBtn;
	private Button scanBtn;
	private DisposeImgThread thread;
	/**
	 * Set by the scan button and cleared in showResult; onCameraFrame only crops while it is true.
	 */
	private boolean mIsColorSelected=false;
	private int mImgHeight;
	private int mImgWidth;
	/**
	 * Clone of the wide column from the most recent frame handed to the thread; showResult turns
	 * it into the saved bitmap.
	 */
	private Mat mRectCropImg;
	private Size imgSize;
	private boolean isScanning = false;
	/**
	 * Passed unchanged to the upload and to ResultShow, whose lookups call equals on it, so it
	 * must be non-null before showResult runs.
	 */
	private String strScanRes = null;
	public String getStrScanRes() {
		return strScanRes;
	}
	public void setStrScanRes(String strScanRes) {
		this.strScanRes = strScanRes;
	}
	public boolean isScanning() {
		return isScanning;
	}
	public void setScanning(boolean isScanning) {
		this.isScanning = isScanning;
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	DrawImageView mDrawIV = null;
	Camera mCameraView = null;
	/**
	 * Incremented each time result.png is opened for writing; being static, it is shared by every
	 * instance in the process.
	 */
	static int picCnt = 0;
	/**
	 * Invoked directly from onResume once initDebug succeeds; on success it starts the camera view
	 * and routes touches to onTouch.
	 */
	private BaseLoaderCallback  mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS:
			{
				Log.i(TAG, "OpenCV loaded successfully");
				mOpenCvCameraView.enableView();
				mOpenCvCameraView.setOnTouchListener(ScanActivity.this);
			} break;
			default:
			{
				super.onManagerConnected(status);
			} break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws. The
		// keep-screen-on and fullscreen flags keep the preview lit and free of the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window window = getWindow();
		window.setFlags(flag, flag);
		setContentView(R.layout.activity_main);
		initView();
		LorroToApp.getInstance().addActivity(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// initDebug loads OpenCV from the app package, so the loader callback is invoked by hand
		// here; if it fails, enableView is never called.
		if (OpenCVLoader.initDebug()) {
			mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
			Log.d(TAG, "hult   "+Build.VERSION.SDK_INT);
			// Loads the native camera library matching the exact SDK level; a level not listed
			// here loads none of them.
			if(Build.VERSION_CODES.KITKAT==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r4.4.0");
			}else if(Build.VERSION_CODES.JELLY_BEAN==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r4.1.1");
			}else if(Build.VERSION_CODES.JELLY_BEAN_MR2==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r4.3.0");
			}else if(Build.VERSION_CODES.JELLY_BEAN_MR1==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r4.2.0");
			}else if(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r4.0.3");
			}else if(Build.VERSION_CODES.ICE_CREAM_SANDWICH==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r4.0.0");
			}else if(Build.VERSION_CODES.HONEYCOMB==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r3.0.1");
			}else if(Build.VERSION_CODES.GINGERBREAD_MR1==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r2.3.3");
			}else if(Build.VERSION_CODES.FROYO==Build.VERSION.SDK_INT){
				System.loadLibrary("native_camera_r2.2.0");
			}
			System.loadLibrary("opencv_java");
			System.loadLibrary("OpenCVEngine");
			System.loadLibrary("OpenCVEngine_jni");
		}
	}
	/**
	 * Back exits the whole app through LorroToApp.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			LorroToApp.getInstance().exit();
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void initView() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		mOpenCvCameraView = (JavaCameraView) findViewById(R.id.sView);
		mOpenCvCameraView.setCvCameraViewListener(this);
		mOpenCvCameraView.setZOrderOnTop(false);
        // The preview view is sized to the whole display.
        mOpenCvCameraView.getLayoutParams().width=screenWidth;
        mOpenCvCameraView.getLayoutParams().height=screenHeight;
        mOpenCvCameraView.setmScreenHeight(screenHeight);
        mOpenCvCameraView.setmScreenWidth(screenWidth);
        mDrawIV = (DrawImageView) findViewById(R.id.iv_draw);
    	// Calls onDraw directly on a Canvas with no backing bitmap; the class-level WrongCall
    	// suppression covers this call.
    	mDrawIV.onDraw(new Canvas());
    	exitBtn=(Button) findViewById(R.id.exitBtn);
    	scanBtn=(Button) findViewById(R.id.startScan);
    	exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes only this activity, unlike Back, which exits through LorroToApp.
				finish();
			}
		});
    	scanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap starts a new worker. Both buttons stay disabled until showResult
				// re-enables them.
				createThread(); 
				mIsColorSelected=true;
				scanBtn.setClickable(false);
				exitBtn.setClickable(false);
				exitBtn.setAlpha(0.4f);
				scanBtn.setAlpha(0.4f);
			}
		});

	}
	
	/**
	 * Built during construction on the UI thread, so messages from the worker are handled there;
	 * only what == 1 is acted on.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){						
				Log.d(TAG,"show Result");
				showResult();
			}
		}
	};
	private void createThread() {
		
		thread = new DisposeImgThread(mDetector,ScanActivity.this,handler);
		thread.start();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// The torch is switched off before the camera is released, since onCameraFrame turns it
		// on.
		if (mOpenCvCameraView != null){
            Camera.Parameters params=mOpenCvCameraView.getmCamera().getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mOpenCvCameraView.getmCamera().setParameters(params);
			mOpenCvCameraView.disableView();
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	private void saveJpeg(Bitmap bm) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(getCacheDir().getPath()+"/result.png"));
			picCnt++;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		// PNG is a lossless format, the compression factor (100) is ignored
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		// Reads the camera parameters on every frame and forces torch mode whenever the flash is
		// off, for example after onPause switched it off.
		if(mOpenCvCameraView.getmCamera().getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)){
			Camera.Parameters params=mOpenCvCameraView.getmCamera().getParameters();
			  params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		      mOpenCvCameraView.getmCamera().setParameters(params);
		}
			
		mRgba = inputFrame.rgba();
		Log.d(TAG, "mRgba.width():"+ mRgba.width() + " ;   mRgba.height();:" + mRgba.height() );
		// thread is null until the first tap, and isCanPutImg decides whether this frame is
		// processed at all.
		if(mIsColorSelected&&thread!=null&&thread.isCanPutImg()){
			// colRange returns a view that shares pixel data with mRgba, which the camera reuses for
			// later frames, so showResult gets a copy to build the saved image.
			mRectCropImg = mRgba.colRange(cropImgRange).clone();
			// For a 1280x720 frame these are columns 636-642 by rows 315-370 (S) and 393-426 (T).
			// Both are views into mRgba and are fully consumed within this call.
			Mat rectSRgba = mRgba.colRange(cropColRange).rowRange(cropSRowRange);
			Mat rectTRgba = mRgba.colRange(cropColRange).rowRange(cropTRowRange);
			Log.d(TAG, "rectRgba channels:" + rectTRgba.channels()+" ;rectRgba depth:"+rectTRgba.depth() );
			Mat graySRgba = convertMatRgba2Gray(rectSRgba);
			Mat grayTRgba = convertMatRgba2Gray(rectTRgba);
			// The preset sizes do not last: convertTo and resize reallocate their destination to
			// match the source or imgSize.
			Mat binarySRgba = new Mat(mImgWidth,mImgHeight,CvType.CV_8UC1);
			Mat binaryTRgba = new Mat(mImgWidth,mImgHeight,CvType.CV_8UC1);
			
			graySRgba.convertTo(binarySRgba, CvType.CV_8UC1);
			// With THRESH_OTSU the 0 argument is ignored and a cut-off is chosen for each band,
			// leaving only pixels of 0 or 255.
			Imgproc.threshold(binarySRgba, binarySRgba, 0, 255, Imgproc.THRESH_OTSU);
			grayTRgba.convertTo(binaryTRgba, CvType.CV_8UC1);
			Imgproc.threshold(binaryTRgba, binaryTRgba, 0, 255, Imgproc.THRESH_OTSU);
			Mat resizeSBinaryRgba = new Mat(mImgWidth*resizeFactor,mImgHeight*resizeFactor,CvType.CV_8UC1);
			Imgproc.resize(binarySRgba, resizeSBinaryRgba, imgSize);
			// Upscaling interpolates, so edges gain grey values; thresholding at 254 turns every
			// value below 255 black, restoring a pure 0/255 mask.
			Imgproc.threshold(resizeSBinaryRgba, resizeSBinaryRgba, 254, 255, Imgproc.THRESH_BINARY);
			Mat resizeTBinaryRgba = new Mat(mImgWidth*resizeFactor,mImgHeight*resizeFactor,CvType.CV_8UC1);
			Imgproc.resize(binaryTRgba, resizeTBinaryRgba, imgSize);
			Imgproc.threshold(resizeTBinaryRgba, resizeTBinaryRgba, 254, 255, Imgproc.THRESH_BINARY);
			
			Mat resizeSRgba = new Mat(mImgWidth*resizeFactor,mImgHeight*resizeFactor,CvType.CV_8UC4);
			Mat resizeTRgba = new Mat(mImgWidth*resizeFactor,mImgHeight*resizeFactor,CvType.CV_8UC4);
			// Expands each single-channel mask to four channels before it goes to the worker.
			Imgproc.cvtColor(resizeSBinaryRgba, resizeSRgba, Imgproc.COLOR_GRAY2RGBA);
			Imgproc.cvtColor(resizeTBinaryRgba, resizeTRgba, Imgproc.COLOR_GRAY2RGBA);
			Log.d(TAG, "channels:" + resizeTRgba.channels()+" ; depth:"+resizeTRgba.depth());
			
			thread.setDisposedImg(resizeSRgba,resizeTRgba);
		}
		return mRgba;
	}
	public void showResult(){
			// size().width is the column count, so a 64x720-column crop gives a 64-wide, 720-tall
			// bitmap; matToBitmap requires matching dimensions.
			Bitmap mBitmap=Bitmap.createBitmap((int)mRectCropImg.size().width,(int)mRectCropImg.size().height,Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(mRectCropImg, mBitmap);
			// saveJpeg writes result.png. The same file is then opened again and rewritten with
			// the same bitmap, and tempFile is the handle uploaded below.
			saveJpeg(mBitmap);
			FileOutputStream out = null;
			File tempFile = new File(getCacheDir().getPath()+"/result.png");
			try {
				
				out = new FileOutputStream(tempFile);
				picCnt++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// PNG is a lossless format, the compression factor (100) is ignored
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stops onCameraFrame from cropping until the next tap sets the flag again.
			mIsColorSelected = false;
			exitBtn.setClickable(true);
			scanBtn.setClickable(true);
			TypedFile file = new TypedFile("image/png", tempFile);
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// The call is asynchronous and both callbacks only log, so ResultShow opens without
			// waiting for the upload.
			LorroToApp.getApi().addRecord(file, "uuid-1-2", strScanRes, date, new retrofit.Callback<BaseResult>() {
				@Override
				public void success(BaseResult baseResult, Response response) {
					Log.i("---res:", baseResult.toString());
				}
				@Override
				public void failure(RetrofitError error) {
					Log.e("----e", error.getMessage());
				}
			});
			exitBtn.setAlpha(1f);
			scanBtn.setAlpha(1f);
			// ResultShow reads both result.png and this extra.
			Intent intent=new Intent(ScanActivity.this,ResultShow.class);
			intent.putExtra("scanResult", strScanRes);
			startActivity(intent);
	}
	/**
	 * Same mapping as ResultShow.getScanRes: "scanFail" and "unused" share R.string.unused, and
	 * anything else yields 0.
	 */
	private int getShowString() {
		int res=0;
		if(strScanRes.equals("scanFail")){
			res=R.string.unused;
		}else if(strScanRes.equals("negative")){
			res=R.string.negative;
		}else if(strScanRes.equals("positive")){
			res=R.string.positive;
		}else if(strScanRes.equals("unused")){
			res=R.string.unused;
		}
		return res;
	}
	public void onCameraViewStarted(int width, int height) {
		Log.d("hult", "frame width:"+width+",frame height: "+height);  
		// Every size and range onCameraFrame relies on is derived here from the frame size.
		mRgba = new Mat(height, width, CvType.CV_8UC4);
		mDetector = new ColorBlobDetector();
		mSpectrum = new Mat();
		mBlobColorRgba = new Scalar(0,0,0,255D);
		// Opaque black is converted to HSV and back; both results are only logged here.
		mBlobColorHsv = convertScalarRgba2Hsv(mBlobColorRgba);
		Log.d(TAG, "Hsv:" + mBlobColorHsv.toString());
		mBlobColorRgba = convertScalarHsv2Rgba(mBlobColorHsv);
		Log.d(TAG, "Rgba:" + mBlobColorRgba.toString());
		SPECTRUM_SIZE = new Size(200, 64);
		CONTOUR_COLOR = new Scalar(255,0,0,255);
		// crop regions of the test strip, relative to the frame size
		cropColRange = new Range(width*199/400, width*201/400);
		cropImgRange = new Range(width*190/400, width*210/400);
		cropSRowRange = new Range(height*28/64, height*33/64);
		cropTRowRange = new Range(height*35/64, height*38/64);
		// For 1280x720, 720*3/32 = 67 and 1280/200 = 6, so imgSize is Size(60, 670), with width
		// first.
		mImgHeight = height*3/32;
		mImgWidth = width/200;
		imgSize=new Size(mImgWidth*resizeFactor, mImgHeight*resizeFactor);
	}

	public void onCameraViewStopped() {
		// Releases whichever Mat mRgba last referred to.
		mRgba.release();
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

	private Scalar convertScalarHsv2Rgba(Scalar hsvColor) {
		Mat pointMatRgba = new Mat();
		Mat pointMatHsv = new Mat(1, 1, CvType.CV_8UC3, hsvColor);
		// The FULL conversion codes scale hue to 0-255 instead of 0-180; the 4 requests a
		// four-channel result.
		Imgproc.cvtColor(pointMatHsv, pointMatRgba, Imgproc.COLOR_HSV2RGB_FULL, 4);
		
		return new Scalar(pointMatRgba.get(0, 0));
	}
	private Scalar convertScalarRgba2Hsv(Scalar rgbaColor) {
		// A 1x1 Mat filled with the colour; RGB2HSV reads only the first three channels.
		Mat pointMatRgba = new Mat(1, 1, CvType.CV_8UC4, rgbaColor);
		Mat pointMatHsv = new Mat();
		Imgproc.cvtColor(pointMatRgba, pointMatHsv, Imgproc.COLOR_RGB2HSV_FULL);
		
		return new Scalar(pointMatHsv.get(0, 0));
	}
	private Mat convertMatRgba2Gray(Mat rgbaColor) {
		// cvtColor reallocates the destination as a single channel, so the four-channel preset is
		// replaced.
		Mat grayMatRgba = new Mat(rgbaColor.rows(),rgbaColor.cols(),CvType.CV_8UC4);
		Imgproc.cvtColor(rgbaColor, grayMatRgba, Imgproc.COLOR_RGB2GRAY);
		
		return grayMatRgba;
	}
}
