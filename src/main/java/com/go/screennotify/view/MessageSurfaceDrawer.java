/*
 * Draws one frame of a floating message card onto a canvas for a MessageSurfaceView. Each draw
 * call first advances the view's animation steps. Then, unless a lock activity is on top, it
 * paints the background, app icon, title, count, two content lines and, depending on view state,
 * card and shadow overlays, all faded by the view's alpha. Positions are the base offsets plus
 * per-element offsets from MessageBackgrounds, scaled from a fixed layout via scaleFactors.
 */
package com.go.screennotify.view;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.go.screennotify.MessageBackgrounds;
import com.go.screennotify.message.BitmapCache;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;

/**
 * <br>类描述: 信息界面绘制者
 */
class MessageSurfaceDrawer {

	final MessageSurfaceView view;

	/**
	 * Top-left corner of the card on the canvas; every element is drawn relative to it.
	 */
	float offsetX; // 背景起始位置x
	float offsetY; // 背景起始位置y

	public MessageSurfaceDrawer(MessageSurfaceView view) {
		this.view = view;
		// Resets the view's visibility flags and sets alpha to zero before loading bitmaps and
		// computing offsets, so a new card starts invisible.
		resetView();
		loadBitmaps();
		updateOffsets();
	}

	private void resetView() {
		view.alpha = 0.0f;
		view.showing = false;
		view.hiding = false;
		view.hidden = false;
	}

	public void updateOffsets() {
		// Scales fixed base coordinates by the x and y screen factors; with factors 0.5 and 2.0
		// the corner is (175, 260).
		offsetX = 350 * MessageBackgrounds.scaleFactors[0];
		offsetY = 130 * MessageBackgrounds.scaleFactors[1];
	}

	private void loadBitmaps() {
		BitmapCache cache = BitmapCache.getInstance(DisplayHelper
				.getAppContext());
		if (cache != null) {
			view.cardBitmap = cache.getBitmapByName("wordnails");
			view.shadowBitmap = cache.getBitmapByName("blacklist");
		}
	}

	/**
	 * While the view is exiting, each call moves the card 40 pixels right; draw calls it once per
	 * frame.
	 */
	public void shiftForPlacement() {
		if (view.exiting) {
			offsetX += 4 * 10;
		}
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {

		// The animation steps run before any painting, so the frame paints with the state these
		// steps leave.
		view.stepAnimation();
		view.slideUp();
		shiftForPlacement();
		view.collapseStep();
		view.expandStep();

		if (!GlobalConfig.isTopLockActivity) {
			view.drawIcon(canvas, paint, view.backgroundBitmap, 1.0f, 1.0f,
					(int) (view.alpha), offsetX, offsetY, 0f, 0f, false, 0);

			if (view.settled) {
				view.drawIcon(canvas, paint, view.backgroundBitmap, 1.0f, 1.0f,
						(int) (view.alpha), offsetX, offsetY, 0f, 0f, false, 0);
			}

			view.drawIcon(canvas, paint, view.appIconBitmap, view.scale,
					view.scale, (int) (view.alpha), offsetX
							+ MessageBackgrounds.iconOffset[0],
					offsetY + MessageBackgrounds.iconOffset[1], 0f, 0f,
					false, 0);

			view.drawText(canvas, paint, view.displayTitle, 1.0f,
					(int) (view.alpha), offsetX
							+ MessageBackgrounds.titleOffset[0],
					offsetY + MessageBackgrounds.titleOffset[1],
					0f, 0f, MessageBackgrounds.titleTextColor, 22f, true);

			view.drawText(canvas, paint, view.countText, 1.0f,
					(int) (view.alpha), offsetX
							+ MessageBackgrounds.countOffset[0], offsetY
							+ MessageBackgrounds.countOffset[1], 0f, 0f,
					MessageBackgrounds.countTextColor, 18f, false);

			view.drawText(canvas, paint, view.contentLines[0], 1.0f,
					(int) (view.alpha), offsetX
							+ MessageBackgrounds.contentLine1Offset[0], offsetY
							+ MessageBackgrounds.contentLine1Offset[1], 0f, 0f,
					MessageBackgrounds.contentTextColor, 20f, true);

			view.drawText(canvas, paint, view.contentLines[1], 1.0f,
					(int) (view.alpha), offsetX
							+ MessageBackgrounds.contentLine2Offset[0], offsetY
							+ MessageBackgrounds.contentLine2Offset[1], 0f, 0f,
					MessageBackgrounds.contentTextColor, 20f, true);

			if (view.settled) {
				view.drawIcon(canvas, paint, view.cardBitmap, 1.0f, 1.0f,
						(int) (view.alpha), offsetX
								+ MessageBackgrounds.cardOffset[0], offsetY
								+ MessageBackgrounds.cardOffset[1], 0f, 0f,
						false, 0);
			}

			if (view.stopped) {
				view.drawIcon(canvas, paint, view.shadowBitmap, 1.0f, 1.0f,
						(int) (view.alpha), offsetX
								+ MessageBackgrounds.shadowOffset[0], offsetY
								+ MessageBackgrounds.shadowOffset[1], 0f, 0f,
						false, 0);
			}

		}

	}

}
