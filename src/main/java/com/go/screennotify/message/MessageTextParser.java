/*
 * Turns raw notification titles and contents into display text. Per-package rules pick an unread
 * count out of a bracket or parenthesis marker and cut that marker or a "title: " prefix from the
 * text, and splitIntoLines wraps the result to a pixel width. The count from getMessageCount feeds
 * getMessageTitle and getMessageContent, which strip markers for some packages only when the count
 * is not 1. Patterns built from message text are escaped before use, and most regex helpers catch
 * failures and fall back to their input.
 */
package com.go.screennotify.message;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextParser {

	// 按行宽把文本拆成多行，超出最大行数时在最后一行末尾加省略号
	public static String[] splitIntoLines(String s, float lineWidth, Paint paint, float textSize, int maxLines){
		// One slot more than maxLines: the loop below fills maxLine + 1 slots, the last taking
		// what the rounded estimate leaves over.
		String result[] = new String[maxLines + 1];
		// Every slot starts as an empty string, so no entry is ever null.
		Arrays.fill(result, "");
		boolean needAdd = false;
		int maxLine = 0;
		if(s != null){
			paint.setTextSize(textSize);
			// The estimated line count rounds up unless the fraction is under 0.1. For example,
			// 2.05 line widths gives 2 and 2.2 gives 3.
			maxLine = (int)((paint.measureText(s) / lineWidth) + 0.9f);
			DebugLog.log("johndoe","maxLine: "+maxLine);
			if(maxLine > maxLines){
				maxLine = maxLines;
				needAdd = true;
			}
			int length = s.length();
			String temp="";
			int before=0,next=0;
			int i = maxLine;
			// This runs maxLine + 1 times. Each pass grows the substring one char at a time until
			// its width reaches lineWidth, so a line includes the char that crossed the width. The
			// next line starts where this one ended.
			while(i>=0){
				while(paint.measureText(temp) < lineWidth && next-1 < length){
					temp = s.substring(before, next++);
				}
				before = next-1;
				result[maxLine-i] = temp;
				temp = "";
				i--;
			}
		}
		if(needAdd){
			// On truncation, line maxLine-1 loses its last char and gains "...". The slot at
			// maxLine, filled by the final pass, is left as it is.
			if(maxLine > 0 && result[maxLine-1].length() > 0){
				result[maxLine-1] = result[maxLine-1].substring(0,result[maxLine-1].length()-1);
				result[maxLine-1] = result[maxLine-1]+"...";
			}
		}
		return result;
	}
	
	/**
	 * Defaults to 1. One package reads the [n] count from the content, five read the (n) count
	 * from the title, and the other branches keep 1.
	 */
	public static int getMessageCount(String messagePackageName, String messageTitle, String messageContent){
		int messageCount = 1;
		if("com.tencent.mm".equals(messagePackageName)){
    		messageCount = parseBracketNumber(messageTitle,messageContent);
    	}else if("com.tencent.mobileqq".equals(messagePackageName)
				|| "com.tencent.qqlite".equals(messagePackageName)
				|| "com.tencent.mobileqqi".equals(messagePackageName)
				|| "com.tencent.minihd.qq".equals(messagePackageName)){
			messageCount = parseParenNumber(messageTitle,messageContent);
		} else if("com.whatsapp".equals(messagePackageName)) {
		} else if("im.yixin".equals(messagePackageName)){
    		messageCount = parseParenNumber(messageTitle,messageContent);
    	} else if("com.facebook.orca".equals(messagePackageName)){
		}
		return messageCount;
	}

	// 提取出消息内容的数字
	public static int parseBracketNumber(String messageTitle, String messageContent) {
		// 微信消息数量以[%]形式显示出来
		int count = 1;
        // Both arguments must be non-null, though only the content is searched.
        if(!(messageTitle == null || messageContent == null)){
            // Matches "[", digits, any one char, then "]". For example, "[3条]" yields digits "3",
            // so the count is 3. With no match, extractDigits returns "" and parseInt fails,
            // leaving 1.
            String pattern = "\\[[0-9]*.\\]";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(messageContent);
            String msg = "";
            if (m.find( )) {
                msg = m.group();
                DebugLog.log("johndoe", pattern + m.group());
            }
            msg = extractDigits(msg);
            try{
                count = Integer.parseInt(msg);
            }catch(NumberFormatException e){
            	
            }
        }
        return count;
	}
	
	// 提取出消息标题的数字
	public static int parseParenNumber(String messageTitle, String messageContent) {
		int messageCount = 1;
		if(messageTitle != null && messageContent != null){
			try{
				// The loop keeps the last match. For example, "Team(5条新消息)" matches "(5条新消息)",
				// whose digits give 5.
				String pattern = "\\([1-9][0-9]*.*\\)";
				Pattern r = Pattern.compile(pattern);
				Matcher m = r.matcher(messageTitle);
				String msg = "";
				while (m.find( )) {
					msg = m.group();
					DebugLog.log("johndoe", pattern+m.group());
				}
				msg = extractDigits(msg);
				// A digit string beyond the int range also throws NumberFormatException and leaves
				// the count at 1.
				messageCount = Integer.parseInt(msg);
			} catch (NumberFormatException e) {
			}
		}
		return messageCount;
	}

	/**
	 * 提取一个字符串中的所有数字
	 */
	public static String extractDigits(String str) {
		// Removes every char that is not an ASCII digit. A null str throws, which callers here
		// avoid by always passing at least "".
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Packages without a branch, and several with one, return the content unchanged. The bracket
	 * strip applies only when messageCount is not 1.
	 */
	public static String getMessageContent(String messagePackageName, String messageTitle, String messageContent, int messageCount){
		String msgContent = messageContent;
		if("com.tencent.mm".equals(messagePackageName)) {
    		if(messageCount != 1) {
    			msgContent = stripBracketedContent(messageTitle,messageContent);
    		} else {
    			msgContent = messageContent;
    		}
    	} else if("com.tencent.mobileqq".equals(messagePackageName)
				|| "com.tencent.qqlite".equals(messagePackageName)
				|| "com.tencent.mobileqqi".equals(messagePackageName)
				|| "com.tencent.minihd.qq".equals(messagePackageName)){
			msgContent = messageContent;
		} else if("im.yixin".equals(messagePackageName)){
            msgContent = stripYixinPrefix(messagePackageName, messageTitle, messageContent);
		} else if("com.whatsapp".equals(messagePackageName)) {
			msgContent = messageContent;
        } else if("com.kakao.talk".equals(messagePackageName)) {
        	msgContent = messageContent;
        } else if("com.facebook.orca".equals(messagePackageName)) {
			msgContent = stripTitlePrefix(messageTitle, messageContent);
        } else if("com.immomo.momo".equals(messagePackageName)) {
			msgContent = stripMomoPrefix(messageTitle, messageContent);
		}
		return msgContent;
	}

	// 去掉微信消息内容中的[n]部分，再去掉“标题: ”前缀
	public static String stripBracketedContent(String messageTitle, String messageContent) {
		String messageContentPart;
		String loopContent;
		try{
			String pattern = "\\[[0-9]*.\\]";
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(messageContent);
			String msg = "";
			if (m.find( )) {
				msg = m.group();
				DebugLog.log("johndoe", pattern+m.group());
			}
			// The matched "[n]" becomes a split pattern by escaping its brackets. For example,
			// "[2条]Amy: hi" splits into "" and "Amy: hi", and part 1 is kept.
			messageContentPart = msg.replace("[", "\\[").replace("]", "\\]");
			DebugLog.log("johndoe", "messageContentPart: "+messageContentPart);
			String[] tempStr =  messageContent.split(messageContentPart);
			for(int i = 0; i < tempStr.length; i++){
				DebugLog.log("johndoe", "tempStr: "+tempStr[i]);
			}
			if(tempStr != null && tempStr.length > 1){
				loopContent = tempStr[1];
			} else {
				loopContent ="";
			}
			// If nothing follows the marker, the whole content is used instead.
			if(TextUtils.isEmpty(loopContent)){
				loopContent = messageContent;
			}
		} catch (Exception ex) {
			// Any failure in the marker step returns the content untouched.
			return messageContent;
		}
		String tmpMessageBody;
		try{
			DebugLog.log("johndoe", "原messageTitle: "+messageTitle);
			messageTitle = escapeRegex(messageTitle);
			DebugLog.log("johndoe", "转messageTitle: "+messageTitle);
			// The second step drops the "title: " prefix, so title "Amy" turns "Amy: hi" into
			// "hi". If that leaves nothing, the text after the marker is returned.
			String messageTitlePart = messageTitle+": ";
			String[] temp2Str = loopContent.split(messageTitlePart);
			for(int i = 0; i < temp2Str.length; i++){
				DebugLog.log("johndoe", "temp2Str: "+temp2Str[i]);
			}
			if(temp2Str != null && temp2Str.length > 1){
				tmpMessageBody = temp2Str[1];
			} else {
				tmpMessageBody = "";
			}
			if(!TextUtils.isEmpty(tmpMessageBody)){
				return tmpMessageBody;
			}
		}catch (Exception ex){
			return loopContent;
		}
		return loopContent;
	}

	/**
	 * Splits at the first "title: " only (limit 2), so later occurrences stay in the body. A null
	 * title is caught, and the content is returned unchanged.
	 */
	public static String stripTitlePrefix(String messageTitle, String messageContent) {
		String tmpMessageBody = null;
		try{
			DebugLog.log("johndoe", "原messageTitle: "+messageTitle);
			messageTitle = escapeRegex(messageTitle);
			DebugLog.log("johndoe", "转messageTitle: "+messageTitle);
			String messageTitlePart = messageTitle+": ";
			String[] temp2Str = messageContent.split(messageTitlePart,2);
			if(temp2Str != null && temp2Str.length > 1){
				for(int i = 0; i < temp2Str.length; i++){
					DebugLog.log("johndoe", "temp2Str: "+temp2Str[i]);
				}
				tmpMessageBody = temp2Str[1];
			} else {
				tmpMessageBody = "";
			}
			if(TextUtils.isEmpty(tmpMessageBody)){
				tmpMessageBody = messageContent;
			}
		}catch (Exception ex){

		}
		if(!TextUtils.isEmpty(tmpMessageBody)){
			messageContent = tmpMessageBody;
		}
		return messageContent;
	}

	/**
	 * The title is first cut before its "(n...)" group and then, escaped, used as the split pattern.
	 */
	public static String stripYixinPrefix(String messagePackageName, String messageTitle, String messageBody) {
		messageTitle = stripParenSuffix(messagePackageName, messageTitle);
		String tmpMessageBody = null;
		try{
			String messageTitlePart = escapeRegex(messageTitle) + ": ";
			// For example, title "Lee(2)" is first cut to "Lee", so "Lee: ok" yields "ok". With no
			// match, or a null title, the body comes back unchanged.
			String[] temp2Str = messageBody.split(messageTitlePart,2);
			if(temp2Str != null && temp2Str.length > 1){
				for(int i = 0; i < temp2Str.length; i++){
					DebugLog.log("johndoe", "temp2Str: "+temp2Str[i]);
				}
				tmpMessageBody = temp2Str[1];
			} else {
				tmpMessageBody = "";
			}
			if(TextUtils.isEmpty(tmpMessageBody)){
				tmpMessageBody = messageBody;
			}
		}catch (Exception ex){

		}
		if(!TextUtils.isEmpty(tmpMessageBody)){
			messageBody = tmpMessageBody;
		}
		return messageBody;
	}

	/**
	 * Rebuilds the content as the text before the first "title: ", then ": ", then the rest. With
	 * title "Kim", "Kim: hi" becomes ": hi" and "x Kim: hi" becomes "x : hi". With no match, the
	 * content is returned unchanged.
	 */
	public static String stripMomoPrefix(String messageTitle, String messageContent) {
		String tmpMessageTitle = null;
		String tmpMessageBody = null;
		try{
			DebugLog.log("johndoe", "原messageTitle: "+messageTitle);
			messageTitle = escapeRegex(messageTitle);
			DebugLog.log("johndoe", "转messageTitle: "+messageTitle);
			String messageTitlePart = messageTitle+": ";
			String[] temp2Str = messageContent.split(messageTitlePart,2);
			if(temp2Str != null && temp2Str.length > 1){
				for(int i = 0; i < temp2Str.length; i++){
					DebugLog.log("johndoe", "temp2Str: "+temp2Str[i]);
				}
				tmpMessageTitle = temp2Str[0];
				tmpMessageBody = temp2Str[1];
				messageContent = "";
				messageContent += tmpMessageTitle;
                messageContent += ": ";
                messageContent += tmpMessageBody;
            }
		}catch (Exception ex){

		}
		return messageContent;
	}

	/**
	 * Cuts the count marker from the title only for the five (n)-count packages, and only when
	 * messageCount is not 1. showMessage builds its cache and broadcast keys from this result.
	 */
	public static String getMessageTitle(String messagePackageName, String messageTitle, int messageCount){
		String msgTitle = messageTitle;
		if("com.tencent.mm".equals(messagePackageName)) {
    	} else if("com.tencent.mobileqq".equals(messagePackageName)
				|| "com.tencent.qqlite".equals(messagePackageName)
				|| "com.tencent.mobileqqi".equals(messagePackageName)
				|| "com.tencent.minihd.qq".equals(messagePackageName)){
			if(messageCount != 1) {
				msgTitle = keepTitleBeforeCount(messagePackageName, messageTitle);
			}
		} else if("im.yixin".equals(messagePackageName)){
			if(messageCount != 1) {
				msgTitle = stripParenSuffix(messagePackageName, messageTitle);
			}
		} else if("com.whatsapp".equals(messagePackageName)){
		} else if("com.facebook.orca".equals(messagePackageName)) {
        } else if("com.kakao.talk".equals(messagePackageName)) {
        }
		return msgTitle;
	}

	// 截取标题中(n...)之前的部分
	public static String stripParenSuffix(String messagePackageName, String messageTitle) {
		// Uses the last match; indexOf then finds that text's first occurrence. For example,
		// "Group(12)" gives "Group". An empty remainder, where the title starts with the marker,
		// keeps the full title.
		if(!(messagePackageName == null || messageTitle == null)){
			try{
				String pattern = "\\([1-9][0-9]*.*\\)";
				Pattern r = Pattern.compile(pattern);
				Matcher m = r.matcher(messageTitle);
				String msg = "";
				while (m.find( )) {
					msg = m.group();
					DebugLog.log("johndoe", pattern+m.group());
				}
				if(!TextUtils.isEmpty(msg)){
					int tmpIndex = messageTitle.indexOf(msg);
					String messageTitlePart = messageTitle.substring(0, tmpIndex);
					if(!TextUtils.isEmpty(messageTitlePart)){
						messageTitle = messageTitlePart;
					}
				}
			} catch (Throwable t) {
				DebugLog.log("johndoe", "e[0]: "+t.toString());
			}
		} 
		return messageTitle;
	}

	public static String keepTitleBeforeCount(String messagePackageName,
			String messageTitle) {
		if(!(messagePackageName == null || messageTitle == null)){
			try{
				String pattern = "\\([1-9][0-9]*.*\\)";
				Pattern r = Pattern.compile(pattern);
				Matcher m = r.matcher(messageTitle);
				String msg = "";
				while (m.find( )) {
					msg = m.group();
					DebugLog.log("johndoe", pattern+m.group());
				}
				if(!TextUtils.isEmpty(msg)){
					// Splits on a space followed by the escaped marker and keeps part 0, so "Ann
					// (3条新消息)" gives "Ann". Without a space before the marker no split happens,
					// and the whole title is kept.
					String messageTitlePart = escapeRegex(msg);
					String[] messageTitleTemp =  messageTitle.split(" "+messageTitlePart);
					DebugLog.log("johndoe", "messageTitlePartTemp: "+messageTitlePart);
					for(String messageTitleTempt: messageTitleTemp){
						DebugLog.log("johndoe", "messageTitleTemp: "+messageTitleTempt);
					}
					if(messageTitleTemp != null && messageTitleTemp.length > 0){
						DebugLog.log("johndoe", "messageTitleTemp[0]: "+messageTitleTemp[0]);
						messageTitle = messageTitleTemp[0];
					}
				}
			} catch (Exception e) {
				DebugLog.log("johndoe", "e[0]: "+e.toString());
			}
		} 
		return messageTitle;
	}
	
	// 转义正则表达式中的特殊字符
	public static String escapeRegex(String str) {
		// The backslash comes first so that backslashes added for later chars are not escaped
		// again. For example, "a.b" becomes "a\.b". A null str throws NullPointerException, which
		// every caller here catches.
		String[] specialChars = { "\\", "[", "]", "{", "}", "(", ")", ".", "|", "*", "+", "?", "^", "$" };
		for (String key : specialChars) {
			str = str.replace(key, "\\" + key);
		}
		return str;
	}
}
