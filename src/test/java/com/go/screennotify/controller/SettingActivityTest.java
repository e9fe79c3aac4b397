/*
 * Covers SettingActivity, the main screen. Its two panels swap when the notification listener
 * connects, and its buttons open the listener settings and MoreSettingActivity. The guide pager
 * picks its image set by locale and scrolls on a timer. A weibo tip appears for the given
 * subscriber id until it is closed, and that choice is then kept in StatPrefs.
 */
package com.go.screennotify.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.R;
import com.go.screennotify.stats.StatPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void freshProcess() throws Exception {
        // Resets the GlobalConfig flags, isSettingEnable among them, so the setting panel starts
        // out visible.
        AndroidHost.resetAppState();
    }

    @Test
    public void panelsFollowTheListenerAndButtonsOpenTheirScreens() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View settingPanel = activity.findViewById(R.id.setting_layout);
        View infoPanel = activity.findViewById(R.id.message_info_layout);
        assertEquals(View.VISIBLE, settingPanel.getVisibility());
        assertEquals(View.GONE, infoPanel.getVisibility());
        assertEquals(activity.getString(R.string.setting_info_for_4_3_up),
                ((TextView) activity.findViewById(R.id.setting_info)).getText().toString());

        // the notification listener connects
        new AndroidHost().runStartedServices();
        // Running the services connects the listener, and its broadcast makes the activity swap
        // the two panels.
        assertEquals(View.GONE, settingPanel.getVisibility());
        assertEquals(View.VISIBLE, infoPanel.getVisibility());

        activity.findViewById(R.id.setting_button).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.button_more_setting).performClick();
        assertEquals(MoreSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pressing back does not finish this screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    private static List<Integer> pageImages(ViewPager pager) {
        List<Integer> images = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page is identified by the drawable resource its background was created from.
            images.add(shadowOf(pager.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        return images;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void guideShowsTheChineseSetAndScrollsBackAndForth() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pageImages(pager).contains(R.drawable.guide_info_1));

        // The pager moves one page every 3 s and turns at each end: forward to 3, back to 0, then
        // forward again.
        int[] expected = {0, 1, 2, 3, 2, 1, 0, 1};
        for (int page : expected) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(page, pager.getCurrentItem());
        }
        activity.finish();
    }

    @Test
    public void englishGuideAndNoWeiboTipOutsideChina() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.guide_viewpager);
        // Under the default locale the English image set is used and the weibo tip stays hidden.
        assertTrue(pageImages(pager).contains(R.drawable.guide_info_en_1));
        assertEquals(View.GONE, activity.findViewById(R.id.tips_weibo_layout).getVisibility());
    }

    @Test
    public void weiboTipShowsForChinaCarriersUntilClosed() {
        Context app = RuntimeEnvironment.getApplication();
        // The subscriber id is set before the activity is built, because the tip's visibility is
        // decided when the activity starts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View tip = activity.findViewById(R.id.tips_weibo_layout);
        assertEquals(View.VISIBLE, tip.getVisibility());

        tip.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Closing the tip hides it and stores is_click_close as false; a newly started activity
        // then keeps the tip hidden.
        activity.findViewById(R.id.setting_close).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(new StatPrefs(app).getBoolean("message_statistics_is_click_close", true));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tips_weibo_layout).getVisibility());
    }
}
