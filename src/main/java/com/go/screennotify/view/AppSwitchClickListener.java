/*
 * Handles a tap on one app row in the message settings list. It flips that app's stored switch,
 * keeps a combined all-open flag in step, logs the change, updates the row's map and broadcasts so
 * listeners reload the app list and refresh the message view. It reads and writes the adapter's
 * items and settings directly, so each item map must hold a Boolean under appSettingChecked and a
 * String under appPackageName.
 */
package com.go.screennotify.view;

import android.content.Intent;
import android.view.View;

import com.go.screennotify.stats.MessageStatKeys;
import com.go.screennotify.message.DisplayHelper;

import java.util.Map;

class AppSwitchClickListener implements View.OnClickListener {
    final MessageAppListAdapter adapter;
    private final int position;
    private final AppListViewHolder holder;
    private final String packageName;

    AppSwitchClickListener(MessageAppListAdapter messageAppListAdapter,
                           int position, AppListViewHolder holder, String packageName) {
        this.adapter = messageAppListAdapter;
        this.position = position;
        this.holder = holder;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // The new state is the inverse of the value stored in the item map, not read from the
            // checkbox.
            boolean checked = !(Boolean) ((Map) adapter.items.get(position))
                    .get("appSettingChecked");

            holder.checkBox.setChecked(checked);
            adapter.settings.setBoolean(MessageStatKeys.getSwitchKey(packageName), checked);
            if (!checked) {
                boolean anyOpen = false;
                // Rescans every app after the write above, so the app just turned off counts as
                // false, and apps never set default to true. Example: A already off and B now
                // turned off gives false, while a third app C that was never touched keeps it
                // true.
                for (int i = 0; i < adapter.items.size(); i++) {
                    String pName = (String) ((Map) adapter.items.get(i))
                            .get("appPackageName");
                    boolean tempChecked = adapter.settings.getBoolean(
                            MessageStatKeys.getSwitchKey(pName), true);
                    anyOpen = anyOpen || tempChecked;

                }
                adapter.settings.setBoolean(
                        "message_statistics_is_all_open", anyOpen);

            } else {
                adapter.settings.setBoolean(
                        "message_statistics_is_all_open", true);

            }
            adapter.reportAppOpen(packageName, checked);

            ((Map) adapter.items.get(position)).put("appSettingChecked", checked);

            Intent intent = new Intent(
                    "com.go.screennotify.changeShowMessageAppPackageNameList");

            DisplayHelper.getAppContext().sendBroadcast(intent);
            try {
                intent = new Intent("com.go.screennotify.refresh_messageinfoview_ui");
                DisplayHelper.getAppContext().sendBroadcast(intent);
            } catch (Throwable e) {

            }
        }
    }
}
