/*
 * Typed reads and writes over one private SharedPreferences file named by
 * Constants.FileName_Cache. put picks the editor method from the value's runtime type, and get
 * picks the getter from the default's type. A key must therefore be read with a default of the
 * same type it was written with.
 */
package com.miverex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据保存（SharedPreferences）
 */
public class SPUtils {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(Constants.FileName_Cache, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，按值的类型保存。A null value keeps what is stored: WelcomeActivity puts the boot
	 * advert's vip, which the server leaves out, and a login's limits may be null.
	 */
	public static void put(Context context, String key, Object object) {
		if (object == null) {
			return;
		}
		SharedPreferences.Editor editor = getSp(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type is stored as its toString, so it reads back only as a String.
			editor.putString(key, object.toString());
		}
		// commit writes synchronously, so the next get sees the value.
		editor.commit();
	}

	/**
	 * 读取数据，返回值的类型与默认值相同
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null or unsupported default returns null, not the stored value.
		return null;
	}
}
