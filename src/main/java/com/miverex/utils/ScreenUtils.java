/*
 * Looks up the framework's status_bar_height dimension and returns it in pixels; getIdentifier
 * returns 0 when the resource is absent, which gives 0 here.
 */
package com.miverex.utils;

import android.content.Context;

/**
 * 屏幕相关
 */
public class ScreenUtils {

	/**
	 * 状态栏高度（像素），取不到时为0
	 */
	public static int getStatusHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
