/*
 * Turns each delayed MSG_AUTO_SCROLL posted by SettingActivity into an autoScroll call on the
 * handler's looper, and autoScroll then posts the next message.
 */
package com.go.screennotify.controller;

import android.os.Handler;
import android.os.Message;

/**
 * Handles only SettingActivity.MSG_AUTO_SCROLL. Other codes are dropped.
 */
class AutoScrollHandler extends Handler {
	final SettingActivity activity;
	
	AutoScrollHandler(SettingActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SettingActivity.MSG_AUTO_SCROLL:
			this.activity.autoScroll();
			break;
		}
	}
}
