package com.allator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类型转换工具
 */
public final class Convert {
	/**
	 * The pattern used when no format is given: the full local date and time to the second, the
	 * same form the project's other signed requests are stamped with.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Convert() {
	}

	/**
	 * 日期转字符串
	 * @param date 日期
	 * @param format 格式，为空时使用 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String dateToStr(Date date, String format) {
		if (format == null || format.isEmpty()) {
			format = DEFAULT_DATE_FORMAT;
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 字符串转整数
	 * @param s 字符串
	 * @param defaultValue 为空或不是整数时返回的值
	 * @return
	 */
	public static int strToInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
