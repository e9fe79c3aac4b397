/*
 * Holds process-wide screen metrics and one application context in static fields, and passes
 * incoming notification text on as an in-app broadcast. initScreenMetrics reads the display
 * metrics and picks a 720x1280 or 1280x720 design size by orientation. It derives scale factors
 * from that size and then the vertical offset. showMessage filters out certain status and
 * placeholder notifications, then hands the rest to speech, statistics and a package-restricted
 * broadcast. sendFeedback and sendMail build an ACTION_SEND mail intent from string resources, and
 * sendFeedback, like the broadcast, relies on setAppContext having run first.
 */
package com.go.screennotify.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.go.screennotify.R;
import com.go.screennotify.stats.StatisticsReporter;

import java.io.File;

public class DisplayHelper{
	/**
	 * Shared by showMessage, sendFeedback, sendMail's error toast and getNavigationBarHeight;
	 * while it is null no broadcast is sent and the navigation-bar height is 0.
	 */
	private static Context appContext = null;
	public static float density = 1;
	/**
	 * These default to a 720x1280 portrait screen until initScreenMetrics overwrites them with the
	 * real pixel sizes.
	 */
	public static int densityDpi,screenWidth=720,screenHeight=1280;
	public static float scaledDensity;
        
    /**
     * These are ratios of the real screen to the design size. For example, 1080x1920 gives 1.5 and
     * 1.5, so scale is 1.5.
     */
    public static float widthScale = 1.0f, heightScale = 1.0f,scale = 1.0f;
    public static int designWidth = 720, designHeight = 1280, extraOffset = 0;
	/**
	 * This is half the vertical space left once designHeight is multiplied by scale. It is
	 * negative when scale comes from the width and the scaled height overshoots the screen.
	 */
	public static float offsetY = 0;
	private static final String dcimPath = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "DCIM"
			+ File.separator;
	private static final String shareImagePath = dcimPath + "Message_Share.png";

	public static void setAppContext(Context context){
        appContext = context;
    }
    
    public static Context getAppContext(){
    	return appContext;
    }
    
