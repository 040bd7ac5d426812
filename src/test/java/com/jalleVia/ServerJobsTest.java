/*
 * Tests the jobs that talk to AppServer: LorroToApp keeping or replacing the stored token,
 * Session's age rule, FeedbackDetailActivity's check and upload, and the Retrofit API's record
 * upload and paged listing. Asynchronous answers are awaited by idling Robolectric until a shared
 * AtomicReference holds a value.
 */
package com.jalleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.lorroto.models.BaseResult;
import com.lorroto.models.RecordResult;
import com.lorroto.models.Session;
import com.lorroto.models.Token;
import com.lorroto.services.SessionService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import server.AppServer;

/** Session, feedback, API client, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/** Calls back into ref: the result on success, the RetrofitError on failure. */
	private static <T> Callback<T> into(AtomicReference<Object> ref) {
		return new Callback<T>() {
			public void success(T t, Response response) {
				ref.set(t);
			}

			// Storing the error instead of throwing lets await return; the caller's cast then
			// fails with the error as the value.
			public void failure(RetrofitError error) {
				ref.set(error);
			}
		};
	}

	private static Object await(AtomicReference<Object> ref) {
		// Null means "no answer yet", so this relies on neither callback storing null.
		TestSupport.idleUntil(() -> ref.get() != null);
		return ref.get();
	}

	private static String tokenJson(long createdAt) {
		// The JSON the token endpoint answers, with access token old so that a replacement is easy
		// to tell apart.
		return "{\"access_token\":\"old\",\"token_type\":\"bearer\",\"expires_in\":7200,\"created_at\":" + createdAt + "}";
	}

	@Test
	public void appKeepsAValidTokenAndReplacesAMissingOrExpiredOne() throws Exception {
		TestSupport.server();
		LorroToApp app = (LorroToApp) RuntimeEnvironment.getApplication();
		SharedPreferences sp = app.getSharedPreferences("session", Context.MODE_PRIVATE);
		// With nothing saved, onCreate fetches a token and stores it as tokenJson in the session
		// preferences.
		sp.edit().clear().commit();
		app.onCreate();
		TestSupport.idleUntil(() -> SessionService.getInstance().isValid());
		String saved = sp.getString("tokenJson", null);
		assertNotNull(saved);

		// A second onCreate with a still-valid token leaves the saved JSON unchanged.
		app.onCreate();
		assertEquals(saved, sp.getString("tokenJson", null));

		// Three hours back, in seconds like created_at, is past SESSION_TIMEOUT, so onCreate has
		// to fetch a new token.
		long threeHoursAgo = System.currentTimeMillis() / 1000 - 3 * 3600;
		sp.edit().putString("tokenJson", tokenJson(threeHoursAgo)).commit();
		app.onCreate();
		TestSupport.idleUntil(() -> SessionService.getInstance().isValid());
		assertNotEquals("old", SessionService.getInstance().getAccessToken());
		assertNotEquals(saved, sp.getString("tokenJson", null));
	}

	@Test
	public void sessionValidOnlyWhileTokenIsYoungerThanTimeout() {
		Session session = new Session();
		assertFalse(session.isValid());
		long now = System.currentTimeMillis() / 1000;
		session.setToken(new Gson().fromJson(tokenJson(now - 60), Token.class));
		assertTrue(session.isValid());
		// SESSION_TIMEOUT is in milliseconds, so /1000 gives seconds. A token 60 s past that limit
		// is expired, while one 60 s old is valid.
		session.setToken(new Gson().fromJson(tokenJson(now - LorroToApp.SESSION_TIMEOUT / 1000 - 60), Token.class));
		assertFalse(session.isValid());
	}

	@Test
	public void feedbackWithUnansweredQuestionOnlyShowsTip() throws Exception {
		AppServer server = TestSupport.signedIn();
		int before = server.feedbacks().size();
		FeedbackDetailActivity activity = Robolectric.buildActivity(FeedbackDetailActivity.class).setup().get();
		((RadioButton) activity.findViewById(R.id.q1_a1)).setChecked(true);

		// With a question unanswered, sending neither exits nor starts anything, and no feedback
		// reaches the server.
		assertFalse(TestSupport.exits(() -> activity.sendFeedback(null)));
		assertEquals(activity.getString(R.string.feedbacktip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(before, server.feedbacks().size());
	}

	@Test
	public void completeFeedbackOpensCouponAndAppExitsOnceServerHasIt() throws Exception {
		AppServer server = TestSupport.signedIn();
		int before = server.feedbacks().size();
		// The device id, which needs READ_PHONE_STATE, is sent as device_uuid.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("device-7");
		FeedbackDetailActivity activity = Robolectric.buildActivity(FeedbackDetailActivity.class).setup().get();
		((RadioButton) activity.findViewById(R.id.q1_a2)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.q2_a1)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.q3_a1)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.q3_a4)).setChecked(true);
		((EditText) activity.findViewById(R.id.q3_a4_edit)).setText("包装");

		assertFalse(TestSupport.exits(() -> activity.sendFeedback(null)));
		// Sending stores the string false under feedback in my_pref.
		assertEquals("false", activity.getSharedPreferences("my_pref", Context.MODE_PRIVATE).getString("feedback", null));
		Intent coupon = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, coupon.getAction());
		// Idling on a condition that is never true runs queued work until the exit, which comes
		// after the server has the feedback.
		assertTrue(TestSupport.exits(() -> TestSupport.idleUntil(() -> false)));
		assertTrue(activity.isFinishing());
		assertEquals(before + 1, server.feedbacks().size());
		Map<String, String> stored = server.feedbacks().get(before);
		assertEquals("device-7", stored.get("device_uuid"));
		// Answers are sent as the chosen options' texts. Checkbox answers are joined with ';', and
		// the free-text option contributes its edit text.
		assertEquals("药店", stored.get("answer_1"));
		assertEquals("满意", stored.get("answer_2"));
		assertEquals("价格;包装", stored.get("answer_3"));
	}

	@Test
	public void apiStoresRecordsAndListsThemByResultAndTimeAPageAtATime() throws Exception {
		AppServer server = TestSupport.signedIn();
		File image = File.createTempFile("strip", ".png");
		// A few bytes that start like a PNG signature are enough for the upload to succeed.
		Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2});
		int before = server.records().size();
		for (int i = 0; i < 13; i++) {
			AtomicReference<Object> ref = new AtomicReference<Object>();
			// Every fourth record (i = 0, 4, 8, 12) is negative, leaving 9 positive out of 13.
			// Days run from 01 to 13.
			String result = i % 4 == 0 ? "negative" : "positive";
			LorroToApp.getApi().addRecord(new TypedFile("image/png", image), "uuid-" + i, result,
					String.format("2031-05-%02d 10:00:00", i + 1), ServerJobsTest.<BaseResult>into(ref));
			assertTrue(((BaseResult) await(ref)).isSuccess());
		}
		assertEquals("uuid-0", server.records().get(before).get("device_uuid"));

		AtomicReference<Object> ref = new AtomicReference<Object>();
		// Positives across the whole month: total is 9, and page 1 holds all of them.
		LorroToApp.getApi().listRecords(1, "2031-05-01 00:00:00", "2031-05-31 23:59:59", "positive",
				ServerJobsTest.<RecordResult>into(ref));
		RecordResult page = (RecordResult) await(ref);
		assertEquals(9, page.getTotal());
		assertEquals(9, page.getRecords().size());

		// Cleared so that await waits for the second answer instead of returning the first.
		ref.set(null);
		// A null result filter lists both kinds. Days 02..13 match 12 records; page 1 holds 10 of
		// them, so page 2 holds 2, ending with day 13.
		LorroToApp.getApi().listRecords(2, "2031-05-02 00:00:00", "2031-05-13 23:59:59", null,
				ServerJobsTest.<RecordResult>into(ref));
		page = (RecordResult) await(ref);
		assertEquals(12, page.getTotal());
		assertEquals(2, page.getRecords().size());
		assertEquals("2031-05-13 10:00:00", page.getRecords().get(1).get("interpretation_time"));
	}
}
