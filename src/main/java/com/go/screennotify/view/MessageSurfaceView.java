/*
 * A transparent SurfaceView, drawn on top of its window, that shows one notification card.
 * setMessage fills in the title, content lines, background, icon and scale. show, hide and
 * stepAnimation drive the slide-in and the fade, while slideUp, collapseStep and expandStep move
 * the card vertically. A DrawThread started in surfaceCreated renders the card through
 * MessageSurfaceDrawer on its own thread, reading the shared running, paused and settled flags.
 * Touches are sorted into down, up, tap, double tap and swipes, and each one is announced as a
 * broadcast carrying messageKey. A downward swipe also schedules a blacklist alarm.
 */
package com.go.screennotify.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.go.screennotify.AlarmReceiver;
import com.go.screennotify.MessageBackgrounds;
import com.go.screennotify.R;
import com.go.screennotify.message.BitmapCache;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.message.MessageTextParser;
import com.go.screennotify.message.PendingMessageCache;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.statistic.analytics.AnalyticsHelper;

import java.util.Random;

/**
 * 消息弹框View
 * 
 */
public class MessageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * setMessage overwrites this value. A downward swipe uses it together with realTitle as the
	 * blacklist key.
	 */
	public String packageName = "com.go.screennotify";

	// 推下来的消息标题
	public String title = "Title";

	/**
	 * Title after MessageTextParser.getMessageTitle. displayTitle is the first entry that
	 * splitIntoLines returns for it.
	 */
	public String realTitle = "RealTitle";
	public String displayTitle = "Title";

	// 消息数目
	private int messageCount = 1;

	/**
	 * When hasCount is set, this is the count followed by the message_num_string resource;
	 * otherwise it is empty.
	 */
	public String countText = "";

	// 消息内容
	public String content = "Content";
	public String realContent = "RealContent";

	/**
	 * setMessage replaces this with splitIntoLines output for realContent, called with 2 where the
	 * title call uses 1.
	 */
	String[] contentLines = new String[] { "Content...", "" };

	// 点击消息时的触发事件
	public PendingIntent contentIntent = null;

	/**
	 * setMessage picks this from screen width: 0.8 up to 480, 0.6 up to 720, and 0.4 above that.
	 */
	float scale = 1.0f;

	// 动画渲染器
	private MessageSurfaceDrawer renderer;

	Bitmap cardBitmap;

	Bitmap shadowBitmap;

	// 卡片背景图片
	Bitmap backgroundBitmap;

	// APP Icon图片
	Bitmap appIconBitmap;

	/**
	 * Card opacity. stepAnimation adds 20 per showing step and removes 30 per hiding step,
	 * clamping to the range 0–255.
	 */
	float alpha;

	/**
	 * Card position sent in type 7 move broadcasts. slideUp, collapseStep and expandStep change
	 * posY.
	 */
	public float posX;
	public float posY;

	// 上次点击弹框的时间,用来防止用户频繁操作弹框
	private long lastActionTime = 0;

	// 弹框背景图片索引
	private int backgroundIndex = 0;

	/**
	 * showing and hiding choose which way stepAnimation moves. hidden is set by hide and blocks
	 * all three swipe actions.
	 */
	boolean showing;
	boolean hiding;
	public boolean hidden;

	/**
	 * Set in initView. DrawThread locks its canvas and synchronizes on it while drawing.
	 */
	SurfaceHolder holder = null;

	// 动画线程使用
	public boolean running = false;
	/**
	 * DrawThread reads both flags on every pass: running set to false ends the loop, and paused
	 * skips drawing but keeps the sleep cycle.
	 */
	public boolean paused = false;
	/**
	 * camera, matrix and paint are handed to the renderer on every frame. initView sets matrix to
	 * a horizontal mirror.
	 */
	Camera camera = new Camera();
	Matrix matrix = new Matrix();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG //
			| Paint.FILTER_BITMAP_FLAG);
	private DrawThread drawThread;

	/**
	 * Bound to the Looper of the thread that builds the view. It is used to delay
	 * singleTapRunnable.
	 */
	private Handler handler = new Handler();
	private Random random;

	/**
	 * Set to 1 when the show animation finishes and to 2 by beginDismiss.
	 */
	public int animState;
	boolean exiting;
	/**
	 * The downward swipe sets this, and it blocks later up and right swipe actions.
	 */
	public boolean flungOut;
	/**
	 * collapseStep sets this once the card reaches its floor; DrawThread then slows to 300 ms
	 * between frames.
	 */
	boolean settled;
	boolean stopped;
	/**
	 * When true, the downward swipe does nothing.
	 */
	public boolean blacklistPending;
	/**
	 * Incremented by each startSlide. ViewCountComparator orders windows by this value.
	 */
	public int slideCount;
	private boolean hasCount;
	private long upTime;
	private long downTime;
	/**
	 * Time of the previous up event, which starts the 250 ms double-tap window.
	 */
	private long lastClickTime;
	/**
	 * True while a single tap is scheduled and a second tap can still turn it into a double tap.
	 */
	private boolean tapWaiting;
	private boolean tapPending;
	private float upRawX;
	private float upRawY;
	private float downRawX;
	private float downRawY;
	private float moveRawX;
	private float moveRawY;
	private Runnable singleTapRunnable = new SingleTapRunnable(this);
	/**
	 * False while slideUp is moving the card. It returns to true once the slide reaches 11% of
	 * screen height.
	 */
	private boolean idle = true;
	/**
	 * When true, up, cancel and move events return false without further handling. Each down event
	 * resets it.
	 */
	private boolean ignoreTouch;
	private float slideOffset = 0.0f;
	private int viewWidth;
	private int viewHeight;
	private boolean moveHandled;
	private boolean dragLocked;
	private VelocityTracker velocityTracker;
	private boolean dragged;
	private int maxFlingVelocity;
	/**
	 * Sent with every broadcast so receivers can tell which message the event belongs to.
	 */
	private String messageKey;
	private boolean collapsing;
	private boolean expanding;

	/**
	 * @param messageKey
	 *            消息在全局管理中的索引
	 */
	public MessageSurfaceView(Context context, String messageKey) {
		super(context);
		this.messageKey = messageKey;
		initView(context);
	}

	/**
	 * Registers for surface callbacks, makes the surface transparent and places it above the
	 * window so the card floats over other content. It then builds the renderer and resets every
	 * animation and swipe flag.
	 */
	private void initView(Context context) {
		random = new Random();
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		setFocusable(true);
		setZOrderOnTop(true);
		// Row-major 3x3 matrix with -1 on the X scale, so it mirrors points horizontally about x =
		// 0.
		float[] mirrorValues = new float[] { -1, 0, 0, //
				0, 1, 0, //
				0, 0, 1, //
		};
		matrix.setValues(mirrorValues);
		paint.setAntiAlias(true);
		renderer = new MessageSurfaceDrawer(this);

		idle = true;
		slideOffset = 0.0f;
		exiting = false;
		collapsing = false;
		expanding = false;
		settled = false;
		stopped = false;
		blacklistPending = false;
		flungOut = false;
		slideCount = 0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Do nothing.
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 启动线程
		startDrawThread();
	}

	/**
	 * Exceptions thrown while stopping are ignored because the surface is going away anyway.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			stopDrawThread();
		} catch (Exception e) {
		}
	}

	/**
	 * Each surface creation starts a new thread whose name ends in a random 0–9999 suffix. running
	 * must be true before start, otherwise the loop would exit at once.
	 */
	private synchronized void startDrawThread() {
		running = true;
		drawThread = new DrawThread(this, "message_draw_thread" + random.nextInt(10000));
		drawThread.start();
	}

	/**
	 * Clearing running lets the loop end after its current draw and sleep. The thread is not
	 * joined, so this method can return while a frame is still in progress.
	 */
	private synchronized void stopDrawThread() {
		running = false;
		if (drawThread != null) {
			drawThread = null;
		}
	}

	/**
	 * 绘制消息
	 * 
	 * @param camera
	 * @param matrix
	 * @param canvas
	 * @param paint
	 */
	public void drawMessage(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		// DrawThread calls this inside the holder lock, after the canvas has been cleared and
		// scaled.
		if (renderer != null) {
			renderer.draw(camera, matrix, canvas, paint);
		}
	}

	/**
	 * 绘制一个位图
	 * 
	 * @param canvas
	 * @param paint
	 * @param bitmap
	 *            要绘制的位图Bitmap
	 * @param scale
	 *            绘制的时候水平缩放比例
	 * @param vscale
	 *            绘制的时候垂直缩放比例
	 * @param alpha
	 *            Alpha值
	 * @param centerX
	 *            中心点X坐标
	 * @param centerY
	 *            中心点Y坐标
	 * @param hoffset
	 *            X偏移距离
	 * @param voffset
	 *            Y偏移距离
	 * @param needRotate
	 *            是否跟随旋转
	 * @param rotateDegree
	 *            跟随旋转角度
	 */
	void drawIcon(Canvas canvas, Paint paint, Bitmap bitmap, float scale, float vscale, int alpha, //
			float centerX, float centerY, float hoffset, float voffset, boolean needRotate, int rotateDegree) {
		// Null or recycled bitmaps are skipped because they cannot be drawn.
		if (bitmap != null && !bitmap.isRecycled()) {
			int save = canvas.save();
			// Places the scaled bitmap so its center lands on (centerX + hoffset, centerY +
			// voffset). The halving is integer division, so odd sizes lose half a pixel. For
			// example, a 100-wide bitmap at scale 0.5 with centerX 200 starts at x = 200 - 50 *
			// 0.5 = 175.
			canvas.translate(centerX - bitmap.getWidth() / 2 * scale + hoffset, centerY - bitmap.getHeight() / 2
					* vscale + voffset);
			canvas.scale(scale, vscale);
			if (needRotate) {
				// Rotates about the bitmap's own center, in its unscaled local coordinates.
				canvas.rotate(rotateDegree, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
			}
			// Alpha is clamped to 0–255 because animation values can overshoot.
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);
			// Full opacity is restored because the same paint is shared by every draw in the
			// frame.
			paint.setAlpha(255);
			canvas.restoreToCount(save);
		}
	}

	/**
	 * 绘制一串文本字符
	 * 
	 * @param canvas
	 * @param paint
	 * @param text
	 *            要绘制的文本
	 * @param scale
	 *            缩放比例
	 * @param alpha
	 *            Alpha值
	 * @param centerX
	 *            中心点X坐标
	 * @param centerY
	 *            中心点Y坐标
	 * @param hoffset
	 *            X偏移量
	 * @param voffset
	 *            Y偏移量
	 * @param color
	 *            文字颜色
	 * @param fontSize
	 *            字体大小
	 * @param shouldLeftAlign
	 *            是否向左对齐
	 */
	void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha, float centerX,
			float centerY, float hoffset, float voffset, int color, float fontSize, boolean shouldLeftAlign) {
		int save = canvas.save();
		paint.setColor(color);
		// The size has to be set before measureText below so that the centering width matches the
		// drawn text.
		paint.setTextSize(fontSize);
		// Left-aligned text starts at the offset point. Otherwise the text is centered
		// horizontally by its measured width and shifted by half the font height.
		if (shouldLeftAlign) {
			canvas.translate(centerX + hoffset, centerY + voffset);
		} else {
			canvas.translate(centerX - paint.measureText(text) / 2 + hoffset, centerY - measureTextHeight(fontSize)
					/ 2 + voffset);
		}
		// Scaling after the translate keeps the anchor point itself unscaled.
		canvas.scale(scale, scale);
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		// Draws at the local origin, so y = 0 is the text baseline.
		canvas.drawText(text, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(save);
	}

	/**
	 * 计算文本高度
	 * 
	 * @param textSize
	 *            文本字体大小
	 * @return 字体高度
	 */
	private float measureTextHeight(float textSize) {
		// A fresh Paint means only the text size affects the metrics. Since ascent is negative,
		// descent - ascent is the full line height, rounded up.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * Sends the touch_message action with the type and messageKey through the app context. Types
	 * sent from this view: 0 down, 1 up, 2 single tap, 3 double tap, 8 right swipe, 9 up swipe, 10
	 * down swipe.
	 */
	void broadcastTouchType(int type) {
		Intent intent = new Intent("com.go.screennotify.touch_message");
		intent.putExtra("com.go.screennotify.touch_message_type", type);
		intent.putExtra("com.go.screennotify.message_map_key", messageKey);
		DisplayHelper.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Same as broadcastTouchType, with posX and posY added. It is only called with type 7.
	 */
	private void broadcastTouchMove(int type, float offsetX, float offsetY) {
		Intent intent = new Intent("com.go.screennotify.touch_message");
		intent.putExtra("com.go.screennotify.touch_message_type", type);
		intent.putExtra("com.go.screennotify.message_map_key", messageKey);
		intent.putExtra("com.go.screennotify.touch_message_moving_x", offsetX);
		intent.putExtra("com.go.screennotify.touch_message_moving_y", offsetY);
		DisplayHelper.getAppContext().sendBroadcast(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retval = false;
		// While GlobalConfig.isTopLockActivity is set, every event is left unhandled and false is
		// returned.
		if (!GlobalConfig.isTopLockActivity) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// The tracker is reused if one exists and then cleared, so motions from an earlier
				// gesture don't affect this one's velocity.
				obtainVelocityTracker(event);
				velocityTracker.clear();
				ignoreTouch = false;
				resetTouchState();
				downRawX = event.getRawX();
				downRawY = event.getRawY();

				// Feeds raw screen coordinates so velocity is measured in screen space even while
				// the card moves. The local location is restored afterwards for
				// super.onTouchEvent.
				if (velocityTracker != null) {
					final float oldX = event.getX();
					final float oldY = event.getY();
					final float newX = downRawX;
					final float newY = downRawY;
					event.setLocation(newX, newY);
					velocityTracker.addMovement(event);
					event.setLocation(oldX, oldY);
				}

				viewWidth = this.getWidth();
				viewHeight = this.getHeight();
				downTime = System.currentTimeMillis();
				// touch began
				broadcastTouchType(0);
				break;
			}
			// Cancel is handled the same way as up.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (ignoreTouch) {
					ignoreTouch = false;
					return retval;
				}
				upRawX = event.getRawX();
				upRawY = event.getRawY();
				if (velocityTracker != null) {
					event.setLocation(upRawX, upRawY);
					velocityTracker.addMovement(event);
				}
				upTime = System.currentTimeMillis();

				long dtime = upTime - downTime;
				boolean isClicked = false;
				// A tap means under 500 ms and under 20 px on both axes. For example, down at
				// (100,300) and up at (115,310) after 200 ms counts as a tap.
				if (dtime < 500 && Math.abs(upRawX - downRawX) < 20 && Math.abs(upRawY - downRawY) < 20) {
					isClicked = true;
				}
				if (isClicked) {
					// A second tap within 250 ms of the previous up cancels the pending
					// SingleTapRunnable and broadcasts 3. Otherwise type 2 fires 250 ms later.
					if (upTime - lastClickTime <= 250 && tapWaiting) {
						tapWaiting = false;
						handler.removeCallbacks(singleTapRunnable);
						// double tap
						broadcastTouchType(3);
					} else {
						tapWaiting = true;
						handler.postDelayed(singleTapRunnable, 250);
					}
				}
				int[] velocity = new int[2];
				if (velocityTracker == null) {
					velocity[0] = 0;
					velocity[1] = 0;
				} else {
					// Units of 1000 give pixels per second, capped at maxFlingVelocity.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					velocity[0] = (int) velocityTracker.getXVelocity();
					velocity[1] = (int) velocityTracker.getYVelocity();
				}
				if (dragged) {
					dragged = false;
				}
				// Updated on every up, tap or not, so the double-tap window always counts from the
				// last release.
				lastClickTime = upTime;
				// touch ended
				broadcastTouchType(1);
				// Recycled on every up or cancel; the next down obtains a new tracker.
				recycleVelocityTracker();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (ignoreTouch) {
					return retval;
				}
				// Any move, even a few pixels of jitter inside the tap limits, cancels a scheduled
				// single tap.
				handler.removeCallbacks(singleTapRunnable);
				moveRawX = event.getRawX();
				moveRawY = event.getRawY();

				if (velocityTracker != null) {
					final float oldX = event.getX();
					final float oldY = event.getY();
					final float newX = moveRawX;
					final float newY = moveRawY;
					event.setLocation(newX, newY);
					velocityTracker.addMovement(event);
					event.setLocation(oldX, oldY);
				}
				// While dragLocked is set, moves only feed the velocity tracker.
				if (dragLocked) {
					break;
				}
				// Directions are checked in the order up (>50 px), down (>70 px), then right (>50
				// px). A diagonal move from (100,300) to (160,240) therefore reports up, type 9.
				// Left moves only count as drags.
				if (downRawY - moveRawY > 50) {
					// swipe up
					if (!flungOut && !hidden) {
						broadcastTouchType(9);
						moveHandled = false;
						dragged = true;
						// Analytics fires at most once per 500 ms of repeated move events. The
						// first call always passes because lastActionTime starts at 0.
						long interval = System.currentTimeMillis() - lastActionTime;
						if (interval <= 0 || interval >= 500) {
							lastActionTime = System.currentTimeMillis();
							AnalyticsHelper.onEvent(DisplayHelper.getAppContext(), "move_up_num");
						}
					}
					// Returning true here bypasses super.onTouchEvent for swipe moves.
					return true;
				} else if (moveRawY - downRawY > 70) {
					// swipe down
					if (!blacklistPending && !hidden) {
						broadcastTouchType(10);
						moveHandled = false;
						dragged = true;
						// flungOut is set even when the 500 ms throttle skips addToBlacklist.
						flungOut = true;
						long interval = System.currentTimeMillis() - lastActionTime;
						if (interval <= 0 || interval >= 500) {
							lastActionTime = System.currentTimeMillis();
							addToBlacklist(packageName, realTitle);
						}
					}
					return true;
				} else if (moveRawX - downRawX > 50) {
					// swipe right
					if (!flungOut && !hidden) {
						broadcastTouchType(8);
						moveHandled = false;
						dragged = true;
						long interval = System.currentTimeMillis() - lastActionTime;
						if (interval <= 0 || interval >= 500) {
							lastActionTime = System.currentTimeMillis();
							AnalyticsHelper.onEvent(DisplayHelper.getAppContext(), "move_right_num");
						}
					}
					return true;
				} else if (Math.abs(moveRawX - downRawX) > 20 || Math.abs(moveRawY - downRawY) > 20) {
					moveHandled = false;
					dragged = true;
				}
				break;
			}
			}
			// All other events go to SurfaceView's default handling, and its result is returned.
			retval = super.onTouchEvent(event);
		}
		return retval;
	}

	/**
	 * Schedules a blacklist broadcast to AlarmReceiver after a delay and records title plus
	 * package in PendingMessageCache. Request code 0 with the same action and component matches
	 * one PendingIntent, so FLAG_UPDATE_CURRENT replaces the extras. The alarm set below then
	 * replaces any earlier one instead of adding a second.
	 */
	private void addToBlacklist(String packageName, String messageTitle) {
		AlarmManager am = (AlarmManager) DisplayHelper.getAppContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(DisplayHelper.getAppContext(), AlarmReceiver.class);
		intent.setAction("com.go.screennotify.blacklist");
		intent.putExtra("package_name", packageName);
		intent.putExtra("title", messageTitle);
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(DisplayHelper.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		boolean isExist = PendingMessageCache.getInstance().containsMessage(messageTitle + packageName, packageName);
		// 10 minutes (600000 ms) if this message was blacklisted before, else 3 minutes (180000 ms).
		long delayTime = 1000 * 60 * (isExist ? 10 : 3);
		// ELAPSED_REALTIME does not wake the device; if the device is asleep, the alarm fires at
		// the next wake.
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayTime, pendingIntent);
		// Recording after the lookup means the first blacklist for a key waits 3 minutes and later
		// ones wait 10.
		PendingMessageCache.getInstance().putMessage(messageTitle + packageName, packageName);
		AnalyticsHelper.onEvent(DisplayHelper.getAppContext(), "move_down_num");
		StatPrefs p = new StatPrefs(DisplayHelper.getAppContext());
		// The tip toast appears only on the first blacklist, tracked by a StatPrefs flag.
		if (p.getBoolean("message_statistics_is_first_bl", true)) {
			Toast.makeText(DisplayHelper.getAppContext(), R.string.first_show_blacklist_tip, Toast.LENGTH_SHORT)
					.show();
			p.setBoolean("message_statistics_is_first_bl", false);
		}
	}

	// To restore the state of touch event handling.
	private void resetTouchState() {
		downTime = 0;
		upTime = 0;
		tapPending = false;
		// moveHandled starts out true, and any drag or swipe move clears it.
		moveHandled = true;
		dragLocked = false;
		dragged = false;
	}

	private void obtainVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	/**
	 * Nulling the tracker after recycle keeps it from being used again once it is back in the
	 * pool.
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public void setMessage(String pkg, String title, String content, int count, boolean hasCount, PendingIntent intent) {
		this.packageName = pkg;
		this.title = title;
		this.content = content;
		this.messageCount = count;
		this.hasCount = hasCount;
		if (this.hasCount) {
			// For example, a count of 3 gives "3" followed by the resource string.
			this.countText = messageCount + DisplayHelper.getAppContext().getString(R.string.message_num_string);
		} else {
			this.countText = "";
		}
		this.realTitle = MessageTextParser.getMessageTitle(this.packageName, this.title, this.messageCount);
		this.displayTitle = MessageTextParser.splitIntoLines(this.realTitle,
				175.0f, paint, 22.0f, 1)[0];
		this.realContent = MessageTextParser.getMessageContent(this.packageName, this.title, this.content,
				this.messageCount);
		this.contentLines = MessageTextParser.splitIntoLines(this.realContent,
				192.5f, paint, 20.0f, 2);

		Context context = DisplayHelper.getAppContext();
		BitmapCache cache = BitmapCache.getInstance(context);
		if (cache != null) {
			String[] bgNames = MessageBackgrounds.getBackgroundNamesForPackage(pkg);
			// Each call moves to the next background and wraps to 0. With 3 names the sequence is
			// 1, 2, 0, 1; with a single name it stays at 0.
			backgroundIndex++;
			if (backgroundIndex > bgNames.length - 1) {
				backgroundIndex = 0;
			}
			this.backgroundBitmap = cache.getBitmapByName(bgNames[backgroundIndex]);

			// The service's BitmapCache is checked first. Otherwise the icon at the same index as
			// pkg in GlobalConfig.messageAppPackages is used from messageAppIcons.
			this.appIconBitmap = com.go.screennotify.service.BitmapCache.getInstance().getCachedBitmap(pkg);
			if (this.appIconBitmap == null) {
				int length = GlobalConfig.messageAppPackages.length;
				for (int i = 0; i < length; ++i) {
					if (GlobalConfig.messageAppPackages[i].equals(pkg)) {
						this.appIconBitmap = cache.getBitmap(GlobalConfig.messageAppIcons[i]);
						break;
					}
				}
			} else {
				// Only icons from the service's BitmapCache are made circular; the fallback icons from
				// messageAppIcons are used as stored.
				this.appIconBitmap = DisplayHelper.toCircleBitmap(this.appIconBitmap, this.appIconBitmap.getWidth());
			}
		}
		if (DisplayHelper.screenWidth <= 480) {
			// Small screen.
			scale = 0.8f;
		} else if (DisplayHelper.screenWidth <= 720) {
			// Normal screen.
			scale = 0.6f;
		} else {
			// Large screen.
			scale = 0.4f;
		}
		this.contentIntent = intent;
	}

	/**
	 * alpha is not reset here, so a show after a finished hide starts from 0.
	 */
	public void show() {
		showing = true;
		hiding = false;
		hidden = false;
		// Starts 525 units right; stepAnimation slides it left to 350 * scaleFactors[0].
		renderer.offsetX = 525.0f;
		setVisibility(View.VISIBLE);
	}

	/**
	 * hidden is set at once, so swipes stop before the fade ends. stepAnimation performs the fade.
	 */
	public void hide() {
		hiding = true;
		showing = false;
		hidden = true;
	}

	final void stepAnimation() {
		if (showing) {
			alpha += 20.0f;
			renderer.offsetX -= 40.0f;
			// With scaleFactors[0] = 1 the offset goes 525, 485, ... 325 and snaps to 350 on frame 5.
			// Alpha would need 13 frames to pass 255 from 0, so the offset bound usually ends the
			// show.
			if (renderer.offsetX < 350 * MessageBackgrounds.scaleFactors[0]) {
				alpha = 255;
				showing = false;
				animState = 1;
				renderer.offsetX = 350 * MessageBackgrounds.scaleFactors[0];
			}
			if (alpha > 255) {
				alpha = 255;
				showing = false;
				animState = 1;
				renderer.offsetX = 350 * MessageBackgrounds.scaleFactors[0];
			}
		}
		if (hiding) {
			alpha -= 30.0f;
			renderer.offsetX += 40.0f;
			// From 255, hiding reaches -15 on the ninth step and clamps to 0, having moved offsetX
			// right by 360.
			if (alpha < 0) {
				alpha = 0;
				hiding = false;
			}
		}
	}

	/**
	 * Moves the card up by 20 * heightScale per call until the total reaches 11% of screen height,
	 * shortening the last step to land exactly. For example, with height 1000 and heightScale 1,
	 * five steps reach 100 and a sixth step of 10 reaches 110.
	 */
	public void slideUp() {
		if (!idle) {
			float slide = 20.0f * DisplayHelper.heightScale;
			if (slideOffset + slide >= DisplayHelper.screenHeight * 0.11f) {
				slide = DisplayHelper.screenHeight * 0.11f - slideOffset;
				idle = true;
			}
			slideOffset += slide;
			posY -= slide;
			// position moved
			broadcastTouchMove(7, posX, posY);
		}
	}

	/**
	 * Arms slideUp and counts the slide.
	 */
	public void startSlide() {
		idle = false;
		slideOffset = 0.0f;
		slideCount++;
	}

	public void beginDismiss() {
		stopped = true;
		// Clearing settled returns DrawThread to 30 ms frames.
		settled = false;
		exiting = false;
		animState = 2;
	}

	public void startCollapse() {
		collapsing = true;
	}

	public void startExpand() {
		expanding = true;
		exiting = true;
	}

	/**
	 * Moves the card up by 80 * heightScale per call, clamped at 20% of screen height, then marks
	 * it settled. With height 1000 the floor is 200.
	 */
	public void collapseStep() {
		if (collapsing) {
			posY -= 80.0f * DisplayHelper.heightScale;
			if (posY <= DisplayHelper.screenHeight * 0.2f) {
				posY = DisplayHelper.screenHeight * 0.2f;
				collapsing = false;
				settled = true;
			}
			broadcastTouchMove(7, posX, posY);
		}
	}

	public void expandStep() {
		if (expanding) {
			// Moves the card down by 20 * heightScale per call and broadcasts each new position.
			posY += 20.0f * DisplayHelper.heightScale;
			if (posY <= DisplayHelper.screenHeight * 0.2f) {
				posY = DisplayHelper.screenHeight * 0.2f;
				expanding = false;
			}
			broadcastTouchMove(7, posX, posY);
		}
	}

	/**
	 * Fires the click action. Any exception, including a null or cancelled intent, is printed and
	 * ignored.
	 */
	public void sendContentIntent() {
		try {
			contentIntent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
