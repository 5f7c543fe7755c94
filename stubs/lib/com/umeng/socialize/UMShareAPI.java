/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves.
 * The share entry point: one instance per process. No share ever goes out to another app here,
 * so there is no pending result for onActivityResult to deliver.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static UMShareAPI instance;

	private Context context;

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI(context);
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
		synchronized (UMShareAPI.class) {
			instance = null;
		}
		context = null;
	}
}
