/*
 * A lighter base activity that keeps only the back button and the status-bar placeholder from the
 * shared header. onCreate calls initView, initHeadView, setStatus, initData and initHeadViewData
 * in that order, so the subclass layout exists before the back button and view_status are looked
 * up. It also provides keyboard helpers, analytics session hooks and a network-error toast.
 */
package com.miverex.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.miverex.AndroidBug5497Workaround;
import com.miverex.R;
import com.miverex.SystemBarTintManager;
import com.miverex.utils.Constants;
import com.miverex.utils.NetUtils;
import com.miverex.utils.T;

public abstract class BaseActivityOnlyStatusView extends FragmentActivity {

	public View base_view_status;
	public ImageButton base_ivb_back;

	public Handler base_handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The layout must be set here, because initHeadView and setStatus then look up
		// ivb_base_back and view_status in it.
		initView();
		initHeadView();
		setStatus();
		initData();
		initHeadViewData();
	}

	public abstract void initView();

	public void initHeadView() {
		base_view_status = this.findViewById(R.id.view_status);
		base_ivb_back = (ImageButton) this.findViewById(R.id.ivb_base_back);
		// Back hides the keyboard before finishing, while a focused view may still exist.
		base_ivb_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setHidden();
				finish();
			}
		});
	}

	public abstract void initHeadViewData();

	public void setHidden() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// With nothing focused, getCurrentFocus gives null; the exception is caught and the
			// call does nothing.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示键盘
	 */
	public void setShow() {
		// Posts through a new Handler instead of base_handler. The 500 ms delay lets focus settle,
		// and the toggle would close a keyboard that is already open.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) BaseActivityOnlyStatusView.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	public void setStatus() {
		// On API 19 and above, the status bar is made translucent and view_status is shown in its
		// place.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			AndroidBug5497Workaround.assistActivity(this);
		} else {
			setTranslucentStatus(false);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
	}

	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
			base_view_status.setVisibility(View.VISIBLE);
		} else {
			winParams.flags &= ~bits;
			base_view_status.setVisibility(View.GONE);
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public abstract void initData();

	/**
	 * 显示网络错误
	 */
	public void showNetError(String str) {

		// Online shows str, or the timeout text when str is empty; offline always shows the
		// network error text.
		if (NetUtils.isConnected(this)) {
			T.showShort(this,
					TextUtils.isEmpty(str) ? Constants.NetOutTime : str);
		} else {

			T.showShort(this, Constants.NetError);
		}
	}
}
