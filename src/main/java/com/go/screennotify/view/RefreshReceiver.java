/*
 * Calls MessageInfoView.refreshUi when the refresh broadcast arrives, and ignores any other action
 * or a missing one.
 */
package com.go.screennotify.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the message-info panel when counts or switches change.
 */
class RefreshReceiver extends BroadcastReceiver {
	final MessageInfoView view;

	RefreshReceiver(MessageInfoView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The null check comes first, so an intent without an action is skipped instead of
		// throwing.
		if (action != null && action.equals("com.go.screennotify.refresh_messageinfoview_ui")) {
			this.view.refreshUi();
		}
	}
}
