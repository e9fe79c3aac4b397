/*
 * Checks the statistics upload schedule of DataStatisticService. Uploads are read back as rows of
 * StaticDataContentProvider, and the last upload time is read from the scheduler's preferences.
 * Each firing of the alarm either uploads, when 8 hours have passed since the stored time, or
 * re-arms for the rest of the window. Destroying the service removes its alarm.
 */
package com.go.screennotify.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.go.screennotify.AndroidHost;
import com.go.screennotify.StaticDataContentProvider;
import com.go.screennotify.stats.StatPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DataStatisticServiceTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void freshProcess() throws Exception {
        AndroidHost.resetAppState();
        app = RuntimeEnvironment.getApplication();
        // The shadow alarm manager lets the tests look at the next scheduled alarm and fire it by
        // hand.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<String> uploads() {
        List<String> rows = new ArrayList<>();
        // Rows are ordered by _id, so they are listed in upload order.
        try (Cursor cursor = app.getContentResolver().query(StaticDataContentProvider.newDataUri,
                new String[] {"data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    private long lastUploadTime() {
        return app.getSharedPreferences("sharep_DataStatisticScheduler", 0).getLong("upload_time_getserverdata", 0);
    }

    private void fireNextAlarm() {
        // Firing the alarm and then idling the main looper runs the service's handling of that
        // alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceUploadsOnCreateAndOnFirstRunThenArmsTheEightHourCheck() throws Exception {
        new AndroidHost().runStartedServices();
        // once from onCreate, once from the scheduler's first run (no upload time stored yet)
        AndroidHost.waitFor(() -> uploads().size() == 2);
        // The two rows differ only in the last field. After the first upload the "is new" flag is
        // false.
        assertEquals(List.of("75||200||false||false||-1||true", "75||200||false||false||-1||false"), uploads());
        assertFalse(new StatPrefs(app).getBoolean("message_statistics_is_new", true));
        long armed = lastUploadTime() + 8 * HOUR;
        // The alarm is set 8 hours after the stored upload time, within one second.
        assertEquals(armed, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);

        // the alarm checks again: not due, so it only re-arms
        fireNextAlarm();
        // The sleep gives a background upload time to appear if the not-due check had uploaded.
        Thread.sleep(1500);
        assertEquals(2, uploads().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dueCheckUploadsAndNotDueWaitsForTheRestOfTheWindow() throws Exception {
        // Creating the service alone, without the host, already makes both uploads.
        ServiceController<DataStatisticService> service = Robolectric.buildService(DataStatisticService.class).create();
        AndroidHost.waitFor(() -> uploads().size() == 2);

        long now = System.currentTimeMillis();
        app.getSharedPreferences("sharep_DataStatisticScheduler", 0).edit()
                .putLong("upload_time_getserverdata", now - 3 * HOUR).commit();
        fireNextAlarm();
        // The stored time is 3 hours old, so the check does not upload. It re-arms 8 − 3 = 5 hours
        // from now and leaves the stored time as it was.
        assertEquals(now + 5 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
        assertEquals(now - 3 * HOUR, lastUploadTime());

        app.getSharedPreferences("sharep_DataStatisticScheduler", 0).edit()
                .putLong("upload_time_getserverdata", now - 9 * HOUR).commit();
        // A stored time 9 hours old is due, so one more upload is made, the time is restamped, and
        // the next alarm is 8 hours after that time.
        fireNextAlarm();
        AndroidHost.waitFor(() -> uploads().size() == 3);
        assertTrue(lastUploadTime() >= now);
        assertEquals(lastUploadTime() + 8 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);

        service.destroy();
        // Destroying the service leaves no alarm scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // created again in the same process: its alarm is handled again, and it stops again
        service = Robolectric.buildService(DataStatisticService.class).create();
        app.getSharedPreferences("sharep_DataStatisticScheduler", 0).edit()
                .putLong("upload_time_getserverdata", now - 3 * HOUR).commit();
        // A new instance in the same process still handles the alarm: 3 hours old again gives a
        // 5-hour re-arm.
        fireNextAlarm();
        assertEquals(now + 5 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
        service.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
