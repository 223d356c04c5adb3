/*
 * Checks a password against a precompiled regex: the first character must be an ASCII letter, and
 * '.' then accepts any character except a line break.
 */
package com.zalnetix.patient.utils;

import java.util.regex.Pattern;

/**
 * 输入内容格式校验。
 */
public class InputUtil {
	private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z].{5,14}$");

	/**
	 * 密码必须以字母开头，共 6 到 15 位字符。
	 */
	public static boolean isPassword(String pass) {
		return pass != null && PASSWORD.matcher(pass).matches();
	}
}
