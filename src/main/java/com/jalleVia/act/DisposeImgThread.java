/*
 * Runs a background scan loop that classifies image pairs handed in by another thread until one
 * verdict repeats long enough, then reports that verdict to ScanActivity and the Handler. The
 * caller checks isCanPutImg and then calls setDisposedImg, which copies both images and closes the
 * slot. run consumes the pair, releases it and reopens the slot, so only one pair is pending at a
 * time. Each image is scored by counting detector contours for each target color and looking the
 * counts up in TargetAdapter.
 */
package com.jalleVia.act;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalleVia.ScanActivity;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Size;

public class DisposeImgThread extends Thread {
	private final String TAG = "DisposeImgThread";
	
	private volatile boolean canPutImg = false;
	private volatile Mat disposedSImg = null;
	private volatile Mat disposedTImg = null;
	private Size SPECTRUM_SIZE;
	
	private ColorBlobDetector mDetector = null;
	private ScanActivity scanAct = null;
	private TargetAdapter mTargetAdapt = null;
	private int mScanCnt = 0;
	private String mScanRes = null;
	private Handler mHandler = null;
		
	public DisposeImgThread(ColorBlobDetector detector, Context context, Handler handler) {
		mDetector = detector;
		scanAct = (ScanActivity)context;
		mTargetAdapt = new TargetAdapter();
		canPutImg = true;
		SPECTRUM_SIZE = new Size(200, 64);
		mScanRes = "preScan";
		mHandler = handler;
	}	
	
	public boolean isCanPutImg() {
		return canPutImg;
	}

	public void setCanPutImg(boolean canPutImg) {
		this.canPutImg = canPutImg;
	}	
	
	/**
	 * Cloning lets the caller reuse or release its own Mats while this thread still reads the
	 * copies.
	 */
	public void setDisposedImg(Mat sImg, Mat tImg) {
		disposedSImg = sImg.clone();
		disposedTImg = tImg.clone();
		setCanPutImg(false);
	}

	@Override
	public void run() {
		super.run();
		
		scanAct.setScanning(true);
		// the result must be detected the same way 8 times in a row
		while (mScanCnt<8) {
			if (disposedSImg!=null && disposedTImg!=null) {
				for (int i=0; i<mTargetAdapt.colorList.size(); ++i) {
					mDetector.setHsvColor(mTargetAdapt.colorMap.get(mTargetAdapt.colorList.get(i)));
					mDetector.process(disposedSImg);
					List<MatOfPoint> scontours = mDetector.getContours();
					Log.e(TAG, mTargetAdapt.colorList.get(i)+"scolor detected:"+scontours.size());
					mTargetAdapt.colorCnt.put(mTargetAdapt.colorList.get(i), scontours.size());
				}
				// getResult clears colorCnt, so the counts for the second image start from empty.
				String tempSRes = mTargetAdapt.getResult();
				
				for (int i=0; i<mTargetAdapt.colorList.size(); ++i) {
					mDetector.setHsvColor(mTargetAdapt.colorMap.get(mTargetAdapt.colorList.get(i)));
					mDetector.process(disposedTImg);
					List<MatOfPoint> tcontours = mDetector.getContours();
					Log.e(TAG, mTargetAdapt.colorList.get(i)+"tcolor detected:"+tcontours.size());
					mTargetAdapt.colorCnt.put(mTargetAdapt.colorList.get(i), tcontours.size());
				}
				String tempTRes = mTargetAdapt.getResult();

				String tempRes;
				// A y on the first image gives positive. Otherwise a y on the second image gives
				// negative, and a y on neither gives unused.
				if (tempSRes.equals("y")) {
					tempRes = "positive";
				} else if (tempTRes.equals("y")) {
					if (tempTRes.equals("y") && !tempSRes.equals("y")) {
						tempRes = "negative";
					} else {
						tempRes = "scanFail";
					}
				} else {
					tempRes = "unused";
				}
				Log.d(TAG, "res detected:" + tempRes);
				
				if (tempRes.equals(mScanRes)) {
					mScanCnt++;
				} else {
					mScanRes = tempRes;
					mScanCnt = 0;
				}
				disposedSImg.release();
				disposedTImg.release();
				disposedSImg = null;
				disposedTImg = null;
				setCanPutImg(true);
				continue;
			} else {
				Log.d(TAG, "wait image");
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		scanAct.setScanning(false);
		Log.d(TAG, "final res detected:" + mScanRes);
		scanAct.setStrScanRes(mScanRes);
		// Drops any pending what-0 messages, then sends what 1 with both args set to 1 to announce
		// the final result.
		mHandler.removeMessages(0);
		Message m = mHandler.obtainMessage(1, 1, 1, null);
		mHandler.sendMessage(m);
		
	}
}
