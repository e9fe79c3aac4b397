/*
 * Returns false for every touch, so none is consumed and the guide pager handles swipes itself.
 */
package com.go.screennotify.controller;

import android.view.MotionEvent;
import android.view.View;

class GuideTouchListener implements View.OnTouchListener {
	final SettingActivity activity;
	
	GuideTouchListener(SettingActivity activity) {
    	this.activity = activity;
    }
	
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
