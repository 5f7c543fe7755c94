package com.miverex.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.miverex.application.MyApplication;

/**
 * 全局变量
 */
public class AppUtils {

	private static MyApplication context;

	public static void setContext(MyApplication application) {
		context = application;
	}

	public static MyApplication getContext() {
		return context;
	}

	/**
	 * 全局字体。No font file ships with the app, so the text keeps the system typeface.
	 */
	public static Typeface getTextJianTi(Context context) {
		return Typeface.DEFAULT;
	}
}
