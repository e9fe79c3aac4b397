package com.go.screennotify;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs queued start requests on ScreennotifyService's background looper. A request whose intent
 * action is THREAD_START_ACTION triggers initModules, and every request then stops the service for
 * its own start id.
 */
final class ScreennotifyHandler extends Handler {
	
	final ScreennotifyService service;
	
	public ScreennotifyHandler(ScreennotifyService service, Looper looper) {
		super(looper);
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int startId = msg.arg1;
		Intent intent = (Intent) msg.obj;
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && 
					action.equals("com.go.screennotify.THREAD_START_ACTION")) {
				service.initModules();
			}
		}
		// This runs for every message, even for a null intent or another action, so each start id
		// queued by onStart is handed back to stopSelfResult.
		ScreennotifyService.stopSelfSafely(this.service, startId);
	}
	
}
