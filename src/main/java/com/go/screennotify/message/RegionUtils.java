/*
 * Decides isChinaCarrier from the prefix of the SIM subscriber ID. When no ID is available, it
 * falls back to checking for a simplified or traditional Chinese locale.
 */
package com.go.screennotify.message;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

public final class RegionUtils {
	// 外部存储的DCIM目录
	private static final String dcimPath = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "DCIM"
			+ File.separator;
	public static final String shareImagePath = dcimPath + "Message_Share.jpg";
	public static int regionFlag = 1;
	private static int regionCache = 0;

	public static boolean isChinaCarrier(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isChinaCarrier = false;
		String IMSI = mTelephonyManager.getSubscriberId();
		// Any ID with none of the listed prefixes gives false, including one starting with "454".
		// That branch only states false explicitly.
		if (IMSI != null && IMSI.length() > 0) {
			if(IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				isChinaCarrier = true;
			} else if(IMSI.startsWith("46001")) {
				isChinaCarrier = true;
			} else if(IMSI.startsWith("46003")) {
				isChinaCarrier = true;
			} else if(IMSI.startsWith("454")) {
				isChinaCarrier = false;
			}
		} else {
			Locale lc = context.getResources().getConfiguration().locale;
			// The locale must equal zh_CN or zh_TW exactly, so zh_HK or plain zh yields false.
			if(lc.equals(Locale.SIMPLIFIED_CHINESE) || lc.equals(Locale.TRADITIONAL_CHINESE)) {
				isChinaCarrier = true;
			} else {
				isChinaCarrier = false;
			}
		}
		return isChinaCarrier;
	}
}
