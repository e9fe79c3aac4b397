/*
 * Checks the accessibility path. Connecting the service sets GlobalConfig.isSettingEnable, and a
 * notification-state event carrying a Notification becomes a banner keyed by package plus title.
 */
package com.go.screennotify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.TopViewSuspendedService;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.view.MessageWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyAccessibilityServiceTest {

    @Test
    public void notificationEventBecomesABanner() throws Exception {
        AndroidHost host = new AndroidHost().runStartedServices();
        // The flag is cleared first so the following assert shows that onServiceConnected sets it.
        GlobalConfig.isSettingEnable = false;
        // Android binds the accessibility service once the user turns it on.
        NotifyAccessibilityService service = Robolectric.buildService(NotifyAccessibilityService.class).create().get();
        service.onServiceConnected();
        assertTrue(GlobalConfig.isSettingEnable);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.android.mms");
        // The notification rides in the event's parcelable data. Its two texts give the title
        // "555-0100" and the body.
        event.setParcelableData(SenderNotifications.notification("555-0100", "See you at 6"));
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();

        MessageWindow window = AndroidHost.banner(host.service(TopViewSuspendedService.class), "com.android.mms555-0100");
        assertEquals("See you at 6", window.view.realContent);
    }
}
