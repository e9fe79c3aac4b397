/*
 * Process-wide settings and state: API-level checks computed once at class load, mutable flags
 * shared across components, and four parallel arrays describing supported messaging apps. The lock
 * flags are written by the screen receiver and read when banner hiding is scheduled. Index i in
 * each array refers to the same app, so the arrays must be edited together. isLockScreenTop
 * inspects the running task list to tell whether a lock-screen activity is in front.
 */
package com.go.screennotify.message;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.go.screennotify.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalConfig {
	public static final boolean isApi11Supported; // 是否是3.0及以上
	public static final boolean isApi18Supported; // 是否是4.3及以上
	public static final boolean isApi16Supported; // 是否是4.1及以上

	public static boolean isSettingsShown = false;
	public static boolean isMessageViewVisible = false;
	public static boolean isNotifyEnabled = false;
	public static boolean isServiceRunning = false;
	public static boolean isSettingEnable = false;
	public static boolean isLockScreen = false; // 判断当前是不是锁屏
	public static boolean isTopLockActivity = false;// 判断当前顶层activity是否为锁屏activity

	static {
		// Evaluated once in the static initializer, so the final flags can be read anywhere
		// without querying Build again.
		isApi11Supported = Build.VERSION.SDK_INT >= 11;
		isApi18Supported = Build.VERSION.SDK_INT >= 18;
		isApi16Supported = Build.VERSION.SDK_INT >= 16;
	}
	
	/**
	 * Fourteen packages; each position indexes the icon and name arrays below, and repeated icons
	 * mean several packages share one image.
	 */
	public static final String[] messageAppPackages = {
		"com.tencent.mm",
		"com.android.mms",
		"com.tencent.mobileqq",
		"com.tencent.mobileqqi",
	    "com.whatsapp",
	    "com.tencent.qqlite",
	    "com.facebook.orca",
	    "com.kakao.talk",
	    "jp.naver.line.android",
	    "com.skype.rover",
	    "com.immomo.momo",
	    "com.alibaba.mobileim",
	    "im.yixin",
	    "com.tencent.minihd.qq"};

	public static final Integer[] messageAppIcons = {
			R.drawable.more_setting_wechat_icon,
			R.drawable.more_setting_sms_icon,
			R.drawable.more_setting_qq_icon,
			R.drawable.more_setting_qq_icon,
			R.drawable.more_setting_whatsapp_icon,
			R.drawable.more_setting_qq_icon,
			R.drawable.more_setting_facebookmessenger_icon,
			R.drawable.more_setting_kakao_talk_icon,
			R.drawable.more_setting_line_icon,
			R.drawable.more_setting_skype_icon,
			R.drawable.more_setting_momo_icon,
			R.drawable.more_setting_ali_icon,
			R.drawable.more_setting_yixin_icon,
			R.drawable.more_setting_qq_icon };
	
	/**
	 * The last entry reuses the name resource at index 2, so two packages show the same label.
	 */
	public static final Integer[] messageAppNames = {
		    R.string.wechat_name,
		    R.string.sms_name,
		    R.string.qq_name,
		    R.string.qq_international_name,
		    R.string.whatsapp_name,
		    R.string.qq_lite,
		    R.string.facebook_messenger_name,
		    R.string.kakaotalk_name,
		    R.string.line_name,
		    R.string.skype_name,
		    R.string.momo_name,
		    R.string.ali_name,
		    R.string.yixin_name,
		    R.string.qq_name };
	
	public static final Integer[] messageInfoIcons = {
		    R.drawable.message_info_wechat_icon,
		    R.drawable.message_info_sms_icon,
		    R.drawable.message_info_qq_icon,
		    R.drawable.message_info_qq_icon,
		    R.drawable.message_info_whatsapp_icon,
		    R.drawable.message_info_qq_icon,
		    R.drawable.message_info_facebookmessenger_icon,
		    R.drawable.message_info_kakaotalk_icon,
		    R.drawable.message_info_line_icon,
		    R.drawable.message_info_skype_icon,
		    R.drawable.message_info_momo_icon,
		    R.drawable.message_info_ali_icon,
		    R.drawable.message_info_yixin_icon,
		    R.drawable.message_info_qq_icon };
	
	public static ArrayList enabledAppPackages = new ArrayList(0);
	
	public static boolean isLockScreenTop(Context mContext) {
        ActivityManager mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task; on newer platforms getRunningTasks may return only
        // the caller's own tasks, and then the check yields false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            String curActivity = runningTaskInfos.get(0).topActivity.getClassName();
            DebugLog.log("notifydebug", "当前顶层Activity" + curActivity);
            // Exact class-name match against four lock-screen activities; any other top activity,
            // or an empty task list, returns false.
            if ("com.jiubang.goscreenlock.activity.LockScreenActivity".equals(curActivity) 
                    || "com.jiubang.goscreenlock.activity.WallpaperThemeActivity".equals(curActivity) 
                    || "com.jiubang.goscreenlock.activity.DismissActivity".equals(curActivity)
                    || "com.jiubang.goscreenlock.activity.LauncherBackgroundDisMissActivity".equals(curActivity)) {
                return true;
            }
        }        
        return false;
    }
	 
}
