package com.jalleVia.act;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class ResultProvider extends ContentProvider{

	SQLiteDatabase db;
	DBLite dBlite;
	private static final UriMatcher sMatcher;
	static{
		sMatcher=new UriMatcher(UriMatcher.NO_MATCH);
		sMatcher.addURI(ScannerResTable.AUTHORITY,ScannerResTable.TNAME,ScannerResTable.ITEM);
		sMatcher.addURI(ScannerResTable.AUTHORITY,ScannerResTable.TNAME+"/#",ScannerResTable.ITEM_ID);
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		db=dBlite.getWritableDatabase();
		switch(sMatcher.match(uri)){
		case ScannerResTable.ITEM:			
			int count=db.delete(ScannerResTable.TNAME, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		default:
			throw new IllegalArgumentException("Unknown URI"+uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		String s=null;
		switch(sMatcher.match(uri)){
		case ScannerResTable.ITEM:
			s=ScannerResTable.CONTENT_TYPE;
			break;
		case ScannerResTable.ITEM_ID:
			s=ScannerResTable.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI"+uri);
		}
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db=dBlite.getWritableDatabase();
		Uri rowUri=null;
		if(sMatcher.match(uri)!=ScannerResTable.ITEM){
			throw new IllegalArgumentException("Unknown URI"+uri);
		}else{
						
			long rowId=db.insert(ScannerResTable.TNAME,ScannerResTable.TID, values);
			if(rowId>0){
				rowUri=ContentUris.withAppendedId(ScannerResTable.CONTENT_URI, rowId);				
				getContext().getContentResolver().notifyChange(rowUri, null);
			}else{
				throw new IllegalArgumentException("Unknown URI"+uri);
			}
		}
		return rowUri;
	}

	@Override
	public boolean onCreate() {
		// This only builds the helper; the database file is opened or created on the first
		// getWritableDatabase call in another method.
		dBlite=new DBLite(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		db=dBlite.getWritableDatabase();
		Cursor c=null;
		Log.d("-------",""+sMatcher.match(uri));
		switch(sMatcher.match(uri)){
		case ScannerResTable.ITEM:
			c=db.query(ScannerResTable.TNAME, projection, null, null, null, null, null);
			break;
		case ScannerResTable.ITEM_ID:
			// For /scannerRes/5 the path segments are scannerRes and 5, so index 1 is the id. It
			// is bound as a query argument rather than joined into the SQL.
			String s=uri.getPathSegments().get(1);
			c=db.query(ScannerResTable.TNAME, projection, ScannerResTable.TID+"=?", new String[]{s}, null, null, null);
			break;
		default:
			Log.d("!!!!!!","Unknown URI"+uri);
			throw new IllegalArgumentException("Unknown URI"+uri);			
		}
		c.setNotificationUri(getContext().getContentResolver(),uri);

		return	c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		
		return 0;
	}

}
