/*
 * Maps dialog index 0 or 1 to a voice name stored under voicer_preference and logs an analytics
 * event. It then reinitializes the speech synthesizer and dismisses the dialog. Other indices
 * store nothing but still reinitialize and dismiss.
 */
package com.go.screennotify.controller;

import android.content.DialogInterface;

import com.go.screennotify.statistic.analytics.AnalyticsHelper;
import com.go.screennotify.message.SpeechManager;

class VoicerChoiceListener implements DialogInterface.OnClickListener {
	final MoreSettingActivity activity;
	
	VoicerChoiceListener(MoreSettingActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {// 小燕
			this.activity.preferences.setString("voicer_preference", "xiaoyan");
			AnalyticsHelper.onEvent(activity, "speech_girl_num");//妹子点击数
		} else if (which == 1) {
			this.activity.preferences.setString("voicer_preference", "vixf");
			AnalyticsHelper.onEvent(activity, "speech_boy_num");//屌丝点击数
		}

		SpeechManager.getInstance().initSynthesizer();

		dialog.dismiss();
	}
}
