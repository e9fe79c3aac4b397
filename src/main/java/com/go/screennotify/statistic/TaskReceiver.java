/*
 * Broadcast receiver that the scheduler registers for its alarm action; on that action it runs the
 * scheduler's check, which uploads if due and arms the next alarm.
 */
package com.go.screennotify.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.screennotify.message.DebugLog;

class TaskReceiver extends BroadcastReceiver {
    final DataStatisticScheduler scheduler;

    TaskReceiver(DataStatisticScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        DebugLog.log("DataStatisticScheduler", "action = " + action);

        // A null action throws inside the try, so it and any failure of the check are only logged.
        try {
            if (action.equals("com.go.screennotify.statistic.DataStatisticScheduler.ACTION_REQUEST")) {
                scheduler.checkAndSchedule();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("DataStatisticScheduler", "TaskReceiver onReceive err, action = " + action);
        }
    }

}
