/*
 * Saves the scan result from the "scanResult" intent extra as a label with the current time, then
 * shows its message. The screen offers three actions on the saved results through the
 * ScannerResTable content URI: list every row, show a date and result view, or delete all rows.
 * Writes go through DBLite directly, while reads and deletion use the ContentResolver. The back
 * key ends the app through the shared exit routine.
 */
package com.jalleVia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleVia.act.DBLite;
import com.jalleVia.act.ScannerResTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultActivity extends ActionBarActivity {
	private Button queryBtn = null;
	private Button statBtn = null;
	private Button clrBtn = null;
	private TextView resView = null;
	
	private TextView colm1V = null;
	private TextView colm2V = null;
	private TextView colm3V = null;
	
	private DBLite dBlite = new DBLite(this);
	private ContentResolver contentResolver = null;	
	private SimpleCursorAdapter adapter = null;
	private ListView resListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initView();

		LorroToApp.getInstance().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.result, menu);
		return true;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LorroToApp.getInstance().exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		case R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void initView()
	{
		contentResolver = getContentResolver();//钩入
		
		colm1V = (TextView)findViewById(R.id.view1);
		colm2V = (TextView)findViewById(R.id.view2);
		colm3V = (TextView)findViewById(R.id.view3);
		queryBtn = (Button)findViewById(R.id.query);
		statBtn = (Button)findViewById(R.id.statics);
		clrBtn = (Button)findViewById(R.id.clear);
		resListView = (ListView)findViewById(R.id.listView);
		clrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null selection and null arguments match every row, so all saved results are
				// deleted.
				contentResolver.delete(ScannerResTable.CONTENT_URI, null, null);			
			}
		});
		statBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showStatics();
			}
		});
		queryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showQuery();
			}
		});
		resView = (TextView) findViewById(R.id.resultDis);
		resView.setVisibility(View.VISIBLE);
		String res = getIntent().getStringExtra("scanResult");//获取组件扫描结果
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		// A new row is written each time this activity is created, before any button is pressed,
		// so a later query includes the current scan. The date is stored as text in the pattern
		// above.
		dBlite.add(getChString(res), df.format(new Date()));//结果和日期写进数据库
		resView.setText(getShowString(res));	
	}
	
	private void showQuery()
	{
		resView.setVisibility(View.GONE);
		colm1V.setText("序号");
		colm2V.setText("日期");
		colm3V.setText("结果");
		Cursor cursor = contentResolver
			.query(ScannerResTable.CONTENT_URI,
			new String[] {"_id", "date", "res"}, null, null, null);//游标查询
		
		// SimpleCursorAdapter needs an "_id" column, which is why it is projected. The columns map
		// in order: _id to viewSeq, date to viewDate, res to viewRes.
		adapter = new SimpleCursorAdapter(this, 
		        R.layout.row_result, cursor, 
		        new String[] {"_id", "date", "res"}, 
		        new int[] {R.id.viewSeq, R.id.viewDate, R.id.viewRes});
		
		resListView.setAdapter(adapter);		
		// startManagingCursor ties the cursor to the activity lifecycle, which is why it is not
		// closed here.
		startManagingCursor(cursor);
	}
	
	private void showStatics()
	{
		resView.setVisibility(View.GONE);
		// Only the first two headers are reset, so the third keeps any earlier text. Each row's
		// date and res are bound to the all_result layout; no grouping or counting is done in this
		// method.
		colm1V.setText("结果");
		colm2V.setText("次数");
		Cursor cursor = contentResolver
			.query(ScannerResTable.CONTENT_URI,
			new String[] {"_id", "date", "res"}, null, null, null);
		
		startManagingCursor(cursor);

		// create an adapter from the SimpleCursorAdapter
		adapter = new SimpleCursorAdapter(this, 
				R.layout.all_result, cursor, 
				new String[] {"date", "res"}, 
				new int[] {R.id.viewDate, R.id.viewRes});

		// assign it the created adapter
		resListView.setAdapter(adapter);
	}
	
	/**
	 * Maps the scan code to a string resource id. "scanFail" and "unused" give the same resource,
	 * and an unrecognised value returns 0.
	 */
	private int getShowString(String strScanRes)
	{
		int res = 0;
		
		if (strScanRes.equals("scanFail"))
		{
			res = R.string.unused;
		}
		else if (strScanRes.equals("negative"))
		{
			res = R.string.negative;
		}
		else if (strScanRes.equals("positive"))
		{
			res = R.string.positive;
		}
		else if (strScanRes.equals("unused"))
		{
			res = R.string.unused;
		}
		return res;
	}
	
	/**
	 * Maps the same four codes to fixed label text for storage. An unrecognised value returns
	 * null, which is then passed to dBlite.add.
	 */
	private String getChString(String strScanRes)
	{
		String res = null;
		
		if (strScanRes.equals("scanFail"))
		{
			res = "失败";
		}
		else if (strScanRes.equals("negative"))
		{
			res = "阴性";
		}
		else if (strScanRes.equals("positive"))
		{
			res = "阳性";
		}
		else if (strScanRes.equals("unused"))
		{
			res = "无效";
		}
		return res;
	}
}
