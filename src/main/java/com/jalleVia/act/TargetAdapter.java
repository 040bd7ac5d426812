/*
 * Holds the target colors, the detector color value for each, and a table that turns per-color
 * contour counts into a y or n verdict.
 */
package com.jalleVia.act;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.opencv.core.Scalar;

public class TargetAdapter {
	private final String TAG = "TargetAdapter";
	
	public ArrayList<Integer> colorList = null;
	public HashMap<Integer, Scalar> colorMap = null;
	public HashMap<Integer, Integer> colorCnt = null;
	public HashMap<String, String> scanRes = null;
	

	public TargetAdapter() {
		colorList = new ArrayList<Integer>();
		colorMap = new HashMap<Integer , Scalar>();
		colorCnt = new HashMap<Integer , Integer>();
		scanRes = new HashMap<String, String>();
		colorMap.put(1, new Scalar(0, 0, 0, 0));
		colorMap.put(2, new Scalar(0, 0, 255, 0));
		colorList.add(1);
		colorList.add(2);

		// key: "k<color>_v<contour count>_" for each color in colorList
		scanRes.put("k1_v1_k2_v2_", "y");
		scanRes.put("k1_v2_k2_v2_", "y");
		scanRes.put("k1_v1_k2_v1_", "n");
		scanRes.put("k1_v1_k2_v0_", "n");
		scanRes.put("k1_v0_k2_v1_", "n");

		colorCnt.clear();
	}
	
	/**
	 * Builds a key in colorList order, skipping colors with no count, then clears colorCnt for the
	 * next image. For example, counts of 2 for color 1 and 2 for color 2 give k1_v2_k2_v2_, which
	 * maps to y. Counts of 0 for both give a key that is not in the table, so the result is
	 * scanFail.
	 */
	public String getResult() {
		if (colorCnt==null || colorCnt.size()==0) {
			Log.e(TAG, "colorCounter is null! please check!");
		}
		
		StringBuilder scanKey = new StringBuilder();
		Integer key = null;
		Integer cnt = null;
		
		for (int i=0; i<colorList.size(); ++i) {
			key = colorList.get(i);
			cnt = colorCnt.get(key);
			if (cnt != null) {
				scanKey.append("k").append(key.toString()).append("_")
				.append("v").append(cnt.toString()).append("_");
			}
		}
		colorCnt.clear();
		
		Log.d(TAG, scanKey.toString());
		String strResult = scanRes.get(scanKey.toString());		
		if (strResult==null) strResult = "scanFail";
		
		return strResult;
	}
}
