/*
 * Stand-in for the statistics SDK's database (com.gau.go.gostaticsdk), the app maker's own library,
 * which no registry serves. It holds the three tables that StaticDataContentProvider serves, each
 * with an id, a data text and a time.
 */
package com.gau.go.gostaticsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	public static final String TABLE_STATISTICS_NEW = "data_new";
	public static final String TABLE_CTRLINFO = "ctrlinfo";
	public static final String TABLE_STATISTICS = "data";

	private static final String DATABASE_NAME = "gostatistics.db";
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] tables = { TABLE_STATISTICS_NEW, TABLE_CTRLINFO, TABLE_STATISTICS };
		for (String table : tables) {
			db.execSQL("CREATE TABLE " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, time INTEGER)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Returns the new row's id, or -1 when nothing was stored. */
	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
		return getWritableDatabase().update(table, values, selection, selectionArgs);
	}

	public int delete(String table, String selection, String[] selectionArgs) {
		return getWritableDatabase().delete(table, selection, selectionArgs);
	}
}
