/*
 * Starts the app from its launch intent against an AppServer on port 8080 over server-data. It
 * follows up to three started screens, printing each one's visible texts, and stops at
 * GuideActivity.
 */
package com.jalleVia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * Starts the app as its launcher does, against the server stand-in serving server-data, and prints
 * each screen that opens with its visible texts. Run by name (see README); not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, before the first screen's start-up requests need it.
		new AppServer(new File("server-data"), "scanner-client", "scanner-secret").start(8080);
	}

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalleVia");
		// Stops after three screens or when a screen starts nothing, so a cycle of screens cannot
		// run forever.
		for (int screen = 0; intent != null && screen < 3; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			// The guide waits for a tap, so no screen follows it.
			if (activity instanceof GuideActivity) {
				break;
			}
			intent = TestSupport.nextStarted(activity);
		}
	}

	private static void print(View view) {
		// Hidden views are skipped together with their whole subtree. Non-empty TextView texts are
		// printed depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
