/*
 * Feeds posted notifications to the notification listener service and checks the banners held by
 * TopViewSuspendedService. A banner is found by the key of package plus title. Turning an app off
 * is a stored preference followed by a list-change broadcast.
 */
package com.go.screennotify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.TopViewSuspendedService;
import com.go.screennotify.view.MessageWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyAccessibilityForJBMR2Test {
    private AndroidHost host;

    @Before
    public void startApp() throws Exception {
        AndroidHost.resetAppState();
        host = new AndroidHost().runStartedServices();
    }

    private void post(String packageName, Notification notification) {
        // The main looper is idled after each post so the banner is in place before the test looks
        // it up.
        host.service(NotifyAccessibilityForJBMR2.class).onNotificationPosted(
                SenderNotifications.posted(packageName, notification));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationOfAnInstalledAppBecomesABannerWithItsIcon() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // WeChat is installed first so its icon can be loaded and cached under the package name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        post("com.tencent.mm", SenderNotifications.notification("Ann", "[3条]Ann: hello"));

        // The WeChat body "[3..]Ann: hello" gives the title Ann, the body hello and a count text
        // of "3 new".
        MessageWindow window = AndroidHost.banner(host.service(TopViewSuspendedService.class), "com.tencent.mmAnn");
        assertNotNull(window);
        assertEquals("Ann", window.view.realTitle);
        assertEquals("hello", window.view.realContent);
        assertEquals("3 new", window.view.countText);
        assertNotNull(BitmapCache.getInstance().getCachedBitmap("com.tencent.mm"));
    }

    @Test
    public void notificationsOfSwitchedOffOrUnlistedAppsAreIgnored() {
        // The switch is saved with commit and the list-change broadcast is sent, so the service
        // reloads which apps to show before the posts arrive.
        RuntimeEnvironment.getApplication().getSharedPreferences("message_statistics_prefrence", 0).edit()
                .putBoolean("message_statistics_setting_switchcom.whatsapp", false).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new android.content.Intent("com.go.screennotify.changeShowMessageAppPackageNameList"));
        shadowOf(Looper.getMainLooper()).idle();

        post("com.whatsapp", SenderNotifications.notification("Ann", "hello"));
        // This package is in no list at all, so it also gets no banner.
        post("org.example.chat", SenderNotifications.notification("Ann", "hello"));
        assertNull(AndroidHost.banner(host.service(TopViewSuspendedService.class), "com.whatsappAnn"));
        assertNull(AndroidHost.banner(host.service(TopViewSuspendedService.class), "org.example.chatAnn"));
    }
}
