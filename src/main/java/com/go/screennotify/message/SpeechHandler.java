/*
 * Runs on the speech HandlerThread that SpeechManager.queueText starts, turning each speakMessage
 * into a speakText call with the message's String payload.
 */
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
		// Other message codes are ignored.
		case SpeechManager.speakMessage: {
			manager.speakText((String) msg.obj);
			break;
		}
		}
	}
}
