/*
 * Holds the views of one row in the app-switch list, cached in the row view's tag by
 * MessageAppListAdapter so recycled rows skip repeated findViewById lookups.
 */
package com.go.screennotify.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * <br>类描述: App设置布局子项使用的ViewHolder
 */
public final class AppListViewHolder {
    public ImageView icon;
    public TextView nameView;
    public CheckBox checkBox;
    public ImageView divider;
    public RelativeLayout container;
    final MessageAppListAdapter adapter;

    public AppListViewHolder(MessageAppListAdapter messageAppListAdapter) {
        this.adapter = messageAppListAdapter;
    }
}
