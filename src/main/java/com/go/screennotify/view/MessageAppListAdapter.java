/*
 * List adapter for the message app settings screen. Each item is a Map giving a package name, icon
 * and name resource ids and a Boolean switch state, which getView binds into a recycled row. Taps
 * on a row go to an AppSwitchClickListener that reads and writes the adapter's items and StatPrefs
 * settings, then calls reportAppOpen to log an analytics event keyed by app.
 */
package com.go.screennotify.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.screennotify.R;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.statistic.analytics.AnalyticsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAppListAdapter extends BaseAdapter {

    /**
     * Raw List of Map rows with keys appPackageName, appIconRs, appNameRs and appSettingChecked;
     * changed in place by AppSwitchClickListener.
     */
    List items;
    StatPrefs settings;
    private LayoutInflater inflater;
    private Context context;

    public MessageAppListAdapter(Context context, List data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.settings = new StatPrefs(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AppListViewHolder holder;
        // Inflates and caches the row views only for a new row; a recycled convertView reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new AppListViewHolder(this);
            convertView = inflater.inflate(R.layout.setting_app_list_item, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.more_setting_custom_app_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.setting_checkbox);
            holder.divider = (ImageView) convertView.findViewById(R.id.line_1);
            convertView.setTag(holder);
        } else {
            holder = (AppListViewHolder) convertView.getTag();
        }

        final String packageName = (String) ((Map) items.get(position)).get("appPackageName");

        // The icon and name values must be Integer resource ids, and a missing key fails on
        // unboxing.
        holder.icon.setBackgroundResource((Integer) ((Map) items.get(position)).get("appIconRs"));

        holder.nameView.setText(context.getString((Integer) ((Map) items.get(position)).get("appNameRs")));

        // Hides the divider under the last row only; a recycled view must have it set back to
        // visible, hence the else branch.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Checkbox state is always taken from the item map, so a recycled row never shows the
        // previous row's state.
        boolean checked = (Boolean) ((Map) items.get(position)).get("appSettingChecked");
        holder.checkBox.setChecked(checked);

        // A fresh listener is made on every bind because the position and holder change when a row
        // is recycled.
        holder.container.setOnClickListener(new AppSwitchClickListener(this, position, holder, packageName));
        return convertView;
    }


    /**
     * Logs one analytics event per switch change. The event name is chosen from the package name,
     * and the extra type is "1" when switched on and "0" when off. Empty or null package names log
     * nothing.
     */
    final void reportAppOpen(String packageName, boolean isChecked) {

        if (!TextUtils.isEmpty(packageName)) {
            HashMap map = new HashMap();
            if (isChecked) {
                map.put("type", "1");
            } else {
                map.put("type", "0");
            }
            // Any package not listed below keeps this default name, so an unknown app is counted
            // under wechat_open_num.
            String keyString = "wechat_open_num";
            if (packageName.equals("com.tencent.mm")) {
                keyString = "wechat_open_num";
            } else if (packageName.equals("com.tencent.mobileqq") || packageName.equals("com.tencent.qqlite")
                    || packageName.equals("com.tencent.mobileqqi") || packageName.equals("com.tencent.minihd.qq")) {
                // Four QQ package variants all share one event name.
                keyString = "qq_open_num";
            } else if (packageName.equals("com.whatsapp")) {
                keyString = "whatsapp_open_num";
            } else if (packageName.equals("com.facebook.orca")) {
                keyString = "facebook_open_num";
            } else if (packageName.equals("com.kakao.talk")) {
                keyString = "kakao_open_num";
            } else if (packageName.equals("jp.naver.line.android")) {
                keyString = "line_open_num";
            } else if (packageName.equals("com.skype.rover")) {
                keyString = "skype_open_num";
            } else if (packageName.equals("com.immomo.momo")) {
                keyString = "momo_open_num";
            } else if (packageName.equals("com.android.mms")) {
                keyString = "sms_open_num";
            } else if (packageName.equals("com.alibaba.mobileim")) {
                keyString = "ali_open_num";
            } else if (packageName.equals("im.yixin")) {
                keyString = "yixin_open_num";
            }
            AnalyticsHelper.onEvent(context, keyString, map);
        }

    }

}
