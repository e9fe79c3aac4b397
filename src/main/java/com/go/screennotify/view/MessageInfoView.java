/*
 * Settings panel with two toggle rows and a list of the three apps with the highest stored message
 * counts. One row switches speech on or off; the other switches every message app on or off
 * together. refreshUi reads the toggle states and counts from StatPrefs once inflation is done.
 * Clicks write the new states back and report an analytics event; the all-apps row also sends a
 * change broadcast. A refresh receiver built with this view is registered from construction or
 * attach and dropped on detach.
 */
package com.go.screennotify.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.screennotify.R;
import com.go.screennotify.stats.MessageStatKeys;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.statistic.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageInfoView extends RelativeLayout implements View.OnClickListener{

    private RelativeLayout numLayout;
    private CheckBox infoCheckBox;

    private RelativeLayout speechLayout;
    private CheckBox speechCheckBox;

    private ImageView icon1, icon2, icon3;
    private TextView appName1, appName2, appName3;
    private TextView num1, num2, num3;
    private boolean speechOpen = false;
    private boolean allOpen = true;
    /**
     * Created in refreshUi and reused by onClick, so clicks rely on refreshUi having run first.
     */
    private StatPrefs settings;

    private Context context;
    /**
     * Null whenever no receiver is registered; the register method checks it, so the constructor
     * and onAttachedToWindow together register only once.
     */
    private BroadcastReceiver refreshReceiver;

    public MessageInfoView(Context context) {
        super(context);
        this.context = context;
        registerRefreshReceiver();
    }

    public MessageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        registerRefreshReceiver();
    }

    public MessageInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        registerRefreshReceiver();
    }

    @Override
    protected void onFinishInflate() {
        speechLayout = (RelativeLayout) findViewById(R.id.speech_open_layout);
        speechLayout.setOnClickListener(this);
        speechCheckBox = (CheckBox) findViewById(R.id.speech_setting_checkbox);

        numLayout = (RelativeLayout) findViewById(R.id.message_num_layout);
        numLayout.setOnClickListener(this);
        infoCheckBox = (CheckBox) findViewById(R.id.info_setting_checkbox);

        icon1 = (ImageView) findViewById(R.id.message_info_icon_1);
        icon2 = (ImageView) findViewById(R.id.message_info_icon_2);
        icon3 = (ImageView) findViewById(R.id.message_info_icon_3);
        appName1 = (TextView) findViewById(R.id.message_info_appname_1);
        appName2 = (TextView) findViewById(R.id.message_info_appname_2);
        appName3 = (TextView) findViewById(R.id.message_info_appname_3);
        num1 = (TextView) findViewById(R.id.message_info_num_1);
        num2 = (TextView) findViewById(R.id.message_info_num_2);
        num3 = (TextView) findViewById(R.id.message_info_num_3);

        refreshUi();
        super.onFinishInflate();
    }

    final void refreshUi() {
        settings = new StatPrefs(DisplayHelper.getAppContext());

        speechOpen = settings.getBoolean("speech_open_preference", false);
        if (speechOpen) speechCheckBox.setChecked(true);
        else speechCheckBox.setChecked(false);

        allOpen = settings.getBoolean("message_statistics_is_all_open", true);
        if (allOpen) infoCheckBox.setChecked(true);
        else infoCheckBox.setChecked(false);

        Map<Integer, Integer> map = new HashMap<Integer, Integer>();

        // Each package's index in messageAppPackages maps to its stored count, or zero when none
        // is stored.
        for (int i = 0, size = GlobalConfig.messageAppPackages.length; i < size; i++) {
            int num = settings.getInt(MessageStatKeys.getMessageNumKey(GlobalConfig.messageAppPackages[i]), 0);
            map.put(i, num);
        }

        // the three apps with the most messages come first
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(map.entrySet());
        Collections.sort(list, new EntryValueComparator(this));

        // Needs at least three packages; with fewer, list.get throws IndexOutOfBoundsException.
        int top1 = list.get(0).getKey();
        int top2 = list.get(1).getKey();
        int top3 = list.get(2).getKey();
        // An index past the end of messageInfoIcons falls back to 0, 1 or 2 by slot. Only the icon
        // and name change; the count shown still comes from the sorted entry. For example, if the
        // top entry has index 7 and there are 6 icons, slot one shows the icon and name at index 0
        // with entry 7's count.
        if (top1 >= GlobalConfig.messageInfoIcons.length)
            top1 = 0;
        if (top2 >= GlobalConfig.messageInfoIcons.length)
            top2 = 1;
        if (top3 >= GlobalConfig.messageInfoIcons.length)
            top3 = 2;

        icon1.setBackgroundResource(GlobalConfig.messageInfoIcons[top1]);
        icon2.setBackgroundResource(GlobalConfig.messageInfoIcons[top2]);
        icon3.setBackgroundResource(GlobalConfig.messageInfoIcons[top3]);

        appName1.setText(DisplayHelper.getAppContext().getString(GlobalConfig.messageAppNames[top1]));
        appName2.setText(DisplayHelper.getAppContext().getString(GlobalConfig.messageAppNames[top2]));
        appName3.setText(DisplayHelper.getAppContext().getString(GlobalConfig.messageAppNames[top3]));

        num1.setText(list.get(0).getValue() + "");
        num2.setText(list.get(1).getValue() + "");
        num3.setText(list.get(2).getValue() + "");
    }

    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            try {
                refreshReceiver = new RefreshReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.go.screennotify.refresh_messageinfoview_ui");
                // Registration errors are swallowed and the field keeps the receiver, so a failed
                // attempt is not retried until the view is detached.
                getContext().registerReceiver(refreshReceiver, intentFilter);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRefreshReceiver();
    }

    // Released when the view leaves its window, and registered again if it comes back.
    @Override
    protected void onDetachedFromWindow() {
        try {
            getContext().unregisterReceiver(refreshReceiver);
        } catch (Throwable e) {
        }
        // Cleared even if unregistering failed, so the next attach registers a fresh receiver.
        refreshReceiver = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Each row flips its flag, checkbox and stored preference together, so they stay in step
        // with what refreshUi reads back.
        if (v.equals(speechLayout)) {
            HashMap<String, String> sta = new HashMap<String, String>();
            if (speechOpen) {
                speechOpen = false;
                speechCheckBox.setChecked(false);
                settings.setBoolean("speech_open_preference", false);
                // The speech event records "1" for turning off and "0" for turning on; the
                // all-apps event below uses the opposite codes.
                sta.put("type", "1");
            } else {
                speechOpen = true;
                speechCheckBox.setChecked(true);
                settings.setBoolean("speech_open_preference", true);
                sta.put("type", "0");
            }

            // The tip dialog appears on the first speech toggle in either direction; after that,
            // the stored flag stops it for good.
            boolean isFirst = settings.getBoolean("message_statistics_is_first_voice", true);
            if (isFirst) {
                // Built with the view's own context, which must be able to show a dialog, such as
                // an Activity.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.speech_setting_tip)
                        .setMessage(R.string.speech_setting_tip_text)
                        .setPositiveButton(R.string.speech_setting_ok, null)
                        .show();
                settings.setBoolean("message_statistics_is_first_voice", false);
            }

            AnalyticsHelper.onEvent(DisplayHelper.getAppContext(), "speech_open_num", sta);
        } else if (v.equals(numLayout)) {
            HashMap<String, String> sta = new HashMap<String, String>();
            if (allOpen) {
                allOpen = false;
                infoCheckBox.setChecked(false);
                settings.setBoolean("message_statistics_is_all_open", false);
                sta.put("type", "0");
            } else {
                allOpen = true;
                infoCheckBox.setChecked(true);
                settings.setBoolean("message_statistics_is_all_open", true);
                sta.put("type", "1");
            }

            // Every per-app switch key is overwritten with the new all-open value, replacing any
            // per-app choice.
            for (int i = 0; i < GlobalConfig.messageAppPackages.length; i++) {
                settings.setBoolean(MessageStatKeys.getSwitchKey(GlobalConfig.messageAppPackages[i]), allOpen);
            }

            AnalyticsHelper.onEvent(DisplayHelper.getAppContext(), "all_open_num", sta);
            try {
                // Sent only after every switch key holds the new value.
                Intent intent1 = new Intent("com.go.screennotify.changeShowMessageAppPackageNameList");
                getContext().sendBroadcast(intent1);
            } catch (Throwable e) {
            }
        }
    }

}
