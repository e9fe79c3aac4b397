/*
 * Posted 250 ms after a tap; unless cancelled, it broadcasts type 2.
 */
package com.go.screennotify.view;

class SingleTapRunnable implements Runnable {
	final MessageSurfaceView view;

	SingleTapRunnable(MessageSurfaceView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.broadcastTouchType(2);
	}

}
