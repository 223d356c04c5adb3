/*
 * Shows a titled alert with one button that only dismisses it; the context must be able to host a
 * dialog, typically an Activity.
 */
package com.zalnetix.patient.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 简单提示对话框。
 */
public class DialogUtils {

	/**
	 * 显示一条消息，只有“确定”按钮。
	 */
	public static void showMsg(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
