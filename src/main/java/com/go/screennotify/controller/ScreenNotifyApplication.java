/*
 * Starts the app's background pieces when the process starts: it stores the application context
 * and screen metrics in DisplayHelper, registers receivers for package changes, screen on/off,
 * date change and a custom list-change action, starts several services, loads the enabled message
 * apps into GlobalConfig and finally starts ScreennotifyService. DisplayHelper.setAppContext has
 * to run first, because loadSettingApps and checkLegacyNotice build StatPrefs from
 * DisplayHelper.getAppContext(). Both receivers are kept in fields so each is registered once.
 */
package com.go.screennotify.controller;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.go.screennotify.R;
import com.go.screennotify.ScreennotifyService;
import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.stats.MessageStatKeys;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.statistic.DataStatisticService;

import java.util.ArrayList;

public class ScreenNotifyApplication extends Application {

	private BroadcastReceiver packageReceiver;

	private BroadcastReceiver screenReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayHelper.setAppContext(getApplicationContext());
		DisplayHelper.initScreenMetrics(getApplicationContext());
		registerPackageReceiver();
		registerScreenReceiver();
		/**
		 * start topSuspendedService
		 */
		startTopViewService();
		loadSettingApps();
		startAccessibilityService();
		startStatisticService();
		// for old Settings than 4.3
		checkLegacyNotice();
		Intent i = new Intent(getApplicationContext(), ScreennotifyService.class);
		i.setAction("com.go.screennotify.THREAD_START_ACTION");
		ScreennotifyService.startServiceSafely(this, i);
	}

	/**
	 * Rebuilds enabledAppPackages from every package whose switch is on. A missing key counts as on,
	 * the same default MoreSettingActivity shows.
	 */
	final void loadSettingApps() {
		// A new list replaces the old one rather than clearing it, so code still holding the
		// previous list keeps its contents.
		GlobalConfig.enabledAppPackages = new ArrayList();
		StatPrefs preferences = new StatPrefs(
				DisplayHelper.getAppContext());
		boolean isAppSetting = false;
		for (int i = 0; i < GlobalConfig.messageAppPackages.length; i++) {
			isAppSetting = preferences
					.getBoolean(MessageStatKeys.getSwitchKey(GlobalConfig.messageAppPackages[i]), true);
			DebugLog.log("chenbingdong", "SettingApp: "
					+ GlobalConfig.messageAppPackages[i]);
			DebugLog.log("chenbingdong", "isAppSetting: " + isAppSetting);

			if (isAppSetting == true) {
				GlobalConfig.enabledAppPackages
						.add(GlobalConfig.messageAppPackages[i]);
			}
		}
	}

	private void startTopViewService() {
		startService(new Intent("com.go.screennotify.TopViewSuspendedService"));
		// isSettingsShown is set as soon as the start request is made, without waiting for the
		// service to run.
		GlobalConfig.isSettingsShown = true;
	}

	private void startAccessibilityService() {
	
		// Exactly one accessibility service is started, chosen by the newest supported API flag:
		// the API 18 one, else the API 16 one, else the base service.
		if (GlobalConfig.isApi18Supported) {
			 startService(new Intent("com.go.screennotify.service.NotifyAccessibilityForJBMR2"));
		}else if (GlobalConfig.isApi16Supported) {
			 startService(new Intent("com.go.screennotify.service.NotifyAccessibilityForJellyBeanService"));
		}else {
			 startService(new Intent("com.go.screennotify.service.NotifyAccessibilityService"));
		}
		
	}

	private void registerPackageReceiver() {
		if (packageReceiver == null) {
			packageReceiver = new PackageChangeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package added and removed intents carry a package: URI, so the filter only matches
			// them with this data scheme.
			filter.addDataScheme("package");
			this.registerReceiver(packageReceiver, filter);
		}
	}

	private void registerScreenReceiver() {
		if (screenReceiver == null) {
			screenReceiver = new ScreenStateReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.go.screennotify.changeShowMessageAppPackageNameList");
			filter.addAction("android.intent.action.SCREEN_ON");
			filter.addAction("android.intent.action.SCREEN_OFF");
			filter.addAction("android.intent.action.DATE_CHANGED");
			this.registerReceiver(screenReceiver, filter);
		}
	}

	private void startStatisticService() {
		// Any exception from starting the statistics service is swallowed so start-up goes on.
		try {
			startService(new Intent(this, DataStatisticService.class));
		} catch (Exception e) {
		}
	}

	private void checkLegacyNotice() {
		// The notice is posted only when "message_statistics_is_new" is stored as false and the
		// SDK is below 18, and it also clears isSettingEnable; a missing flag counts as new, so a
		// first run skips it.
		if (!new StatPrefs(DisplayHelper.getAppContext()).getBoolean("message_statistics_is_new", true)
				&& Build.VERSION.SDK_INT < 18) {
			showAccessibilityNotification();
			GlobalConfig.isSettingEnable = false;
		}
	}

	private void showAccessibilityNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon,
				getString(R.string.app_name), System.currentTimeMillis());
		Intent notificationIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// FLAG_AUTO_CANCEL removes the notification once tapped; the tap opens the system
		// accessibility settings.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(),
				getString(R.string.notification_title),
				getString(R.string.notification_information), contentIntent);
		// R.string.app_name serves as the notification id, so a later call replaces this
		// notification instead of adding another.
		nm.notify(R.string.app_name, notification);

	}

}
