/*
 * A ViewPager that runs the normal touch handling but catches IllegalArgumentException from it and
 * prints the stack trace, so the exception does not propagate.
 */
package com.miverex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BigPhotoViewPager extends ViewPager {

	public BigPhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BigPhotoViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If super throws, this stays false, so the event is reported as not handled.
		boolean onTouchEvent = false;
		try {
			onTouchEvent = super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return onTouchEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Same guard: when the exception is caught, the pager reports that it does not intercept
		// the event.
		boolean onInterceptTouchEvent = false;
		try {
			onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return onInterceptTouchEvent;
	}

}
