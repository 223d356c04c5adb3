/*
 * Formats server timestamps given in seconds by scaling them to milliseconds, using the device's
 * default time zone. Each call builds its own SimpleDateFormat, so no formatter instance is shared
 * between threads.
 */
package com.zalnetix.patient.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，参数均为服务器给出的 unix 时间戳（秒）。
 */
public class DateUtil {
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 日期，如 2016-03-08。
	 */
	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
	}

	/**
	 * 日期和时间，如 2016-03-08 14:30。
	 */
	public static String getDateToString2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
	}

	/**
	 * 星期几，如 星期二。
	 */
	public static String getWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index into WEEKS, which
		// starts with Sunday.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
