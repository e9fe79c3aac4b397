/*
 * Checks how NotificationTextExtractor reads a title, body and count out of a notification's
 * contentView. The results are read back through the banner broadcast that sendNotification sends.
 * Each case builds the sender layout with SenderNotifications, takes the first text with
 * getFirstText, and hands it with the notification to sendNotification, as the listener does. The
 * package name picks the parsing rule: counted layouts, LINE's sender split, a ticker fallback,
 * and WeChat's own title.
 */
package com.go.screennotify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTextExtractorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the notification as the listener does and returns the banner broadcast it makes. */
    private Intent banner(String packageName, Notification notification) {
        String first = NotificationTextExtractor.getFirstText(app, notification.contentView, "");
        NotificationTextExtractor.sendNotification(app, notification, packageName, first);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The action check ensures that the last recorded broadcast is a banner.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.go.screennotify.TopViewSuspendedService.showAndHideMessage", last.getAction());
        return last;
    }

    private static String title(Intent intent) {
        return intent.getStringExtra("com.go.screennotify.key_message_title");
    }

    private static String body(Intent intent) {
        return intent.getStringExtra("com.go.screennotify.key_message_content");
    }

    private static int count(Intent intent) {
        // The default of -1 makes a missing count extra fail rather than pass as a real value.
        return intent.getIntExtra("com.go.screennotify.key_message_num", -1);
    }

    @Test
    public void countedLayoutsTakeTheSecondTextAsBodyAndTheLastAsCount() {
        // With three texts the first is the title, the second is the body and the last is the
        // count. With two texts the count is 1.
        Intent qq = banner("com.tencent.mobileqqi", SenderNotifications.notification("Ann", "hello", "3"));
        assertEquals("Ann", title(qq));
        assertEquals("hello", body(qq));
        assertEquals(3, count(qq));

        Intent single = banner("com.tencent.mobileqqi", SenderNotifications.notification("Ann", "hello"));
        assertEquals("hello", body(single));
        assertEquals(1, count(single));

        // KakaoTalk's last text "12:30" is not a number, so the count stays 1 and the second text
        // is still the body.
        Intent kakao = banner("com.kakao.talk", SenderNotifications.notification("Ann", "hello", "12:30"));
        assertEquals("hello", body(kakao));
        assertEquals(1, count(kakao));
        Intent kakaoPlain = banner("com.kakao.talk", SenderNotifications.notification("Ann", "hello"));
        assertEquals("Ann", title(kakaoPlain));
        assertEquals("hello", body(kakaoPlain));
    }

    @Test
    public void lineSplitsSenderFromMessage() {
        // LINE's own title is replaced. The body is split at the first " : ", so "Bob : hi : x"
        // gives sender "Bob" and body "hi : x".
        Intent spaced = banner("jp.naver.line.android", SenderNotifications.notification("LINE", "Bob : hi : x"));
        assertEquals("Bob", title(spaced));
        assertEquals("hi : x", body(spaced));

        // A fullwidth colon splits the text the same way.
        Intent fullWidth = banner("jp.naver.line.android", SenderNotifications.notification("LINE", "Bob\uff1ahi"));
        assertEquals("Bob", title(fullWidth));
        assertEquals("hi", body(fullWidth));

        // With only a title there is nothing to split, so "LINE" is kept.
        Intent titleOnly = banner("jp.naver.line.android", SenderNotifications.notification("LINE"));
        assertEquals("LINE", title(titleOnly));
    }

    @Test
    public void emptyBodyFallsBackToTheTickerAndWeChatsOwnTitleHidesTheCount() {
        Notification onlyTitle = SenderNotifications.notification("Ann");
        onlyTitle.tickerText = "Ann: are you there?";
        // With no second text the ticker becomes the body, and no count is shown.
        Intent sms = banner("com.android.mms", onlyTitle);
        assertEquals("Ann: are you there?", body(sms));
        // Each boolean default is the opposite of the expected value, so a missing extra fails.
        assertFalse(sms.getBooleanExtra("com.go.screennotify.key_is_show_message_num", true));

        Intent wechat = banner("com.tencent.mm", SenderNotifications.notification("WeChat", "[2\u6761]Ann: hi"));
        // The count of 2 is still parsed from the WeChat bracket, but it is hidden while the title
        // is WeChat's own. A person's title shows it.
        assertEquals(2, count(wechat));
        assertFalse(wechat.getBooleanExtra("com.go.screennotify.key_is_show_message_num", true));
        Intent person = banner("com.tencent.mm", SenderNotifications.notification("Ann", "hi"));
        assertTrue(person.getBooleanExtra("com.go.screennotify.key_is_show_message_num", false));
    }
}
