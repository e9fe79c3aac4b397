package com.go.screennotify.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SpeechHandler extends Handler {
	final SpeechManager manager;

	SpeechHandler(SpeechManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 1 matches SpeechManager.speakMessage; other message codes are ignored.
		case 1: {
			manager.speakText((String) msg.obj);
			break;
		}
		}
	}
}
