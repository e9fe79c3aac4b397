/*
 * Runs the render loop for a MessageSurfaceView until the thread is interrupted or the view's
 * running flag is cleared. Unless the view is paused, each frame locks the canvas, clears it,
 * scales it by DisplayHelper.scale, draws through drawMessage and posts the result.
 */
package com.go.screennotify.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.go.screennotify.message.DisplayHelper;

public class DrawThread extends Thread {
	final MessageSurfaceView view;

	public DrawThread(MessageSurfaceView view, String name) {
		super(name);
		this.view = view;
	}

	@Override
	public void run() {
		Canvas canvas = null;
		while (!Thread.interrupted() && view.running) {
			if (!view.paused) {
				canvas = null;
				try {
					canvas = view.holder.lockCanvas();
					synchronized (view.holder) {
						canvas.save();
						canvas.scale(DisplayHelper.scale, DisplayHelper.scale);
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						view.drawMessage(view.camera, view.matrix, canvas, view.paint);
						canvas.restore();
					}
				} catch (Exception e) {
				} finally {
					try {
						if (canvas != null) {
							// If posting fails, the thread stops.
							view.holder.unlockCanvasAndPost(canvas);
						}
					} catch (Exception e) {
						break;
					}
				}
			}
			// Frames come every 30 ms until the view is settled, then every 300 ms. An interrupted
			// sleep ends the loop.
			try {
				if (!view.settled) {
					Thread.sleep(30);
				} else {
					Thread.sleep(300);
				}
			} catch (Exception e) {
				break;
			}
		}
		super.run();
	}
}
