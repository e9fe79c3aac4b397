/*
 * Bundles one floating message view with its window layout params and a key, plus the hide and
 * remove tasks bound to it. removeViewSafely and updatePosition act on the view through the system
 * WindowManager only while it is attached, and swallow any exception.
 */
package com.go.screennotify.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.go.screennotify.message.DisplayHelper;

/**
 * <br>类描述: 消息信息类
 */
public class MessageWindow {

	public MessageSurfaceView view;
	public String messageKey;
	public Runnable hideTask;
	public Runnable removeTask;
	public WindowManager.LayoutParams layoutParams;

	public MessageWindow(String messageKey, MessageSurfaceView view,
			WindowManager.LayoutParams layoutParams) {
		this.messageKey = messageKey;
		this.view = view;
		this.layoutParams = layoutParams;
		removeTask = new RemoveMessageTask(this);
		hideTask = new HideMessageTask(this);
	}

	/**
	 * Does nothing when the view is null or already detached, so calling it twice is harmless.
	 */
	final void removeViewSafely(View view) {
		try {
			if (view != null && view.getParent() != null) {
				WindowManager wm = (WindowManager) DisplayHelper
						.getAppContext().getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(view);
			}
		} catch (Exception e) {
		}
	}

	public void updatePosition(float x, float y) {
		WindowManager wm = (WindowManager) DisplayHelper.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null && view != null && layoutParams != null
				&& view.getParent() != null) {
			try {
				// Coordinates are truncated to whole pixels, so 12.9 becomes 12.
				layoutParams.x = (int) x;
				layoutParams.y = (int) y;
				wm.updateViewLayout(view, layoutParams);
			} catch (Exception ignored) {
			}
		}

	}
}
