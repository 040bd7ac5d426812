/*
 * Collects a three-question survey and posts the answers with the device identifier to the
 * feedback endpoint. It then records locally that feedback was given and opens a coupon page in
 * the browser. Both radio groups must have a selection before anything is sent. The network reply,
 * success or failure, ends the whole app through the application's exit routine, so the browser
 * page is what remains on screen.
 */
package com.jalleVia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorroto.models.BaseResult;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackDetailActivity extends ActionBarActivity {
	private static final String SHAREDPREFERENCES_NAME = "my_pref"; 
	private static final String KEY_FEEDBACK = "feedback";	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_detail);
		LorroToApp.getInstance().addActivity(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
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
	
	public void sendFeedback(View v)
	{
		TelephonyManager tm =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		RadioGroup rg1 = (RadioGroup)findViewById(R.id.rg1);
		RadioGroup rg2 = (RadioGroup)findViewById(R.id.rg2);
		// View.NO_ID means a group has no checked button; if either group is unanswered, a centred
		// tip is shown and nothing is sent.
		if (rg1.getCheckedRadioButtonId() == View.NO_ID || rg2.getCheckedRadioButtonId() == View.NO_ID) 
		{
			/* pop up tips */
			Toast toast = Toast.makeText(getApplicationContext(), R.string.feedbacktip, Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
		}
		else
		{
			String ans1 = ((RadioButton)findViewById(rg1.getCheckedRadioButtonId())).getText().toString();
			Log.d("hult", String.valueOf(rg1.getCheckedRadioButtonId()));
			String ans2 = ((RadioButton)findViewById(rg2.getCheckedRadioButtonId())).getText().toString();
			Log.d("q3", ans2);
			// Each checked label is appended with a trailing semicolon; for example, the first and
			// third boxes give "A;C;". The fourth option appends the edit text with no separator.
			String ans3 = "";
			//******************see which check box is checked and record the answer************************************************
			if(getCheckBoxAns(R.id.q3_a1))
			{
				ans3 += (((CheckBox)findViewById(R.id.q3_a1)).getText().toString() + ";");
			}
			if(getCheckBoxAns(R.id.q3_a2))
			{
				ans3 += (((CheckBox)findViewById(R.id.q3_a2)).getText().toString() + ";");
			}
			if(getCheckBoxAns(R.id.q3_a3))
			{
				ans3 += (((CheckBox)findViewById(R.id.q3_a3)).getText().toString() + ";");
			}
			if(getCheckBoxAns(R.id.q3_a4))
			{
				ans3 += ((EditText)findViewById(R.id.q3_a4_edit)).getText().toString();
				Log.d("q3", ans3);
			}
			String imei = tm.getDeviceId();
			HashMap<String, String> params = new HashMap<String, String>();
			// getDeviceId can return null, so null is replaced with an empty string before it goes
			// into the request map.
			imei = (imei == null ? "" : imei);
			params.put("device_uuid", imei);
			params.put("answer_1", ans1);
			params.put("answer_2", ans2);
			params.put("answer_3", ans3);
			
			// The call is asynchronous and the code below runs at once, so the preference write
			// and the browser launch do not wait for either callback.
			LorroToApp.getApi().addFeedback(params, new Callback<BaseResult>() {
				@Override
				public void success(BaseResult baseResult, Response response) {
					if (baseResult.isSuccess())
					{
						Log.i("---- add feedback:", "OK");						
					}
					System.out.print(response.toString());
					LorroToApp.getInstance().exit();
				}
				
				@Override
				public void failure(RetrofitError error) {
					error.printStackTrace();
					LorroToApp.getInstance().exit();
				}
			});	
			// 记录已提交反馈
			SharedPreferences preferences = this.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE); 
			SharedPreferences.Editor editor = preferences.edit();
			// The flag is stored as the text "false" under the feedback key, in the same
			// preference file name that MainActivity uses.
			editor.putString(KEY_FEEDBACK, "false");
			editor.commit();
			
			// 打开领取抵用券的页面
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);
	        Uri content_url = Uri.parse("https://taoquan.taobao.com/coupon/unify_apply.htm?sellerId=YOUR_SELLER_ID&activityId=YOUR_ACTIVITY_ID");   
	        intent.setData(content_url);
	        startActivity(intent);
		}	
	}

	/**
	 * Looks up the view by id and reports its checked state; the id must name a CheckBox in this
	 * layout or the cast fails.
	 */
	private boolean getCheckBoxAns(int seq)
	{
		CheckBox cb = (CheckBox) findViewById(seq);
		return cb.isChecked();		
	}	
}
