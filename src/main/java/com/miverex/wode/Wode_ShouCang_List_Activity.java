/*
 * Lists the user's favourite articles page by page. getData sends referId and limit; an empty
 * referId loads the first page and replaces articleFavoriteListBean, otherwise the returned items
 * are appended. Pull-down resets referId, pull-up takes it from the last loaded item. Tapping an
 * item opens the article detail for a result, and a RESULT_OK return reloads from the first page.
 */
package com.miverex.wode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.Wode_ShouCang_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.ArticleFavoriteListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.view.PullToRefreshView;
import com.miverex.zixun.ZiXun_Detail_Activity;

import org.json.JSONObject;

/**
 * 我的收藏列表
 * 
 * */
public class Wode_ShouCang_List_Activity extends BaseActivity {
	private ListView list;
	private Wode_ShouCang_List_Adapter adapter;
	private ArticleFavoriteListBean articleFavoriteListBean;
	/**
	 * referId is the paging cursor, empty meaning the first page; limit is a string because it is
	 * concatenated straight into the query.
	 */
	private String referId = "", limit = "10";

	@Override
	public void initView() {
		setRefresh(true, true);
		setContentView(R.layout.activity_listview);
		list = (ListView) findViewById(android.R.id.list);
	}

	@Override
	public void initData() {
		adapter = new Wode_ShouCang_List_Adapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes articleFavoriteListBean.data, the same list passed to the
				// adapter; request code 1 is what onActivityResult checks.
				startActivityForResult(
						new Intent(Wode_ShouCang_List_Activity.this,
								ZiXun_Detail_Activity.class).putExtra(
								Constants.Id,
								articleFavoriteListBean.data.get(position).articleId),1);
				
			}
		});
		// The loading dialog is shown only for the first load, and getData dismisses it on every
		// outcome.
		base_loading.show();
		getData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode &&requestCode==1) {
			 referId = "";
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void initHeadViewData() {
		base_tv_title.setText("我的收藏");
	}

	private void getData() {
		HttpUtils.doGetAsyn(Constants.Category_ArticleUrl
				+ Constants.FavoriteUrl + Constants.ListUrl, "referId="
				+ referId + "&limit=" + limit, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				// Views are touched in the response handling, so it is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						// Both refresh indicators are stopped whichever direction triggered the
						// request.
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(
										result);
								// get returns the parsed number as an Integer, and equals(1)
								// compares it with a boxed 1; a status sent as the string "1"
								// would not match and would take the error branch.
								if (jsonObject.get("status").equals(1)) {
									// An empty referId means this response is the first page, so
									// it replaces the list instead of extending it.
									if (TextUtils.isEmpty(referId)) {
										articleFavoriteListBean = new Gson()
												.fromJson(
														result,
														ArticleFavoriteListBean.class);
									} else {
										articleFavoriteListBean.data
												.addAll(new Gson()
														.fromJson(
																result,
																ArticleFavoriteListBean.class).data);
									}
									adapter.notifyData(articleFavoriteListBean.data);
								} else {
									showNetError(jsonObject
											.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Parse failures and an empty body both show the generic error by
								// passing null.
								showNetError(null);
							}
						} else {
							showNetError(null);
						}
					}

				});
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		referId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With ten items loaded, referId becomes the referId of item 9. If nothing has loaded yet,
		// the exception resets referId to empty, so the pull-up reloads the first page.
		try {
			referId = articleFavoriteListBean.data.get(articleFavoriteListBean.data
					.size() - 1).referId;
		} catch (Exception e) {
			referId = "";
		}
		getData();
	}
}
