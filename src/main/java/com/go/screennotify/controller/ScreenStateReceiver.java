/*
 * Reacts to four actions, each checked on its own. A custom list-change action reloads the app
 * list. Screen off sets GlobalConfig.isMessageViewVisible to true and screen on sets it to false.
 * A date change triggers StatisticsReporter.checkChangeDate. A null action matches none.
 */
package com.go.screennotify.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.screennotify.stats.StatisticsReporter;
import com.go.screennotify.message.GlobalConfig;

class ScreenStateReceiver extends BroadcastReceiver {
	final ScreenNotifyApplication application;
	
	ScreenStateReceiver(ScreenNotifyApplication application) {
        this.application = application;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action != null && action.equals("com.go.screennotify.changeShowMessageAppPackageNameList")) {
			this.application.loadSettingApps();// 加载设置的应用包名列表
		}
		if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
			GlobalConfig.isMessageViewVisible = true;
		}
		if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
			GlobalConfig.isMessageViewVisible = false;
		}
		if (action != null && action.equals(Intent.ACTION_DATE_CHANGED)) {
			StatisticsReporter.checkChangeDate();
		}

	}
};
