/*
 * Two static helpers that join a list with a separator and split a string back into a list. They
 * are exact inverses only when no item contains the separator.
 */
package com.zalnetix.patient.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表与分隔字符串（如图片地址 "a.jpg|b.jpg"）的互相转换。
 */
public class ListUtils {

	/**
	 * 用分隔符连接各项，空列表得到 ""。
	 */
	public static String listToString(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		// A null list throws here; an empty list skips the loop.
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 按正则 regex 拆分字符串，如 stringToList("a|b", "\\|") 得到 [a, b]。
	 */
	public static ArrayList<String> stringToList(String str, String regex) {
		// split drops trailing empty strings ("a|" gives [a]), an empty input gives a list with
		// one empty item, and a null str throws.
		return new ArrayList<String>(Arrays.asList(str.split(regex)));
	}
}
