/*
 * A ViewPager with only the two standard constructors, plus a listener interface that adds nothing
 * to ViewPager.OnPageChangeListener.
 */
package com.miverex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 翻页控件：页面由适配器在翻到附近时才创建（当前页及其相邻页）。
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 翻页监听，setOnPageChangeListener接收
	 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}
