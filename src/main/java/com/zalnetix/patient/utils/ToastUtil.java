/*
 * Shows short toasts. Debug toasts appear only when Config.DEBUG is true, so debug calls can stay
 * in the code and stay silent when the flag is false.
 */
package com.zalnetix.patient.utils;

import android.content.Context;
import android.widget.Toast;

import com.zalnetix.patient.constants.Config;

/**
 * Toast 提示工具。
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 仅在调试模式（Config.DEBUG）下显示。
	 */
	public static void debug(Context context, String msg) {
		if (Config.DEBUG) {
			show(context, msg);
		}
	}
}
