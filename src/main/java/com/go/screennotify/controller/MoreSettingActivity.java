/*
 * Builds the more-settings screen: a speech on/off switch, a voice picker, a list of installed
 * messaging apps with their switches, a feedback dialog and a profile link. onCreate wires each
 * clickable view to onClick, which dispatches by comparing the clicked view with the stored
 * fields. Settings live in StatPrefs, read at creation and written on each change, and the speech
 * switch also broadcasts a refresh action. A receiver for the change_more_setting_app_ui action is
 * registered in onCreate and removed in onDestroy.
 */
package com.go.screennotify.controller;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.go.screennotify.R;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.message.SystemUtil;
import com.go.screennotify.stats.MessageStatKeys;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.statistic.analytics.AnalyticsHelper;
import com.go.screennotify.view.MessageAppListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout titleLayout;
	private LinearLayout contactUsLayout;
	private RelativeLayout speechOpenLayout;
	private CheckBox speechCheckBox;
	private RelativeLayout speechVoicerLayout;
	private BroadcastReceiver appUiReceiver;
	// 语音设置数据
	private boolean speechOpen = true;
	/**
	 * Created in initSpeechSetting and read by buildAppList and onClick, so initSpeechSetting has
	 * to run before initAppList or the list build would hit a null field.
	 */
	StatPrefs preferences;
	// Appsetting .
	private MessageAppListAdapter appAdapter;
	private ListView appListView;
	private List appsList;

	private TextView weiboText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_setting);
		titleLayout = (RelativeLayout) findViewById(R.id.more_setting_title_layout);
		titleLayout.setClickable(true);
		titleLayout.setOnClickListener(MoreSettingActivity.this);

		contactUsLayout = (LinearLayout) findViewById(R.id.more_setting_contact_us_layout);
		contactUsLayout.setClickable(true);
		contactUsLayout.setOnClickListener(MoreSettingActivity.this);

		speechOpenLayout = (RelativeLayout) findViewById(R.id.speech_open_layout);
		speechOpenLayout.setClickable(true);
		speechOpenLayout.setOnClickListener(MoreSettingActivity.this);

		speechVoicerLayout = (RelativeLayout) findViewById(R.id.speech_voicer_layout);
		speechVoicerLayout.setClickable(true);
		speechVoicerLayout.setOnClickListener(MoreSettingActivity.this);
		speechCheckBox = (CheckBox) findViewById(R.id.speech_setting_checkbox);
		weiboText = (TextView) findViewById(R.id.about_us_weibo);
		weiboText.setClickable(true);
		weiboText.setOnClickListener(this);
		/**
		 * speech setting init
		 */
		initSpeechSetting();
		/**
		 * AppSetting init and broadcast receiver
		 */
		initAppList();
		registerAppUiReceiver();
	}

	/**
	 * messageApp list
	 */
	final void initAppList() {
		appListView = (ListView) findViewById(R.id.app_setting_listview);
		appsList = buildAppList();
		appAdapter = new MessageAppListAdapter(MoreSettingActivity.this,
				appsList);
		appListView.setAdapter(appAdapter);
		// Runs after setAdapter because setListViewHeight measures rows through the adapter and
		// returns early when there is none.
		setListViewHeight(appListView);
	}

	/**
	 * installed message apps with their switch state
	 */
	private List buildAppList() {
		List list = new ArrayList();
		// messageAppPackages, messageAppIcons and messageAppNames are parallel arrays: index i in
		// each describes the same app, so their order has to match.
		for (int i = 0; i < GlobalConfig.messageAppPackages.length; i++) {
			String packageName = GlobalConfig.messageAppPackages[i];
			// Only installed packages get a row, and a switch with no stored key shows as on.
			if (SystemUtil.isPackageInstalled(DisplayHelper.getAppContext(),
					packageName)) {
				boolean isChecked = preferences.getBoolean(MessageStatKeys.getSwitchKey(packageName), true);
				Map map = new HashMap();
				map.put("appPackageName", packageName);
				map.put("appIconRs", GlobalConfig.messageAppIcons[i]);
				map.put("appNameRs", GlobalConfig.messageAppNames[i]);
				map.put("appSettingChecked", isChecked);
				list.add(map);
			}
		}
		return list;
	}

	private void registerAppUiReceiver() {
		// The null check keeps a second call from registering another receiver; onDestroy
		// unregisters it and sets the field back to null.
		if (appUiReceiver == null) {
			appUiReceiver = new AppSettingChangeReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.go.screennotify.change_more_setting_app_ui");
			MoreSettingActivity.this.registerReceiver(appUiReceiver, filter);
		}

	}

	/**
	 * speech isOpen and checkBox prepare
	 */
	private void initSpeechSetting() {

		preferences = new StatPrefs(DisplayHelper.getAppContext());
		// A missing key reads as off, so speech starts disabled on a new install; speechOpen
		// mirrors the stored value from here on.
		speechOpen = preferences.getBoolean("speech_open_preference", false);
		if (speechOpen) {
			speechCheckBox.setChecked(true);
		} else {
			speechCheckBox.setChecked(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appUiReceiver != null) {
			unregisterReceiver(appUiReceiver);
			appUiReceiver = null;
		}
	}

	/**
	 * more setting contact us Email Dialog
	 */
	public void showContactDialog() {
		EditText editText = new EditText(this);
		editText.setMinLines(4);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != editText) {
			editText.requestFocus();
			// The keyboard request is posted 100 ms later, since at this point the field is not
			// yet inside the shown dialog.
			editText.postDelayed(
					new ShowSoftInputTask(this, imm, editText), 100L);
		}
		// The positive button hands the field to EmailConfirmListener; the cancel button has no
		// listener and just dismisses.
		new AlertDialog.Builder(this)
				.setTitle(R.string.more_setting_contact_us_info)
				.setView(editText)
				.setPositiveButton(getString(R.string.ok),
						new EmailConfirmListener(this, editText))
				.setNegativeButton(getString(R.string.cancel), null).show();

	}

	/**
	 * button click listener
	 */
	@Override
	public void onClick(View v) {
		// The title bar closes the screen like a back button.
		if (v.equals(titleLayout)) {
			this.finish();
		} else if (v.equals(contactUsLayout)) {

			showContactDialog();
		} else if (v.equals(speechOpenLayout)) {
			HashMap message = new HashMap();
			// Flips speechOpen, the checkbox and the stored preference together; the analytics
			// type is "1" when speech is turned off and "0" when it is turned on.
			if (speechOpen) {
				speechOpen = false;
				speechCheckBox.setChecked(false);
				preferences.setBoolean("speech_open_preference", false);
				message.put("type", "1");
			} else {
				speechOpen = true;
				speechCheckBox.setChecked(true);
				preferences.setBoolean("speech_open_preference", true);
				message.put("type", "0");
			}
			/**
			 * first open speech voice show tip info
			 */
			if (preferences.getBoolean("message_statistics_is_first_voice",
					true)) {
				// The tip appears on the first toggle in either direction, then the flag is stored
				// as false so later toggles skip it.
				new AlertDialog.Builder(MoreSettingActivity.this)
						.setTitle(R.string.speech_setting_tip)
						.setMessage(R.string.speech_setting_tip_text)
						.setPositiveButton(R.string.speech_setting_ok, null)
						.show();
				preferences.setBoolean("message_statistics_is_first_voice",
						false);
			}
			/**
			 * report to statistics
			 */
			AnalyticsHelper.onEvent(this, "speech_open_num", message);
			try {
				// Tells listeners of the refresh action to redraw with the new speech state; a
				// failure to send is ignored.
				sendBroadcast(new Intent(
						"com.go.screennotify.refresh_messageinfoview_ui"));
			} catch (Throwable t) {

			}

		} else if (v.equals(speechVoicerLayout)) {
			String choiceString = preferences.getString("voicer_preference",
					"xiaoyan");
			// A stored "xiaoyan" selects item 0, the speech_setting_girl_voicer entry, and any
			// other value selects item 1; with nothing stored the default "xiaoyan" gives 0.
			int selectIndex = 0;
			if (choiceString.equals("xiaoyan")) {
				selectIndex = 0;
			} else {
				selectIndex = 1;
			}

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.speech_setting_voicer))
					.setSingleChoiceItems(
							new String[] {
									getString(R.string.speech_setting_girl_voicer),
									getString(R.string.speech_setting_boy_voicer), },
							selectIndex, new VoicerChoiceListener(this))
					.setNegativeButton(getString(R.string.cancel), null).show();

		} else if (v.equals(weiboText)) {
			
			
			// Opens the profile page in whatever app handles ACTION_VIEW; if none does, a toast is
			// shown instead of the error propagating.
			Intent i= new Intent(Intent.ACTION_VIEW);  
			Uri uri = Uri.parse("http://weibo.example/u/1000000000");  
			i.setData(uri);
			try {
				startActivity(i);
			} catch (Throwable e) {
				Toast.makeText(MoreSettingActivity.this, R.string.more_setting_contact_us_mail_not_find,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Sets the list's height to the sum of its measured rows plus one divider between each pair,
	 * so every row fits in the view's fixed height. Example: 3 rows of 60 px and a 2 px divider
	 * give 180 + 2 × 2 = 184 px. measure(0, 0) passes UNSPECIFIED for both dimensions, so each row
	 * takes its natural size.
	 */
	public void setListViewHeight(ListView view) {

		ListAdapter adapter = view.getAdapter();
		if (adapter == null) {
			return;
		}
		int numberOfItems = adapter.getCount(); // items Number in listView
		int totalItemsHeight = 0;
		for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
			View item = adapter.getView(itemPos, null, view);
			item.measure(0, 0);
			totalItemsHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = view.getLayoutParams(); // get LayoutParams
		params.height = totalItemsHeight
				+ (view.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		view.setLayoutParams(params);
	}
}
