/*
 * Converts dp to pixels with the device's display metrics, truncating the result; for example 10
 * dp at density 2.75 gives 27.
 */
package com.miverex.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 单位转换
 */
public class DensityUtils {

	public static int dp2px(Context context, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				context.getResources().getDisplayMetrics());
	}
}
