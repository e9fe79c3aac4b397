/*
 * Builds per-app preference keys by appending the package name to a fixed prefix; each lookup map
 * is built on first call.
 */
package com.go.screennotify.stats;

import com.go.screennotify.message.GlobalConfig;

import java.util.HashMap;

public class MessageStatKeys {
	private static HashMap switchKeys = null;
	public static HashMap messageNumKeys = null;

	public static String getSwitchKey(String pkgName) {
		if (switchKeys == null) {
			switchKeys = new HashMap(0);
			for (int i = 0, count = GlobalConfig.messageAppPackages.length; i < count; i++) {
				// Example: com.android.mms maps to
				// message_statistics_setting_switchcom.android.mms, with no separator.
				switchKeys.put(GlobalConfig.messageAppPackages[i], "message_statistics_setting_switch" + GlobalConfig.messageAppPackages[i]);
			}
		}
		return (String) switchKeys.get(pkgName);
	}

	public static String getMessageNumKey(String pkgName) {
		if (messageNumKeys == null) {
			messageNumKeys = new HashMap(0);
			for (int i = 0, count = GlobalConfig.messageAppPackages.length; i < count; i++) {
				messageNumKeys.put(GlobalConfig.messageAppPackages[i], "message_statistics_message_num" + GlobalConfig.messageAppPackages[i]);
			}
		}
		// Packages outside messageAppPackages return null.
		return (String) messageNumKeys.get(pkgName);
	}

}
