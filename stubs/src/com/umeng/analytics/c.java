/*
 * Stand-in for the analytics SDK (com.umeng.analytics), which no registry here serves. The names
 * are the ones the app calls; this class only logs each call with android.util.Log under the tag
 * "analytics" and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class c {
	private static final String TAG = "analytics";

	/** Turns the library's own logging on or off. */
	public static void a(boolean enabled) {
		Log.i(TAG, "log enabled: " + enabled);
	}

	/** Starts a session for the app. */
	public static void c(Context context) {
		Log.i(TAG, "init: " + context.getPackageName());
	}

	/** A page came to the front. */
	public static void a(Context context) {
		Log.i(TAG, "resume: " + context.getClass().getName());
	}

	/** A page left the front. */
	public static void b(Context context) {
		Log.i(TAG, "pause: " + context.getClass().getName());
	}

	public static void a(Context context, String eventId) {
		Log.i(TAG, "event: " + eventId);
	}

	public static void a(Context context, String eventId, HashMap<String, String> map) {
		Log.i(TAG, "event: " + eventId + " " + map);
	}
}
