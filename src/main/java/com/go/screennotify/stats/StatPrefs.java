/*
 * Thin wrapper over the private message_statistics_prefrence SharedPreferences file; each setter
 * writes one key and commits at once.
 */
package com.go.screennotify.stats;

import android.content.Context;
import android.content.SharedPreferences;

public class StatPrefs {

	private Context context;
	private SharedPreferences prefs;

	public StatPrefs(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("message_statistics_prefrence", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int value) {
		return prefs.getInt(key, value);
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit blocks until the write reaches disk and returns a success flag, which is ignored
		// here.
		editor.commit();
	}

	public void addInt(String key, int value) {
		// Missing keys count as 0, so the first addInt(key, 1) stores 1; the read and the write
		// are separate steps, not one atomic update.
		setInt(key, getInt(key, 0) + value);
	}

	public long getLong(String key, long value) {
		return prefs.getLong(key, value);
	}

	public void setLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean value) {
		return prefs.getBoolean(key, value);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

}
