/*
 * Static helpers for system screens and device facts: opening accessibility or
 * notification-listener settings with fallbacks, composing a feedback text of device and app
 * details, and checking whether a package is installed, the app's version and the keyguard state.
 * The settings and package lookups catch their failures and fall back to a toast or a default
 * value.
 */
package com.go.screennotify.message;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.go.screennotify.R;

public class SystemUtil {

	public static void openAccessibilitySettings(final Context mContext) {
		try {
			// If no activity handles the accessibility settings action, a toast is shown instead.
			mContext.startActivity(new Intent(
					android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
		} catch (Throwable e) {
			Toast.makeText(mContext,
					mContext.getString(R.string.setting_info_for_4_2_down),
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void openNotificationListenerSettings(Context mContext) {
		try {
			// When the notification-listener settings cannot be opened this falls back to
			// accessibility settings, and from there to a toast.
			mContext.startActivity(new Intent(
					"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
		} catch (Throwable e) {
			openAccessibilitySettings(mContext);
		}
	}

	
	public static String buildFeedbackInfo(Context mContext) {
		// Four "label:value" lines: device model, SDK level, release name and app version, with no
		// newline after the last.
		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getString(R.string.more_setting_contact_us_mail_content_1))
				.append(":").append(android.os.Build.MODEL).append("\n");
		sb.append(mContext.getString(R.string.more_setting_contact_us_mail_content_2))
				.append(":").append(android.os.Build.VERSION.SDK_INT)
				.append("\n");
		sb.append(mContext.getString(R.string.more_setting_contact_us_mail_content_3))
				.append(":").append(android.os.Build.VERSION.RELEASE)
				.append("\n");
		sb.append(mContext.getString(R.string.more_setting_contact_us_mail_content_4))
				.append(":")
						.append(getAppVersionName(mContext));
		return sb.toString();
	}

	public static String getAppVersionName(Context mContext) {
		String mVersionNumber = "";
		try {
			// Looks up the fixed package com.go.screennotify; a failed lookup or an empty or null
			// versionName yields "".
			mVersionNumber = mContext.getPackageManager().getPackageInfo(
					"com.go.screennotify", 0).versionName;

			if (TextUtils.isEmpty(mVersionNumber)) {
				mVersionNumber = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mVersionNumber;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which leaves
			// packageInfo null and returns false.
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null;
	}

	public static boolean isKeyguardLocked(Context context) {
		// 得到键盘锁管理器对象
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard is shown and restricts input.
		return km.inKeyguardRestrictedInputMode();
	}
}
