/*
 * A base activity for screens that share a common header, a translucent status bar, a share popup
 * and a confirm dialog. onCreate fixes the call order: the subclass builds its layout in initView,
 * initHeadView looks up the header views from that layout, setStatus styles the status bar, and
 * then the subclass's initData and initHeadViewData run. The header and share fields are public so
 * subclasses can read and set them. A single Handler drives both the delayed keyboard toggle and
 * the stepwise window-alpha animation that runs when the share popup is dismissed.
 */
package com.miverex.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.miverex.AndroidBug5497Workaround;
import com.miverex.R;
import com.miverex.SystemBarTintManager;
import com.miverex.utils.Constants;
import com.miverex.utils.NetUtils;
import com.miverex.utils.T;
import com.miverex.view.MyDialogLoading;

import java.util.Map;

public abstract class BaseActivityNoRefresh extends FragmentActivity {

	public TextView base_tv_title, base_tv_title_two, base_tv_right,
			base_tv_right_bg;
	private TextView base_tv_right_two;
	public ImageButton base_ivb_back, base_ivb_right;
	public MyDialogLoading base_loading;
	public AlertDialog base_dialog;
	public TextView base_tv_dialog_dimiss, base_tv_dialog_sure,
			base_tv_dialog_title;

	public View base_tv_dialog_view;
	public View base_DialogView,base_view_status;
	/**
	 * 分享
	 */
	public PopupWindow base_popShare;
	public String base_shareUrl, base_shareTitle, base_shareContext,
			base_sharePengyouquan;

	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread, where
	 * window attributes and the keyboard may be changed.
	 */
	public Handler base_handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden, and the window resizes instead of panning when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initView must set the content view first, because initHeadView finds its views in that
		// layout and setStatus then uses base_view_status.
		initView();
		initHeadView();
		setStatus();
		initData();
		initHeadViewData();
	}

	public abstract void initView();

	/**
	 * Looks up every shared header view by a fixed id, so each subclass layout has to contain
	 * these ids. It also creates the loading dialog once for the activity's lifetime.
	 */
	public void initHeadView() {
		base_view_status = this.findViewById(R.id.view_status);
		base_tv_title = (TextView) this.findViewById(R.id.tv_base_title);
		base_tv_title_two = (TextView) this
				.findViewById(R.id.tv_base_title_two);
		base_tv_right = (TextView) this.findViewById(R.id.tv_base_right);
		base_tv_right_two = (TextView) this
				.findViewById(R.id.tv_base_right_two);
		base_tv_right_bg = (TextView) this.findViewById(R.id.tv_base_right_bg);
		base_ivb_back = (ImageButton) this.findViewById(R.id.ivb_base_back);
		base_ivb_right = (ImageButton) this.findViewById(R.id.ivb_base_right);
		base_loading = new MyDialogLoading(this);
		base_ivb_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finish, while the focused view and its window
				// token still exist.
				setHidden();
				finish();
			}
		});
	}

	public abstract void initHeadViewData();

	public void setHidden() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus gives null; the exception that follows is
			// swallowed and nothing happens.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示键盘
	 */
	public void setShow() {
		// The toggle waits 500 ms so the target view can take focus first. Because it toggles
		// rather than forces, a keyboard that is already open would close.
		base_handler.postDelayed(new Runnable() {
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) BaseActivityNoRefresh.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	/**
	 * State shared with runWind: the window params being animated, the alpha added per frame, and
	 * the target alpha.
	 */
	WindowManager.LayoutParams lp;
	float cha;
	float bgAlpha;

	public void backgroundAlpha(float bgAlpha) {
		lp = getWindow().getAttributes();
		// The gap to the target is split into 50 steps. For example, going from 1.0 to 0.5 gives
		// cha = -0.01, so each frame subtracts 0.01 until alpha reaches 0.5.
		cha = (bgAlpha - lp.alpha) / 50;
		this.bgAlpha = bgAlpha;
		base_handler.postDelayed(runWind, 0);

	}

	/**
	 * Adds one step per run and reposts itself until the target is reached or passed. It then
	 * clamps alpha to the exact target so float drift cannot overshoot.
	 */
	Runnable runWind = new Runnable() {

		@Override
		public void run() {
			lp.alpha += cha;
			getWindow().setAttributes(lp);
			// The sign of cha picks the direction. When cha is 0 the else branch finds alpha
			// already at or below the target, so it stops after one pass.
			if (cha > 0) {
				if (lp.alpha >= bgAlpha) {
					lp.alpha = bgAlpha;
					getWindow().setAttributes(lp);
				} else {
					// Fading up reposts every 4 ms and fading down every 3 ms, so a 50-step fade
					// lasts roughly 200 ms or 150 ms, plus frame overhead.
					base_handler.postDelayed(runWind, 4);
				}
			} else {
				if (lp.alpha <= bgAlpha) {
					lp.alpha = bgAlpha;
					getWindow().setAttributes(lp);
				} else {
					base_handler.postDelayed(runWind, 3);
				}
			}
		}
	};

	/**
	 * 
	 * @param act
	 */
	public void initPop_Share(final Activity act) {
		try {
			// The popup is built only on the first call, and later calls reuse it.
			if (base_popShare == null) {
				View pop_share_view = View.inflate(this, R.layout.pop_share,
						null);

				base_popShare = new PopupWindow(pop_share_view,
						WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
						true);
				base_popShare.setAnimationStyle(R.style.pop_up2down2up);
				base_popShare.setBackgroundDrawable(this.getResources()
						.getDrawable(android.R.color.transparent));
				base_popShare.setFocusable(true);
				// Whenever the popup closes, by any route, the window animates back to full
				// opacity.
				base_popShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1.f);
					}
				});
				LinearLayout qq = (LinearLayout) pop_share_view
						.findViewById(R.id.linear_QQ);
				LinearLayout weixin = (LinearLayout) pop_share_view
						.findViewById(R.id.linear_weixin);
				LinearLayout pengyouquan = (LinearLayout) pop_share_view
						.findViewById(R.id.linear_pengyouquan);
				View iv_cancel = pop_share_view
						.findViewById(R.id.iv_cancel);

				// The link card takes base_shareUrl, base_shareTitle and base_shareContext as they
				// are at first build. Set them before the first call, because later changes are
				// not picked up.
				image = new UMImage(this, R.drawable.ic_launcher_share);
				web = new UMWeb(base_shareUrl);
				web.setTitle(base_shareTitle);
				web.setThumb(image);
				web.setDescription(base_shareContext);
				iv_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						base_popShare.dismiss();
					}
				});

				// A tap on the full-screen backdrop, outside the share buttons, also closes the
				// popup.
				pop_share_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						base_popShare.dismiss();
					}
				});
				qq.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// act, not this, is passed to the share action, so results are delivered
						// through the activity the caller supplies.
						new ShareAction(act)
								.setPlatform(SHARE_MEDIA.QQ)
								.withText(base_shareContext)
								.withMedia(image)
								.withMedia(web)
								.setCallback(umShareListener).share();
						base_popShare.dismiss();
					}
				});

				weixin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ShareAction(act)
								.setPlatform(SHARE_MEDIA.WEIXIN)
								.withText(base_shareContext)
								.withMedia(image)
								.withMedia(web)
								.setCallback(umShareListener).share();
						base_popShare.dismiss();
					}
				});

				pengyouquan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sharing to the WeChat moments target sends only the image and link card,
						// without base_shareContext as text.
						new ShareAction(act)
								.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
								.withMedia(image)
								.withMedia(web)
								.setCallback(umShareListener).share();
						base_popShare.dismiss();
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private UMImage image;
	private UMWeb web;
	/**
	 * Reports the outcome of each share with a short toast. onStart is left empty, so nothing
	 * shows while sharing is in progress.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Log.d("plat", "platform" + platform);

			Toast.makeText(BaseActivityNoRefresh.this, "分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(BaseActivityNoRefresh.this, "分享失败", Toast.LENGTH_SHORT)
					.show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(BaseActivityNoRefresh.this, "取消分享",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};

	/**
	 * Reports authorization results by toast through the application context rather than the
	 * activity.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权成功",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "取消授权",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};

	/**
	 * Each call inflates a new dialog layout and a new AlertDialog and overwrites the base_*
	 * dialog fields. The fields therefore always point at the most recently shown dialog.
	 */
	public void showDialog(String title, View.OnClickListener dismessListner,
			View.OnClickListener sureListner) {
		base_DialogView = getLayoutInflater().inflate(R.layout.dialog_layout,
				null);
		base_tv_dialog_dimiss = (TextView) base_DialogView
				.findViewById(R.id.tv_dialog_dimiss);
		base_tv_dialog_sure = (TextView) base_DialogView
				.findViewById(R.id.tv_dialog_sure);
		base_tv_dialog_view = base_DialogView.findViewById(R.id.view);
		base_tv_dialog_title = (TextView) base_DialogView
				.findViewById(R.id.tv_title);
		base_dialog = new AlertDialog.Builder(this).create();
		base_tv_dialog_dimiss.setOnClickListener(dismessListner);
		base_tv_dialog_sure.setOnClickListener(sureListner);
		base_tv_dialog_title.setText(title);
		// show comes before setContentView so the custom layout replaces the content AlertDialog
		// installs when it is first shown.
		base_dialog.show();
		base_dialog.setContentView(base_DialogView);
	}

	/**
	 * On API 19 and above the status bar becomes translucent, and the view_status placeholder is
	 * shown to take up the space behind it. Below API 19 the flag is cleared and the placeholder
	 * is removed.
	 */
	public void setStatus() {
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
			// OR-ing sets the translucent flag without touching the other window flags, and
			// AND-ing with the complement clears only that flag.
			winParams.flags |= bits;
			base_view_status.setVisibility(View.VISIBLE);
		} else {
			winParams.flags &= ~bits;
			base_view_status.setVisibility(View.GONE);
		}
		// Changes to the params take effect only once they are written back to the window.
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics needs the onResume and onPause calls paired so it can time each page
		// session.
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

		// When the device is online the message is the caller's text, or the timeout text if str
		// is null or empty. When offline, str is ignored and the network error text is always
		// shown.
		if (NetUtils.isConnected(getApplicationContext())) {
			T.showShort(getApplicationContext(),
					TextUtils.isEmpty(str) ? Constants.NetOutTime : str);
		} else {

			T.showShort(getApplicationContext(), Constants.NetError);
		}
	}
}
