/*
 * Sets a "boot happened" flag in StatPrefs when the boot broadcast arrives, without reading the
 * intent or the context argument.
 */
package com.go.screennotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;

/**
 * 
 * <br>类描述: 开机广播
 * 
 */
public class BootBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("jdoe", "开机广播已收到");
        // Builds StatPrefs from the app context held by DisplayHelper, which
        // TopViewSuspendedService.onCreate sets, rather than from the context passed in.
        StatPrefs prefs = new StatPrefs(DisplayHelper.getAppContext());
        prefs.setBoolean("message_statistics_is_boot", true);
	}

}
