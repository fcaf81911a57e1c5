/*
 * Converts between Date and yyyy-MM-dd text in both directions. A blank or unparseable input gives
 * null, and a null Date gives an empty string.
 */
package com.bradatra.growup.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与 "yyyy-MM-dd" 字符串互转
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd";

	/**
	 * 解析 "yyyy-MM-dd" (也接受 "2015-3-7" 这样不补零的写法), 得到当天 0 点.
	 * 空串或无法解析时返回 null.
	 */
	public static Date convertStrToDate(String dateStr) {
		if (dateStr == null || dateStr.trim().length() == 0) {
			return null;
		}
		try {
			// A new formatter is built on each call because SimpleDateFormat keeps mutable state
			// and cannot be shared across threads.
			return new SimpleDateFormat(PATTERN, Locale.US).parse(dateStr.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 格式化为 "yyyy-MM-dd", null 得到空串
	 */
	public static String convertDateToStr(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(PATTERN, Locale.US).format(date);
	}
}
