/*
 * A ScrollView subclass that adds nothing beyond the two standard constructors, so it behaves
 * exactly as ScrollView.
 */
package com.miverex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 资讯详情的ScrollView；滚动由ZiXun_Detail_Activity的触摸监听跟踪（getScrollY）
 */
public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
