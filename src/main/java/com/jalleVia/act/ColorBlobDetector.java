/*
 * Keeps an HSV range chosen by setHsvColor. Each process call converts a frame to HSV, masks the
 * pixels inside that range, and refills the stored list with the outer contours that are large
 * enough. getContours hands out that same list, which the next process call clears, so read it
 * before processing again.
 */
package com.jalleVia.act;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * Finds the regions of an RGBA image whose colour lies in a range around one HSV colour.
 */
public class ColorBlobDetector {
	// half-width of the HSV range around the chosen colour
	private static final Scalar COLOR_RADIUS = new Scalar(25, 50, 50, 0);
	// regions smaller than this share of the largest one are specks
	private static final double MIN_CONTOUR_AREA = 0.1;
	private Scalar mLowerBound = new Scalar(0);
	private Scalar mUpperBound = new Scalar(0);
	private List<MatOfPoint> mContours = new ArrayList<MatOfPoint>();

	public void setHsvColor(Scalar hsvColor) {
		double[] lower = new double[4];
		double[] upper = new double[4];
		for (int i = 0; i < 3; ++i) {
			// Each bound is clamped to 0..255. For example, hue 10 gives a lower bound of max(0,
			// 10-25) = 0 and an upper bound of 35. The fourth channel stays 0.
			lower[i] = Math.max(0, hsvColor.val[i] - COLOR_RADIUS.val[i]);
			upper[i] = Math.min(255, hsvColor.val[i] + COLOR_RADIUS.val[i]);
		}
		mLowerBound = new Scalar(lower);
		mUpperBound = new Scalar(upper);
	}

	public void process(Mat rgbaImage) {
		Mat hsv = new Mat();
		Mat mask = new Mat();
		// The FULL conversion spreads hue over 0..255 instead of 0..179, which matches the 255
		// clamp in setHsvColor.
		Imgproc.cvtColor(rgbaImage, hsv, Imgproc.COLOR_RGB2HSV_FULL);
		Core.inRange(hsv, mLowerBound, mUpperBound, mask);
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		Imgproc.findContours(mask, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
		double maxArea = 0;
		for (MatOfPoint contour : contours) {
			maxArea = Math.max(maxArea, Imgproc.contourArea(contour));
		}
		mContours.clear();
		for (MatOfPoint contour : contours) {
			// A contour is kept when its area is at least a tenth of the largest. With areas 800
			// and 0 (a one-pixel contour) the cut is 80, so only the first stays. If every area is
			// 0, every contour is kept.
			if (Imgproc.contourArea(contour) >= MIN_CONTOUR_AREA * maxArea) {
				mContours.add(contour);
			}
		}
	}

	public List<MatOfPoint> getContours() {
		return mContours;
	}
}
