/*
 * Shared constants for the result database, table and columns, and for the provider's authority,
 * URI match codes and MIME types. DBLite, ResultProvider and any callers use these same names.
 */
package com.jalleVia.act;

import android.net.Uri;

public class ScannerResTable {
	public static final String DBNAME="scannerResdb";
	public static final String AUTHORITY="com.scanner";
	public static String TID="_id";
	public static final String ID="_id";
	public static final String TNAME="scannerRes";
	public static final String RESULT="res";
	public static final String RESULT_CH="结果";
	public static final String DATE="date";
	public static final String DATE_CH="日期";
	public static final String COUNT_CH="次数";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created earlier.
	 */
	public static final int VERSION=3;
	public static final Uri CONTENT_URI=Uri.parse("content://"+AUTHORITY + "/" +TNAME);
	public static final int ITEM=1;
	public static final int ITEM_ID=2;
	public static final String CONTENT_TYPE="vnd.android.cursor.dir/vnd.scannerresult";
	public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/vnd.scannerresult";
		
}
