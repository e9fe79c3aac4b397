/*
 * Drives the main settings screen: a self-scrolling image guide, a toggle between a permission
 * prompt and an info panel driven by GlobalConfig.isSettingEnable, and clicks routed to system
 * settings, MoreSettingActivity and a test message broadcast. onCreate binds the views and picks
 * the permission text by API level and MIUI. It then builds the guide, sizes it and registers a
 * receiver; onDestroy cancels the scroll timer and unregisters that receiver. Auto scroll is a
 * chain of delayed MSG_AUTO_SCROLL messages: initGuideViewPager starts it, AutoScrollHandler calls
 * autoScroll, and autoScroll posts the next message, bouncing between the first and last page.
 */
package com.go.screennotify.controller;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.go.screennotify.R;
import com.go.screennotify.stats.StatPrefs;
import com.go.screennotify.stats.StatisticsReporter;
import com.go.screennotify.statistic.analytics.AnalyticsHelper;
import com.go.screennotify.message.DisplayHelper;
import com.go.screennotify.message.GlobalConfig;
import com.go.screennotify.message.MessageTextParser;
import com.go.screennotify.message.RegionUtils;
import com.go.screennotify.message.RomUtil;
import com.go.screennotify.message.SystemUtil;
import com.go.screennotify.view.GuideDotIndicator;
import com.go.screennotify.view.GuideViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/**
	 * Four images per language; initGuideViewPager makes one ImageView per entry, so the array
	 * length sets pageCount and the number of dots.
	 */
	private static final int[] guideImagesZh = { R.drawable.guide_info_1,
			R.drawable.guide_info_2, R.drawable.guide_info_3,
			R.drawable.guide_info_4 };
	private static final int[] guideImagesEn = { R.drawable.guide_info_en_1,
			R.drawable.guide_info_en_2, R.drawable.guide_info_en_3,
			R.drawable.guide_info_en_4 };
	private Button testButton;
	private Button settingButton;
	private Button moreSettingButton;
	private Context context;
	private RelativeLayout settingLayout;
	private RelativeLayout messageInfoLayout;
	private TextView settingInfo;
	/**
	 * Cycles 1 to 10 and then back to 0, and is appended to the test title so repeated taps give
	 * differing titles.
	 */
	private int testClickCount = 0;
	/**
	 * Grows on every test tap without reset and prefixes the test content.
	 */
	private int testCount = 0;
	private String packageName = "com.go.screennotify";
	private String testTitle = "TitleTitleTitle";
	private String testContent = "ContentContentContentContentContentContentContentContent";
	private LinearLayout guideViewpagerLayout;
	private GuideViewPager guideViewPager;
	private GuideDotIndicator dotIndicator;
	private int currentPage;
	private int pageCount;
	/**
	 * Language code the guide was last built for; onResume compares it with the current locale to
	 * decide on a rebuild.
	 */
	private String language;
	private RelativeLayout tipsWeiboLayout;// 微博提示布局
	private ImageView closeButton;
	private StatPrefs settingStore;// 设置保存对象
	/**
	 * Non-null only while registered: registerChangeReceiver sets it and onDestroy clears it after
	 * unregistering.
	 */
	BroadcastReceiver receiver;
	private Boolean flag = false;
	/**
	 * The only message code AutoScrollHandler.handleMessage acts on.
	 */
	static final int MSG_AUTO_SCROLL = 1092;
	/**
	 * Delay in milliseconds between auto-scroll steps, so each guide page stays for three seconds.
	 */
	private final long AUTO_SCROLL_DELAY = 3000;
	/**
	 * Direction of the bounce; autoScroll flips it at either end of the page range.
	 */
	private boolean scrollForward = true;
	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that creates the
	 * activity, and autoScroll runs there.
	 */
	private Handler handler = new AutoScrollHandler(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		context = getApplicationContext();
		settingStore = new StatPrefs(context);

		// 测试按钮
		testButton = (Button) findViewById(R.id.button_test);
		testButton.setClickable(true);
		testButton.setOnClickListener(this);

		// 微博提示
		tipsWeiboLayout = (RelativeLayout) findViewById(R.id.tips_weibo_layout);
		tipsWeiboLayout.setClickable(true);
		tipsWeiboLayout.setOnClickListener(this);
		// 未点击过关闭按钮时才显示
		if (RegionUtils.isChinaCarrier(context)
				&& this.settingStore.getBoolean("message_statistics_is_click_close",
						true)) {
			// The key defaults to true, so on a China carrier the tip shows until the close button
			// stores false. On other carriers it is hidden regardless of the key.
			tipsWeiboLayout.setVisibility(View.VISIBLE);
		} else {
			tipsWeiboLayout.setVisibility(View.GONE);
		}
		// 关闭按钮
		closeButton = (ImageView) findViewById(R.id.setting_close);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(this);

		// 更多设置
		moreSettingButton = (Button) findViewById(R.id.button_more_setting);
		moreSettingButton.setClickable(true);
		moreSettingButton.setOnClickListener(this);

		settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);// 设置权限布局
		messageInfoLayout = (RelativeLayout) findViewById(R.id.message_info_layout);// 通知提示布局
		settingButton = (Button) findViewById(R.id.setting_button);// 设置权限按钮
		settingButton.setClickable(true);
		settingButton.setOnClickListener(this);

		// 导航布局
		guideViewpagerLayout = (LinearLayout) findViewById(R.id.guide_viewpager_layout);
		settingInfo = (TextView) findViewById(R.id.setting_info);

		// The same API 18 split decides in onClick whether the notification listener or the
		// accessibility settings open, so the text matches the button; MIUI gets its own wording
		// on both sides.
		if (Build.VERSION.SDK_INT >= 18) {
			if (RomUtil.isMiui()) { // 小米手机
				settingInfo
						.setText(getString(R.string.setting_info_for_miui_4_3_up));
			} else {
				settingInfo.setText(getString(R.string.setting_info_for_4_3_up));
			}
		} else {
			if (RomUtil.isMiui()) { // 小米手机
				settingInfo
						.setText(getString(R.string.setting_info_for_miui_4_2_down));
			} else {
				settingInfo
						.setText(getString(R.string.setting_info_for_4_2_down));
			}
		}

		initGuideViewPager();

		// Needs guideViewpagerLayout, settingLayout and messageInfoLayout already bound, so it
		// runs after the lookups above.
		updateLayoutHeight();

		registerChangeReceiver();
	}

	private void initGuideViewPager() {
		guideViewPager = (GuideViewPager) findViewById(R.id.guide_viewpager);
		dotIndicator = (GuideDotIndicator) findViewById(R.id.guide_indicator);
		guideViewPager.setOnPageChangeListener(this);

		List<View> pageViews = new ArrayList<View>();

		ImageView imageView = null;
		// Stored for the locale check in onResume; the branch below reads the locale again.
		language = Locale.getDefault().getLanguage();

		int pageCount = 0;
		// Any language other than zh, matched case-insensitively, gets the English images.
		if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			pageCount = guideImagesZh.length;
			dotIndicator.setPageCount(pageCount);
			dotIndicator.setCurrentIndex(0);

			for (int i = 0; i < pageCount; i++) {
				imageView = new ImageView(context);
				imageView.setBackgroundResource(guideImagesZh[i]);
				pageViews.add(imageView);
			}

		} else {
			pageCount = guideImagesEn.length;
			dotIndicator.setPageCount(pageCount);
			dotIndicator.setCurrentIndex(0);

			for (int i = 0; i < pageCount; i++) {
				imageView = new ImageView(context);
				imageView.setBackgroundResource(guideImagesEn[i]);
				pageViews.add(imageView);
			}
		}

		guideViewPager.setAdapter(new GuidePagerAdapter(pageViews));
		guideViewPager.setOnTouchListener(new GuideTouchListener(this));
		currentPage = 0;
		// The local pageCount shadows the field, so the field is set here for autoScroll and
		// setGuidePage.
		this.pageCount = pageCount;
		// Dropping any pending tick first keeps a rebuild from onResume from running two scroll
		// chains at once. The first step comes after three seconds, starting from page 0.
		handler.removeMessages(MSG_AUTO_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
	}

	private void registerChangeReceiver() {
		// The null check means repeated calls register only once.
		if (receiver == null) {
			receiver = new SettingChangeReceiver(this);
			IntentFilter filter = new IntentFilter();// 实例化一个filter
			// 添加Action，可以添加多个Action
			filter.addAction("com.go.screennotify.change_setting_layout_ui");
			registerReceiver(receiver, filter);
		}
	}

	protected void onResume() {
		super.onResume();

		StatisticsReporter.checkChangeDate();
		// A language switch while the activity was away rebuilds the guide with the other image
		// set and restarts the scroll from page 0.
		if (!(Locale.getDefault().getLanguage())
				.equalsIgnoreCase(this.language)) {
			// 切换语言后重新初始化显示内容
			// 初始化引导布局viewpager
			initGuideViewPager();
		}
	}

	/**
	 * 更新布局高度与设置布局显示控制。
	 */
	final void updateLayoutHeight() {
		// 更新引导viewpager布局相关界面元素
		if (Build.VERSION.SDK_INT >= 18) {
			// Only the height rule differs by API level; the panel toggle is the same in both
			// branches. At 18 and above the guide takes 52% of the screen height, truncated, e.g.
			// 1920 px gives 998.
			ViewGroup.LayoutParams params = guideViewpagerLayout
					.getLayoutParams();
			params.height = (int) (DisplayHelper.screenHeight * 0.52f);
			guideViewpagerLayout.setLayoutParams(params);

			// 更新设置界面和通知提示信息界面显示状态
			if( GlobalConfig.isSettingEnable) {// 设置为“启用”显示通知提示布局
				settingLayout.setVisibility( View.GONE) ;
				messageInfoLayout.setVisibility( View.VISIBLE) ;
			} else {// 设置为“未启用”显示设置布局。
				settingLayout.setVisibility( View.VISIBLE) ;
				messageInfoLayout.setVisibility( View.GONE) ;
			}
			
		} else {
			ViewGroup.LayoutParams params = guideViewpagerLayout
					.getLayoutParams();
			// A 480 px screen gets 43%, i.e. 206 px; any other height gets 47.5%, e.g. 800 gives
			// 380.
			if (DisplayHelper.screenHeight == 480) {
				params.height = (int) (DisplayHelper.screenHeight * 0.43f);
			} else {
				params.height = (int) (DisplayHelper.screenHeight * 0.475f);
			}

			guideViewpagerLayout.setLayoutParams(params);

			// 更新设置界面和通知提示信息界面显示状态
			if( GlobalConfig.isSettingEnable) {// 设置为“启用”显示通知提示布局
				settingLayout.setVisibility( View.GONE) ;
				messageInfoLayout.setVisibility( View.VISIBLE) ;
			} else {// 设置为“未启用”显示设置布局。
				settingLayout.setVisibility( View.VISIBLE) ;
				messageInfoLayout.setVisibility( View.GONE) ;
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks ends the self-posting chain, so autoScroll does not run on a
		// destroyed activity.
		handler.removeMessages(MSG_AUTO_SCROLL);
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void onBackPressed() {
		// Sends the task to the background instead of finishing, so the activity and its scroll
		// chain stay alive.
		moveTaskToBack(true);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(testButton)) {
			testClickCount++;// 每次点击测试按钮对应消息标题不断变化
			// After the increment the count runs 1 to 10, and the eleventh tap resets it to 0.
			if (testClickCount > 10) {
				testClickCount = 0;
			}
			testCount++;
			// 展示消息
			showMessage(packageName, testTitle + testClickCount, testCount + testContent, 1, null);
		} else if (v.equals(settingButton)) {
			// At API 18 and above the panels stay as they are. Below it, the setting is marked
			// enabled and the info panel shown as soon as the accessibility screen opens, without
			// waiting on what the user does there.
			if (Build.VERSION.SDK_INT >= 18) {
				SystemUtil.openNotificationListenerSettings(SettingActivity.this);
			} else {
				SystemUtil.openAccessibilitySettings(SettingActivity.this);
				settingLayout.setVisibility(View.GONE);
				messageInfoLayout.setVisibility(View.VISIBLE);
				GlobalConfig.isSettingEnable = true;
			}
			AnalyticsHelper.onEvent(context, "open_num");// 打开应用数
		} else if (v.equals(moreSettingButton)) {
			Intent intent = new Intent();
			intent.setClass(this, MoreSettingActivity.class);
			startActivity(intent);
			AnalyticsHelper.onEvent(context, "setting_num");// 设置按钮点击数
		} else if (v.equals(tipsWeiboLayout)) {

			Intent goToWeibo = new Intent("android.intent.action.VIEW");
            goToWeibo.setData(Uri.parse("http://m.weibo.cn/1000000001/1000000000000001/weixin?sourceType=weixin&from=singlemessage&wm=2468_1001&isappinstalled=1"));
			// startActivity throws when no app can handle the VIEW intent, and the catch turns
			// that into a toast.
			try {
				startActivity(goToWeibo);
			} catch (Throwable e) {
				Toast.makeText(this,
						R.string.more_setting_contact_us_mail_not_find,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.equals(closeButton)) {
			// Storing false hides the tip now and, through the check in onCreate, on later starts
			// as well.
			this.settingStore.setBoolean("message_statistics_is_click_close", false);
			tipsWeiboLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 通过Intent发送一条展示信息
	 * 
	 * @param packageName
	 *            （String类型）信息来源应用包名
	 * @param title
	 *            （String类型）信息标题
	 * @param content
	 *            （String类型）信息内容
	 * @param showCount
	 *            （int类型）用于生成消息的Map Key
	 * @param contentIntent
	 *            跳转对象
	 */
	private void showMessage(String packageName, String title, String content, int showCount,
			PendingIntent contentIntent) {
		// Packs the message into extras of a broadcast with this action; nothing is shown directly
		// here.
		Intent intent = new Intent("com.go.screennotify.TopViewSuspendedService.showAndHideMessage");
		intent.putExtra("com.go.screennotify.key_message_package_name", packageName);
		intent.putExtra("com.go.screennotify.key_message_title", title);
		intent.putExtra("com.go.screennotify.key_message_content", content);
		intent.putExtra("com.go.screennotify.key_message_content_intent", contentIntent);
		
		// Map的Key
		String messageMapKey = packageName
				+ MessageTextParser.getMessageTitle(packageName, title, showCount);
		// The key is the package name followed by the MessageTextParser.getMessageTitle result for
		// title and showCount. The test tap passes showCount 1.
		intent.putExtra("com.go.screennotify.message_map_key", messageMapKey);

		sendBroadcast(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the leftmost visible page during a drag, so the dots follow the swipe as it
		// happens.
		if (dotIndicator != null) {
			dotIndicator.setCurrentIndex(position);
		}

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * 自动滚动
	 */
	final void autoScroll() {
		// Stops on an index outside 0 to pageCount; setGuidePage additionally skips pageCount
		// itself.
		if (currentPage < 0 || currentPage > pageCount) {
			return;
		}

		setGuidePage(currentPage);

		// With 4 pages the shown sequence is 0,1,2,3,2,1,0,1 and so on. Stepping past 3 lands on
		// 4, which becomes 2 heading backward. Stepping below 0 lands on -1, which becomes 1
		// heading forward.
		if (scrollForward) {
			currentPage++;
		} else {
			currentPage--;
		}

		// 到达两端后反向滚动
		if (currentPage >= pageCount) {
			currentPage = pageCount - 2;
			scrollForward = false;
		} else if (currentPage < 0) {
			currentPage = 1;
			scrollForward = true;
		}
		// Each call posts the next tick, so the loop runs until onDestroy or initGuideViewPager
		// removes pending messages, or the early return above ends it.
		handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
	}

	/**
	 * 切换到指定的引导页
	 */
	private void setGuidePage(int pageNumber) {
		// Out-of-range numbers are ignored, so the pager only gets an index it has a page for.
		if (pageNumber >= 0 && pageNumber < pageCount) {
			guideViewPager.setCurrentItem(pageNumber);
		}
	}
}
