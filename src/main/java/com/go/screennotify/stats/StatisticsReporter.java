/*
 * Keeps per-app daily message counts in StatPrefs. reportMessage increments one app's counter and
 * broadcasts a UI refresh. When the stored day differs from today, checkChangeDate rolls the day
 * over, zeroes every counter and sends the total as a bucketed analytics event.
 */
package com.go.screennotify.stats;

import android.content.Intent;

import com.go.screennotify.message.DateUtil;
import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.statistic.analytics.AnalyticsHelper;

import java.util.Date;
import java.util.HashMap;

public class StatisticsReporter {

	/**
	 * 用于信息数目的统计
	 */
	public static void reportMessage(String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return;
		}
		StatPrefs prefs = new StatPrefs(DisplayHelper.getAppContext());
		// Counts for the lite client are folded into the main client's counter.
		if ("com.tencent.qqlite".equals(packageName)) {
			packageName = "com.tencent.mobileqq";
		}
		// A package outside the known list yields a null key here.
		prefs.addInt(MessageStatKeys.getMessageNumKey(packageName), 1);
		Intent intent = new Intent("com.go.screennotify.refresh_messageinfoview_ui");
		DisplayHelper.getAppContext().sendBroadcast(intent);
	}

	public static void checkChangeDate() {
		DebugLog.log("notifydebug", "checkChangeDate");
		DebugLog.log("notifydebug", "Global.sIsSettingEnable: " + GlobalConfig.isSettingEnable);

		StatPrefs prefs = new StatPrefs(DisplayHelper.getAppContext());
		long currentTime = System.currentTimeMillis();
		long messageStatisticsToday = prefs.getLong("message_statisticsmessage_statistics_today", -1);
		// First run: -1 means no day is recorded yet, so today becomes now and no rollover
		// happens.
		if (messageStatisticsToday == -1) {
			prefs.setLong("message_statisticsmessage_statistics_today", currentTime);
			messageStatisticsToday = currentTime;
		}
		boolean isSameDate = DateUtil.isSameDay(new Date(currentTime), new Date(messageStatisticsToday));
		DebugLog.log("notifydebug", "isSameDate: " + isSameDate);
		if (!isSameDate) {
			DebugLog.log("notifydebug", "checkChangeDate: 日期变换。把今天的信息存到昨天。然后今天的信息清零");
			// The old today timestamp becomes yesterday; counts are summed before zeroing, so the
			// report covers the previously recorded day.
			prefs.setLong("message_statisticsmessage_statistics_yesterday", messageStatisticsToday);
			prefs.setLong("message_statisticsmessage_statistics_today", currentTime);
			int totalNum = 0;
			int packageNums = GlobalConfig.messageAppPackages.length;
			for (int i = 0; i < packageNums; i++) {
				totalNum += prefs.getInt(MessageStatKeys.getMessageNumKey(GlobalConfig.messageAppPackages[i]), 0);
				prefs.setInt(MessageStatKeys.getMessageNumKey(GlobalConfig.messageAppPackages[i]), 0);
			}
			reportLevel(totalNum);
			Intent intent = new Intent("com.go.screennotify.refresh_messageinfoview_ui");
			DisplayHelper.getAppContext().sendBroadcast(intent);
		}
	}

	/**
	 * 按信息总数分级上报统计
	 */
	private static void reportLevel(int totalNum) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Upper bounds are exclusive: 19 gives lv 1, 20 gives 2, 45 gives 3, and 240 or more gives
		// 7.
		if (totalNum < 20) {
			map.put("lv", "1");
		} else if (totalNum < 40) {
			map.put("lv", "2");
		} else if (totalNum < 80) {
			map.put("lv", "3");
		} else if (totalNum < 120) {
			map.put("lv", "4");
		} else if (totalNum < 160) {
			map.put("lv", "5");
		} else if (totalNum < 240) {
			map.put("lv", "6");
		} else {
			map.put("lv", "7");
		}
		AnalyticsHelper.onEvent(DisplayHelper.getAppContext(), "msg_num", map);
	}

}
