/*
 * Starts a lowest-priority HandlerThread in onCreate and forwards each non-null start intent, with
 * its start id, to ScreennotifyHandler on that thread. The handler runs initModules for the
 * thread-start action and then calls stopSelfSafely. The static startServiceSafely and
 * stopSelfSafely helpers take the same lock, so a start and a stop made through them never run at
 * the same moment.
 */
package com.go.screennotify;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.go.screennotify.message.RomUtil;
import com.go.screennotify.message.SpeechUtilityInit;
import com.go.screennotify.statistic.analytics.AnalyticsHelper;

/**
 * 
 * <br>类描述:在后台线程中初始化各模块的服务
 * 
 */
public class ScreennotifyService extends Service {
    
    private static final Object sLock = new Object();
	
	private ScreennotifyHandler handler = null;

	private Looper looper = null;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the looper ends the background thread, and any start messages still queued are
		// dropped without running.
		looper.quit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		HandlerThread thread = new HandlerThread(
				"ScreennotifyService", Process.THREAD_PRIORITY_LOWEST);
		thread.start();
		looper = thread.getLooper();
		handler = new ScreennotifyHandler(this, looper);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent queues nothing, so that start id never reaches stopSelfResult.
		if (intent != null) {
			Message message = this.handler.obtainMessage();
			message.arg1 = startId;
			message.obj = intent;
			this.handler.sendMessage(message);
		}
	}
	
	/**
	 * 
	 * <br>功能简述:初始化各个模块
	 */
	final void initModules() {
		// Runs on the handler thread, so analytics, speech and ROM setup happen off the main
		// thread and in this order.
		AnalyticsHelper.init(getApplicationContext());

        SpeechUtilityInit.initSpeechUtility(getApplicationContext());

        RomUtil.init();
	}
	
    /**
     * <br>功能简述:安全启动服务
     * @param context
     * @param service
     */
    public static void startServiceSafely(Context context, Intent service) {
        synchronized (sLock) {
            context.startService(service);
        }
    }
    
    /**
     * <br>功能简述:安全关闭服务
     * @param service
     * @param startId
     */
    public static void stopSelfSafely(Service service, int startId) {
        synchronized (sLock) {
            // stopSelfResult stops the service only when startId is the latest start; if a later
            // start came in, it returns false and the service keeps running.
            service.stopSelfResult(startId);
        }
        return;
    }

}
