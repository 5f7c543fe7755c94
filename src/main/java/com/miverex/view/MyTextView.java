/*
 * TextView whose three constructors each set the typeface from AppUtils.getTextJianTi, so inflated
 * and code-created instances share one font.
 */
package com.miverex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miverex.utils.AppUtils;

/**
 * 字体全局替换实现
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(AppUtils.getTextJianTi(context));
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(AppUtils.getTextJianTi(context));
	}

	public MyTextView(Context context) {
		super(context);
		setTypeface(AppUtils.getTextJianTi(context));
	}

}
