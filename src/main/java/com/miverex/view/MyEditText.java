/*
 * EditText whose three constructors each apply the typeface returned by AppUtils.getTextJianTi, so
 * instances made from XML or from code get the same font.
 */
package com.miverex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.miverex.utils.AppUtils;

/**
 * 字体全局替换实现,继承自EditText
 */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(AppUtils.getTextJianTi(context));
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(AppUtils.getTextJianTi(context));
	}

	public MyEditText(Context context) {
		super(context);
		setTypeface(AppUtils.getTextJianTi(context));
	}
}
