/*
 * Opens the scanner-result SQLite database named and versioned by ScannerResTable. On first open
 * it creates the single table of auto-numbered id, result text and date, and each add call then
 * inserts one row.
 */
package com.jalleVia.act;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBLite extends SQLiteOpenHelper{

	public DBLite(Context context) {
		super(context, ScannerResTable.DBNAME, null, ScannerResTable.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from ScannerResTable, so the provider's queries and this schema use
		// the same names.
		String sql="create table "  		
		+ScannerResTable.TNAME
		+"("
		+ScannerResTable.TID
		+" integer primary key autoincrement not null,"
		+ScannerResTable.RESULT
		+" text not null,"
		+ScannerResTable.DATE
		+" interger not null"
		+");";
    	db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
		
	public void add(String result, String date){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ScannerResTable.RESULT, result);
		values.put(ScannerResTable.DATE, date);
		db.insert(ScannerResTable.TNAME, "", values);
	}

}
