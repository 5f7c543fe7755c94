/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob.util), which no package
 * registry serves. The app counts as in the foreground while one of its activities is started;
 * EMChat.init starts the count.
 */
package com.easemob.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EasyUtils {

	private static int started;
	private static Application watched;

	public static boolean isAppRunningForeground(Context context) {
		return started > 0;
	}

	public static synchronized void watch(Application application) {
		if (watched == application) {
			return;
		}
		// a new application (a new start of the app) counts its own activities
		watched = application;
		started = 0;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				started++;
			}

			public void onActivityStopped(Activity activity) {
				started--;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}
}
