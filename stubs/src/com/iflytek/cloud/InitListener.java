/*
 * Stand-in for the cloud speech SDK (com.iflytek.cloud), which no registry here serves: the
 * synthesizer's init callback. 0 means the engine is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
