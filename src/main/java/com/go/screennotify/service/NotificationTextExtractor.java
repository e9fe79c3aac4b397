/*
 * Pulls message text out of a notification by inflating its RemoteViews and walking the view tree
 * for TextViews, then picks a title, body and count and hands them to DisplayHelper.showMessage.
 * All find methods share one rule: a TextView counts only when its text is non-empty and differs
 * from the exclude value. They differ in child order and in whether they stop at the first hit or
 * collect every hit. sendNotification runs the last-text, ticker and title lookups first, then
 * applies a per-package rule to choose the body and the message count. Each get method inflates
 * the views anew, so sendNotification inflates the content view at least twice.
 */
package com.go.screennotify.service;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.MessageTextParser;

import java.util.ArrayList;

public class NotificationTextExtractor {

    /**
     * Gets the first textview control of the notification and exclude the specified text content
     *
     * @param context      context
     * @param remoteViews  contentView of the notification
     * @param excludeValue the text should be excluded
     */
    public static String getFirstText(Context context, RemoteViews remoteViews, String excludeValue) {
        // A new LinearLayout on each call serves only as the inflation parent.
        View itemView = remoteViews.apply(context, new LinearLayout(context));

        return findFirstText(itemView, excludeValue);
    }

    public static String findFirstText(View itemView, String excludeValue) {
        String foundValue = null;

        if (itemView instanceof TextView) {
            TextView tv = (TextView) itemView;
            foundValue = tv.getText() + "";
            // Empty text or text equal to excludeValue is skipped; for example, with excludeValue
            // "Alice" a TextView reading "Alice" is passed over and the search continues.
            if (foundValue == null || foundValue.equals(excludeValue) || foundValue.length() <= 0) {
                foundValue = null;
            } else {
                return foundValue;
            }
        }

        // A TextView is not a ViewGroup, so only leaves reach the check above; groups are searched
        // child by child, first to last, and the first match found at any depth is returned.
        if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) itemView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                foundValue = findFirstText(child, excludeValue);
                if (foundValue != null) {
                    return foundValue;
                }
            }
        }
        return foundValue;
    }

    /**
     * Gets the last textview control of the notification and exclude the specified text content
     *
     * @param context      context
     * @param remoteViews  contentView of the notification
     * @param excludeValue the text should be excluded
     */
    public static String getLastText(Context context, RemoteViews remoteViews, String excludeValue) {
        View itemView = remoteViews.apply(context, new LinearLayout(context));

        return findLastText(itemView, excludeValue);
    }

    public static String findLastText(View itemView, String excludeValue) {
        String foundValue = null;

        if (itemView instanceof TextView) {
            TextView tv = (TextView) itemView;
            foundValue = tv.getText() + "";
            DebugLog.log("devtester", "title1 is : " + foundValue);
            if (foundValue == null || foundValue.equals(excludeValue) || foundValue.length() <= 0) {
                foundValue = null;
            } else {
                return foundValue;
            }
        }

        if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) itemView;
            // Children are visited last to first, so the result is the last qualifying TextView in
            // layout order; for example, for "Alice", then a group holding "hi" and "3", with
            // "Alice" excluded, it returns "3".
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            	foundValue = null;
                View child = viewGroup.getChildAt(i);
                foundValue = findLastText(child, excludeValue);
                if (foundValue != null) {
                    return foundValue;
                }
            }
        }
        return foundValue;
    }
    
    /**
     * Gets the textview control of the notification and exclude the specified text content
     *
     * @param context      context
     * @param remoteViews  contentView of the notification
     * @param excludeValue the text should be excluded
     */
    public static String getTitleText(Context context, RemoteViews remoteViews, String excludeValue) {
        View itemView = remoteViews.apply(context, new LinearLayout(context));

        return findTitleText(itemView, excludeValue);
    }

    /**
     * Visits children first to last like findFirstText, so for the same tree and exclude value it
     * returns the same text; it also logs each TextView it reaches.
     */
    public static String findTitleText(View itemView, String excludeValue) {
        String foundValue = null;

        if (itemView instanceof TextView) {
            TextView tv = (TextView) itemView;
            foundValue = tv.getText() + "";
            DebugLog.log("devtester", "title2 is : " + foundValue);
            if (foundValue == null || foundValue.equals(excludeValue) || foundValue.length() <= 0) {
                foundValue = null;
            } else {
                return foundValue;
            }
        }

        if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) itemView;
            for (int i = 0; i <= viewGroup.getChildCount()-1; i++) {
            	foundValue = null;
                View child = viewGroup.getChildAt(i);
                foundValue = findTitleText(child, excludeValue);
                if (foundValue != null) {
                    return foundValue;
                }
            }
        }
        return foundValue;
    }
    
    /**
     * Collects all texts of the notification, last view first, excluding the specified text content
     *
     * @param context      context
     * @param remoteViews  contentView of the notification
     * @param excludeValue the text should be excluded
     */
    public static ArrayList getAllTexts(Context context, RemoteViews remoteViews, String excludeValue) {
    	ArrayList texts = new ArrayList(0);
        View itemView = remoteViews.apply(context, new LinearLayout(context));

        findTexts(texts, itemView, excludeValue);
        return texts;
    }

    /**
     * Appends every qualifying text to textItems and always returns null, so the list is the only
     * output. Children are walked last to first, so texts land in reverse layout order: "Alice",
     * "hi", "3" with "Alice" excluded gives the list ["3", "hi"].
     */
    public static String findTexts(final ArrayList textItems, View itemView, String excludeValue) {
        String foundValue = null;
        
        if (itemView instanceof TextView) {
            TextView tv = (TextView) itemView;
            foundValue = tv.getText() + "";
            DebugLog.log("devtester", "title is : " + foundValue);
            if (foundValue == null || foundValue.equals(excludeValue) || foundValue.length() <= 0) {
                foundValue = null;
            } else {
            	textItems.add(foundValue);
                return foundValue;
            }
        }

        if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) itemView;
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);
                // Every child is searched whatever the previous result was, so no subtree is
                // skipped.
                foundValue = findTexts(textItems, child, excludeValue);
            }
        }
        return null;
    }
    
    /**
     * Reads title, body and count from the notification's views and shows them as a banner
     *
     * @param context         context
     * @param notification    the statusbar notification
     * @param packageName     the package name of the view
     * @param firstText       text to be displayed
     */
    public static void sendNotification(Context context, Notification notification, String packageName, String firstText) {
    	// With firstText as the exclude value, the last-text lookup cannot return the title text
    	// itself.
    	String lastText = getLastText(context, notification.contentView, firstText);
    	DebugLog.log("devtester", "contentText1: " + lastText);

    	String tickerText = null;
    	if ( notification.tickerText != null ) {
    		tickerText = notification.tickerText.toString();
    		DebugLog.log("devtester", "contentText2: " + tickerText);
    	}
    	// With firstText excluded, this is the first text in layout order that differs from it; it
    	// is used only as the final fallback body below.
    	String titleText = getTitleText(context, notification.contentView, firstText);
    	DebugLog.log("devtester", "contextText3: " + titleText);

    	String messageTitle = firstText;
        String messageBody = lastText;
    	
        // The count stays 1 unless a branch below parses or computes another one.
        int countNum = 1;
        
        if( "com.tencent.mobileqqi".equals(packageName) ){
        	
        	try{
        		// parseInt throws on null or non-numeric text, and the empty catch leaves the
        		// count at 1; for example, lastText "3" gives 3, while lastText "hi" keeps 1.
        		countNum = Integer.parseInt(lastText);
        	}catch(Exception e){
        	}
        	
        	if(countNum == 1){
        		messageTitle = firstText;
        	}else{
        		// When the last text is a count, index 0 of the reversed list is that count and
        		// index 1 is the text just before it, which becomes the body; for example, ["3",
        		// "hi"] gives "hi".
        		messageBody = (String)getAllTexts(context, notification.contentView, firstText).get(1);
        		messageTitle = firstText;
        	}
        }else if( "com.facebook.orca".equals(packageName) ){
        	try{
        		countNum = Integer.parseInt(lastText);
        	}catch(Exception e){
        	} 

    		// This follows the branch above: the body comes from the second-to-last text only when
    		// the last text parsed to a count other than 1.
    		if(countNum != 1){
    			messageBody = (String)getAllTexts(context, notification.contentView, firstText).get(1);
    		}        	
    		DebugLog.log("devtester", "FacebookMessenger contentText: " + messageBody);
    		messageTitle = firstText;
        }else if( "com.kakao.talk".equals(packageName) ){
        	
        	try{
        		countNum = Integer.parseInt(lastText);
        	}catch(Exception e){
        	}
        	
        	// This branch takes get(1) whatever the parsed count is; with only one other text, the
        	// body stays the last text.
        	ArrayList texts = getAllTexts(context, notification.contentView, firstText);
        	messageBody = texts.size() > 1 ? (String)texts.get(1) : lastText;
        	DebugLog.log("devtester", "kakao contentText: " + messageBody);
        	messageTitle = firstText;
        }else if( "jp.naver.line.android".equals(packageName) ){
        	String [] tempStr = null;
        	// Splits the last text at the first colon with whitespace on both sides into sender
        	// and message; for example, "Bob : see you : soon" gives title "Bob" and body "see you
        	// : soon".
        	tempStr = lastText == null ? null : lastText.split("\\s:\\s", 2);
        	if(tempStr != null && tempStr.length>=2){
        		
        		firstText = tempStr[0];
        		messageBody = tempStr[1];
        		messageTitle = firstText;
        		
        		for(int i=0; i<tempStr.length; i++){
                	DebugLog.log("devtester", "tempStr: " + tempStr[i]);
        		}
        	}else{
        		// The fallback splits at the first full-width colon, with no spaces required. If
        		// neither split works, the title stays firstText and the body stays the last text,
        		// and the count stays 1 in this branch.
        		tempStr = lastText == null ? null : lastText.split("：", 2);
        		if(tempStr != null && tempStr.length>=2){
            		
            		firstText = tempStr[0];
            		messageBody = tempStr[1];
            		messageTitle = firstText;
            		
            		for(int i=0; i<tempStr.length; i++){
                    	DebugLog.log("devtester", "tempStr2: " + tempStr[i]);
            		}
        		}        	
        	}
        	DebugLog.log("devtester", "line contentText: " + messageBody);
        	// firstText holds the sender when either split succeeded, so the title follows
        	// whichever path ran.
        	messageTitle = firstText;
        }else if( "com.skype.rover".equals(packageName) ){
        	
        	try{
        		countNum = Integer.parseInt(lastText);
        	}catch(Exception e){
        	}
        	
        	ArrayList texts = getAllTexts(context, notification.contentView, firstText);
        	messageBody = texts.size() > 1 ? (String)texts.get(1) : lastText;
        	DebugLog.log("devtester", "skype contentText: " + messageBody);
        	messageTitle = firstText;
        }else if( "com.immomo.momo".equals(packageName) ){
        	
        	try{
        		countNum = Integer.parseInt(lastText);
        	}catch(Exception e){
        	} 
        	
        	ArrayList texts = getAllTexts(context, notification.contentView, firstText);
        	messageBody = texts.size() > 1 ? (String)texts.get(1) : lastText;
        	DebugLog.log("devtester", "momo contentText: " + messageBody);
        	messageTitle = firstText;
        }else{    	    
    	    // A missing or empty body falls back to the ticker text, then to titleText, which may
    	    // also be null.
    	    if( messageBody==null || (messageBody!=null && messageBody.length()<=0) ){
    	    		if( tickerText != null ){
    	    			messageBody = tickerText;
    	    		}else{
    	    			messageBody = titleText;
    	    		}
    	    }
    	    // In this branch the count comes from MessageTextParser instead of the last text.
    	    countNum = MessageTextParser.getMessageCount(packageName, firstText, messageBody);
        }
        
        boolean isShowMessageNumber = true;

        // These packages are always shown with isShowMessageNumber false; for the package below, it
        // depends on the title.
        if( "com.whatsapp".equals(packageName)
                || "jp.naver.line.android".equals(packageName)
                || "com.skype.rover".equals(packageName)
                || "com.immomo.momo".equals(packageName)
                || "com.android.mms".equals(packageName)
        		|| "com.alibaba.mobileim".equals(packageName)
        		|| "com.tencent.minihd.qq".equals(packageName)
        		){
        	isShowMessageNumber = false;	
        }
        
        // The title must equal one of the two fixed strings exactly; any other title keeps the
        // number shown.
        if( "com.tencent.mm".equals(packageName) ){
			if(messageTitle!=null && !"".equals(messageTitle) ){
				if("微信".equals(messageTitle)){
					isShowMessageNumber = false;
				}
				if("WeChat".equals(messageTitle)){
					isShowMessageNumber = false;
				}
			}
        }
    	
    	DisplayHelper.showMessage(packageName, messageTitle, messageBody, countNum, isShowMessageNumber, notification.contentIntent);
    }
}
