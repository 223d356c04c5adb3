/*
 * Static wrappers over one private preferences file, which getSp reopens on every call. Writes use
 * commit, which blocks until the file is written. The user is stored as a single JSON string under
 * a fixed key, and logout clears that key together with the login flag and user id, then resets
 * the in-memory flag.
 */
package com.zalnetix.patient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.entity.User;

/**
 * 本地配置存储，使用文件 Constant.SHAREDPREFERENCES_NAME；用户信息以 JSON 字符串保存。
 */
public class SharedPreferencesUtil {
	private static final String KEY_USER = "user";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(Constant.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and returns a success flag, which is ignored here.
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 没有保存过时返回 ""。
	 */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static void saveUser(Context context, User user) {
		// The whole user is serialized through its getters, so each save replaces the previous
		// JSON completely.
		putString(context, KEY_USER, JSON.toJSONString(user));
	}

	/**
	 * 没有保存过用户时返回 null。
	 */
	public static User getUser(Context context) {
		String json = getString(context, KEY_USER);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// Fields missing from the stored JSON keep their default values, such as null or 0.
		return JSON.parseObject(json, User.class);
	}

	/**
	 * 注销：清除登录状态、用户 id 和用户信息。
	 */
	public static void logout(Context context) {
		// The stored flag and the static flag are both cleared, so code that reads either one sees
		// the logged-out state.
		getSp(context).edit().putBoolean(Constant.ISLOGIN, false)
				.remove(Constant.USERID).remove(KEY_USER).commit();
		WdfApplication.isLogined = false;
	}
}
