/*
 * Tests ResultActivity's history screen and the ContentProvider behind
 * ScannerResTable.CONTENT_URI. Two launches that each carry a scanResult extra leave two stored
 * rows. The query, statistics and clear buttons are then checked against the list adapter and the
 * provider.
 */
package com.jalleVia;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleVia.act.ScannerResTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** History screen, result provider. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Reads the count and closes the cursor, so no query in these tests leaves one open.
	 */
	private static int rows(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void historyStoresResultsAndListsQueriesStatisticsAndClears() {
		// This launch only stores a positive row; the second launch, negative, is the screen the
		// test drives.
		Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("scanResult", "positive")).setup();
		ResultActivity history = Robolectric.buildActivity(ResultActivity.class,
				new Intent().putExtra("scanResult", "negative")).setup().get();
		assertEquals(history.getString(R.string.negative), ((TextView) history.findViewById(R.id.resultDis)).getText().toString());
		ListView list = (ListView) history.findViewById(R.id.listView);

		history.findViewById(R.id.query).performClick();
		assertEquals(View.GONE, history.findViewById(R.id.resultDis).getVisibility());
		// Query hides the result text and lists both rows. Rows hold the localised result text and
		// a 19-character timestamp in the yyyy-MM-dd HH:mm:ss pattern.
		assertEquals(2, list.getAdapter().getCount());
		Cursor row = (Cursor) list.getAdapter().getItem(1);
		assertEquals("阴性", row.getString(row.getColumnIndex("res")));
		assertEquals(19, row.getString(row.getColumnIndex("date")).length());

		// Statistics relabels view2 and still lists two rows, now with the positive-result text
		// first.
		history.findViewById(R.id.statics).performClick();
		assertEquals("次数", ((TextView) history.findViewById(R.id.view2)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		row = (Cursor) list.getAdapter().getItem(0);
		assertEquals("阳性", row.getString(row.getColumnIndex("res")));

		history.findViewById(R.id.clear).performClick();
		// Clear empties the provider, which is checked through a fresh query.
		assertEquals(0, rows(history.getContentResolver().query(ScannerResTable.CONTENT_URI, null, null, null, null)));
	}

	@Test
	public void providerQueriesInsertsDeletesAndTypes() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(ScannerResTable.RESULT, "阳性");
		values.put(ScannerResTable.DATE, "2026-12-15 10:00:00");
		// The same ContentValues is reused and only RESULT changes, so both rows share one date.
		resolver.insert(ScannerResTable.CONTENT_URI, values);
		values.put(ScannerResTable.RESULT, "阴性");
		Uri second = resolver.insert(ScannerResTable.CONTENT_URI, values);

		assertEquals(2, rows(resolver.query(ScannerResTable.CONTENT_URI, null, null, null, null)));
		// Querying the item URI that insert returned yields just that row, with only the requested
		// res column.
		Cursor one = resolver.query(second, new String[] {"res"}, null, null, null);
		one.moveToFirst();
		assertEquals("阴性", one.getString(0));
		assertEquals(1, rows(one));
		// Directory and item URIs must report their different MIME types.
		assertEquals(ScannerResTable.CONTENT_TYPE, resolver.getType(ScannerResTable.CONTENT_URI));
		assertEquals(ScannerResTable.CONTENT_ITEM_TYPE, resolver.getType(second));

		// Deleting the whole table returns the number of rows removed, 2; afterwards even id 1
		// finds nothing.
		assertEquals(2, resolver.delete(ScannerResTable.CONTENT_URI, null, null));
		assertEquals(0, rows(resolver.query(ContentUris.withAppendedId(ScannerResTable.CONTENT_URI, 1), null, null, null, null)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void providerRefusesUnknownUri() {
		RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.scanner/other"), null, null, null, null);
	}
}
