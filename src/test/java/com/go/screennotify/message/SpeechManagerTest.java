/*
 * Drives spoken announcements from the settings screen down to the TextToSpeech shadow. Each test
 * resets app state, builds SettingActivity and runs the services it started. Speech is switched on
 * through the layout click, then the screen is locked, and only then are messages shown, because
 * nothing is spoken while unlocked. Speech arrives after a delay, so the helpers step the main
 * looper past 400 ms, confirm silence, and then wait for the text. One test instead checks that
 * the voice dialog in MoreSettingActivity stores its choice in StatPrefs.
 */
package com.go.screennotify.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.R;
import com.go.screennotify.controller.MoreSettingActivity;
import com.go.screennotify.controller.SettingActivity;
import com.go.screennotify.stats.StatPrefs;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest {
    private SettingActivity activity;

    @Before
    public void startApp() throws Exception {
        // Shared static state is reset before the activity is built, so settings and banners from
        // earlier tests do not carry over.
        AndroidHost.resetAppState();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        new AndroidHost().runStartedServices();
    }

    private void lockScreenWithSpeechOn() {
        activity.findViewById(R.id.speech_open_layout).performClick();
        // The screen-off broadcast is only delivered when the main looper idles.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Returns null until any TextToSpeech instance has been made.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    private static String spokenAfterHalfASecond() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After 400 ms nothing is spoken yet. Another 150 ms passes the delay, then the helper
        // waits, because speaking may finish off the main looper.
        assertNull(lastSpoken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AndroidHost.waitFor(() -> lastSpoken() != null);
        return lastSpoken();
    }

    @Test
    public void lockedScreenSpeaksTheMessageWithTheStoredSettings() throws Exception {
        lockScreenWithSpeechOn();
        DisplayHelper.showMessage("com.whatsapp", "Ann", "hello", 1, true, null);

        // The spoken text joins the app label, the title and the body with colons. The volume of
        // 0.5 and stream 3 (the music stream's value) come from the stored speech settings.
        assertEquals("WhatsApp:Ann:hello:::", spokenAfterHalfASecond());
        assertEquals(0.5f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
        assertEquals(3, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
    }

    @Test
    public void twoMessagesWithinHalfASecondAreEachSpoken() throws Exception {
        lockScreenWithSpeechOn();
        DisplayHelper.showMessage("com.whatsapp", "Ann", "hello", 1, true, null);
        DisplayHelper.showMessage("com.whatsapp", "Bob", "hi", 1, true, null);
        spokenAfterHalfASecond();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The second message is spoken after the first rather than replacing it, and both keep
        // their arrival order.
        AndroidHost.waitFor(() -> shadowOf(tts).getSpokenTextList().size() == 2);
        assertEquals(List.of("WhatsApp:Ann:hello:::", "WhatsApp:Bob:hi:::"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void textIsCutToFiftyCharactersAndQqDropsTheCountFromTheTitle() throws Exception {
        lockScreenWithSpeechOn();
        DisplayHelper.showMessage("com.tencent.mobileqq", "Team (3 new)", "a very long message that goes on and on and on",
                3, true, null);
        String spoken = spokenAfterHalfASecond();
        // The 50-character cut covers the whole string including "QQ:Team:", so the trailing
        // colons are cut off too. The title is spoken with its count removed.
        assertEquals(50, spoken.length());
        assertEquals("QQ:Team:a very long message that goes on and on an", spoken);
    }

    @Test
    public void nothingIsSpokenWhileUnlocked() throws Exception {
        activity.findViewById(R.id.speech_open_layout).performClick();
        DisplayHelper.showMessage("com.whatsapp", "Ann", "hello", 1, true, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The real sleep gives any speech running off the looper time to show up before the null
        // check.
        Thread.sleep(200);
        assertNull(lastSpoken());
    }

    @Test
    public void voiceDialogStoresTheChosenVoice() {
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        more.findViewById(R.id.speech_voicer_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picking item 1 of the voice list stores "vixf" under voicer_preference.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("vixf", new StatPrefs(RuntimeEnvironment.getApplication()).getString("voicer_preference", ""));
    }
}
