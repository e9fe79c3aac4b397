package com.go.screennotify.message;

import java.io.IOException;

/**
 * Tells the ROM from the system build.prop. init() runs once at startup; until then, and when
 * build.prop cannot be read, the ROM counts as not MIUI.
 */
public class RomUtil {
	private static boolean isMiui = false;

	public static void init() {
		try {
			BuildPropReader reader = BuildPropReader.open();
			isMiui = reader.getProperty("ro.miui.ui.version.name", null) != null
					|| reader.getProperty("ro.miui.ui.version.code", null) != null;
		} catch (IOException e) {
			isMiui = false;
		}
	}

	public static boolean isMiui() {
		return isMiui;
	}
}
