/*
 * Receives posted notifications through the notification listener API and, for packages enabled in
 * GlobalConfig, queues one NotificationUpdateTask per notification on a handler. Creating the
 * service sets GlobalConfig.isSettingEnable and destroying it clears the flag, each time
 * broadcasting a settings-layout change action, so the flag follows the service's lifetime.
 */
package com.go.screennotify.service;

import android.content.Intent;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;

/**
 * Notification-listener counterpart of NotifyAccessibilityService; it handles only packages listed
 * in GlobalConfig.enabledAppPackages.
 */
public class NotifyAccessibilityForJBMR2 extends NotificationListenerService {
    /**
     * Created in onCreate; while it is null, handleNotification queues nothing.
     */
    private Handler handler = null;

    @Override
    public void onCreate() {
        DebugLog.log("NotifyAccessibilityForJBMR2", "NotifyAccessibilityForJB_MR2 onCreate");
        // Services are created on the main thread, so this handler, and every task it runs, uses
        // the main looper.
        createHandler();
        GlobalConfig.isSettingEnable = true;
        Intent intent = new Intent("com.go.screennotify.change_setting_layout_ui");
        DisplayHelper.getAppContext().sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	DebugLog.log("NotifyAccessibilityForJBMR2", "NotifyAccessibilityForJB_MR2 onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        String packageName = statusBarNotification.getPackageName() + "";
        // Notifications from packages outside GlobalConfig.enabledAppPackages are dropped before
        // any work is queued.
        if(!GlobalConfig.enabledAppPackages.contains(packageName)){
        	DebugLog.log("NotifyAccessibilityForJBMR2", "Not contains this application!!!!!!!");
        	return;
        }
        // handle bitmap cache
        handleNotification(statusBarNotification);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        // no reaction to this call.
    }

    private void createHandler() {
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
    	DebugLog.log("NotifyAccessibilityForJBMR2", "NotifyAccessibilityForJB_MR2 onDestroy");
        GlobalConfig.isSettingEnable = false;
        Intent intent = new Intent("com.go.screennotify.change_setting_layout_ui");
        DisplayHelper.getAppContext().sendBroadcast(intent);
        super.onDestroy();
    }

    private void handleNotification(StatusBarNotification statusBarNotification) {
    	DebugLog.log("devtester", "notifyDataSetChange");
    	//自己发出的通知就取消
    	if("com.go.screennotify".equals(statusBarNotification.getPackageName())){
    		// A notification from this app itself is removed from the status bar; if the app's own
    		// package is enabled, it is still processed below like any other.
    		cancelNotification(statusBarNotification.getPackageName(), statusBarNotification.getTag(), statusBarNotification.getId());
    	}
        if (handler != null) {
            // Posting moves the view inflation and text extraction out of the listener callback
            // into a later main-thread message.
            handler.post(new NotificationUpdateTask(this, statusBarNotification));
        }
    }
}
