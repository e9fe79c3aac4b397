package com.go.screennotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.screennotify.message.PendingMessageCache;

/**
 * Ends a message's blacklist period: the alarm set by MessageSurfaceView.addToBlacklist removes the
 * entry stored there, so the message is shown again.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("com.go.screennotify.blacklist")) {
			String packageName = intent.getStringExtra("package_name");
			String title = intent.getStringExtra("title");
			PendingMessageCache.getInstance().removeImMessage(title + packageName, packageName);
		}
	}
}
