package com.zalnetix.patient.utils;

/**
 * 文本处理：手机号、身份证号脱敏显示，年龄拆分为数字和单位。
 */
public class TextUtil {
	/** 年龄单位，与 R.array.unit_list 一致，第一项为默认单位 */
	private static final String[] AGE_UNITS = { "岁", "月", "天" };

	/**
	 * 11 位号码隐藏中间 4 位，如 13812341234 -> 138****1234；其他长度（或 null）原样返回。
	 */
	public static String hidePhoneNumber(String phone) {
		if (phone == null || phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 保留前 6 位和后 4 位，中间每位换成 *，如 11010519491231002X -> 110105********002X；
	 * 不超过 10 位（或 null）原样返回。
	 */
	public static String hideIDNumber(String id) {
		if (id == null || id.length() <= 10) {
			return id;
		}
		StringBuilder sb = new StringBuilder(id.substring(0, 6));
		for (int i = 6; i < id.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(id.substring(id.length() - 4)).toString();
	}

	/**
	 * 拆分年龄：返回 {数字, 单位}，如 "12岁" -> {"12", "岁"}，"3月" -> {"3", "月"}，"5天" -> {"5", "天"}。
	 * 不以 岁/月/天 结尾时单位取 "岁"，数字为原文（去空格）；null 视为 ""。
	 */
	public static String[] divideAge(String age) {
		String s = age == null ? "" : age.trim();
		for (String unit : AGE_UNITS) {
			if (s.endsWith(unit)) {
				return new String[] { s.substring(0, s.length() - unit.length()).trim(), unit };
			}
		}
		return new String[] { s, AGE_UNITS[0] };
	}
}
