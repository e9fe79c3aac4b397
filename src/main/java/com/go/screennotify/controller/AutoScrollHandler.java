package com.go.screennotify.controller;

import android.os.Handler;
import android.os.Message;

/**
 * Handles only what == 1092, the value of SettingActivity.MSG_AUTO_SCROLL. Other codes are
 * dropped.
 */
class AutoScrollHandler extends Handler {
	final SettingActivity activity;
	
	AutoScrollHandler(SettingActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1092:
			this.activity.autoScroll();
			break;
		}
	}
}
