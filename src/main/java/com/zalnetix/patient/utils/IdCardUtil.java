/*
 * Runs every check once in the constructor and keeps only the resulting code, which isCorrect and
 * getErrMsg then read. Checking stops at the first failure, in this order: length, characters,
 * birth date, future date, check digit.
 */
package com.zalnetix.patient.utils;

import java.util.Calendar;

/**
 * 18 位居民身份证号码校验：长度、字符、出生日期和 ISO 7064 MOD 11-2 校验位。
 * 构造时完成校验，isCorrect() 返回 0 表示有效，否则为错误码，getErrMsg() 给出提示。
 */
public class IdCardUtil {
	public static final int OK = 0;
	public static final int ERR_LENGTH = 1;
	public static final int ERR_FORMAT = 2;
	public static final int ERR_BIRTH = 3;
	public static final int ERR_BIRTH_FUTURE = 4;
	public static final int ERR_CHECK = 5;

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	private static final String[] MESSAGES = { "", "身份证号码应为18位", "身份证号码格式错误，前17位应为数字，最后一位为数字或X",
			"身份证号码中的出生日期无效", "身份证号码中的出生日期不能晚于今天", "身份证号码校验位错误" };

	private final int code;

	public IdCardUtil(String idCard) {
		// Null becomes an empty string and surrounding whitespace is trimmed, so null fails the
		// length check instead of throwing.
		code = check(idCard == null ? "" : idCard.trim());
	}

	/**
	 * 0 为有效，否则为 ERR_* 之一。
	 */
	public int isCorrect() {
		return code;
	}

	/**
	 * 错误提示，有效时为 ""。
	 */
	public String getErrMsg() {
		// MESSAGES is indexed by the ERR_* values, so a new error code needs a message at the same
		// index.
		return MESSAGES[code];
	}

	private static int check(String id) {
		if (id.length() != 18) {
			return ERR_LENGTH;
		}
		for (int i = 0; i < 17; i++) {
			if (id.charAt(i) < '0' || id.charAt(i) > '9') {
				return ERR_FORMAT;
			}
		}
		// A lower-case x is accepted because the character is upper-cased before both the format
		// test and the check-digit comparison.
		char last = Character.toUpperCase(id.charAt(17));
		if (!(last >= '0' && last <= '9') && last != 'X') {
			return ERR_FORMAT;
		}
		int year = Integer.parseInt(id.substring(6, 10));
		int month = Integer.parseInt(id.substring(10, 12));
		int day = Integer.parseInt(id.substring(12, 14));
		Calendar birth = Calendar.getInstance();
		birth.clear();
		// In non-lenient mode the computation below throws for dates such as month 13 or February
		// 30, instead of rolling them over into a later date.
		birth.setLenient(false);
		birth.set(year, month - 1, day);
		try {
			birth.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			return ERR_BIRTH;
		}
		// The year is tested after the calendar validation, so a real date before 1900 still gets
		// ERR_BIRTH.
		if (year < 1900) {
			return ERR_BIRTH;
		}
		if (birth.after(Calendar.getInstance())) {
			return ERR_BIRTH_FUTURE;
		}
		// Each of the first 17 digits is weighted and summed; for 11010519491231002X the sum is
		// 167, 167 % 11 = 2, and CHECK_CODES[2] is 'X', which matches, so the number passes.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11] == last ? OK : ERR_CHECK;
	}
}
