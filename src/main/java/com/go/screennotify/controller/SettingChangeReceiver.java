package com.go.screennotify.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the listener service's connect and disconnect: the panels of the main screen are shown
 * again by GlobalConfig.isSettingEnable.
 */
class SettingChangeReceiver extends BroadcastReceiver {
	final SettingActivity activity;

	SettingChangeReceiver(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("com.go.screennotify.change_setting_layout_ui")) {
			this.activity.updateLayoutHeight();
		}
	}
}
