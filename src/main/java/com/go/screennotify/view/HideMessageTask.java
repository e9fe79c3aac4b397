/*
 * Runnable that, when run, broadcasts a hide request carrying its window's message key so the
 * receiving service can hide that message.
 */
package com.go.screennotify.view;

import android.content.Intent;

import com.go.screennotify.message.DisplayHelper;

/**
 * <br>类描述: 隐藏图标任务
 */
class HideMessageTask implements Runnable {

	final MessageWindow window;

	HideMessageTask(MessageWindow message) {
		window = message;
	}

	@Override
	public void run() {
		Intent intent = new Intent(
				"com.go.screennotify.TopViewSuspendedService.hideMessage");
		intent.putExtra("com.go.screennotify.message_map_key", window.messageKey);
		DisplayHelper.getAppContext().sendBroadcast(intent);

	}

}
