/*
 * Drives the overlay service's banner windows end to end. The app starts with SettingActivity, its
 * started services run through AndroidHost, and each test shows banners and moves the main
 * looper's clock forward to check when they hide and leave messageMap. The tests cover the test
 * button, banners held while locked, a banner refreshed under the same key, a stack of four with
 * the oldest hidden on the fifth, and a swiped-up pending banner kept out of that count.
 * LiveSurfaceView is installed as a shadow for every test.
 */
package com.go.screennotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.go.screennotify.controller.SettingActivity;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.shadows.LiveSurfaceView;
import com.go.screennotify.view.MessageWindow;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveSurfaceView.class)
public class TopViewSuspendedServiceTest {
    private SettingActivity activity;
    private TopViewSuspendedService service;

    @Before
    public void startApp() throws Exception {
        // Runs before the activity is built, so the app starts with none of an earlier test's
        // singletons or GlobalConfig flags.
        AndroidHost.resetAppState();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // This is the service instance created from the activity's start requests; the tests read
        // its messageMap directly.
        service = new AndroidHost().runStartedServices().service(TopViewSuspendedService.class);
    }

    @Test
    public void testButtonShowsBannerThenHidesAndRemovesIt() throws Exception {
        activity.findViewById(R.id.button_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Uptime at the moment the banner was shown; the hide checks below are measured from it.
        long shown = SystemClock.uptimeMillis();

        // The key is the package name followed by the title, which is the same way showBanner
        // builds its lookup.
        MessageWindow window = service.messageMap.get("com.go.screennotifyTitleTitleTitle1");
        assertNotNull(window);
        assertEquals("TitleTitleTitle1", window.view.title);
        assertEquals("1ContentContentContentContentContentContentContentContent", window.view.content);
        assertEquals("1 new", window.view.countText);
        // Waits for the animation to bring animState to 1; the banner is not hidden yet at that
        // point.
        AndroidHost.waitFor(() -> window.view.animState == 1);
        assertFalse(window.view.hidden);

        // waiting for the animation runs frames, which move the clock too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 4800 - SystemClock.uptimeMillis()));
        // The banner is still up 4800 ms after it was shown and hidden 300 ms later, so its hide
        // time falls between 4800 and 5100 ms.
        assertFalse(window.view.hidden);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(window.view.hidden);
        // Hiding leaves the window in messageMap; it is removed only after a further delay, within
        // 800 ms here.
        assertSame(window, service.messageMap.get(window.messageKey));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(service.messageMap.get(window.messageKey));
    }

    private MessageWindow show(String title) {
        return AndroidHost.showBanner(service, title, null);
    }

    @Test
    public void bannersStayWhileLockedAndHideFiveSecondsAfterUnlock() {
        MessageWindow before = show("Ann");
        // After screen off, banners shown before it and during it both stay up well past their
        // usual five seconds.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        MessageWindow whileLocked = show("Bob");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(before.view.hidden);
        assertFalse(whileLocked.view.hidden);

        // Unlocking starts the timer for both banners, including the one shown while locked, and
        // both hide between 4800 and 5800 ms later.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertFalse(before.view.hidden);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(before.view.hidden);
        assertTrue(whileLocked.view.hidden);
    }

    @Test
    public void sameKeyRefreshesTheWindowAndRestartsItsTimer() {
        MessageWindow window = show("Ann");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The same package and title give the same key, so the existing window takes the new
        // content instead of a new banner being made.
        DisplayHelper.showMessage("com.whatsapp", "Ann", "again", 1, true, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(window, AndroidHost.banner(service, window.messageKey));
        assertEquals("again", window.view.content);
        assertFalse(window.view.hidden);
        // The timer restarted at the second message: the banner is still up 2 s after it and
        // hidden 6 s after it, 10 s after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(window.view.hidden);
    }

    @Test
    public void newBannersSlideOlderOnesUpAndTheFifthHidesTheOldest() throws Exception {
        MessageWindow[] windows = new MessageWindow[5];
        for (int i = 0; i < 4; i++) {
            windows[i] = show("From" + i);
        }
        // Each new banner adds one to the slideCount of every older banner, so the first of four
        // has 3 and the newest has 0.
        assertEquals(3, windows[0].view.slideCount);
        assertEquals(2, windows[1].view.slideCount);
        assertEquals(1, windows[2].view.slideCount);
        assertEquals(0, windows[3].view.slideCount);
        // the older banners move up on screen while the newest stays at its place
        int start = windows[3].layoutParams.y;
        AndroidHost.waitFor(() -> windows[0].layoutParams.y < start && windows[2].layoutParams.y < start);

        // A fifth banner hides the oldest (animState 2) while the other three each move up one
        // slot.
        windows[4] = show("From4");
        assertTrue(windows[0].view.hidden);
        assertEquals(2, windows[0].view.animState);
        assertEquals(3, windows[1].view.slideCount);
        assertEquals(1, windows[3].view.slideCount);
        assertFalse(windows[1].view.hidden);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(AndroidHost.banner(service, windows[0].messageKey));
    }

    @Test
    public void pendingBannerKeepsItsSlotOutOfTheCount() {
        MessageWindow pending = show("Pending");
        // A touch broadcast of type 9 for this key, the test's swipe-up, marks the banner as
        // pending.
        Intent swipeUp = new Intent("com.go.screennotify.touch_message")
                .putExtra("com.go.screennotify.touch_message_type", 9)
                .putExtra("com.go.screennotify.message_map_key", pending.messageKey);
        activity.sendBroadcast(swipeUp);
        shadowOf(Looper.getMainLooper()).idle();
        MessageWindow[] windows = new MessageWindow[5];
        for (int i = 0; i < 4; i++) {
            windows[i] = show("From" + i);
        }
        // four others beside one pending stay within the limit (4 + 1): the oldest keeps slot 3
        assertEquals(3, windows[0].view.slideCount);
        assertFalse(windows[0].view.hidden);
        windows[4] = show("From4");
        assertTrue(windows[0].view.hidden);
        // The pending banner keeps slideCount 0 and stays shown, even though five banners came
        // after it.
        assertEquals(0, pending.view.slideCount);
        assertFalse(pending.view.hidden);
    }
}
