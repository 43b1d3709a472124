/*
 * Converts dp to pixels by display density, rounding half up: 3dp at density 1.5 gives 4.5 + 0.5,
 * so 5.
 */
package com.selbevik.ihg.utils;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class UnitUtils {

	/**
	 * dp 转为 px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
