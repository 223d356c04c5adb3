/*
 * Static helpers that convert dp to pixels and read the app's version name.
 */
package com.zalnetix.patient.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备与应用信息工具。
 */
public class PhoneUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is
		// 15.0, giving 15, and 3 dp at 1.5 is 4.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 应用版本名（versionName），取不到时返回 ""。
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
