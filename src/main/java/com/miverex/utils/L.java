/*
 * Debug logging under one tag that stays silent unless isDebug is set to true at runtime;
 * String.valueOf turns a null message into "null".
 */
package com.miverex.utils;

import android.util.Log;

/**
 * Log日志，isDebug为false时不输出
 */
public class L {

	public static boolean isDebug = false;
	private static final String TAG = "miverex";

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
