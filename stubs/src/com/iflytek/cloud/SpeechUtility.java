/*
 * Stand-in for the cloud speech SDK (com.iflytek.cloud), which no registry here serves. The real
 * utility registers the app id with the vendor's cloud; this one only keeps it, since the
 * stand-in synthesizer speaks through Android's own TextToSpeech.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility(params);
	}
}
