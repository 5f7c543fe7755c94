/*
 * Shows one article fetched by id, either as plain text or as a server page in a WebView, with
 * buttons for comments, sharing, favoriting and an image gallery. initView binds the views, and
 * initData reads the intent extras, wires the listeners and sets up the WebView before calling
 * getData. getData requests the article and, on the UI thread, parses it into articleDetail and
 * calls setData to fill the page. The favorite button calls getFavorateData, whose reply switches
 * the icon and shows a status label through runTV. Touching or scrolling hides the three action
 * icons, and the shared scroll flag decides when they come back.
 */
package com.miverex.zixun;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.util.EasyUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;
import com.miverex.R;
import com.miverex.WelcomeActivity;
import com.miverex.activity.BigPhotoViewPagerActivity;
import com.miverex.base.BaseActivity;
import com.miverex.bean.ArticleDetailBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.Utils;
import com.miverex.view.MyWebView;
import com.miverex.view.ObservableScrollView;
import com.miverex.view.PullToRefreshView;
import com.miverex.zhaopinpai.ZhaoPinPai_Pinpai_Detail_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_Xiangmu_Detail_Activity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZiXun_Detail_Activity extends BaseActivity implements OnClickListener {

	private ImageView iv_image;
	private TextView tv_name;
	private TextView tv_resource;
	private TextView tv_time;
	private TextView tv_viewcnt;
	private TextView tv_content;
	private TextView tv_tuji;

	private String id;
	private View rootView;

	private ImageView iv_pinglun;
	private ImageView iv_fenxiang;
	private ImageView iv_shoucang;

	private TextView tv_shoucang;

	private ArticleDetailBean articleDetail;

	/**
	 * Read once from the intent in initData; true shows the plain-text content, false loads the
	 * server HTML page into the WebView.
	 */
	private boolean showText;

	private MyWebView wv_content;

	/**
	 * True from a touch-down on the scroll view until its scroll has stopped; it stops the
	 * WebView's touch-up from re-showing the icons while the page is still moving.
	 */
	protected boolean scroll;

	private ObservableScrollView sv;

	@Override
	public void initView() {
		base_haveFooterRefresh = false;

		rootView = View.inflate(this, R.layout.activity_zixun_detail, null);
		setContentView(rootView);

		tv_tuji = (TextView) findViewById(R.id.tv_tuji);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_resource = (TextView) findViewById(R.id.tv_resource);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_viewcnt = (TextView) findViewById(R.id.tv_viewcnt);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);

		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_pinglun = (ImageView) findViewById(R.id.iv_pinglun);
		iv_fenxiang = (ImageView) findViewById(R.id.iv_fenxiang);
		iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);

		sv = (ObservableScrollView) findViewById(R.id.sv);
		wv_content = (MyWebView) findViewById(R.id.wv_content);
	}

	@Override
	public void initData() {
		// The id builds the detail, favorite, share and HTML page URLs, and is passed on to the
		// comment list.
		id = getIntent().getStringExtra(Constants.Id);
		showText = getIntent().getBooleanExtra("showText", false);
		if (showText) {
			tv_content.setVisibility(View.VISIBLE);
			wv_content.setVisibility(View.GONE);
		} else {
			tv_content.setVisibility(View.GONE);
			wv_content.setVisibility(View.VISIBLE);
		}

		iv_pinglun.setOnClickListener(this);
		iv_fenxiang.setOnClickListener(this);
		iv_shoucang.setOnClickListener(this);

		tv_tuji.setOnClickListener(this);
		// Hidden until setData finds more than one image.
		tv_tuji.setVisibility(View.GONE);

		// Hides the icons when a touch starts on the scroll view and shows them again once polling
		// finds that the scroll has stopped.
		sv.setOnTouchListener(new ScrollViewStopListner() {
			@Override
			protected void handleStart(View scroller) {
				setViewShow(View.GONE);
				scroll = true;
			}

			@Override
			protected void handleStop(View scroller) {
				setViewShow(View.VISIBLE);
				scroll = false;
			}
		});

		wv_content.ignoreTouchCancel(false);
		wv_content.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv_content.setHorizontalScrollBarEnabled(false);
		wv_content.setHorizontalScrollbarOverlay(true);
		wv_content.setVerticalScrollBarEnabled(false);

		WebSettings settings = wv_content.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		// Returning true marks the long press as handled, so the WebView's default long-press
		// behaviour does not run.
		wv_content.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		wv_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Returns false so the WebView still gets every event for scrolling and links; a
		// touch-down hides the icons, and a touch-up shows them only when the scroll view is not
		// scrolling.
		wv_content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (!scroll) {
						setViewShow(View.VISIBLE);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_DOWN:
					setViewShow(View.GONE);
					break;
				}
				return false;
			}
		});

		// Loading each link in this same view and returning true keeps navigation inside the
		// WebView instead of handing it to another app.
		wv_content.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with a short message asking the user to refresh.
				view.loadData("<html><meta charset='utf-8'><body><div>请重新刷新数据！</div></body></html>", "text/html; charset=UTF-8",
						"UTF-8");
			}
		});

		// The loading dialog shown here is dismissed in the getData callback, whether or not the
		// request succeeds.
		base_loading.show();
		getData();
	}

	/**
	 * The visibility runTV applies to the status label on its next run.
	 */
	private int vg;
	private Runnable runTV = new Runnable() {

		@Override
		public void run() {
			// Dropping pending copies first means repeated favorite taps restart the timer instead
			// of stacking hides. Trace: getFavorateData sets vg to VISIBLE and posts at 0 ms, so
			// the label shows, vg becomes GONE and the task reposts for 2000 ms; that run hides
			// the label and, as it is no longer visible, stops.
			base_handler.removeCallbacks(runTV);

			tv_shoucang.setVisibility(vg);
			if (tv_shoucang.getVisibility() == View.VISIBLE) {
				vg = View.GONE;
				base_handler.postDelayed(runTV, 2000);
			}
		}
	};

	private void getData() {
		HttpUtils.doGetAsyn(Constants.Category_ArticleUrl + "/" + id + Constants.DetailUrl, "", new CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				// Views are only touched inside runOnUiThread, so it does not matter which thread
				// delivers the callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						base_loading.dismiss();
						// Both refresh indicators are reset because this same request also serves
						// pull-to-refresh.
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// org.json returns an Integer for a whole number, so only a
								// numeric status of 1 matches; a string "1" falls to the error
								// branch.
								if (jsonObject.get("status").equals(1)) {
									// The whole response is parsed a second time with Gson;
									// setData then reads everything from data.article.
									articleDetail = new Gson().fromJson(result, ArticleDetailBean.class);
									setData();

								} else {
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								// A parse failure is only printed, and the page stays as it was.
								e.printStackTrace();
							}
						} else {
							// An empty response shows the generic network error with no message.
							showNetError(null);
						}
					}
				});
			}
		});
	}

	private void getFavorateData() {

		HttpUtils.doGetAsyn(Constants.Category_ArticleUrl + "/" + id + Constants.FavoriteUrl, "", new CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						base_loading.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("status").equals(1)) {
									// Going by the icons, data 1 means now favorited and 2 means
									// no longer favorited; any other value keeps the icon and the
									// label's earlier text but still shows the label.
									if (jsonObject.get("data").equals(1)) {
										tv_shoucang.setText("收藏成功");
										iv_shoucang.setImageResource(R.drawable.shoucang_icon);
									} else if (jsonObject.get("data").equals(2)) {
										tv_shoucang.setText("取消收藏成功");
										iv_shoucang.setImageResource(R.drawable.shoucang_un_icon);
									}
									// Lets the calling screen know the favorite state may have
									// changed.
									setResult(RESULT_OK);
									vg = View.VISIBLE;
									base_handler.postDelayed(runTV, 0);
								} else {
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

			}
		});
	}

	private void setData() {
		// Share settings are filled only while base_shareTitle is empty, so a refresh does not
		// rebuild the share popup.
		if (TextUtils.isEmpty(base_shareTitle)) {
			base_shareUrl = Constants.Server_Url + Constants.ShareUrl + Constants.Category_ArticleUrl + id + ".html";
			base_shareTitle = articleDetail.data.article.title;
			base_shareContext = articleDetail.data.article.content;
			initPop_Share(this);
		}

		tv_name.setText(articleDetail.data.article.title);
		tv_resource.setText(articleDetail.data.article.source);
		tv_viewcnt.setText("浏览量  " + articleDetail.data.article.viewCnt);
		tv_time.setText(Utils.getFormDataTime(articleDetail.data.article.publishTime, "$1/$2/$3 $4:$5"));

		// The first image becomes the header. For example, three images show image 0 and reveal
		// the gallery link, while a null or empty list leaves the header untouched and the link
		// hidden.
		if (articleDetail.data.article.imageList != null && articleDetail.data.article.imageList.size() > 0) {
			ImageLoader.getInstance().displayImage(articleDetail.data.article.imageList.get(0), iv_image,
					Utils.getDisplayImageOptions(R.drawable.default_zixun_detail_zhanwei));

			if (articleDetail.data.article.imageList.size() > 1) {
				tv_tuji.setVisibility(View.VISIBLE);
			} else {
				tv_tuji.setVisibility(View.GONE);
			}
		}

		// favorited is a string, so only the exact text "true" counts as favorited.
		if ("true".equals(articleDetail.data.article.favorited)) {
			iv_shoucang.setImageResource(R.drawable.shoucang_icon);
		} else {
			iv_shoucang.setImageResource(R.drawable.shoucang_un_icon);
		}

		// The second header button needs both fields: type "1" opens project details, "2" opens
		// brand details, and any other type hides the button.
		if (!TextUtils.isEmpty(articleDetail.data.article.recommendType)
				&& !TextUtils.isEmpty(articleDetail.data.article.objectId)) {
			base_tv_right_two.setVisibility(View.VISIBLE);
			if ("1".equals(articleDetail.data.article.recommendType)) {
				base_tv_right_two.setText("项目详情");
			} else if ("2".equals(articleDetail.data.article.recommendType)) {
				base_tv_right_two.setText("品牌详情");
			} else {
				base_tv_right_two.setVisibility(View.GONE);
			}
			// The listener reads articleDetail at click time, so after a refresh it follows the
			// latest data.
			base_tv_right_two.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("1".equals(articleDetail.data.article.recommendType)) {
						startActivity(new Intent(getApplicationContext(), ZhaoXiangMu_Xiangmu_Detail_Activity.class)
								.putExtra(Constants.Id, articleDetail.data.article.objectId));
					} else if ("2".equals(articleDetail.data.article.recommendType)) {
						startActivity(new Intent(getApplicationContext(), ZhaoPinPai_Pinpai_Detail_Activity.class)
								.putExtra(Constants.Id, articleDetail.data.article.objectId));
					}
				}
			});

		} else {
			base_tv_right_two.setVisibility(View.GONE);
		}

		if (showText) {
			tv_content.setText(articleDetail.data.article.content);
		} else {
			wv_content.loadUrl(Constants.Server_Url + Constants.ArticleHtmlUrl + id);
		}

	}

	/**
	 * The parameter vg hides the field of the same name; this method never touches runTV's state.
	 */
	protected void setViewShow(int vg) {
		iv_shoucang.setVisibility(vg);
		iv_fenxiang.setVisibility(vg);
		iv_pinglun.setVisibility(vg);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("资讯正文");
		base_ivb_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// If EasyUtils reports that the app is not in the foreground, WelcomeActivity is started
		// before teardown.
		if (!EasyUtils.isAppRunningForeground(getApplicationContext())) {
			startActivity(new Intent(this, WelcomeActivity.class));
		}
		super.onDestroy();
		// Releases the share SDK's hold on this activity after the base teardown.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tuji:

			ArrayList<String> imageUrls = new ArrayList<String>();
			// The gallery link is visible only after setData has found several images, so
			// articleDetail is set by the time this runs.
			imageUrls.addAll(articleDetail.data.article.imageList);
			startActivity(new Intent(getApplicationContext(), BigPhotoViewPagerActivity.class).putStringArrayListExtra(
					Constants.ImageUrls, imageUrls));
			break;

		case R.id.iv_pinglun:
			startActivity(new Intent(getApplicationContext(), ZiXun_Pinglun_List_Activity.class).putExtra(Constants.Id,
					id));
			break;

		case R.id.iv_fenxiang:
			try {
				// If the share popup cannot be shown, for instance before setData has run
				// initPop_Share, the error is only printed.
				base_popShare.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				backgroundAlpha(0.5f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.iv_shoucang:
			// Asks the server to toggle the favorite; getFavorateData applies the result and
			// dismisses the loading dialog.
			base_loading.show();
			getFavorateData();
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	// Reports when a touch-driven scroll starts and, by polling the scroll position, when it has stopped.
	public abstract class ScrollViewStopListner implements OnTouchListener {
		/**
		 * Scroll position seen at the previous poll, compared against the current one to detect
		 * that scrolling has stopped.
		 */
		private int lastY = 0;

		/**
		 * Each poll compares scrollY with lastY. Trace: lastY 0 and scrollY 120 repost after 1 ms
		 * with lastY 120; a later poll at 150 reposts again; the next poll still at 150 calls
		 * handleStop. If the position already matches on the first poll, the scroll ends at once.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View scroller = (View) msg.obj;
				if (msg.what == touchEventId) {
					if (lastY == scroller.getScrollY()) {
						handleStop(scroller);
					} else {
						handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
						lastY = scroller.getScrollY();
					}
				}
			}

		};
		/**
		 * Tags the polling messages so handleMessage skips any message of another kind.
		 */
		private int touchEventId = -9983761;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handleStart(v);
				break;
			case MotionEvent.ACTION_UP:
				// The 5 ms delay lets a fling move the view before the first poll compares
				// positions.
				handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);

				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture ends at once, with no polling.
				handleStop(v);
				break;
			default:
				break;
			}
			// Returning false lets the ScrollView handle the event and scroll normally.
			return false;
		}

		protected abstract void handleStart(View scroller);

		protected abstract void handleStop(View scroller);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI so that share flows started from the popup can
		// finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
