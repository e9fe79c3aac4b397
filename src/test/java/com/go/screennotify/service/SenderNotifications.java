package com.go.screennotify.service;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Notifications as other apps post them: a contentView holding the sender's texts in layout order.
 * Two texts use the platform's two_line_list_item; a sender layout with more texts is made in
 * code, since the sender's own layout resources are not in this process.
 */
final class SenderNotifications {

    static Notification notification(String... texts) {
        Notification notification = new Notification();
        notification.contentView = texts.length == 2 ? twoLines(texts[0], texts[1]) : new SenderLayout(texts);
        return notification;
    }

    static StatusBarNotification posted(String packageName, Notification notification) {
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    private static RemoteViews twoLines(String first, String second) {
        RemoteViews views = new RemoteViews("com.go.screennotify", android.R.layout.two_line_list_item);
        views.setTextViewText(android.R.id.text1, first);
        views.setTextViewText(android.R.id.text2, second);
        return views;
    }

    private static final class SenderLayout extends RemoteViews {
        private final String[] texts;

        SenderLayout(String[] texts) {
            super("com.go.screennotify", android.R.layout.two_line_list_item);
            this.texts = texts;
        }

        @Override
        public View apply(Context context, ViewGroup parent) {
            LinearLayout layout = new LinearLayout(context);
            for (String text : texts) {
                TextView view = new TextView(context);
                view.setText(text);
                layout.addView(view);
            }
            return layout;
        }
    }
}
