/*
 * A base fragment that builds its view through the subclass's initView, then styles the host
 * activity's status bar and calls the subclass's initData once the activity exists. The host
 * activity is cached in mActivity during onCreate, and every later helper uses it: the dialogs,
 * the keyboard hiding, the network-error toast and the window-alpha animation. Each dialog helper
 * inflates a fresh layout and stores its views in public fields, so subclasses can adjust them
 * after the call.
 */
package com.miverex.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.miverex.AndroidBug5497Workaround;
import com.miverex.R;
import com.miverex.SystemBarTintManager;
import com.miverex.utils.Constants;
import com.miverex.utils.NetUtils;
import com.miverex.utils.T;

public abstract class BaseFragment extends Fragment {

	public View base_DialogView, base_Delete_DialogView, v_status;
	public Activity mActivity;
	public TextView base_tv_dialog_dimiss, base_tv_dialog_sure,
			base_tv_dialog_title, base_tv_delete, base_tv_cancel;
	public View base_tv_dialog_view;
	public AlertDialog base_dialog;
	public AlertDialog base_Delete_dialog;
	/**
	 * The tag is only stored here, for subclasses to read.
	 */
	public String tag;

	public BaseFragment() {
	}

	public BaseFragment(String tag) {
		this.tag = tag;
	}

	public abstract View initView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is set before onCreateView and onActivityCreated, so every later helper can
		// use it.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView();
	}

	public abstract void initData();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// v_status is not assigned in this class. If it is still null, setTranslucentStatus throws
		// and the catch skips the rest of the status setup, while initData still runs.
		try {
			setStatus();
		} catch (Exception e) {
		}
		initData();
	}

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

	/**
	 * Same flow as the activity version: a new dialog each call, and content set after show so the
	 * custom layout replaces the default one.
	 */
	public void showDialog(String title, View.OnClickListener dismessListner,
			View.OnClickListener sureListner) {
		base_DialogView = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_layout, null);
		base_tv_dialog_dimiss = (TextView) base_DialogView
				.findViewById(R.id.tv_dialog_dimiss);
		base_tv_dialog_sure = (TextView) base_DialogView
				.findViewById(R.id.tv_dialog_sure);
		base_tv_dialog_view = base_DialogView.findViewById(R.id.view);
		base_tv_dialog_title = (TextView) base_DialogView
				.findViewById(R.id.tv_title);
		base_dialog = new AlertDialog.Builder(mActivity).create();
		base_tv_dialog_dimiss.setOnClickListener(dismessListner);
		base_tv_dialog_sure.setOnClickListener(sureListner);
		base_tv_dialog_title.setText(title);
		base_dialog.show();
		base_dialog.setContentView(base_DialogView);
	}

	/**
	 * Changes the host activity's window, so the translucent status bar affects the whole
	 * activity, not only this fragment.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = mActivity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
			v_status.setVisibility(View.VISIBLE);
		} else {
			winParams.flags &= ~bits;
			v_status.setVisibility(View.GONE);
		}
		win.setAttributes(winParams);
	}

	private void setStatus() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			AndroidBug5497Workaround.assistActivity(mActivity);
		} else {
			setTranslucentStatus(false);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
	}

	public Handler base_handler = new Handler();

	public WindowManager.LayoutParams lp;
	public float cha;
	public float bgAlpha;

	/**
	 * Splits the alpha change into 50 steps. For example, fading from 0.6 back to 1.0 gives cha =
	 * 0.008 per frame until alpha reaches 1.0.
	 */
	public void backgroundAlpha(float bgAlpha) {
		lp = mActivity.getWindow().getAttributes();
		cha = (bgAlpha - lp.alpha) / 50;
		this.bgAlpha = bgAlpha;
		base_handler.postDelayed(runWind, 0);
	}

	Runnable runWind = new Runnable() {

		@Override
		public void run() {
			lp.alpha += cha;
			mActivity.getWindow().setAttributes(lp);
			// Upward fades repost every 4 ms and downward fades every 3 ms. When the target is
			// reached or passed, alpha is clamped to it and reposting stops.
			if (cha > 0) {
				if (lp.alpha >= bgAlpha) {
					lp.alpha = bgAlpha;
					mActivity.getWindow().setAttributes(lp);
				} else {
					base_handler.postDelayed(runWind, 4);
				}
			} else {
				if (lp.alpha <= bgAlpha) {
					lp.alpha = bgAlpha;
					mActivity.getWindow().setAttributes(lp);
				} else {
					base_handler.postDelayed(runWind, 3);
				}
			}
		}
	};

	/**
	 * listView中的删除
	 * 
	 * @param deleteListner
	 */
	public void showDeleteDialog(View.OnClickListener deleteListner,
			View.OnClickListener cancelListner) {
		base_Delete_DialogView = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_delete_layout, null);
		base_tv_delete = (TextView) base_Delete_DialogView
				.findViewById(R.id.tv_delete);
		base_tv_cancel = (TextView) base_Delete_DialogView
				.findViewById(R.id.tv_cancel);
		base_Delete_dialog = new AlertDialog.Builder(mActivity).create();
		base_tv_delete.setOnClickListener(deleteListner);
		base_tv_cancel.setOnClickListener(cancelListner);
		base_Delete_dialog.show();
		base_Delete_dialog.setContentView(base_Delete_DialogView);
	}

	public void setHidden() {
		try {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If the activity has no focused view the exception is swallowed, so the call does
			// nothing.
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
}
