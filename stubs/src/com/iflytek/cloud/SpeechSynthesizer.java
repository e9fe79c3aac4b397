/*
 * Stand-in for the cloud speech SDK (com.iflytek.cloud), which no registry here serves: a
 * synthesizer that speaks through Android's own TextToSpeech instead of the vendor's cloud.
 * speed and pitch run from 0 to 100 with 50 as normal, volume from 0 to 100, stream_type is an
 * AudioManager stream; other parameters (engine_type, voice_name) are kept but change nothing.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

public class SpeechSynthesizer {
	/** Returned by startSpeaking, and reported to the listener, when the engine refuses a text. */
	public static final int ERROR_SPEAK = 20001;

	private final TextToSpeech tts;
	private final HashMap<String, String> params = new HashMap<String, String>();
	private int utteranceCount = 0;

	private SpeechSynthesizer(Context context, final InitListener listener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// TextToSpeech.SUCCESS is 0, the SDK's code for a ready engine.
				if (listener != null) {
					listener.onInit(status);
				}
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	/** Returns 0 when the text was queued; the listener then hears begin and completion. */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		tts.setSpeechRate(number("speed", 50) / 50f);
		tts.setPitch(number("pitch", 50) / 50f);
		Bundle speakParams = new Bundle();
		speakParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number("volume", 100) / 100f);
		speakParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, number("stream_type", AudioManager.STREAM_MUSIC));
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				listener.onSpeakBegin();
			}

			@Override
			public void onDone(String utteranceId) {
				listener.onCompleted(null);
			}

			@Override
			public void onError(String utteranceId) {
				listener.onCompleted(new SpeechError(ERROR_SPEAK, "speech engine error"));
			}
		});
		utteranceCount++;
		int code = tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakParams, "utterance" + utteranceCount);
		return code == TextToSpeech.SUCCESS ? 0 : ERROR_SPEAK;
	}

	private int number(String key, int defaultValue) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
