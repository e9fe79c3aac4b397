package com.go.screennotify.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the app list when a message app is installed or removed (sent by
 * PackageChangeReceiver).
 */
class AppSettingChangeReceiver extends BroadcastReceiver {
	final MoreSettingActivity activity;

	AppSettingChangeReceiver(MoreSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("com.go.screennotify.change_more_setting_app_ui")) {
			this.activity.initAppList();
		}
	}
}
