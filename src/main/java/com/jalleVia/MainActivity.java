/*
 * Splash screen that checks the server for a newer app version and then picks the next screen. One
 * thread fetches a JSON version list into VersionConf and opens the update screen when the server
 * code is higher. A second thread polls every 50 ms until the fetch is marked done, then posts a
 * handler message that starts the guide or scan screen and finishes this one. Both threads share
 * volatile flags.
 */
package com.jalleVia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private volatile boolean gotAppVersionInfo = false;
	private volatile boolean versionRequestDone = false;
	private static final int FEEDBACK_ACTIVITY = 0;
	private static final int GUIDE_ACTIVITY = 1;
	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_GUIDEACTIVITY = 1001;
	private static final String SHAREDPREFERENCES_NAME = "my_pref"; 
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";//存储的屏幕引导信息标识名
	private static final String KEY_FEEDBACK = "feedback";	
	
	private Button fdEntryBtn = null;
	private volatile int activityFlag = GUIDE_ACTIVITY;
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mIntent;

			switch (msg.what) {
			// 程序主界面
			case SWITCH_MAINACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(MainActivity.this, ScanActivity.class);
				MainActivity.this.startActivity(mIntent);
				MainActivity.this.finish();
				break;

			// 程序引导界面
			case SWITCH_GUIDEACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(MainActivity.this, GuideActivity.class);
				MainActivity.this.startActivity(mIntent);
				MainActivity.this.finish();
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fdEntryBtn = (Button)findViewById(R.id.feedback);
		
		// isFirstFeedback always returns true, so the button is always shown.
		if (isFirstFeedback(this.getBaseContext(), this.getLocalClassName()))
		{
			fdEntryBtn.setVisibility(View.VISIBLE);
		}
		
		new Thread() {
			public void run() {
				gotAppVersionInfo = getAppVersionFromServer();
				
				// 获得服务器版本成功
				if (gotAppVersionInfo) {
					// This runs on the worker thread. For example, with server code 5 and
					// installed code 4, the update screen opens; the polling thread then posts no
					// message because the server code is higher.
					int currentVerCode = VersionConf.getVerCode(MainActivity.this
							.getApplication());
					// 判断服务器版本高于当前版本
					if (VersionConf.newVerCode > currentVerCode) {
						// 提示用户是否更新?
						Intent intent = new Intent(MainActivity.this,
								UpdateActivity.class);
						MainActivity.this.startActivity(intent);
					}
				}
			}
		}.start();
		// 启动一个线程决定进入哪个界面
		new Thread() {
			@SuppressLint("NewApi")
			public void run() {
				// mFirst never changes, so whenever the server code is not higher the guide branch
				// is taken. For example, server code 3 and installed code 3 send
				// SWITCH_GUIDEACTIVITY.
				boolean mFirst = true;
				// 等待版本请求结束
				while (!versionRequestDone) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				//如果当前显示的activity不是feedback界面
				if (activityFlag != FEEDBACK_ACTIVITY)
				{
					if (gotAppVersionInfo) {
					// 获得版本信息后判断是否有新版本
						int currentVerCode = VersionConf.getVerCode(MainActivity.this
								.getApplication());
						// 服务器版本等于或小于当前版本则按照原有逻辑处理
						if (VersionConf.newVerCode <= currentVerCode) {
							// 始终进入引导界面
							if (mFirst) {
								// 进入引导界面
								mHandler.sendEmptyMessageDelayed(SWITCH_GUIDEACTIVITY, 0);
							} else {
								// 进入主界面
								mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 0);
							}
						}
					} else {
						// 进入引导界面
						mHandler.sendEmptyMessageDelayed(SWITCH_GUIDEACTIVITY, 0);
					}
				}
			}
		}.start();
		
		LorroToApp.getInstance().addActivity(this);
	}
	
	/**
	 * Returns false only when an argument is null or empty, or when the stored guide flag is
	 * "false" in any case. A missing key reads as "" and gives true.
	 */
	private boolean isFirstEnter(Context context, String className) {
		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;

		//第一次显示引导界面。
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");
		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}
	
	private boolean isFirstFeedback(Context context, String className) {
		return true;	
	}

	/**
	 * An empty array leaves VersionConf unchanged but still returns true. Any network, parse or
	 * missing-field exception sets the code to -1 and returns false. The finally block publishes
	 * the result and marks the request done on every path, which releases the polling thread.
	 */
	private boolean getAppVersionFromServer() {
		boolean ret = true;

		try {
			String verJson = NetworkTool
					.getContent(getString(R.string.version_url));

			JSONArray verJsonArray = new JSONArray(verJson);
			if (verJsonArray.length() > 0) {
				JSONObject obj = verJsonArray.getJSONObject(0);
				VersionConf.newVerCode = Integer.parseInt(obj
						.getString("verCode"));
				VersionConf.newVerName = obj.getString("verName");
			}

		} catch (Exception e) {
			VersionConf.newVerCode = -1;
			VersionConf.newVerName = "";
			ret = false;
		} finally {
			gotAppVersionInfo = ret;
			versionRequestDone = true;
		}
		return ret;
	}
	
	public void showFeedbackDetail(View v) 
    {
		// Set before starting the questionnaire so that a polling thread still waiting skips
		// navigation.
		activityFlag = FEEDBACK_ACTIVITY;
    	Intent intent = new Intent(this, FeedbackDetailActivity.class);
    	startActivity(intent);
    }
	
	static class NetworkTool {
		/**
		 * @param url
		 * @return 服务器返回的数据json串
		 */
		static String getContent(String url) {
			// Reads the body in 1024-char chunks using the platform default charset. On an
			// exception it logs the error and returns what was read so far, possibly an empty
			// string, which then fails JSON parsing in the caller.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(url);
			char[] chs = new char[1024];
			StringBuilder sb = new StringBuilder();
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				HttpEntity he = httpResponse.getEntity();
				BufferedReader reader = new BufferedReader(new InputStreamReader(he.getContent())); 
				for (int n; (n = reader.read(chs)) != -1; ) {
					sb.append(chs, 0, n);
				}
				reader.close();
			} catch (Exception e) {
				Log.e("hult", e.getMessage());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return sb.toString();
		}
	}
	
}
