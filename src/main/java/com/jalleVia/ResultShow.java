/*
 * Shows the outcome of one strip scan. initView loads the cropped strip image the scanner left in
 * the cache directory as result.png, rotates it a quarter turn and shows it through
 * RoundImageDrawable. It then fills three text views from the "scanResult" intent extra and the
 * current time. getScanRes and getCommentsString turn that extra into string resource IDs for the
 * verdict and its explanation. One button places a phone call; the other plays a sound, opens
 * EndingActivity and finishes this screen.
 */
package com.jalleVia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleVia.act.RoundImageDrawable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultShow extends Activity{
	private Button callBtn=null;
	private Button burnBtn=null;
	private TextView resView=null;
	private TextView dataInfoView=null;
	private TextView commentsView=null;
	private ImageView imgView=null;
	private SimpleCursorAdapter adapter=null;
	private SoundPool soundPlayer = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_show);
		initView();
		// Registered so LorroToApp.exit() can close this screen as well.
		LorroToApp.getInstance().addActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		else if(id == R.id.home){
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		dataInfoView=(TextView) findViewById(R.id.datainfo);
		commentsView=(TextView) findViewById(R.id.comments);
		resView=(TextView) findViewById(R.id.result);
		callBtn=(Button) findViewById(R.id.callServer);
		burnBtn=(Button) findViewById(R.id.destroyResult);
		imgView=(ImageView) findViewById(R.id.scanImage);
		// Pool of up to 10 streams on the system stream. The burn listener calls play(1, ...),
		// which relies on this being the first and only sample loaded into the pool, so it
		// receives sound ID 1.
		soundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPlayer.load(this, R.raw.burn, 1);
		// If result.png is absent, the exception is only logged, fis stays null and the image view
		// keeps its layout default.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(getCacheDir().getPath()+"/result.png");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// the saved scan is stored sideways, rotate it upright; without a saved crop no photo is shown
		if (fis != null) {
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.setRotate(90);
			Bitmap mBitmap = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Rotating by 90 swaps the dimensions: a 64-wide, 720-tall crop from a 1280x720 frame
			// becomes 720 wide and 64 tall. The last argument turns on filtering while
			// transforming.
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			imgView.setImageDrawable(new RoundImageDrawable(mBitmap));
		}
		callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d("hult", "call server");
	            String strMobile = "4000000000";  
	            // ACTION_CALL dials at once without showing the dialer first, which needs the
	            // CALL_PHONE permission.
	            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + strMobile));  
	            startActivity(intent);
			}
		});
		burnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Arguments are sound ID, left and right volume, priority, loop count 0 (play
				// once) and rate 1.0.
				soundPlayer.play(1, 1, 1, 0, 0, 1);
				Intent mIntent = new Intent();
				mIntent.setClass(ResultShow.this,EndingActivity.class);
				startActivity(mIntent);
				finish();
			}
		});
		// Both lookups below call equals on this value, so a missing extra would throw
		// NullPointerException there.
		String res=getIntent().getStringExtra("scanResult");
		// The pattern wraps the year, month, day, hour and minute fields in literal text; the time
		// shown is when this screen is built.
		SimpleDateFormat df=new SimpleDateFormat("您于yyyy年MM月dd日HH点mm分");
		String dateInfo=df.format(new Date())+"\n拍摄的爱卫检测试纸";
		dataInfoView.setText(dateInfo);
		// setText(int) resolves the returned ID as a string resource.
		resView.setText(getScanRes(res));
		commentsView.setText(getCommentsString(res));
	}
	/**
	 * Back closes every activity registered with LorroToApp instead of returning to the scanner;
	 * other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// result stays true, so the Back key is consumed here.
			LorroToApp.getInstance().exit();
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Maps the scanner's result code to a verdict string: "scanFail" and "unused" share
	 * R.string.unused, and any other value falls through to 0.
	 */
	private int getScanRes( String strScanRes) {
		int res=0;
		if(strScanRes.equals("scanFail")){
			res=R.string.unused;
		}else if(strScanRes.equals("negative")){
			res=R.string.negative;
		}else if(strScanRes.equals("positive")){
			res=R.string.positive;
		}else if(strScanRes.equals("unused")){
			res=R.string.unused;
		}
		return res;
	}
	/**
	 * Uses the same four codes as getScanRes but picks the explanatory text; "scanFail" again
	 * shares the "unused" entry.
	 */
	private int getCommentsString(String strScanRes) {
		int res=0;
		if(strScanRes.equals("scanFail")){
			res=R.string.unusedComments;
		}else if(strScanRes.equals("negative")){
			res=R.string.negativeComments;
		}else if(strScanRes.equals("positive")){
			res=R.string.positiveComments;
		}else if(strScanRes.equals("unused")){
			res=R.string.unusedComments;
		}
		return res;
	}

}
