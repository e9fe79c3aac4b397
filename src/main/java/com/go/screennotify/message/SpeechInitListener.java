/*
 * Logs the result code the speech synthesizer reports when its engine finishes initialising, under
 * SpeechManager's log tag.
 */
package com.go.screennotify.message;

import com.iflytek.cloud.InitListener;

class SpeechInitListener implements InitListener {
	final SpeechManager manager;

	SpeechInitListener(SpeechManager manager) {
		this.manager = manager;
	}

	@Override
	public void onInit(int code) {
		DebugLog.log(manager.logTag, "InitListener init() code = " + code);
	}
}
