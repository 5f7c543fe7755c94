/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
 * The real SDK loads its native renderer and checks the app key here; this one has neither, it
 * only keeps the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
