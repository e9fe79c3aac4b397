/*
 * Covers MoreSettingActivity's screen. It tests the per-app switch list built from installed
 * message apps, the stored switches and the all-open flag, and the list rebuilt after a
 * package-added broadcast. It also tests the speech row with its one-time tip, the feedback mail,
 * the weibo link and the title that closes the screen. Each test starts from a reset process state
 * and reads its results through StatPrefs, GlobalConfig, the analytics log and Robolectric's
 * shadows.
 */
package com.go.screennotify.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.R;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.stats.StatPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {
    private Application app;
    private StatPrefs prefs;

    @Before
    public void freshProcess() throws Exception {
        // Resets before each test, so no singleton or GlobalConfig flag carries over from an
        // earlier test.
        AndroidHost.resetAppState();
        app = RuntimeEnvironment.getApplication();
        prefs = new StatPrefs(app);
    }

    /**
     * Adds the package to Robolectric's package manager, so the activity sees it as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ListView appList(MoreSettingActivity activity) {
        ListView list = activity.findViewById(R.id.app_setting_listview);
        // The main looper is idled before the list is used, so any work the activity posted there
        // has already run.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void appSwitchIsStoredAndTheListFollowsInstalls() {
        install("com.tencent.mm");
        install("com.whatsapp");
        MoreSettingActivity activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        ListView list = appList(activity);
        // Only the two installed message apps appear, ordered with com.whatsapp at position 1.
        assertEquals(2, list.getAdapter().getCount());

        // Clicking com.whatsapp's row turns its switch off in the checkbox, the stored switch and
        // enabledAppPackages; the all-open flag stays true because com.tencent.mm is still on.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.setting_checkbox)).isChecked());
        assertFalse(prefs.getBoolean("message_statistics_setting_switchcom.whatsapp", true));
        assertTrue(prefs.getBoolean("message_statistics_is_all_open", false));
        assertFalse(GlobalConfig.enabledAppPackages.contains("com.whatsapp"));
        assertTrue(GlobalConfig.enabledAppPackages.contains("com.tencent.mm"));
        assertTrue(ShadowLog.getLogsForTag("analytics").stream()
                .anyMatch(log -> log.msg.equals("event: whatsapp_open_num {type=0}")));

        install("jp.naver.line.android");
        // After the package-added broadcast and an idle, the rebuilt list has three rows.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:jp.naver.line.android")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, appList(activity).getAdapter().getCount());
    }

    @Test
    public void switchingOffTheLastAppClearsTheAllOpenFlag() {
        install("com.whatsapp");
        MoreSettingActivity activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        ListView list = appList(activity);
        // With only one app installed, switching it off clears is_all_open; switching it back on
        // sets that flag again, along with the app's own switch.
        list.getChildAt(0).performClick();
        assertFalse(prefs.getBoolean("message_statistics_is_all_open", true));
        list.getChildAt(0).performClick();
        assertTrue(prefs.getBoolean("message_statistics_is_all_open", false));
        assertTrue(prefs.getBoolean("message_statistics_setting_switchcom.whatsapp", false));
    }

    @Test
    public void speechRowTogglesAndShowsItsTipOnlyTheFirstTime() {
        MoreSettingActivity activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        // The first click turns speech on, stores the setting and shows the tip dialog; it also
        // sends the refresh broadcast that MessageInfoView's receiver handles.
        activity.findViewById(R.id.speech_open_layout).performClick();
        assertTrue(prefs.getBoolean("speech_open_preference", false));
        assertTrue(((CheckBox) activity.findViewById(R.id.speech_setting_checkbox)).isChecked());
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.speech_setting_tip_text), shadowOf(tip).getMessage().toString());
        assertEquals("com.go.screennotify.refresh_messageinfoview_ui",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // The second click turns speech off and opens no new dialog, so the tip was shown only
        // once.
        activity.findViewById(R.id.speech_open_layout).performClick();
        assertFalse(prefs.getBoolean("speech_open_preference", true));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void feedbackDialogSendsAMailWithDeviceInfo() {
        MoreSettingActivity activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        activity.findViewById(R.id.more_setting_contact_us_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  the banner is too small ");
        // The entered text is trimmed and starts the mail body; device info such as the SDK level
        // follows after a newline.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The mail activity starts only after a main-looper idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("the banner is too small\n"));
        assertTrue(body.contains("SDK:35"));
    }

    @Test
    public void weiboLinkOpensOrToastsAndTitleCloses() {
        MoreSettingActivity activity = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        // The first click starts the view intent. Once checkActivities makes unresolvable intents
        // fail, the same click shows the not-found toast instead.
        activity.findViewById(R.id.about_us_weibo).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.about_us_weibo).performClick();
        assertEquals(activity.getString(R.string.more_setting_contact_us_mail_not_find), ShadowToast.getTextOfLatestToast());

        // Clicking the title row finishes the activity.
        activity.findViewById(R.id.more_setting_title_layout).performClick();
        assertTrue(activity.isFinishing());
    }
}
