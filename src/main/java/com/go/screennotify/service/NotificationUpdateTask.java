/*
 * Does the work for one posted status-bar notification once the listener service's handler runs
 * it. It caches an image for the package, finds the notification's first text and passes
 * everything to NotificationTextExtractor.sendNotification. The service is used only for its
 * application context.
 */
package com.go.screennotify.service;

import android.app.Notification;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import com.go.screennotify.message.DebugLog;

class NotificationUpdateTask implements Runnable {
    final NotifyAccessibilityForJBMR2 service;
    private final StatusBarNotification statusBarNotification;

    NotificationUpdateTask(NotifyAccessibilityForJBMR2 service, final StatusBarNotification statusBarNotification) {
        this.service = service;
        this.statusBarNotification = statusBarNotification;
    }

    @Override
    public void run() {
        String packageName = statusBarNotification.getPackageName() + "";
        Notification notification = statusBarNotification.getNotification();
        if( notification != null ){
            //extract bitmap from notification and cache it.
            Bitmap bitmap = BitmapCache.getInstance().extractBitmap(service.getApplicationContext(), notification.contentView, packageName);
            // An image shorter than 100 pixels, or no image at all, is replaced by the app icon,
            // which may itself be null.
            if(bitmap == null || (bitmap!=null && bitmap.getHeight()<100)){
               bitmap = BitmapCache.getInstance().loadAppIcon(service.getApplicationContext(), packageName);
            }
            // This overwrites the entry that extractBitmap just stored, so the package's cached
            // image is the bitmap chosen above, possibly null.
            BitmapCache.getInstance().cacheBitmap(packageName, bitmap);

            //extract first text from notification, trying content, big content and ticker views in turn.
            String message = null;
            try{
                // A view is tried only while no text has been found. A null view makes the call
                // throw, and the catch moves on to the next view. If all three fail, message stays
                // null and is still passed on as the title.
                message = NotificationTextExtractor.getFirstText(service.getApplicationContext(), notification.contentView, "");
            }catch(Exception e1){
                e1.printStackTrace();
            }

            if(message == null){
                try{
                    message = NotificationTextExtractor.getFirstText(service.getApplicationContext(), notification.bigContentView, "");
                }catch(Exception e2){
                    e2.printStackTrace();
                }
            }

            if(message == null){
                try{
                    message = NotificationTextExtractor.getFirstText(service.getApplicationContext(), notification.tickerView, "");
                }catch(Exception e3){
                    e3.printStackTrace();
                }
            }

            NotificationTextExtractor.sendNotification(service.getApplicationContext(), notification, packageName, message);
        }else{
        	DebugLog.log("NotifyAccessibilityForJBMR2", "onAccessibilityEvent : notification == null");
        }
    }
}
