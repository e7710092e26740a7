/*
 * Keeps snore events in a SQLite table as epoch seconds and answers per-day queries for the
 * history screens. init has to run before any other method, since each of them goes through the
 * shared helper and closes the database before returning. A day means the 24 hours ending at 16:00
 * local time on that date. getSnoresAtDay and haveEventsBefore share this boundary, so history
 * navigation lands on the same days.
 */
package com.evvinor.snoring.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HistoryStorage {
	private static final String TAG = "HistoryStorage";
	private static final String TABLE = "snoring_history";

	private static MyHelper helper;

	public static void init(Context context) {
		if (helper == null)
			helper = new MyHelper(context, 1);
	}

	/**
	 * Records the current moment in whole seconds, then prunes rows older than 30 days, measured
	 * from that same moment.
	 */
	public static void appendSnore() {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		long sec = new Date().getTime() / 1000;
		values.put("time", sec);

		long id = db.insert(TABLE, null,/*nullColumnHack*/values);
		Log.d(TAG, "row inserted: id = " + id);

		// remove all that happened more than a month ago(30)
		doTrim(db,sec, 30);

		db.close();
	}

	private static void doTrim(SQLiteDatabase db, long sec, int nDays)
	{
		// For nDays 30 the cutoff is sec minus 2,592,000; rows strictly older than that are
		// deleted.
		int nDel = db.delete(TABLE, "time < " + (sec - nDays * 60 * 60 * 24), null);
		Log.d(TAG, "deleted obsolete rows: " + nDel);
	}

	public static void trim(int nDays) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long sec = new Date().getTime() / 1000;
		doTrim(db,sec,nDays);
		db.close();
	}

	public static void clearAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		int nDel = db.delete(TABLE, null, null);
		Log.d(TAG, "deleted all rows: " + nDel);
		db.close();
	}

	public static int[] getSnoresAtDay(Date day) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Calendar c = new GregorianCalendar();
		c.setTime(day);
		// The window runs from 16:00 on the previous day to 16:00 on day, with both ends included.
		// An evening's snoring is therefore counted under the following date, and an event at
		// exactly 16:00:00 matches two days.
		c.set(Calendar.HOUR_OF_DAY, 16);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long endSec = c.getTimeInMillis() / 1000;
		c.add(Calendar.DAY_OF_MONTH, -1);
		long startSec = c.getTimeInMillis() / 1000;
		Log.d(TAG, "retrieving events from " + startSec + " to " + endSec);

		Cursor cursor = db.query(TABLE, new String[]{"time"}, "time >= " + startSec + " AND time <= " + endSec, null, null, null, "time ASC", null);
		// Rows arrive in ascending time; with no match the result is an empty array.
		int[] res = new int[cursor.getCount()];
		if (cursor.moveToFirst()) {
			int i = 0;
			// c now holds the window start, so the offset is read at that moment. Adding it to the
			// epoch seconds makes each value modulo 86400 equal the local time of day, for example
			// +32400 in a UTC+9 zone.
			int nOfs = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 1000;
			do {
				res[i++] = cursor.getInt(0) + nOfs;			// Trick. It converts UTC to local time...
			} while (cursor.moveToNext());
		}
		Log.d(TAG, "got " + res.length + " items");
		cursor.close();
		db.close();
		return res;
	}

	public static boolean haveEventsBefore(Date day) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Calendar c = new GregorianCalendar();
		c.setTime(day);
		c.set(Calendar.HOUR_OF_DAY, 16);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// The bound equals the start of day's window, so true means some earlier day holds an
		// event.
		c.add(Calendar.DAY_OF_MONTH, -1);
		long endSec = c.getTimeInMillis() / 1000;

		Cursor cursor = db.query(TABLE, new String[]{"COUNT(*)"}, "time <= " + endSec, null, null, null, null, null);
		cursor.moveToFirst();
		boolean exists = cursor.getInt(0) > 0;
		cursor.close();
		db.close();
		return exists;
	}

	private static class MyHelper extends SQLiteOpenHelper {
		static final String CREATE_TABLE = "CREATE TABLE snoring_history(id INTEGER PRIMARY KEY AUTOINCREMENT,time INTEGER);";

		static final String DB_NAME = "history.db";

		private Context mCtx;

		public MyHelper(Context context, int version) {
			super(context, DB_NAME, null, version);
			mCtx = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so stored history is not
			// carried over.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
