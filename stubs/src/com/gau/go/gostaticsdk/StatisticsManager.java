/*
 * Stand-in for the statistics SDK's upload service (com.gau.go.gostaticsdk), the app maker's own
 * library, which no registry serves. Nothing goes over the network: a basic-info upload is stored
 * as a row of DataBaseHelper.TABLE_STATISTICS_NEW, where StaticDataContentProvider serves it.
 */
package com.gau.go.gostaticsdk;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.gau.go.gostaticsdk.database.DataBaseHelper;

public class StatisticsManager {
	/** The process this code runs in, and the app's main process; set by getInstance. */
	public static String sCurrentProcessName;
	public static String sMainProcessName;

	private static StatisticsManager instance;

	private final DataBaseHelper dbHelper;
	private boolean logEnabled = false;

	private StatisticsManager(Context context) {
		dbHelper = new DataBaseHelper(context);
	}

	public static synchronized StatisticsManager getInstance(Context context) {
		sMainProcessName = context.getPackageName();
		sCurrentProcessName = Application.getProcessName();
		if (instance == null) {
			instance = new StatisticsManager(context.getApplicationContext());
		}
		return instance;
	}

	public void enableLog(boolean enabled) {
		logEnabled = enabled;
	}

	/** Releases the instance and its database; the next getInstance opens them again. */
	public void destory() {
		synchronized (StatisticsManager.class) {
			dbHelper.close();
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Stores the arguments, joined by "||", with the time. */
	public void upLoadBasicInfoStaticData(String code1, String code2, boolean flag1, boolean flag2,
			String code3, boolean isNew) {
		ContentValues values = new ContentValues();
		values.put("data", code1 + "||" + code2 + "||" + flag1 + "||" + flag2 + "||" + code3 + "||" + isNew);
		values.put("time", System.currentTimeMillis());
		long id = dbHelper.insert(DataBaseHelper.TABLE_STATISTICS_NEW, values);
		if (logEnabled) {
			Log.i("StatisticsManager", "basic info stored as row " + id + ": " + values);
		}
	}
}
