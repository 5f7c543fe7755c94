/*
 * An abstract page object that is not a fragment: it keeps its host activity and the view built by
 * the subclass's initView. initData is not called here, so the owner of the page calls it when the
 * page should load.
 */
package com.miverex.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.miverex.utils.Constants;
import com.miverex.utils.NetUtils;
import com.miverex.utils.T;

public abstract class BasePager {

	public Activity mActivity;
	public View rootView;
	public String tag;

	public BasePager(Context context) {
		// The cast throws ClassCastException unless the context is an Activity.
		this.mActivity = (Activity) context;
		// initView runs inside the super constructor, before the subclass's own fields are
		// initialized, so it must not depend on them.
		this.rootView = initView();
	}

	public BasePager(Context context, String tag) {
		this.mActivity = (Activity) context;
		// The tag is stored before initView runs, so initView can already read it.
		this.tag = tag;
		this.rootView = initView();
	}

	public abstract View initView();

	public abstract void initData();

	/**
	 * 显示网络错误
	 */
	public void showNetError(String str) {

		if (NetUtils.isConnected(mActivity)) {
			T.showShort(mActivity,
					TextUtils.isEmpty(str) ? Constants.NetOutTime : str);
		} else {

			T.showShort(mActivity, Constants.NetError);
		}
	}

}
