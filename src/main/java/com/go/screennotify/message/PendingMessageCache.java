/*
 * Singleton that remembers, per package, the last notification content seen, to detect repeats.
 * Both maps receive the same writes. removeImMessage clears imMessages so the same text counts as
 * new again, while allMessages keeps it for containsMessage.
 */
package com.go.screennotify.message;

import java.util.HashMap;

/**
 * 缓存通知栏信息，用于重复判断
 * 
 */
public class PendingMessageCache {
	
	private static PendingMessageCache instance;
	
	private HashMap imMessages = null;
	private HashMap allMessages = null;
	
	private PendingMessageCache() {
		initMaps();
	}
	
	public static synchronized PendingMessageCache getInstance() {
		if(instance == null) {
			instance = new PendingMessageCache();
		}
		return instance;
	}
	
	private void initMaps() {
		imMessages = new HashMap();
		allMessages = new HashMap();
	}
	
	public void putMessage(String packageName, String content) {
		DebugLog.log("cachedebug", "putMap:" + packageName + " : " + content);
		// Stores only when the content differs from the remembered one, one entry per package:
		// put(p,"a") twice writes once, then put(p,"b") overwrites both maps.
		if(!isImMessage(packageName, content)) {
			imMessages.put(packageName, content);
			allMessages.put(packageName, content);
		}
	}
	
	public boolean isImMessage(String packageName, String content) {
		DebugLog.log("cachedebug", "isImMap:" + packageName + " : " + content);
		boolean isImMessage = false;
		
		if(imMessages.containsKey(packageName)) {
			if(((String) imMessages.get(packageName)).equals(content)) {
				DebugLog.log("cachedebug", "true:" + imMessages.get(packageName));
				isImMessage = true;
			} else {
				DebugLog.log("cachedebug", "false:" + imMessages.get(packageName));
				isImMessage = false;
			}
		}
		return isImMessage;
	}
	
	public boolean containsMessage(String packageName, String content) {
		if(allMessages.containsKey(packageName)) {
			return ((String) allMessages.get(packageName)).equals(content);
		}
		
		else {
			return false;
		}
	}
	
	public void removeImMessage(String packageName, String content) {
		// Removes only while the content still matches, and leaves allMessages untouched.
		if(isImMessage(packageName, content)) {
			imMessages.remove(packageName);
		}
	}
}
