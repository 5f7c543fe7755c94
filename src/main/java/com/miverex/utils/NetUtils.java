/*
 * Reports whether an active network is connected; returns false when the connectivity service or
 * the active network info is missing.
 */
package com.miverex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

	public static boolean isConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Connected means a network link is up, not that a given server can be reached.
			return info != null && info.isConnected();
		}
		return false;
	}
}
