/*
 * Shows a start screen, then sends the user to the guide, main or login screen. initData starts
 * four background GETs and caches each response whose status is 1 in SPUtils. It also registers
 * the push service and runs a two-second scale animation that changes nothing on screen; when it
 * ends, getAdvertData fetches the advert. A valid advert image fades in with a close button, and
 * the countdown in run then starts. The countdown, the close button and each failure path shown
 * all lead to nextActivity, which picks the next screen and finishes this one.
 */
package com.miverex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miverex.activity.Login_Activity;
import com.miverex.base.BaseActivityOnlyStatusView;
import com.miverex.bean.AdvertBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.L;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends BaseActivityOnlyStatusView {

	/**
	 * rootView shows the start image and carries the timer animation; rl_welcome_root_advert shows
	 * the advert once it has loaded.
	 */
	private ImageView rootView, rl_welcome_root_advert;
	/**
	 * Set only when the advert response has status 1; nextActivity reads data.isLogin from it, so
	 * while it is null the user goes to the login screen.
	 */
	private AdvertBean advertBean;
	private ImageView iv_close;
	private View v_status;

	@Override
	public void initView() {
		setContentView(R.layout.welcome);
		rootView = (ImageView) findViewById(R.id.rl_welcome_root);
		rl_welcome_root_advert = (ImageView) findViewById(R.id.rl_welcome_root_advert);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		v_status = findViewById(R.id.v_status);
	}

	@Override
	public void initHeadViewData() {

	}

	@Override
	public void initData() {
		getCategoryData();
		getCityList();
		getDictList();
		getPayIndex();
		// When the base status view is shown, v_status is made INVISIBLE, which hides it but keeps
		// its space; otherwise it copies the base view's GONE or INVISIBLE state.
		if (base_view_status.getVisibility() == View.VISIBLE) {
			v_status.setVisibility(View.INVISIBLE);
		} else {
			v_status.setVisibility(base_view_status.getVisibility());
		}
		PushManager.getInstance().initialize(getApplicationContext());
		rootView.setBackgroundDrawable(Utils.readDrawable(getApplicationContext(), R.drawable.icon_start_page));
		AnimationSet animationSet = new AnimationSet(false);
		// All scale factors are 1.0, so nothing visibly changes; the 2000 ms animation only acts
		// as a delay, and its end, through MyAnimationListener, starts the advert request.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(2000);
		scaleAnim.setFillAfter(true);
		animationSet.addAnimation(scaleAnim);
		animationSet.setAnimationListener(new MyAnimationListener());
		rootView.startAnimation(animationSet);

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops any pending countdown tick so run cannot call nextActivity a second time
				// after this click.
				base_handler.removeCallbacks(run);
				L.d("关闭按钮点击了");
				nextActivity();

			}
		});

		// Deletes only the direct entries of the crop folder; File.delete fails on a non-empty
		// subfolder, so that subfolder's contents stay.
		new Thread() {
			public void run() {// 开线程 清空图片裁剪缓存目录
				File icaishenFile = new File(Constants.ImageCropSave);
				if (icaishenFile.exists()) {// 判断是否存在文件夹
					File[] listFiles = icaishenFile.listFiles();
					if (listFiles.length > 0) {
						for (int i = 0; i < listFiles.length; i++) {
							listFiles[i].delete();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Only the end callback does work: it starts getAdvertData once the two-second delay is over.
	 */
	class MyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			getAdvertData();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * Caches the category JSON under the CategoryUrl key; it is stored only when status is the
	 * number 1, because JSONObject returns an Integer there and a string "1" would not equal it.
	 */
	private void getCategoryData() {
		String url = Constants.CategoryUrl + Constants.Category_ListUrl;
		HttpUtils.doGetAsyn(url, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.get("status").equals(1)) {// 请求成功，缓存数据
							SPUtils.put(getApplicationContext(), Constants.CategoryUrl,
									result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * 获取广告数据
	 * 
	 */
	private void getAdvertData() {

		// The response is handled inside runOnUiThread because showAdverImage and nextActivity
		// change views and start activities.
		HttpUtils.doGetAsyn(Constants.AdvertUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!TextUtils.isEmpty(result)) {
								JSONObject obj = new JSONObject(result);
								if (obj.get("status").equals(1)) {// 请求成功，判断那个图片木有连接地址，有的话展示,求登录状态
									advertBean = new Gson().fromJson(result, AdvertBean.class);
									// The empty catch lets a missing data object pass;
									// showAdverImage then finds data null and calls nextActivity.
									try {
										SPUtils.put(getApplicationContext(), Constants.IsVip, advertBean.data.vip);
									} catch (Exception e) {
									}
									showAdverImage();

								} else {
									nextActivity();
								}
							} else {
								nextActivity();
							}
						} catch (Exception e) {
							e.printStackTrace();
							nextActivity();
						}
					}
				});

			}
		});
	}

	/**
	 * Countdown in seconds, read and decremented only by run.
	 */
	protected int time = 4;

	/**
	 * 倒计时结束后进入下一个界面
	 * */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// Trace from time 4: ticks one second apart bring it to 3, 2, 1 and 0, and the next
			// tick sees 0 and leaves, about four seconds after the first tick.
			if (time == 0) {
				nextActivity();
			} else {
				time--;
				base_handler.postDelayed(run, 1000);
			}
		}
	};

	/**
	 * 展示广告图片
	 * 
	 */
	private void showAdverImage() {
		// An advert without data or image URL goes straight to nextActivity; a failed or cancelled
		// image load does the same.
		if (advertBean.data != null && !TextUtils.isEmpty(advertBean.data.imageUrl)) {
			ImageLoader.getInstance()
					.loadImage(advertBean.data.imageUrl,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									nextActivity();
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									rl_welcome_root_advert
											.setVisibility(View.VISIBLE);
									rl_welcome_root_advert
											.setImageDrawable(new BitmapDrawable(
													loadedImage));

									// Fades the advert from almost transparent to opaque over 500
									// ms; the close button and the countdown start only after the
									// fade.
									AlphaAnimation alphaAnima = new AlphaAnimation(
											0.01f, 1);
									alphaAnima.setDuration(500);
									alphaAnima.setFillAfter(true);
									alphaAnima.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											iv_close.setVisibility(View.VISIBLE);
											// 1 * 000 evaluates to 0, so the first tick runs right
											// away.
											base_handler.postDelayed(run,
													1 * 000);
										}
									});
									rl_welcome_root_advert
											.startAnimation(alphaAnima);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									nextActivity();
								}
							});
		} else {
			nextActivity();
		}
	}

	/**
	 * /下一步界面 跳转
	 * */
	private void nextActivity() {
		// FirstOpen defaults to true, so with no stored value the guide screen opens; login state
		// comes only from the latest advert response.
		if ((Boolean) SPUtils.get(this, Constants.FirstOpen, true)) {
			startActivity(new Intent(this, Guide_Activity.class));
		} else if (advertBean != null && advertBean.data != null && advertBean.data.isLogin) {//登录状态使用
			startActivity(new Intent(this, MainActivity.class));
		} else {
			Utils.notLoginStatus();
			startActivity(new Intent(this, Login_Activity.class));
		}
		// finish removes this screen, so pressing back on the next screen does not return here.
		finish();
	}

	/**
	 * 获得支付方式列表
	 * 
	 */
	private void getPayIndex() {
		// Caches the pay method list under PayIndex on status 1; an empty or invalid body throws
		// inside the try and is only logged.
		HttpUtils.doGetAsyn(Constants.PayIndexUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				try {
					JSONObject reader = new JSONObject(result);
					if (reader.get("status").equals(1)) {
						SPUtils.put(WelcomeActivity.this, Constants.PayIndex, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Same pattern as getCategoryData, with the city list URL also serving as its cache key.
	 */
	private void getCityList() {
		String url = Constants.CityListUrl;
		HttpUtils.doGetAsyn(url, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.get("status").equals(1)) {// 请求成功，缓存数据
							SPUtils.put(getApplicationContext(), Constants.CityListUrl,
									result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	/**
	 * Same pattern again, with the dictionary list URL as its cache key.
	 */
	private void getDictList() {
		String url = Constants.DictListUrl;
		HttpUtils.doGetAsyn(url, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.get("status").equals(1)) {// 请求成功，缓存数据
							SPUtils.put(getApplicationContext(), Constants.DictListUrl,
									result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Empty body: back does nothing, so the user cannot leave before the next screen is chosen.
	 */
	@Override
	public void onBackPressed() {
		;
	}

}
