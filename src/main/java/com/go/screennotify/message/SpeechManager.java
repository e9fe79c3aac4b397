/*
 * Speaks incoming message notifications aloud through one shared iFlytek SpeechSynthesizer.
 * announceNotification builds an "app name:title:text" string for each known messaging package,
 * queueText trims it and posts it with a 500 ms delay to a lazily started HandlerThread, and
 * SpeechHandler there calls speakText. Voice parameters are read from StatPrefs each time
 * initSynthesizer runs. The speaking flag, set by SpeechStateListener, makes queueText drop new
 * text during playback, and lock serialises use of the synthesizer.
 */
package com.go.screennotify.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.go.screennotify.R;
import com.go.screennotify.stats.StatPrefs;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class SpeechManager {

	String logTag = "SpeechManager";
	protected Object lock = new Object();// 控制同步锁
	private SpeechSynthesizer synthesizer;
	private InitListener initListener;
	private SynthesizerListener speakListener;
	/**
	 * Message code that SpeechHandler maps to speakText.
	 */
	static final int speakMessage = 1;
	private final int pauseMessage = 2;
	private Handler handler;
	/**
	 * Written by SpeechStateListener callbacks and read by queueText to skip new text while
	 * playback is under way.
	 */
	boolean speaking = false;

	private static SpeechManager instance = null;

	private SpeechManager() {
		// 初始化监听。
		initListener = new SpeechInitListener(this);
		speakListener = new SpeechStateListener(this);
		initSynthesizer();
	}

	/**
	 * Lazily builds the one instance; the synchronized modifier stops two threads from each
	 * creating a manager and synthesizer.
	 */
	public synchronized static SpeechManager getInstance() {
		if (instance == null) {
			instance = new SpeechManager();
		}
		return instance;
	}

	public void initSynthesizer() {
		synchronized (lock) {
			// The synthesizer is created once; later calls only reapply the parameters, picking up
			// any changed preferences.
			if (synthesizer == null) {
				synthesizer = SpeechSynthesizer.createSynthesizer(DisplayHelper
						.getAppContext(), initListener);
			}

			StatPrefs preferences = new StatPrefs(
					DisplayHelper.getAppContext());
			synthesizer.setParameter("engine_type", "cloud");
			synthesizer.setParameter("voice_name", preferences
					.getString("voicer_preference", "xiaoyan"));
			synthesizer.setParameter("speed", preferences
					.getString("speed_preference", "85"));
			synthesizer.setParameter("pitch", preferences
					.getString("pitch_preference", "50"));
			synthesizer.setParameter("volume", preferences
					.getString("volume_preference", "50"));
			synthesizer.setParameter("stream_type", preferences
					.getString("stream_preference", "3"));
		}

	}

	public void announceNotification(String appPackageName, String title,
			String text, int messageNum) {

		DebugLog.log(logTag, "" + appPackageName + " : " + title + " : "
				+ text);

		StatPrefs preferences = new StatPrefs(DisplayHelper.getAppContext());
		// Speaks only when an app context exists, GlobalConfig.isLockScreen is set and speech is
		// switched on; a missing preference counts as off.
		if (DisplayHelper.getAppContext() != null
				&& GlobalConfig.isLockScreen
				&& preferences.getBoolean("speech_open_preference", false)) {
			StringBuilder sb = new StringBuilder();

			/** QQ的通知**/
			if ("com.tencent.mobileqq".equals(appPackageName)

					|| "com.tencent.mobileqqi".equals(appPackageName)
					|| "com.tencent.qqlite".equals(appPackageName)
					|| "com.tencent.minihd.qq".equals(appPackageName)) {
				// The four QQ packages share one format; with more than one message the title
				// first goes through MessageTextParser.keepTitleBeforeCount.
				sb.append(
						DisplayHelper.getAppContext().getString(R.string.qq_name))
						.append(":");
				if (messageNum > 1) {
					sb.append(MessageTextParser.keepTitleBeforeCount(
							appPackageName, title)).append(":");
				} else {
					sb.append(title).append(":");
				}
				sb.append(text);
				DebugLog.log(logTag, sb.toString());
			}

			else if ("com.tencent.mm".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(R.string.wechat_name))
						.append(":").append(title).append(":");
				// With several WeChat messages the text goes through stripBracketedContent along
				// with the title; a single message is spoken as it came.
				if (messageNum > 1) {
					sb.append(MessageTextParser.stripBracketedContent(title,
							text));
				} else {
					sb.append(text);
				}

				DebugLog.log(logTag, sb.toString());
			}

			else if ("com.immomo.momo".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(R.string.momo_name))
						.append(":").append(title).append(":");
				sb.append(MessageTextParser.stripMomoPrefix(title, text));
			}

			else if ("com.kakao.talk".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(
								R.string.kakaotalk_name)).append(":")
						.append(title).append(":");
				sb.append(text);
			}

			else if ("com.skype.rover".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(
								R.string.skype_name)).append(":").append(title)
						.append(":");
				sb.append(text);
			}

			else if ("com.android.mms".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(
								R.string.sms_name)).append(":").append(title)
						.append(":");
				sb.append(text);
			}

			else if ("im.yixin".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(
								R.string.yixin_name)).append(":");
				// Yixin passes the title through stripParenSuffix and the text through
				// stripYixinPrefix before both are spoken.
				sb.append(MessageTextParser.stripParenSuffix(appPackageName,
						title));
				sb.append(":");
				sb.append(MessageTextParser.stripYixinPrefix(appPackageName,
						title, text));
			}

			else if ("com.alibaba.mobileim".equals(appPackageName)) {
				//阿里旺旺
				sb.append(
						DisplayHelper.getAppContext().getString(R.string.ali_name))
						.append(":").append(text);
			}

			else if ("jp.naver.line.android".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(R.string.line_name))
						.append(":").append(title).append(":")
						.append(text);
			}

			else if ("com.whatsapp".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(
								R.string.whatsapp_name)).append(":")
						.append(title).append(":");
				sb.append(text);
			}

			else if ("com.facebook.orca".equals(appPackageName)) {
				sb.append(
						DisplayHelper.getAppContext().getString(
								R.string.facebook_messenger_name)).append(":")
						.append(title).append(":");
				sb.append(text);
			}
			// The ":::" suffix is added for every package, so a package with no branch above still
			// queues ":::" alone. Example: Line with title "A" and text "hi" gives the line_name
			// string followed by ":A:hi:::".
			sb.append(":::");
			queueText(sb.toString());
		}

	}

	public void queueText(String text) {
		// Empty text, and any text arriving while speaking is true, is dropped rather than queued.
		if (!TextUtils.isEmpty(text) && !speaking) {
			String temp = "";
			// Text over 50 characters keeps only its first 50: a 70-character string loses its
			// last 20.
			if (text.length() > 50) {
				temp = text.substring(0, 50);
			} else {
				temp = text;
			}
			// The handler thread is started on first use and reused by later calls.
			if (handler == null) {
				HandlerThread handlerThread = new HandlerThread("TTShandler");
				handlerThread.start();
				handler = new SpeechHandler(this, handlerThread.getLooper());
			}
			// Speech starts 500 ms later on the handler thread, not on the caller's thread. The
			// message carries its own text, so a later text does not replace one still waiting.
			handler.sendMessageDelayed(handler
					.obtainMessage(speakMessage, temp), 500);
		}
	}

	public void speakText(String text) {
		synchronized (lock) {
			// startSpeaking returns 0 on success; any other code is only logged, and playback
			// progress arrives through speakListener.
			int code = synthesizer.startSpeaking(text, speakListener);
			if (code != 0) {
				DebugLog.log(logTag, "code:" + code);
			}
		}
	}

}
