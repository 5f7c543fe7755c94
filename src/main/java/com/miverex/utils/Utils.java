/*
 * Assorted helpers: a shared in-memory drawable cache, a regex date formatter, image-loader
 * options and configuration, Gson serialisation, phone and email checks, and the not-logged-in
 * path. notLoginStatus clears the session cookie in memory, in Cookie_SaveUtils and in SPUtils,
 * then signs out of chat. getProfiles fetches the member profile asynchronously.
 */
package com.miverex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.miverex.application.MyApplication;
import com.miverex.utils.cookie.Cookie_SaveUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 */
public class Utils {

	/** 网络图片缓存，key为图片地址 */
	private static Map<String, SoftReference<Drawable>> drawables = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Returns the live shared map, not a copy; the soft references may be cleared under memory
	 * pressure.
	 */
	public static Map<String, SoftReference<Drawable>> getDrawables() {
		return drawables;
	}

	/**
	 * 格式化时间：time为yyyyMMddHHmmss（或yyyyMMdd），pattern用$1年 $2月 $3日 $4时 $5分 $6秒，
	 * 如"$1/$2/$3 $4:$5"得到"2016/05/20 14:30"。
	 */
	public static String getFormDataTime(String time, String pattern) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		// The time groups are optional: for "20160520", "$1/$2/$3 $4:$5" gives "2016/05/20 :"
		// because $4 and $5 match nothing. Text around the digits is kept.
		return time.replaceAll("(\\d{4})(\\d{2})(\\d{2})(\\d{2})?(\\d{2})?(\\d{2})?", pattern);
	}

	/**
	 * 图片加载选项，placeholder为加载中、地址为空和加载失败时显示的图片
	 */
	public static DisplayImageOptions getDisplayImageOptions(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
	}

	public static String Object2Json(Object object) {
		return new Gson().toJson(object);
	}

	public static Drawable readDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * 手机号：1开头、第二位3-9的11位数字
	 */
	public static boolean isPhone(String phone) {
		// Example: "13812345678" passes; "12812345678" fails on the second digit; 12 digits fail
		// because matches needs the whole string.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 未登录状态：清除保存的Cookie，退出聊天账号。Also runs on request threads (HttpUtils).
	 */
	public static void notLoginStatus() {
		MyApplication application = AppUtils.getContext();
		application.cookie = null;
		Cookie_SaveUtils.getCookie_SaveUtils().clear();
		// SPUtils.put ignores null, so empty strings are written to blank the saved cookie name
		// and domain.
		SPUtils.put(application, Constants.Cookie_Name, "");
		SPUtils.put(application, Constants.Cookie_Domain, "");
		// No device unbinding and no callback, so the chat logout's result is not reported.
		application.logout(false, null);
	}

	/**
	 * 获取自己的资料（与登录返回的数据相同），结果在请求线程回调
	 */
	public static void getProfiles(Context context, HttpUtils.CallBack callBack) {
		// The context argument is not used; the request carries an empty parameter string.
		HttpUtils.doGetAsyn(Constants.MemberProfilesUrl, "", callBack);
	}
}
