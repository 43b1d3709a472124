/*
 * Formats millisecond timestamps as local date and time text.
 */
package com.selbevik.ihg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间格式化，格式 yyyy-MM-dd HH:mm:ss
 */
public class DateTools {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间
	 */
	public static String getCurrentDateTime() {
		return getDateTime2String(System.currentTimeMillis());
	}

	/**
	 * @param timeMillis 毫秒时间戳（服务器的 time 字段）
	 */
	public static String getDateTime2String(long timeMillis) {
		// A new SimpleDateFormat is created on every call because the class is not thread-safe.
		// The device's default time zone is applied, so the same timestamp prints differently
		// across zones.
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(timeMillis));
	}
}
