/*
 * Checks daily message statistics in StatisticsReporter. reportMessage adds to per-package counts
 * in StatPrefs. A date change, by broadcast or by checkChangeDate, moves the stored day to
 * yesterday, zeroes the counts and logs one "msg_num" level event for the day's total. The events
 * are read back from the "analytics" log tag.
 */
package com.go.screennotify.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsReporterTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final StatPrefs prefs = new StatPrefs(app);

    private static List<String> levelEvents() {
        return ShadowLog.getLogsForTag("analytics").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("event: msg_num")).collect(Collectors.toList());
    }

    @Test
    public void dateChangeMovesTodayToYesterdayAndReportsTheLevel() {
        long yesterday = System.currentTimeMillis() - DAY;
        // Storing yesterday's time as today makes the next date check see a new day.
        prefs.setLong("message_statisticsmessage_statistics_today", yesterday);
        for (int i = 0; i < 20; i++) {
            StatisticsReporter.reportMessage("com.whatsapp");
        }
        for (int i = 0; i < 5; i++) {
            StatisticsReporter.reportMessage("com.tencent.qqlite");
        }
        // qqlite messages are counted under the mobileqq key, and qqlite's own key stays 0.
        assertEquals(5, prefs.getInt(MessageStatKeys.getMessageNumKey("com.tencent.mobileqq"), 0));
        assertEquals(0, prefs.getInt(MessageStatKeys.getMessageNumKey("com.tencent.qqlite"), 0));

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(yesterday, prefs.getLong("message_statisticsmessage_statistics_yesterday", 0));
        assertTrue(prefs.getLong("message_statisticsmessage_statistics_today", 0) > yesterday);
        // The -1 defaults make a removed key fail, so the counts must have been stored as 0. The
        // total of 25 across packages gives level 2.
        assertEquals(0, prefs.getInt(MessageStatKeys.getMessageNumKey("com.whatsapp"), -1));
        assertEquals(0, prefs.getInt(MessageStatKeys.getMessageNumKey("com.tencent.mobileqq"), -1));
        assertEquals(List.of("event: msg_num {lv=2}"), levelEvents());

        // the same day again: nothing moves
        StatisticsReporter.reportMessage("com.whatsapp");
        StatisticsReporter.checkChangeDate();
        assertEquals(1, prefs.getInt(MessageStatKeys.getMessageNumKey("com.whatsapp"), 0));
        assertEquals(1, levelEvents().size());
    }

    @Test
    public void levelsFollowTheDaysTotal() {
        // Each pair sits on either side of a level boundary. The boundaries are 20, 40, 80, 120,
        // 160 and 240, and the lower bound is inclusive: 19 gives level 1 and 20 gives level 2.
        int[] totals = {19, 20, 39, 40, 79, 80, 119, 120, 159, 160, 239, 240};
        String[] levels = {"1", "2", "2", "3", "3", "4", "4", "5", "5", "6", "6", "7"};
        for (int i = 0; i < totals.length; i++) {
            prefs.setLong("message_statisticsmessage_statistics_today", System.currentTimeMillis() - DAY);
            prefs.setInt(MessageStatKeys.getMessageNumKey("com.android.mms"), totals[i]);
            StatisticsReporter.checkChangeDate();
            List<String> events = levelEvents();
            assertEquals(totals[i] + " messages", "event: msg_num {lv=" + levels[i] + "}", events.get(events.size() - 1));
        }
    }

    @Test
    public void firstCheckOnlyRecordsTheDayAndEmptyPackagesAreNotCounted() {
        // With no stored day the first check only records it and logs nothing.
        StatisticsReporter.checkChangeDate();
        assertTrue(prefs.getLong("message_statisticsmessage_statistics_today", -1) > 0);
        assertTrue(levelEvents().isEmpty());

        // Empty and null packages are skipped without throwing, which the test checks as no
        // broadcast being sent.
        StatisticsReporter.reportMessage("");
        StatisticsReporter.reportMessage(null);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
