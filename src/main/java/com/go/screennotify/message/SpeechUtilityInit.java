/*
 * Registers the app with the iFlytek speech SDK by passing an appid parameter string to
 * SpeechUtility.createUtility for the given context.
 */
package com.go.screennotify.message;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

public class SpeechUtilityInit {

	public static void initSpeechUtility(Context mContext) {
		SpeechUtility.createUtility(mContext, "appid=YOUR_IFLYTEK_APPID");
	}
}
