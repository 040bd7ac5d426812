/*
 * Robolectric tests of the start flow: the entry screen and its feedback button, the update prompt
 * shown when apk_version.json in the server's data directory announces a newer version, and the
 * guide's scan button. TestSupport.server() runs before MainActivity is built, because the version
 * check and the guide decision happen during start-up.
 */
package com.jalleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Entry screen, update prompt, guide. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void entryScreenShowsFeedbackAndGoesToGuideWithoutVersionInfo() throws Exception {
		TestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.feedback).getVisibility());

		// The guide intent is read first, so the feedback click's intent is the next one the test
		// takes.
		assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());

		main.findViewById(R.id.feedback).performClick();
		assertEquals(FeedbackDetailActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void newerVersionOpensUpdatePromptAndNoGuide() throws Exception {
		TestSupport.server();
		File version = new File(TestSupport.dataDir, "apk_version.json");
		// One entry with verCode 2 written as a string. The later newVerName assertion shows that
		// this entry reaches VersionConf.
		Files.write(version.toPath(), "[{\"verCode\":\"2\",\"verName\":\"2.0\"}]".getBytes());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Each idle pass fails at once if the guide opens, so the update prompt has to replace
			// the guide, not follow it.
			TestSupport.idleUntil(() -> {
				Intent i = shadowOf(main).getNextStartedActivity();
				assertFalse(i != null && i.getComponent().getClassName().equals(GuideActivity.class.getName()));
				return i != null && i.getComponent().getClassName().equals(UpdateActivity.class.getName());
			});
		} finally {
			// Removed in finally so that later tests see no newer version even when the wait
			// fails.
			version.delete();
		}
		assertEquals("2.0", VersionConf.newVerName);

		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message is update_msg formatted with the newVerName that start-up stored.
		assertEquals("新版本 2.0 已发布，是否更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download address comes from the apk_url string resource, opened with ACTION_VIEW.
		assertEquals("http://127.0.0.1:8080/scanner.apk", download.getDataString());
		assertTrue(update.isFinishing());

		// A fresh activity is needed because the positive click finished the first one.
		update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(update.isFinishing());
	}

	@Test
	public void guideButtonOpensScanScreen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The scan button is found by position, as the second child of the layout root.
		ViewGroup page = (ViewGroup) guide.findViewById(android.R.id.content);
		((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(ScanActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
