/*
 * Drives the settings screen's message panel under Robolectric. It reports messages for four
 * packages and runs the main looper so the panel refreshes, then reads the top three rows. Next it
 * taps the statistics and speech toggles and destroys the screen. The checks cover the ranked
 * names and counts, the preference and enabled-package state each tap writes, and that no receiver
 * for the panel's refresh action stays registered after destroy.
 */
package com.go.screennotify.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.go.screennotify.R;
import com.go.screennotify.controller.SettingActivity;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.stats.StatisticsReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageInfoViewTest {

    /**
     * Reads a view's current text by id; the id must name a TextView, or the cast throws.
     */
    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsTheTopThreeAppsAndItsToggleSwitchesEveryApp() {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = screen.get();
        for (int i = 0; i < 3; i++) {
            StatisticsReporter.reportMessage("com.whatsapp");
        }
        StatisticsReporter.reportMessage("com.tencent.qqlite");
        StatisticsReporter.reportMessage("com.tencent.mobileqq");
        StatisticsReporter.reportMessage("com.android.mms");
        // Runs the work the reports queued on the main looper, so the panel shows the new counts
        // before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("WhatsApp", text(activity, R.id.message_info_appname_1));
        assertEquals("3", text(activity, R.id.message_info_num_1));
        // The two Tencent packages, one message each, are counted together under one name, giving
        // 2 and placing it above SMS with 1.
        assertEquals("QQ", text(activity, R.id.message_info_appname_2));
        assertEquals("2", text(activity, R.id.message_info_num_2));
        assertEquals("SMS", text(activity, R.id.message_info_appname_3));
        assertEquals("1", text(activity, R.id.message_info_num_3));

        activity.findViewById(R.id.message_num_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) activity.findViewById(R.id.info_setting_checkbox)).isChecked());
        // The tap turns the switch off: the per-package preference for com.tencent.mm reads false
        // even against a default of true, and no package stays enabled.
        assertFalse(new StatPrefs(activity).getBoolean("message_statistics_setting_switchcom.tencent.mm", true));
        assertTrue(GlobalConfig.enabledAppPackages.isEmpty());

        activity.findViewById(R.id.speech_open_layout).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.speech_setting_checkbox)).isChecked());
        assertTrue(new StatPrefs(activity).getBoolean("speech_open_preference", false));

        // the panel stops listening for refreshes when its screen is destroyed
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction("com.go.screennotify.refresh_messageinfoview_ui")));
    }
}
