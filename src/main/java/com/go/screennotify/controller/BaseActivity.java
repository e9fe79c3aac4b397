/*
 * Base for the app's activities: it drops the window title in onCreate, before subclasses call
 * setContentView, and reports every resume and pause to AnalyticsHelper.
 */
package com.go.screennotify.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.go.screennotify.statistic.analytics.AnalyticsHelper;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
