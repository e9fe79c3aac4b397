/*
 * Logging hook; log takes a tag and message and does nothing.
 */
package com.go.screennotify.message;

public class DebugLog {
	
	public static void log(String tag, String message) {
	}
}