    public static void initScreenMetrics(Context context) {
    	// A null context or null resources leaves every metric at its previous value.
    	if (context == null || context.getResources() == null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        
        // Orientation is judged from the current pixel sizes, so calling this again after a
        // rotation swaps the design size too.
        boolean isLand = screenWidth > screenHeight ;
        int screenOriginWidth = isLand ? 1280 : 720;
        int screenOriginHeight = isLand ? 720 : 1280;
        widthScale = screenWidth * 1.0f / screenOriginWidth;
        heightScale = screenHeight * 1.0f / screenOriginHeight;
        // The larger ratio wins, so the scaled design fills one axis and may overflow the other.
        scale = widthScale > heightScale ? widthScale : heightScale;
        designWidth =  isLand ? 1280 : 720;
        designHeight =  isLand ? 720 : 1280;
        getNavigationBarHeight();
        // This must follow the scale and designHeight updates above, because it reads both.
        computeOffsetY();
	}

    /**
     * Draws an opaque circle inset 5 pixels on a transparent radius-by-radius canvas, so its
     * diameter is about radius minus 10. It then paints the source with SRC_IN so only pixels
     * inside the circle survive. The source is drawn unscaled at the origin, so only its top-left
     * radius-by-radius area shows.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap,int radius) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(radius / 2, radius / 2, radius / 2 - 5, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return target;
    }

	public static void computeOffsetY() {
		// Example: a 1200x1920 portrait screen gives widthScale 1.667 and heightScale 1.5, so
		// scale is 1.667. That makes realheight about 2133 and offsetY about -107.
		float realheight =  designHeight * scale;
		offsetY = (screenHeight - realheight)  / 2.0f;
	}

    /**
     * Returns the physical display height minus screenHeight, or 0 without appContext. It is
     * correct only after initScreenMetrics has set screenHeight.
     */
    public static int getNavigationBarHeight(){
		if(appContext != null){
			int navigationBarHeight = 0;
			WindowManager windowManager = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			int heightPixels = 0;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			heightPixels = displayMetrics.heightPixels;

			// On API 14 to 16, the getRawHeight method is reached by reflection. Any failure keeps
			// the getMetrics height, which gives 0 when it equals screenHeight.
			if(Build.VERSION.SDK_INT  >= 14 && Build.VERSION.SDK_INT < 17) {
				try {
					heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
				} catch (Exception ignored) {
				}
			}

			// On API 17 and up, getRealSize is called by reflection and includes system
			// decorations in the height.
			if (Build.VERSION.SDK_INT >= 17) {
				try {
					Point realSize = new Point();
					Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
					heightPixels = realSize.y;
				} catch (Exception ignored) {
				}
			}
			// Example: a real height of 1920 and a screenHeight of 1794 give 126.
			heightPixels = heightPixels - screenHeight;
			navigationBarHeight =  heightPixels;
			return navigationBarHeight;
		}
		return 0;
    }

    /**
     * Drops a notification in four cases: the pending cache flags it, it is a known
     * background-running notice from one of four listed packages, it comes from a listed package
     * with a colon in its content, or another listed package sends both of its placeholder texts.
     * Otherwise the notification is announced, reported and broadcast.
     */
    public static void showMessage(String messagePackageName, String messageTitle,
    		String messageContent, int messageCount, boolean isShowMessageNumber, PendingIntent pendingIntent){
    	DebugLog.log("johndoe", "showAndHideMessage");
		boolean pendingFlag = false;
		// The cache key is the parsed title followed by the package name. The map key sent with
		// the broadcast puts the package name first.
		if(PendingMessageCache.getInstance().isImMessage(MessageTextParser.getMessageTitle(messagePackageName, messageTitle,messageCount)+messagePackageName, messagePackageName)) {
			pendingFlag = true;
		}
		boolean qqRunningFlag = false;
		if(("com.tencent.mobileqq".equals(messagePackageName)) || "com.tencent.qqlite".equals(messagePackageName)
				|| "com.tencent.mobileqqi".equals(messagePackageName)
				|| "com.tencent.minihd.qq".equals(messagePackageName)){
			if(messageTitle != null && !"".equals(messageTitle)) {
				if("QQ正在运行".equals(messageTitle) || "QQ is running".equals(messageTitle)) {
					qqRunningFlag = true;
				}
			}
			if(messageContent != null && !"".equals(messageContent)) {
				if("QQ正在后台运行".equals(messageContent) || "QQ后台运行中".equals(messageContent) || "触摸即可了解详情或停止应用。".equals(messageContent)) {
					qqRunningFlag = true;
				}
			}
		}
		if(!qqRunningFlag && !pendingFlag){
			boolean skypeFlag = false;
			if("com.skype.rover".equals(messagePackageName) && !TextUtils.isEmpty(messageContent) && messageContent.contains(":")){
				skypeFlag = true;
			}
			if(!skypeFlag){
				boolean placeholderTitle = false, placeholderContent = false;
				if("com.facebook.orca".equals(messagePackageName)){
					if(messageTitle != null && !"".equals(messageTitle)){
						if("Chat heads active".equals(messageTitle)){
							placeholderTitle = true;
						}
						if("浮动聊天头像使用中".equals(messageTitle)){
							placeholderTitle = true;
						}
					}
					if(messageContent != null && !"".equals(messageContent)) {
						if("Start a conversation".equals(messageContent)) {
							placeholderContent = true;
						}
						if("开始聊天".equals(messageContent)) {
							placeholderContent = true;
						}
					}
					// Only both placeholders together suppress the message; a placeholder title
					// with real content still goes through.
					if(placeholderTitle && placeholderContent){
						return;
					}
				}

			    SpeechManager.getInstance().announceNotification(messagePackageName,messageTitle,messageContent,messageCount);
	    		StatisticsReporter.reportMessage(messagePackageName);
	    		Intent intent = new Intent("com.go.screennotify.TopViewSuspendedService.showAndHideMessage");
	    		intent.putExtra("com.go.screennotify.key_message_package_name", messagePackageName);
	    		intent.putExtra("com.go.screennotify.key_message_title", messageTitle);
	    		intent.putExtra("com.go.screennotify.key_message_content", messageContent);
	    		intent.putExtra("com.go.screennotify.key_message_num", messageCount);
	    		intent.putExtra("com.go.screennotify.key_is_show_message_num", isShowMessageNumber);
	    		intent.putExtra("com.go.screennotify.key_message_content_intent", pendingIntent);
				String mapKeyTemp = messagePackageName+MessageTextParser.getMessageTitle(messagePackageName,messageTitle,messageCount);
				DebugLog.log("johndoe", "发广播前mapKey: "+mapKeyTemp);
				intent.putExtra("com.go.screennotify.message_map_key", mapKeyTemp);
	    		// setPackage limits delivery to this app. Without appContext, the speech and
	    		// statistics calls above still run but no broadcast is sent.
	    		if (appContext != null) {
					intent.setPackage(appContext.getPackageName());
					appContext.sendBroadcast(intent);
				}
    		}
    	}
    }

	/**
	 * The passed title becomes the start of the body, followed by blank lines and device info. The
	 * subject is replaced by the resource title plus "v" and the version name. appContext is
	 * dereferenced without a check, so it must be set first.
	 */
	public static void sendFeedback(String title) {
		String body = title + "\n\n\n\n\n\n" + SystemUtil.buildFeedbackInfo(getAppContext());
		title = appContext.getString(R.string.more_setting_contact_us_mail_title) + "v" + SystemUtil.getAppVersionName(appContext);
		DisplayHelper.sendMail(appContext, title, body);
	}

	public static void sendMail(Context context, String title, String body) {

		// A null context does nothing.
		if (context != null) {
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			// NEW_TASK is needed when the context is not an activity, such as the application
			// context.
			mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { context
							.getString(R.string.more_setting_contact_us_mail_address) });
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			if (body != null) {
				mailIntent.putExtra(Intent.EXTRA_TEXT, body);
			}
			mailIntent.setType("plain/text");
			try {
				context.startActivity(mailIntent);
			} catch (Exception e) {
				// When no activity can handle ACTION_SEND, the exception is caught and a toast is
				// shown through appContext rather than the passed context.
				Toast.makeText(appContext,
						R.string.more_setting_contact_us_mail_not_find,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
