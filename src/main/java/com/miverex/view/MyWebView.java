/*
 * A WebView that, after ignoreTouchCancel(true), consumes ACTION_CANCEL itself, so WebView's own
 * handling never sees it; every other event goes to WebView as usual.
 */
package com.miverex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView，可选择忽略ACTION_CANCEL（放在ScrollView里时父控件拦截会发来取消事件）
 */
public class MyWebView extends WebView {

	/**
	 * Off by default.
	 */
	private boolean ignoreTouchCancel;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void ignoreTouchCancel(boolean ignore) {
		ignoreTouchCancel = ignore;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ignoreTouchCancel && ev.getAction() == MotionEvent.ACTION_CANCEL) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
