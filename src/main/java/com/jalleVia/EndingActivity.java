/*
 * Shows the main layout with its feedback button forced visible, and opens the feedback
 * questionnaire when that button is tapped. The activity registers itself with the application so
 * the shared exit routine can finish it. The back key runs that exit instead of returning to an
 * earlier screen. Its handler can replace this screen with the scan screen or the guide screen
 * when given the matching message code.
 */
package com.jalleVia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class EndingActivity extends Activity{
	private Button fdEntryBtn = null;
	
	private static final int SWITCH_MAINACTIVITY = 1000;
	
	private static final int SWITCH_GUIDEACTIVITY = 1001;
	/**
	 * Each branch starts the target activity and then finishes this one, so the replaced screen is
	 * not left on the back stack.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mIntent;

			switch (msg.what) {
			// 程序主界面
			case SWITCH_MAINACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(EndingActivity.this, ScanActivity.class);
				EndingActivity.this.startActivity(mIntent);
				EndingActivity.this.finish();
				break;

			// 程序引导界面
			case SWITCH_GUIDEACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(EndingActivity.this, GuideActivity.class);
				EndingActivity.this.startActivity(mIntent);
				EndingActivity.this.finish();
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		fdEntryBtn = (Button)findViewById(R.id.feedback);
		fdEntryBtn.setVisibility(View.VISIBLE);
		LorroToApp.getInstance().addActivity(this);
	}
	
	public void showFeedbackDetail(View v) 
    {
    	Intent intent = new Intent(this, FeedbackDetailActivity.class);
    	startActivity(intent);
    }	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LorroToApp.getInstance().exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
