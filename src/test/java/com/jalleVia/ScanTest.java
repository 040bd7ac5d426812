/*
 * Robolectric tests of the scan path: ScanActivity reading synthetic camera frames, ResultShow
 * presenting the saved crop, EndingActivity, and the back key on every screen. Frames go through
 * the shadow camera's preview callback until a screen starts. Each verdict is checked both in the
 * started intent and in the records that AppServer receives.
 */
package com.jalleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleVia.act.RoundImageDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

/** Scan, result, ending, back key. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** An NV21 preview frame of a light strip with a dark line across rows from..to-1 of its centre. */
	private static byte[] strip(int from, int to) {
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane,
		// hence 640*480*3/2 bytes. Filling with 128 makes the chroma neutral.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int row = 0; row < 480; row++) {
			for (int col = 0; col < 640; col++) {
				boolean onStrip = col >= 280 && col < 360;
				// Only luma is drawn. Columns 280..359 form the strip at 210, the line is 40 and
				// the background is 90. When from equals to, no line is drawn, as in strip(0, 0).
				frame[row * 640 + col] = (byte) (onStrip && row >= from && row < to ? 40 : onStrip ? 210 : 90);
			}
		}
		return frame;
	}

	@Test
	public void scanReadsTheBandsSavesUploadsAndShowsResult() throws Exception {
		AppServer server = TestSupport.signedIn();
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		Camera camera = ((JavaCameraView) scan.findViewById(R.id.sView)).getmCamera();
		Camera.Parameters params = camera.getParameters();
		// Flash is forced off first, so the final torch check shows that the scan itself turns it
		// on.
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);

		String[] expected = {"positive", "negative", "unused"};
		// The line's rows set the verdict: 222..231 gives positive, 270..276 gives negative, and a
		// blank strip gives unused.
		byte[][] frames = {strip(222, 232), strip(270, 277), strip(0, 0)};
		int before = server.records().size();
		for (int i = 0; i < expected.length; i++) {
			byte[] frame = frames[i];
			View scanButton = scan.findViewById(R.id.startScan);
			// The button is disabled while a scan runs and must be clickable again at the start of
			// the next round.
			assertTrue(scanButton.isClickable());
			scanButton.performClick();
			assertFalse(scanButton.isClickable());
			// The same frame is fed on every idle pass until an activity start is queued. Peeking
			// leaves that intent for getNextStartedActivity.
			TestSupport.idleUntil(() -> {
				shadowOf(camera).invokePreviewCallback(frame);
				return shadowOf(scan).peekNextStartedActivity() != null;
			});
			Intent shown = shadowOf(scan).getNextStartedActivity();
			assertEquals(ResultShow.class.getName(), shown.getComponent().getClassName());
			assertEquals(expected[i], shown.getStringExtra("scanResult"));
			// Uploads finish asynchronously, so the test waits until the server holds before + i +
			// 1 records. At i = 2 that means three new records, the last one holding unused.
			int stored = before + i + 1;
			TestSupport.idleUntil(() -> server.records().size() == stored);
			assertEquals(expected[i], server.records().get(stored - 1).get("result"));
		}
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		Bitmap saved = BitmapFactory.decodeFile(new File(scan.getCacheDir(), "result.png").getPath());
		// The scan leaves a 32x480 crop in the cache as result.png.
		assertEquals(32, saved.getWidth());
		assertEquals(480, saved.getHeight());

		scan.findViewById(R.id.exitBtn).performClick();
		assertTrue(scan.isFinishing());
	}

	/** Opens ResultShow on a saved crop of 32x480, as the scan screen leaves it. */
	private static ResultShow resultShow(String scanResult) throws Exception {
		Bitmap crop = Bitmap.createBitmap(32, 480, Bitmap.Config.ARGB_8888);
		crop.eraseColor(Color.WHITE);
		// Written before the build so that ResultShow has a photo to show.
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "result.png"));
		crop.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Robolectric.buildActivity(ResultShow.class, new Intent().putExtra("scanResult", scanResult)).setup().get();
	}

	@Test
	public void resultShowsTextsAndUprightPhotoCallsAndBurns() throws Exception {
		ResultShow result = resultShow("negative");

		assertTrue(((TextView) result.findViewById(R.id.datainfo)).getText().toString().startsWith("您于"));
		assertEquals(result.getString(R.string.negative), ((TextView) result.findViewById(R.id.result)).getText().toString());
		assertEquals(result.getString(R.string.negativeComments), ((TextView) result.findViewById(R.id.comments)).getText().toString());
		Drawable photo = ((ImageView) result.findViewById(R.id.scanImage)).getDrawable();
		assertTrue(photo instanceof RoundImageDrawable);
		// The 32x480 crop comes back as 480x32, so ResultShow turns it a quarter turn before
		// wrapping it in RoundImageDrawable.
		assertEquals(480, photo.getIntrinsicWidth());
		assertEquals(32, photo.getIntrinsicHeight());

		result.findViewById(R.id.callServer).performClick();
		Intent call = shadowOf(result).getNextStartedActivity();
		// ACTION_CALL places the call directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		result.findViewById(R.id.destroyResult).performClick();
		// soundPlayer is a private field, read by reflection to check that the burn sound played.
		SoundPool sound = ReflectionHelpers.getField(result, "soundPlayer");
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.burn));
		assertEquals(EndingActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());

		// Without result.png the screen still opens and shows the positive text.
		new File(result.getCacheDir(), "result.png").delete();
		result = Robolectric.buildActivity(ResultShow.class, new Intent().putExtra("scanResult", "positive")).setup().get();
		assertEquals(result.getString(R.string.positive), ((TextView) result.findViewById(R.id.result)).getText().toString());
	}

	@Test
	public void endingScreenOpensFeedback() {
		EndingActivity ending = Robolectric.buildActivity(EndingActivity.class).setup().get();
		View feedback = ending.findViewById(R.id.feedback);
		assertEquals(View.VISIBLE, feedback.getVisibility());
		feedback.performClick();
		assertEquals(FeedbackDetailActivity.class.getName(), TestSupport.nextStarted(ending).getComponent().getClassName());
	}

	@Test
	public void backKeyOnEveryScreenClosesAllAndEndsApp() throws Exception {
		Intent history = new Intent().putExtra("scanResult", "positive");
		Activity[] screens = {
				Robolectric.buildActivity(GuideActivity.class).setup().get(),
				Robolectric.buildActivity(ScanActivity.class).setup().get(),
				resultShow("positive"),
				Robolectric.buildActivity(EndingActivity.class).setup().get(),
				Robolectric.buildActivity(FeedbackDetailActivity.class).setup().get(),
				Robolectric.buildActivity(ResultActivity.class, history).setup().get()};
		// Starts at 1, so back is never pressed on the guide. The guide still finishes, because
		// back on any other screen closes every registered activity, and each press must count as
		// an exit.
		for (int i = 1; i < screens.length; i++) {
			Activity screen = screens[i];
			assertTrue(TestSupport.exits(() -> screen.onKeyDown(KeyEvent.KEYCODE_BACK,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		}
		for (Activity screen : screens) {
			assertTrue(screen.isFinishing());
		}
	}
}
