/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves.
 * The screen WeChat returns share results to. No share reaches WeChat here, so there is no result
 * to pass on: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
