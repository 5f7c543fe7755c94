/*
 * Puts a tinted strip, as tall as the status bar, at the top of the window's decor view, but only
 * if the window already has the translucent-status flag when constructed. The strip starts hidden.
 * setStatusBarTintEnabled toggles it, and setStatusBarTintResource sets its background.
 */
package com.miverex;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miverex.utils.ScreenUtils;

/**
 * 状态栏着色：状态栏透明（FLAG_TRANSLUCENT_STATUS）时，在窗口顶部状态栏的位置放一块着色的视图。
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		// The flag is checked once here. If it is set later, no strip is made and both setters do
		// nothing.
		if ((win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
			mStatusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusHeight(activity));
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			// Hidden until setStatusBarTintEnabled(true), so adding the view alone changes nothing
			// on screen.
			mStatusBarTintView.setVisibility(View.GONE);
			((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * @param res 着色的资源，0为不着色（透明）
	 */
	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}
}
