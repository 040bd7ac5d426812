/*
 * Tests the scan logic without a camera: TargetAdapter turning per-colour region counts into a
 * verdict, and ColorBlobDetector counting the regions of a synthetic band.
 */
package com.jalleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalleVia.act.ColorBlobDetector;
import com.jalleVia.act.TargetAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

/** The rules that a scan rests on: counting regions of a binarised band, and mapping counts to y/n. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void targetAdapterMapsListedCountsAndFailsOthers() {
		TargetAdapter adapter = new TargetAdapter();
		// Colour 1 counted once and colour 2 counted twice gives y, and getResult empties colorCnt
		// so the next scan starts from zero.
		adapter.colorCnt.put(1, 1);
		adapter.colorCnt.put(2, 2);
		assertEquals("y", adapter.getResult());
		assertTrue(adapter.colorCnt.isEmpty());

		// Counts of 3 and 2 match no listed case, and asking twice gives scanFail both times.
		adapter.colorCnt.put(1, 3);
		adapter.colorCnt.put(2, 2);
		assertEquals("scanFail", adapter.getResult());
		assertEquals("scanFail", adapter.getResult());
	}

	@Test
	public void detectorCountsBlackAndWhiteRegionsLeavingOutSpecks() {
		assertTrue(OpenCVLoader.initDebug());
		// A white 30x450 RGBA band with a full-width black bar over rows 100..180 and one black
		// pixel at (15, 400).
		Mat band = new Mat(450, 30, CvType.CV_8UC4, new Scalar(255, 255, 255, 255));
		Scalar black = new Scalar(0, 0, 0, 255);
		Imgproc.rectangle(band, new Point(0, 100), new Point(29, 180), black, -1);
		Imgproc.rectangle(band, new Point(15, 400), new Point(15, 400), black, -1);
		ColorBlobDetector detector = new ColorBlobDetector();
		TargetAdapter adapter = new TargetAdapter();

		// The colour-1 range finds the bar and drops the one-pixel speck, whose area is below a
		// tenth of the bar's. The colour-2 range finds the two white parts the bar splits apart;
		// the speck is a hole inside one of them, which RETR_EXTERNAL ignores.
		detector.setHsvColor(adapter.colorMap.get(1));
		detector.process(band);
		assertEquals(1, detector.getContours().size());
		detector.setHsvColor(adapter.colorMap.get(2));
		detector.process(band);
		assertEquals(2, detector.getContours().size());

		// A second bar splits the white into three parts and gives two black bars. setHsvColor is
		// called again because process keeps using the last bounds.
		Imgproc.rectangle(band, new Point(0, 250), new Point(29, 300), black, -1);
		detector.process(band);
		assertEquals(3, detector.getContours().size());
		detector.setHsvColor(adapter.colorMap.get(1));
		detector.process(band);
		assertEquals(2, detector.getContours().size());
	}
}
