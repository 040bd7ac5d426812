/*
 * Shows the guide layout and registers itself with the LorroToApp instance, so app-wide exits also
 * close it; startScan opens ScanActivity and finishes the guide.
 */
package com.jalleVia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		LorroToApp.getInstance().addActivity(this);
	}

	public void startScan(View v) {
		startActivity(new Intent(this, ScanActivity.class));
		finish();
	}
}
