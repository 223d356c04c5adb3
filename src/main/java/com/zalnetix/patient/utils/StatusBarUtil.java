/*
 * Sets the status bar to a color resource on API 21 and above, and does nothing on older versions.
 */
package com.zalnetix.patient.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色（Android 5.0 及以上）。
 */
public class StatusBarUtil {

	@SuppressWarnings("deprecation")
	public static void setStatusBarResource(Activity activity, int colorRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// Translucent status must be cleared and system bar backgrounds enabled; otherwise
			// setStatusBarColor has no visible effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}
}
