/*
 * Handles screen, unlock and banner broadcasts for TopViewSuspendedService, driving its messageMap
 * of MessageWindow banners and its handler. Screen-off and screen-on update the lock flags in
 * GlobalConfig. Unlock actions schedule each banner's hideTask. The show action creates or
 * refreshes a banner and schedules hiding only while unlocked. Hiding has two stages: the view
 * hides first and removeTask runs later, while a separate remove action drops the map entry.
 */
package com.go.screennotify;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.message.SystemUtil;
import com.go.screennotify.view.MessageWindow;

/**
 * 接收解锁或者锁屏等广播
 * 
 */
class ScreenEventReceiver extends BroadcastReceiver {
	/**
	 * Owning service; every branch below works on its messageMap, its handler and its window
	 * helpers.
	 */
	final TopViewSuspendedService service;

	ScreenEventReceiver(TopViewSuspendedService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Map key of the banner the intent refers to; system screen broadcasts carry none and only
		// iterate the map.
		String messageKey = intent.getStringExtra("com.go.screennotify.message_map_key");
		DebugLog.log("notifydebug", "action: " + action + " messageViewAndParamsMapkey" + messageKey);
		if (action != null && action.equals("android.intent.action.SCREEN_OFF")) {
			//收到锁屏广播的时候，标记为锁屏。屏幕上面的横幅视图停留，取消隐藏和移除任务
			DebugLog.log("notifydebug", "ACTION_SCREEN_OFF: ");
			GlobalConfig.isLockScreen = true;
			// Cancelling both tasks keeps banners on screen while locked; windows pending a
			// blacklist, or whose view animState is 2, keep their scheduled tasks.
			for (Object obj : service.messageMap.keySet()) {
				MessageWindow messageWindow = service.messageMap.get(obj);
                if (messageWindow != null && (!messageWindow.view.blacklistPending && messageWindow.view.animState != 2)) {
                    service.handler.removeCallbacks(messageWindow.hideTask);
					service.handler.removeCallbacks(messageWindow.removeTask);
				}
			}
		}

		if (action != null && action.equals("android.intent.action.SCREEN_ON")) {
			//如果是开启屏幕的状态， 首先判断当前的屏幕状态是锁屏还是解锁状态
			DebugLog.log("notifydebug", "ACTION_SCREEN_ON: " + SystemUtil.isKeyguardLocked(service.getApplicationContext()));
			// Screen-on can happen with or without the keyguard, so the lock flag follows the
			// keyguard instead of assuming locked.
			if (SystemUtil.isKeyguardLocked(service.getApplicationContext())) {
				GlobalConfig.isLockScreen = true;
			} else {
				GlobalConfig.isLockScreen = false;
			}

			// Also records whether a lock-screen activity is on top, which suppresses hide
			// scheduling in the show branch just like the keyguard.
			GlobalConfig.isTopLockActivity = GlobalConfig.isLockScreenTop(service.getApplicationContext());
		}

		if (action != null && action.equals("android.intent.action.USER_PRESENT")) {
			//收到解锁广播，说明没有锁屏了。
			DebugLog.log("notifydebug", "ACTION_USER_PRESENT: ");
			GlobalConfig.isLockScreen = false;
			GlobalConfig.isTopLockActivity = false;
			// Re-arms hiding for every banner held during lock; both flags were cleared first, so
			// later show actions schedule hiding again.
			for (Object obj : service.messageMap.keySet()) {
				MessageWindow messageWindow = service.messageMap.get(obj);
				if (messageWindow != null) {
					DebugLog.log("notifydebug", "解锁，hide: " + messageWindow.messageKey + " mIsLocking: " + messageWindow.view.blacklistPending);
					if (!messageWindow.view.blacklistPending) {
						//5秒后隐藏横幅
						service.handler.postDelayed(messageWindow.hideTask, 5 * 1000);
					}
				}
			}
		}

		// Custom unlock action handled the same way as USER_PRESENT: both lock flags cleared and
		// each banner's hide scheduled five seconds out.
		if (action != null && action.equals("com.jiubang.goscreenlock.unlock")) {
			DebugLog.log("notifydebug", "Global.GO_LOCKER_BROADCAST_APP_UNLOCK: ");
			GlobalConfig.isLockScreen = false;
			GlobalConfig.isTopLockActivity = false;
			for (Object obj : service.messageMap.keySet()) {
				MessageWindow messageWindow = service.messageMap.get(obj);
				if (messageWindow != null) {
					DebugLog.log("notifydebug", "GO锁屏 解锁，hide: " + messageWindow.messageKey + " mIsLocking: " + messageWindow.view.blacklistPending);
					if (!messageWindow.view.blacklistPending) {
						//5秒后隐藏横幅
						service.handler.postDelayed(messageWindow.hideTask, 5 * 1000);
					}
				}
			}
		}

		if (action != null && action.equals("com.go.screennotify.TopViewSuspendedService.hideMessage")) {
			// Unknown keys are ignored; the window stays in messageMap until a removeMessage
			// action arrives.
			MessageWindow messageWindow = service.messageMap.get(messageKey);
			if (messageWindow != null) {
				messageWindow.view.hide(); // 先把横幅隐藏掉
				service.handler.postDelayed(messageWindow.removeTask, 750); // 隐藏750毫秒后，再从view中移除
			}
		}

		if (action != null && action.equals("com.go.screennotify.TopViewSuspendedService.showAndHideMessage")) {
			String pkgName = intent.getStringExtra("com.go.screennotify.key_message_package_name");
			String title = intent.getStringExtra("com.go.screennotify.key_message_title");
			String content = intent.getStringExtra("com.go.screennotify.key_message_content");
			// Defaults are a repeat count of 1 and showing the number, used when the sender omits
			// these extras.
			int repeat = intent.getIntExtra("com.go.screennotify.key_message_num", 1);
			boolean isShowMessageNumber = intent.getBooleanExtra("com.go.screennotify.key_is_show_message_num", true);
			PendingIntent pendingIntent = intent.getParcelableExtra("com.go.screennotify.key_message_content_intent");
			MessageWindow messageWindow = service.messageMap.get(messageKey);
			// A new key gets a fresh window; trimMessages runs after it is shown, then
			// rearrangeMessages positions the banners around the new one.
			if (messageWindow == null) {
				messageWindow = service.createMessageWindow(messageKey);
				messageWindow.view.setMessage(pkgName, title, content, repeat, isShowMessageNumber, pendingIntent);
				messageWindow.view.show();
				service.trimMessages();
				service.rearrangeMessages(messageWindow);
			} else {
				messageWindow.view.setMessage(pkgName, title, content, repeat, isShowMessageNumber, pendingIntent);
				// Updating an existing banner cancels its pending hide and remove, so an earlier
				// timer cannot dismiss the refreshed content.
				service.handler.removeCallbacks(messageWindow.hideTask);
				service.handler.removeCallbacks(messageWindow.removeTask);
				messageWindow.view.show();
			}
			DebugLog.log("notifydebug", "sIsLockScreen: " + GlobalConfig.isLockScreen);
			DebugLog.log("notifydebug", "messageViewAndParams.mMessageView.mIsLocking: " + messageWindow.view.blacklistPending);
			// While locked no hideTask is posted, so the banner stays until an unlock action
			// schedules one.
			if (GlobalConfig.isLockScreen || GlobalConfig.isTopLockActivity) {
				//如果是锁屏状态下就什么都不干。还有如果当前顶层activity是锁屏activity，也什么都不干
				return;
			} else {
				if (!messageWindow.view.blacklistPending) {
					//如果没有锁屏也不在锁屏页面就延迟开启隐藏线程
					DebugLog.log("notifydebug", "延迟启动隐藏线程");
					service.handler.postDelayed(messageWindow.hideTask, 5 * 1000);
				}
			}
		}

		if (action != null && action.equals("com.go.screennotify.TopViewSuspendedService.removeMessage")) {
			// Same extra as messageKey, read again; only the map entry is dropped here.
			final String messageGoingToRemoveKey = intent.getStringExtra("com.go.screennotify.message_map_key");
			MessageWindow messageWindow = service.messageMap.get(messageGoingToRemoveKey);
			if (messageWindow != null) {
				DebugLog.log("notifydebug", "before mMessageViewAndParamsMap: " + service.messageMap.size());
				service.messageMap.remove(messageGoingToRemoveKey); // 整个控件都要从map中remove
				DebugLog.log("notifydebug", "after mMessageViewAndParamsMap: " + service.messageMap.size());
			}
		}

		if (action != null && action.equals("com.go.screennotify.touch_message")) {
			//接收到点击横幅区域的时候需要的触发
			service.handleIntent(intent);
		}
	}
}
