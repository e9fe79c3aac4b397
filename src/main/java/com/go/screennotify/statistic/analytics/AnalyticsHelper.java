/*
 * Static pass-throughs to the analytics library for init, pause, resume, and events with or
 * without parameters. Each forwards only while enabled is true.
 */
package com.go.screennotify.statistic.analytics;

import android.content.Context;

import com.umeng.analytics.c;

import java.util.HashMap;

public class AnalyticsHelper {

    /**
     * Public and mutable; setting it to false makes every later call here a no-op.
     */
    public static boolean enabled = true;

    public static void init(Context context) {
        if (enabled) {
            c.a(true);
            c.c(context);
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            c.b(context);
        }
    }

    public static void onResume(Context context) {
        if (enabled) {
            c.a(context);
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (enabled) {
            c.a(context, eventId);
        }
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
        if (enabled) {
            c.a(context, eventId, map);
        }
    }
}
