/*
 * Background task that waits one second, uploads the basic statistics through the uploader, then
 * always releases the StatisticsManager for the uploader's context.
 */
package com.go.screennotify.statistic;

import android.os.AsyncTask;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.go.screennotify.message.DebugLog;

public class UploadTask extends AsyncTask<Void, Void, Void> {
    final StatisticUploader uploader;

    public UploadTask(StatisticUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(1000);
            DebugLog.log("janedoe", " upload data task Start");
            uploader.uploadBasicInfo(uploader.context);
            DebugLog.log("janedoe", " upload data task Succeed");
        } catch (Exception e) {
            e.printStackTrace();
            // ignore
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // ignore
        } finally {
            StatisticsManager.getInstance(uploader.context).destory();
        }
        return null;
    }
}
