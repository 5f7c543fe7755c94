/*
 * Persists cookies in SharedPreferences as one JSON entry per name+domain key and rebuilds them as
 * BasicClientCookie objects. addCookie writes the entry and adds its key to the comma-separated
 * index once. getCookie parses an entry back, and clear blanks every indexed entry and then the
 * index. All three are synchronized on the single instance, so an entry write and its index update
 * never interleave with another call.
 */
package com.miverex.utils.cookie;

import android.text.TextUtils;

import com.miverex.utils.AppUtils;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * 保存Cookie，重启应用后仍可读取。Each cookie is kept as JSON under Constants.Cookie_Name_prefix
 * plus its name and domain (the key MyApplication reads it by); those keys are listed, comma
 * separated, under Constants.Cookie_Name_store.
 */
public class Cookie_SaveUtils {

	private static Cookie_SaveUtils cookie_SaveUtils;

	public static synchronized Cookie_SaveUtils getCookie_SaveUtils() {
		if (cookie_SaveUtils == null) {
			cookie_SaveUtils = new Cookie_SaveUtils();
		}
		return cookie_SaveUtils;
	}

	public synchronized void addCookie(Cookie cookie) {
		// Example: name "sid" with domain "host" gives the key "sidhost".
		String key = cookie.getName() + cookie.getDomain();
		try {
			JSONObject json = new JSONObject();
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			if (cookie.getExpiryDate() != null) {
				// Stored as epoch milliseconds; a cookie without expiry has no field and is
				// rebuilt without one.
				json.put("expiry", cookie.getExpiryDate().getTime());
			}
			SPUtils.put(AppUtils.getContext(), Constants.Cookie_Name_prefix + key, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// If the JSON cannot be built, the index is left alone, so it lists only keys that
			// were written.
			return;
		}
		String names = (String) SPUtils.get(AppUtils.getContext(), Constants.Cookie_Name_store, "");
		// Wrapping both sides in commas matches whole keys only: with names "ab,c", key "b" is not
		// found, since ",ab,c," lacks ",b,".
		if (!("," + names + ",").contains("," + key + ",")) {
			SPUtils.put(AppUtils.getContext(), Constants.Cookie_Name_store, TextUtils.isEmpty(names) ? key : names + "," + key);
		}
	}

	/**
	 * @param nameDomainKey cookie的name加domain
	 * @return 保存的Cookie，没有时为null
	 */
	public synchronized Cookie getCookie(String nameDomainKey) {
		String saved = (String) SPUtils.get(AppUtils.getContext(), Constants.Cookie_Name_prefix + nameDomainKey, "");
		// Cleared entries hold an empty string, so they read back as no cookie.
		if (TextUtils.isEmpty(saved)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			// Null fields were never put into the JSON, so the null fallback keeps them null
			// instead of the text "null".
			BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
			cookie.setDomain(json.optString("domain", null));
			cookie.setPath(json.optString("path", null));
			if (json.has("expiry")) {
				cookie.setExpiryDate(new Date(json.getLong("expiry")));
			}
			return cookie;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 清除所有保存的Cookie（退出登录）
	 */
	public synchronized void clear() {
		String names = (String) SPUtils.get(AppUtils.getContext(), Constants.Cookie_Name_store, "");
		for (String key : names.split(",")) {
			if (!TextUtils.isEmpty(key)) {
				// Blanked with an empty string, which getCookie treats as absent.
				SPUtils.put(AppUtils.getContext(), Constants.Cookie_Name_prefix + key, "");
			}
		}
		SPUtils.put(AppUtils.getContext(), Constants.Cookie_Name_store, "");
	}
}
