/*
 * Shows one full-width promotional image and a button that opens Wode_KaitongHuiyuan with type
 * "1". getConfig posts to Constants.ConfigUrl and reads data.huiYuanJieShao.imageUrl. setImageData
 * then either shows a drawable already held in the Utils.getDrawables() soft-reference cache, or
 * adds a screen-sized placeholder and downloads the picture on a worker thread;
 * showInternetPicture later swaps the picture in on the UI thread. Meanwhile getPayIndex(false)
 * preloads payIndexBean. A click before the bean exists shows base_loading and refetches with
 * openNext true, so the next screen opens once the data arrives. Pulling the header runs getConfig
 * again.
 */
package com.miverex.wode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.bean.PayIndexBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.ScreenUtils;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Wode_HuiYuanNo_Activity extends BaseActivity {
	private LinearLayout ll_addiv;
	private ScrollView sl;
	/**
	 * Display width in pixels; both the placeholder and the final image are laid out at this
	 * width.
	 */
	private int width;
	/**
	 * Display height less the status bar, used only to size the placeholder so it fills one
	 * screen.
	 */
	private int height;
	private TextView tv_lianxikefu;
	private PayIndexBean payIndexBean;
	private float density;
	/**
	 * Intrinsic drawable size multiplied by density; only the ratio of width to height matters,
	 * because density cancels out in the layout height.
	 */
	private float pictureWidth ;
	private float pictureHeight ;
	@Override
	public void initView() {
		setRefresh(true, false);
		setContentView(R.layout.activity_big_picture);
		sl = (ScrollView) findViewById(R.id.sl);
		sl.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		ll_addiv = (LinearLayout) findViewById(R.id.ll_addiv);
		tv_lianxikefu = (TextView) findViewById(R.id.tv_lianxikefu);
	}
	@Override
	public void initData() {
		tv_lianxikefu.setText("开通会员");
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight()-ScreenUtils.getStatusHeight(this);
		density = getResources().getDisplayMetrics().density;
		getConfig();
		
		tv_lianxikefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(payIndexBean!=null){
					Intent intent = new Intent(getApplicationContext(),Wode_KaitongHuiyuan.class);
					intent.putExtra("type", "1");
					intent.putExtra(Constants.Bean, payIndexBean);
					startActivity(intent);
				}
				else{
					base_loading.show();
					getPayIndex(true);
				}
			}
		});
		// Silent preload: with openNext false a failure shows nothing, and the click handler
		// retries later.
		getPayIndex(false);
	}
	@Override
	public void initHeadViewData() {
		base_tv_title.setText("会员特权");
	}
	private void getPayIndex(final boolean openNext){
		HttpUtils.doGetAsyn(Constants.PayIndexUrl, "",
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									base_loading.dismiss();
									JSONObject payIndexJson = new JSONObject(result);
									// get returns the parsed JSON value, so only a numeric status
									// that parses to Integer 1 matches; a string "1" falls to the
									// else branch.
									if(payIndexJson.get("status").equals(1)){
										payIndexBean = new Gson().fromJson(result, PayIndexBean.class);
										if(openNext){
											Intent intent = new Intent(getApplicationContext(),Wode_KaitongHuiyuan.class);
											intent.putExtra("type", "1");
											intent.putExtra(Constants.Bean, payIndexBean);
											startActivity(intent);
										}
									}
									else{
										if(openNext)
											showNetError(payIndexJson.getString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									if(openNext)
										showNetError(null);
								}
							}
						});
					}
				});
	}
	private void setImageData(String ivStr){
		// Checks both the map entry and the soft reference, since the drawable can be cleared by
		// garbage collection while its key remains in the map.
		if(Utils.getDrawables().get(ivStr)!=null&&Utils.getDrawables().get(ivStr).get()!=null){
			showInternetPicture(ivStr);
		}
		else{
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, height);
			imageView.setLayoutParams(mParams);
			imageView.setBackgroundDrawable(Utils
					.readDrawable(this, R.drawable.default_viewpage_zhanwei));
			ll_addiv.addView(imageView);
			loadInternetPicture(ivStr);
		}
	}
	private void getConfig(){
		HttpUtils.doPostAsyn(Constants.ConfigUrl, "",
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Ends any pull-to-refresh animation first, whatever the
									// response turns out to be.
									base_pull_refresh_view.onHeaderRefreshComplete();
									base_pull_refresh_view.onFooterRefreshComplete();
									if (!TextUtils.isEmpty(result)) {
										JSONObject loginObject = new JSONObject(result);
										if(loginObject.get("status").equals(1)){
											setImageData(loginObject.getJSONObject("data").getJSONObject("huiYuanJieShao").getString("imageUrl"));
										}
										else{
											showNetError(loginObject.getString("message"));
										}
									} else {
										showNetError(null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getConfig();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}
	private void loadInternetPicture(final String ivStr){
		new Thread() {
            @Override
            public void run() {
				// try-with-resources closes the stream after BitmapDrawable has decoded it, on
				// this worker thread rather than the UI thread.
				try (InputStream in = new URL(ivStr).openStream()) {
					Utils.getDrawables().put(ivStr, new SoftReference<Drawable>(
							new BitmapDrawable(in)));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
                }
				// Runs even after a failed download; showInternetPicture then finds no cached
				// drawable, its catch absorbs the error, and the placeholder stays.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showInternetPicture(ivStr);
					}
				});
            }
        }.start();
	}
	private void showInternetPicture(String ivStr) {
		try {
			pictureWidth=Utils.getDrawables().get(ivStr).get().getIntrinsicWidth()*density;
			pictureHeight=Utils.getDrawables().get(ivStr).get().getIntrinsicHeight()*density;
			ImageView imageView = new ImageView(this);
			// Keeps the picture's aspect ratio at full width. For example, width 1080 and an
			// intrinsic 750x1500 drawable at density 3 give 2250 and 4500, so the height is 1080 /
			// 2250 * 4500 = 2160 pixels.
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, (int) (width/pictureWidth*pictureHeight));
			imageView.setLayoutParams(mParams);
			imageView.setBackgroundDrawable(Utils.getDrawables().get(ivStr).get());
			// Removes the placeholder, or an image from an earlier refresh, so the new image
			// replaces it instead of stacking below it.
			ll_addiv.removeAllViews();
			ll_addiv.addView(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
