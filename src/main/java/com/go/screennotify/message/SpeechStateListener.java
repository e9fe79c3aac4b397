/*
 * Receives playback callbacks from the synthesizer and keeps SpeechManager.speaking in step: true
 * on begin and resume, false on pause and on completion without error, logging each change under
 * the manager's tag. The buffer, progress and event callbacks do nothing.
 */
package com.go.screennotify.message;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

class SpeechStateListener implements SynthesizerListener {
	final SpeechManager manager;

	SpeechStateListener(SpeechManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSpeakBegin() {
		manager.speaking = true;
		DebugLog.log(manager.logTag, "开始播放");
	}

	@Override
	public void onSpeakPaused() {
		manager.speaking = false;
		DebugLog.log(manager.logTag, "暂停播放");
	}

	@Override
	public void onSpeakResumed() {
		manager.speaking = true;
		DebugLog.log(manager.logTag, "继续播放");
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos,
			String info) {
		// 合成进度
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
		// 播放进度
	}

	@Override
	public void onCompleted(SpeechError error) {
		if (error == null) {
			manager.speaking = false;
			DebugLog.log(manager.logTag, "播放完成");
		} else if (error != null) {
			DebugLog.log(manager.logTag, error.getPlainDescription(true));
		}
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
	}
}
