/*
 * Background service that starts periodic statistics uploading when created and ends it when
 * destroyed. initTasks uploads at once and then starts the scheduler, whose first check can start
 * a second upload if no upload time is stored or the stored one is eight hours old.
 */
package com.go.screennotify.statistic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;

public class DataStatisticService extends Service {

    private StatisticUploader uploader;
    private DataStatisticScheduler scheduler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.log("DataStatisticService", "onCreate");
        super.onCreate();
        initTasks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("DataStatisticService", "onStartCommand");
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DebugLog.log("DataStatisticService", "onDestroy");
        super.onDestroy();
        scheduler.stop();
    }

    private void initTasks() {
        uploader = StatisticUploader.getInstance(DisplayHelper.getAppContext());
        uploader.uploadData();
        scheduler = DataStatisticScheduler.getInstance(DisplayHelper.getAppContext());
        scheduler.start();
    }
}
