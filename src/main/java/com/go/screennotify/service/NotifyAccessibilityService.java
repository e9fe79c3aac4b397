/*
 * Handles notifications from accessibility events, which carry the posted Notification as their
 * parcelable data. On connection the service limits events to notification state changes. Each
 * such event from an enabled package has its image cached through BitmapCache and its first text
 * read from the content view, and the results go to NotificationTextExtractor.sendNotification,
 * all inside the event callback. The serviceConnected flag is set on connection and cleared by
 * onInterrupt; GlobalConfig.isSettingEnable is set on connection and cleared by onDestroy.
 */
package com.go.screennotify.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityEvent;

import com.go.screennotify.message.DebugLog;
import com.go.screennotify.message.GlobalConfig;

/**
 * Accessibility service that handles notification state changes.
 */
public class NotifyAccessibilityService extends AccessibilityService {

    /**
     * Handles only notification-state-change events from packages in GlobalConfig.enabledAppPackages;
     * everything else returns early or falls through the switch.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    	DebugLog.log("devtester", "onAccessibilityEvent");
        if(null == event){return;}
        
        String packageName = event.getPackageName() + "";
        DebugLog.log("NotifyAccessibilityService", "onAccessibilityEvent packageName = " + packageName);

        if(!GlobalConfig.enabledAppPackages.contains(packageName)){
        	DebugLog.log("NotifyAccessibilityService", "Not contains this application!!!!!!!");
        	return;
        }
        switch (event.getEventType()) {
			case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED: 
				// Only events whose parcelable data is a Notification are handled; any other data
				// is logged and ignored.
				if (event.getParcelableData() instanceof Notification) {
		            Notification notification = (Notification) event.getParcelableData();
		            if(notification != null){
		               // extractBitmap already caches the image under the package; the icon loaded
		               // below only fills the icon cache, and its result is not used here.
		               Bitmap bitmap = BitmapCache.getInstance().extractBitmap(getApplicationContext(), notification.contentView, packageName);
		               //is this icon too tiny?
		               if( bitmap==null || ( bitmap!=null && bitmap.getHeight() < 100 ) ){
	            		   //load icon from package.
		            	   BitmapCache.getInstance().loadAppIcon(getApplicationContext(), packageName);
		               }
		               
		               // Only the content view is read, with no big-content or ticker fallback,
		               // and the call is not wrapped, so an exception leaves the event callback.
		               String message = NotificationTextExtractor.getFirstText(getApplicationContext(), notification.contentView, "");	               
		               NotificationTextExtractor.sendNotification(getApplicationContext(), notification, packageName, message);
		            }else{
		            	DebugLog.log("NotifyAccessibilityService", "onAccessibilityEvent : notification == null");
		            }
				}else{
		        	DebugLog.log("NotifyAccessibilityService", "onAccessibilityEvent : is not notification!!!");
		        }
			break;		
        }
    }

    @Override
    public void onCreate() {
    	DebugLog.log("NotifyAccessibilityService", "NotifyAccessibilityService onCreate");
        initialize();        
        super.onCreate();
    }

    /**
     * Callback for interrupt events.
     */
    @Override
    public void onInterrupt() {
    	DebugLog.log("NotifyAccessibilityService", "NotifyAccessibilityService onInterrupt");
        // Clearing the flag lets the next onServiceConnected run the setup again.
        serviceConnected = false;
    }

    private void initialize(){
    }
    
    /**
     * True once a connection has configured the service; it keeps onServiceConnected from
     * repeating the setup.
     */
    private boolean serviceConnected = false;

    /**
     * Configures the {@link AccessibilityServiceInfo} on the first connection.
     */
    @Override
    public void onServiceConnected() {
        if (!serviceConnected) {
        	DebugLog.log("NotifyAccessibilityService", "NotifyAccessibilityService Service connected not jelly bean");
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // Replaces the service's event types with notification state changes only, so other
            // event types stop arriving after setServiceInfo.
            info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            setServiceInfo(info);

            initialize();

            // Marks the setup as done; the listener service also sets and clears the
            // GlobalConfig.isSettingEnable flag that is set next.
            serviceConnected = true;
    		//设置已经成功链接
    		GlobalConfig.isSettingEnable = true;
    		DebugLog.log("devtester", "Global.sIsSettingEnable = true;");
        }
    }
    
    @Override
    public void onDestroy() {
    	DebugLog.log("NotifyAccessibilityService", "NotifyAccessibilityService onDestroy");
    	// Cleared on destroy, mirroring onServiceConnected; serviceConnected is not reset here.
    	GlobalConfig.isSettingEnable = false;
    	DebugLog.log("devtester", "Global.sIsSettingEnable = false;");
        
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.log("NotifyAccessibilityService", "NotifyAccessibilityService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
}
