/*
 * Static null-safe string helpers: empty and blank tests, a whole-string digit test, a default for
 * blank or "null" text, and masking of an 11-digit mobile number.
 */
package com.selbevik.ihg.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null 或长度为 0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null 或只含空白字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否全为数字 0-9（空串不是）
	 */
	public static boolean isDigit(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * null、空串或 "null"（String.valueOf(null) 的结果）时返回 ""
	 */
	public static String checkNull(String str) {
		return checkNull(str, "");
	}

	/**
	 * null、空串或 "null"（String.valueOf(null) 的结果）时返回 defaultValue
	 */
	public static String checkNull(String str, String defaultValue) {
		// isBlank is checked first, so trim() never sees null; " Null " also yields the default,
		// while any other input comes back untrimmed.
		if (isBlank(str) || "null".equalsIgnoreCase(str.trim())) {
			return defaultValue;
		}
		return str;
	}

	/**
	 * 隐藏手机号中间四位：13812345678 -> 138****5678；不是 11 位数字的原样返回，null 返回 ""
	 */
	public static String hideMobileNo(String mobileNo) {
		if (mobileNo == null) {
			return "";
		}
		if (!mobileNo.matches("[0-9]{11}")) {
			return mobileNo;
		}
		// Keeps characters 0–2 and 7–10: 13812345678 gives 138 + **** + 5678.
		return mobileNo.substring(0, 3) + "****" + mobileNo.substring(7);
	}
}
