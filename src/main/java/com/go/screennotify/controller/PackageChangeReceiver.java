/*
 * Watches package install and removal broadcasts. When the affected package is in
 * GlobalConfig.messageAppPackages, it broadcasts the change_more_setting_app_ui action through the
 * application context. Both branches follow the same steps: strip the data URI prefix, log, scan
 * the list, and send once on the first match. Packages not in the list produce only the log line.
 */
package com.go.screennotify.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;

class PackageChangeReceiver extends BroadcastReceiver {
	final ScreenNotifyApplication application;
	
	PackageChangeReceiver(ScreenNotifyApplication application) {
	    this.application = application;
	}
    
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int messageAppPackageNameCount;
		String packageNameStr;
		int i;
		// 安装广播
		if (action != null && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form package:<name>, so removing the prefix leaves the bare
			// name, e.g. package:com.example.app becomes com.example.app.
			String packageStr = intent.getDataString().replace("package:", "");
			DebugLog.log("devuser", "\u63a5\u6536\u5b89\u88c5\u5e7f\u64ad " + packageStr);
			messageAppPackageNameCount = GlobalConfig.messageAppPackages.length;
			for (i = 0; i < messageAppPackageNameCount; i++) {
				packageNameStr = GlobalConfig.messageAppPackages[i];
				if (packageNameStr.equals(packageStr)) {
					DebugLog.log("devuser", "\u53d1\u9001\u5e7f\u64ad" + packageStr);
					Intent changeIntent = new Intent(
							"com.go.screennotify.change_more_setting_app_ui");
					DisplayHelper.getAppContext()
							.sendBroadcast(changeIntent);
					// The break sends at most one broadcast even if the list holds the name twice.
					break;
				}
			}
		}
		
		// 卸载广播
		if (action != null && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageStr = intent.getDataString().replace("package:", "");
			DebugLog.log("devuser", "\u63a5\u6536\u5378\u8f7d\u5e7f\u64ad  " + packageStr);
			messageAppPackageNameCount = GlobalConfig.messageAppPackages.length;
			for (i = 0; i < messageAppPackageNameCount; i++) {
				packageNameStr = GlobalConfig.messageAppPackages[i];
				if (packageNameStr.equals(packageStr)) {
					DebugLog.log("devuser", "\u53d1\u9001\u5e7f\u64ad" + packageStr);
					Intent changeIntent = new Intent(
							"com.go.screennotify.change_more_setting_app_ui");
					DisplayHelper.getAppContext()
							.sendBroadcast(changeIntent);
					break;
				}
			}
		}
	}
}
