/*
 * Checks which notifications DisplayHelper.showMessage turns into banner broadcasts and which it
 * drops. Each case is counted through the application's recorded broadcasts. PendingMessageCache
 * is shared state that the second test fills and then empties to block one title and then release
 * it.
 */
package com.go.screennotify.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts only the show-and-hide banner broadcasts. The recorded list grows over a whole test,
     * so later asserts are cumulative totals.
     */
    private int bannersSent() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.go.screennotify.TopViewSuspendedService.showAndHideMessage".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void runningNoticesSkypeLinesAndChatHeadNoticesAreDropped() {
        DisplayHelper.showMessage("com.tencent.mobileqq", "QQ is running", "tap for details", 1, true, null);
        DisplayHelper.showMessage("com.tencent.qqlite", "QQ", "QQ\u540e\u53f0\u8fd0\u884c\u4e2d", 1, true, null);
        DisplayHelper.showMessage("com.skype.rover", "Ann", "Ann: hello", 1, true, null);
        DisplayHelper.showMessage("com.facebook.orca", "Chat heads active", "Start a conversation", 1, true, null);
        // None of these four makes a banner: a QQ title saying it is running, a qqlite fixed
        // background text, a Skype body that repeats the sender as "Ann: ", and Facebook's
        // chat-heads title with its stock body.
        assertEquals(0, bannersSent());

        DisplayHelper.showMessage("com.skype.rover", "Ann", "hello", 1, true, null);
        DisplayHelper.showMessage("com.facebook.orca", "Chat heads active", "hello", 1, true, null);
        DisplayHelper.showMessage("com.tencent.mobileqq", "Ann", "QQ is running", 1, true, null);
        // The same titles with other bodies pass, and so does the running text used as a body, so
        // a drop needs both the title and the body to match.
        assertEquals(3, bannersSent());
    }

    @Test
    public void blacklistedMessageIsDroppedUntilItsEntryIsRemoved() {
        // what a downward swipe stores, keyed by the displayed title and the package
        PendingMessageCache.getInstance().putMessage("Team" + "com.tencent.mobileqq", "com.tencent.mobileqq");
        // The title loses its count before the lookup, so "Team (2 new)" still matches the stored
        // "Team" entry.
        DisplayHelper.showMessage("com.tencent.mobileqq", "Team (2 new)", "hi", 2, true, null);
        assertEquals(0, bannersSent());
        DisplayHelper.showMessage("com.tencent.mobileqq", "Other", "hi", 1, true, null);
        assertEquals(1, bannersSent());

        PendingMessageCache.getInstance().removeImMessage("Team" + "com.tencent.mobileqq", "com.tencent.mobileqq");
        DisplayHelper.showMessage("com.tencent.mobileqq", "Team (2 new)", "hi", 2, true, null);
        assertEquals(2, bannersSent());
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // The banner's map key is the package followed by the bare title, which is the reverse of
        // the blacklist key order.
        assertEquals("com.tencent.mobileqqTeam", last.getStringExtra("com.go.screennotify.message_map_key"));
    }
}
