/*
 * Runnable that detaches its window's view from the WindowManager, then broadcasts a remove
 * request with the message key for the receiving service.
 */
package com.go.screennotify.view;

import android.content.Intent;

import com.go.screennotify.message.DisplayHelper;

/**
 * <br>类描述: 移除图标任务
 */
class RemoveMessageTask implements Runnable {

	final MessageWindow window;

	RemoveMessageTask(MessageWindow message) {
		window = message;
	}

	@Override
	public void run() {

		window.removeViewSafely(window.view);
		Intent intent = new Intent(
				"com.go.screennotify.TopViewSuspendedService.removeMessage");
		intent.putExtra("com.go.screennotify.message_map_key", window.messageKey);
		DisplayHelper.getAppContext().sendBroadcast(intent);

	}

}
