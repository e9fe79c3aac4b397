/*
 * Lazily created singleton that keeps the first Context it is given and sends basic statistics
 * through StatisticsManager. uploadData only starts a new UploadTask, which calls uploadBasicInfo
 * off the main thread; each call starts its own task, with no check for one already running.
 */
package com.go.screennotify.statistic;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.DisplayHelper;

public class StatisticUploader {
    private static StatisticUploader instance;
    Context context;

    public static StatisticUploader getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticUploader(context);
        }
        return instance;
    }

    private StatisticUploader(Context context) {
        this.context = context;
    }

    public void uploadBasicInfo(Context mContext) {
        StatPrefs statPrefs = new StatPrefs(DisplayHelper.getAppContext());
        // True until the first upload has run, then stored as false, so later uploads report
        // false.
        boolean isNew = statPrefs.getBoolean("message_statistics_is_new", true);
        StatisticsManager.getInstance(context).enableLog(true);
        StatisticsManager.getInstance(mContext).upLoadBasicInfoStaticData("75", "200", false, false,
                "-1", isNew);
        statPrefs.setBoolean("message_statistics_is_new", false);
        DebugLog.log("janedoe", "upLoadBasicInfoStaticData");
    }

    public void uploadData() {
        new UploadTask(this).execute();
    }
}
