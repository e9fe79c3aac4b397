/*
 * Exercises the floating message banner through the started service under Robolectric, with
 * LiveSurfaceView as the shadow for the surface view. Each test shows a banner through AndroidHost
 * and feeds it synthetic touches. It then advances the main looper by set times to check what the
 * gestures schedule: opening the message, removing the banner, holding it near the top, or
 * blacklisting it behind an alarm. Before each test the app state is reset and the started
 * services are run again, so each test starts from AndroidHost's reset state.
 */
package com.go.screennotify.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.R;
import com.go.screennotify.TopViewSuspendedService;
import com.go.screennotify.controller.MoreSettingActivity;
import com.go.screennotify.message.BitmapCache;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.shadows.LiveSurfaceView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveSurfaceView.class)
public class MessageSurfaceViewTest {
    private Application app;
    private TopViewSuspendedService service;

    @Before
    public void startApp() throws Exception {
        AndroidHost.resetAppState();
        app = RuntimeEnvironment.getApplication();
        // The service instance that every banner is shown through and looked up in.
        service = new AndroidHost().runStartedServices().service(TopViewSuspendedService.class);
    }

    /**
     * Returns the banner's window, or null when it is not shown, as with a blacklisted title.
     */
    private MessageWindow show(String title, PendingIntent contentIntent) {
        return AndroidHost.showBanner(service, title, contentIntent);
    }

    /**
     * Sends one event stamped with the current uptime, recycles it, and runs the main looper so
     * any work the view posted in reaction has run before the caller checks state.
     */
    private static void touch(MessageSurfaceView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses at (100,100), moves once by the offset and lifts there; positive dx goes right and
     * negative dy goes up, so (0,-60) is an upward swipe.
     */
    private static void swipe(MessageSurfaceView view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    @Test
    public void tapOpensTheMessageAndRemovesTheBanner() {
        Intent open = new Intent(app, MoreSettingActivity.class);
        MessageWindow window = show("Ann", PendingIntent.getActivity(app, 0, open, 0));
        assertNotNull(window);

        touch(window.view, MotionEvent.ACTION_DOWN, 100, 100);
        // A drift of 2 by 1 pixels between down and up still counts as a tap.
        touch(window.view, MotionEvent.ACTION_UP, 102, 101);
        // Nothing starts within 200 ms; by 300 ms in all the message's activity has started, and
        // by 450 ms the banner is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(open.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNull(AndroidHost.banner(service, window.messageKey));
    }

    @Test
    public void swipeRightDismissesTheBanner() {
        MessageWindow window = show("Ann", null);
        swipe(window.view, 60, 0);
        // A 60 pixel right swipe hides the view at once with animState 2; the window itself goes
        // within 800 ms.
        assertTrue(window.view.hidden);
        assertEquals(2, window.view.animState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(AndroidHost.banner(service, window.messageKey));
    }

    @Test
    public void swipeUpHoldsTheBannerAtTheTopAndHidesTheOtherPendingOne() throws Exception {
        MessageWindow first = show("Ann", null);
        swipe(first.view, 0, -60);
        assertTrue(first.view.blacklistPending);
        // The banner settles at a fifth of the screen height; with a height of 1920 that is y =
        // 384, and waitFor holds until the layout reaches it.
        int top = (int) (DisplayHelper.screenHeight * 0.2f);
        AndroidHost.waitFor(() -> first.layoutParams.y == top);
        // no hide is posted for a pending banner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(first.view.hidden);

        MessageWindow second = show("Bob", null);
        swipe(second.view, 0, -60);
        // Holding a second banner hides the first one, which was pending.
        assertTrue(first.view.hidden);
        assertFalse(second.view.hidden);
        // the hide carries the first message, so only this app receives it
        Intent hide = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.go.screennotify.TopViewSuspendedService.hideMessage".equals(i.getAction()))
                .reduce((a, b) -> b).get();
        assertEquals("Ann", hide.getStringExtra("com.go.screennotify.key_message_title"));
        assertEquals("com.go.screennotify", hide.getPackage());
    }

    @Test
    public void swipeDownBlacklistsTheMessageUntilItsAlarmFires() {
        // Auto-schedule makes the shadow fire alarms once looper time passes them, which the test
        // relies on to end the blacklist.
        ShadowAlarmManager.setAutoSchedule(true);
        MessageWindow window = show("Ann", null);
        swipe(window.view, 0, 80);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // An 80 pixel downward swipe sets an alarm 3 minutes (180000 ms) ahead, checked within 100
        // ms.
        assertEquals(3 * 60 * 1000, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(AndroidHost.banner(service, window.messageKey));

        // blacklisted: the same message no longer shows
        assertNull(show("Ann", null));
        // Advancing three minutes fires that alarm, so the same title shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        MessageWindow again = show("Ann", null);
        assertNotNull(again);

        // blacklisted a second time: ten minutes
        swipe(again.view, 0, 80);
        alarm = alarms.peekNextScheduledAlarm();
        assertEquals(10 * 60 * 1000, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 100);
        // removed, so its drawing thread ends with the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(AndroidHost.banner(service, again.messageKey));
    }

    @Test
    public void bannerTakesThePackagesBackgroundsInTurnAndItsListedIcon() {
        BitmapCache bitmaps = BitmapCache.getInstance(app);
        MessageWindow window = show("Ann", null);
        // The first show of this title takes the package's background _2 and the icon from its
        // drawable.
        assertSame(bitmaps.getBitmapByName("msg_bg_whatapp_2"), window.view.backgroundBitmap);
        assertSame(bitmaps.getBitmap(R.drawable.more_setting_whatsapp_icon), window.view.appIconBitmap);
        show("Ann", null);
        // The window read here is the first one, so the repeat show changes that same view's
        // background to the next one, _3.
        assertSame(bitmaps.getBitmapByName("msg_bg_whatapp_3"), window.view.backgroundBitmap);
    }
}
