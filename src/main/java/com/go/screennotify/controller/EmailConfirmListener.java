/*
 * On any button of its dialog, passes the trimmed EditText text to DisplayHelper.sendFeedback,
 * records the email_num analytics event against the activity, then dismisses the dialog; the which
 * index is ignored.
 */
package com.go.screennotify.controller;

import android.content.DialogInterface;
import android.widget.EditText;

import com.go.screennotify.statistic.analytics.AnalyticsHelper;
import com.go.screennotify.message.DisplayHelper;

class EmailConfirmListener implements DialogInterface.OnClickListener {
	final MoreSettingActivity activity;
	private final EditText text;
	
	EmailConfirmListener(MoreSettingActivity activity, EditText editText) {
		this.activity = activity;
		this.text = editText;
	}

	public void onClick(DialogInterface dialog, int which) {
		DisplayHelper.sendFeedback(this.text.getText().toString().trim());
		AnalyticsHelper.onEvent(activity, "email_num");// 邮箱设置点击数 
		dialog.dismiss();
	}
}
