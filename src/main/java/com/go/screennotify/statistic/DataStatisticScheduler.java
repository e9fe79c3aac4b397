/*
 * Runs the statistics upload roughly once every eight hours. It stores the time of the last upload
 * in shared preferences and arms a one-shot wake-up alarm for when the next upload is due. A
 * single instance owns the alarm and a receiver registered for the alarm's broadcast. Each time
 * the alarm fires, the receiver calls checkAndSchedule, which uploads if due and arms the next
 * alarm, so the cycle keeps going after start. stop unregisters the receiver, cancels the alarm
 * and clears the instance.
 */
package com.go.screennotify.statistic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;

public class DataStatisticScheduler {

    private static DataStatisticScheduler instance;
    private Context context;
    private AlarmManager alarmManager;
    private TaskReceiver receiver;

    private DataStatisticScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.go.screennotify.statistic.DataStatisticScheduler.ACTION_REQUEST");
        receiver = new TaskReceiver(this);

        // The alarm broadcast reaches only this dynamically registered receiver. It stays
        // registered until stop() is called, which also drops this instance so that the next
        // getInstance registers a new one.
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * Synchronized so that concurrent callers share one instance, and with it one registered
     * receiver; the Context from the first call is the one kept.
     */
    public static synchronized DataStatisticScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new DataStatisticScheduler(context);
        }
        return instance;
    }

    public void start() {
        checkAndSchedule();
    }

    final void checkAndSchedule() {
        long lastUploadTime;
        long interval = 8 * 60 * 60 * 1000;//8 hours
        long now = System.currentTimeMillis();
        lastUploadTime = readLastUploadTime();

        // Three cases upload now and re-arm for the full eight hours: no stored time, eight hours
        // or more elapsed, or a stored time equal to or later than now, as after the clock moves
        // back. Otherwise the alarm is set for what remains; for example, a last upload three
        // hours ago gives 8 h − 3 h = 5 h.
        if (lastUploadTime == 0 || (now - lastUploadTime) >= interval || (now - lastUploadTime) <= 0) {
            StatisticUploader uploader = StatisticUploader.getInstance(DisplayHelper.getAppContext());
            uploader.uploadData();
            interval = 8 * 60 * 60 * 1000;
            // Saved with commit, so the time is on disk before the next alarm is armed.
            saveLastUploadTime(now);
        } else {
            interval = interval - (now - lastUploadTime);
        }

        scheduleAlarm(interval);
    }

    private long readLastUploadTime() {
        SharedPreferences sp = context.getSharedPreferences("sharep_DataStatisticScheduler", Context.MODE_PRIVATE);
        long time = 0;
        if (sp != null) {
            time = sp.getLong("upload_time_getserverdata", 0);
        }
        return time;
    }

    private void saveLastUploadTime(long time) {
        SharedPreferences sp = context.getSharedPreferences("sharep_DataStatisticScheduler", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putLong("upload_time_getserverdata", time).commit();
        }
    }

    private void scheduleAlarm(long millis) {
        try {
            long nextUpdateTime = System.currentTimeMillis() + millis;
            Intent intent = new Intent("com.go.screennotify.statistic.DataStatisticScheduler.ACTION_REQUEST");
            // stop builds an equal Intent with the same request code, so the PendingIntent it
            // cancels matches this one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdateTime, pendingIntent);
        } catch (Exception e) {
            DebugLog.log("DataStatisticScheduler", "DataStatisticScheduler error");
        }
    }

    public synchronized void stop() {
        context.unregisterReceiver(receiver);
        instance = null;
        Intent intent = new Intent("com.go.screennotify.statistic.DataStatisticScheduler.ACTION_REQUEST");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

}
