/*
 * Brand search screen: each non-empty edit of the search box resets paging and posts a search
 * request, and the reply, handled on the UI thread, replaces or extends brandSearchListBean, which
 * feeds the adapter. Pull-down reloads the first page, while pull-up derives the next page number
 * and referId cursor from the rows already loaded. The fields search, page, referId and
 * brandSearchListBean are shared between the text watcher, the refresh callbacks and the response
 * handler. Tapping a result first calls a counter endpoint with the publisher's id and opens the
 * brand detail only when the returned count is within a stored limit, otherwise it shows a dialog.
 */
package com.miverex.zhaopinpai;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.ZhaoPinPai_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BrandListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

/**
 * 搜索页面
 *
 */
public class ZhaoPinPai_Search_Activity extends BaseActivity {

	private ListView list;

	private ZhaoPinPai_List_Adapter list_Adapter;
	/**
	 * Paging cursor holding the id of the last loaded row; an empty value asks the server for a
	 * first page.
	 */
	private String referId = "";
	/**
	 * Page size sent as text; onFooterRefresh assumes the same 10 when computing the page number.
	 */
	private String limit = "10";
	private int page = 0;
	private String search;
	/**
	 * Holds every loaded row and stays null until the first accepted reply; item clicks index
	 * straight into its data list.
	 */
	private BrandListBean brandSearchListBean;

	private EditText edt_search;
	private ImageButton ivb_back;
	private View iv_cha;

	@Override
	public void initView() {
		setContentView(R.layout.activity_listview);

		edt_search = (EditText) findViewById(R.id.edt_search);
		list = (ListView) findViewById(android.R.id.list);
		iv_cha = findViewById(R.id.iv_cha);

	}

	@Override
	public void initData() {

		list_Adapter = new ZhaoPinPai_List_Adapter(this);

		list.setAdapter(list_Adapter);
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text only hides the clear button and sends no request, so the previous
				// results stay on screen.
				if (!TextUtils.isEmpty(edt_search.getText().toString())) {
					search = edt_search.getText().toString();
					// Clearing page and referId makes the reply replace the list instead of
					// appending to it.
					page = 0;
					referId = "";
					getData();
					iv_cha.setVisibility(View.VISIBLE);
				} else {
					iv_cha.setVisibility(View.GONE);
				}
			}
		});

		edt_search.setHint("请输入品牌名称或关键字");

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The list position is used as an index into the bean's data, so adapter rows must
				// stay in that same order.
				getCntProject(brandSearchListBean.data.get(position).id,brandSearchListBean.data.get(position).publishUserId);

			}
		});
		
		iv_cha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this clear button again.
				edt_search.setText("");
			}
		});

		setShow();
	}

	private void getData() {
		if (TextUtils.isEmpty(search)) {
			// Nothing typed yet: there is no search to run or refresh.
			base_pull_refresh_view.onHeaderRefreshComplete();
			base_pull_refresh_view.onFooterRefreshComplete();
			return;
		}
		// Captures the text and cursor as sent, so the callback can compare them with the fields
		// after the asynchronous reply returns.
		final String sentSearch = search, sentReferId = referId;
		HttpUtils.doPostAsyn(
				Constants.Brand + Constants.SearchUrl,
				"referId=" + referId + "&searchStr=" + Uri.encode(search) + "&page=" + page
						+ "&limit=" + limit, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base_pull_refresh_view.onHeaderRefreshComplete();
								base_pull_refresh_view.onFooterRefreshComplete();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// org.json returns an Integer for a plain number, so only
										// a numeric status of 1 matches. A string "1" does not.
										// A reply for an older search text is dropped.
										if (jsonObject.get("status")
												.equals(1) && sentSearch.equals(search)) {
											// An empty referId sent marks a first-page response,
											// which replaces the bean. Otherwise the new page is
											// appended to the existing data, unless a new search or
											// a refresh cleared the cursor meanwhile.
											if (TextUtils.isEmpty(sentReferId)) {
												brandSearchListBean = new Gson().fromJson(result, BrandListBean.class);
											} else if (sentReferId.equals(referId)) {
												brandSearchListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		BrandListBean.class).data);
											}

											// Runs for every accepted reply, so a dropped stale
											// page still re-passes the current list.
											list_Adapter.notifyData(brandSearchListBean.data);
											if (TextUtils.isEmpty(sentReferId)) {
												// Scrolls back to the top only for a first-page
												// reply, keeping position when more rows are
												// appended.
												list.setSelection(0);
											}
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

	@Override
	public void initHeadViewData() {

		// Hides the normal title bar and shows the search header that holds the back button.
		findViewById(R.id.rl_bg).setVisibility(View.GONE);
		findViewById(R.id.search_head).setVisibility(View.VISIBLE);

		ivb_back = (ImageButton) findViewById(R.id.ivb_back);

		ivb_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		referId = "";
		page = 0;
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			// Page is the number of 10-row pages already loaded, rounded up: 23 rows gives
			// ceil(2.3) = 3, 20 rows gives 2.
			page = (int) Math.ceil(brandSearchListBean.data.size() / 10.0);
			referId = brandSearchListBean.data.get(brandSearchListBean.data.size() - 1).id;
		} catch (Exception e) {
			// Reached when nothing has loaded yet (null bean) or the list is empty, so the pull-up
			// loads a first page instead.
			page = 0;
			referId = "";
		}
		getData();
	}

	/**
	 * id is only carried into the detail Intent; userId alone is sent to the counter endpoint.
	 */
	private void getCntProject(final String id,String userId) {
		HttpUtils.doGetAsyn(
				Constants.CounterUrl+Constants.CntProjectUrl+Constants.IncUrl,
				"userId="+userId, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base_loading.dismiss();
								base_pull_refresh_view
										.onHeaderRefreshComplete();
								base_pull_refresh_view
										.onFooterRefreshComplete();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject categoryViewObject = new JSONObject(
												result);
										if (categoryViewObject.get("status")
												.equals(1)) {
											// The count in "data" is compared with the stored
											// limit, defaulting to 10: a count of 10 opens the
											// detail, 11 shows the dialog.
											if (categoryViewObject.getInt("data") <= (Integer)SPUtils.get(ZhaoPinPai_Search_Activity.this, Constants.limitProject, 10)) {
												startActivity(new Intent(ZhaoPinPai_Search_Activity.this,ZhaoPinPai_Pinpai_Detail_Activity.class).putExtra(Constants.Id, id));
											} else {
	
												showDialog(Constants.Project_Over(), new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														base_dialog.dismiss();
														
													}
												}, new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														base_dialog.dismiss();
														
													}
												});
												// Both dialog buttons only dismiss it; these two
												// base views are hidden after showDialog has built
												// it.
												base_tv_dialog_dimiss.setVisibility(View.GONE);
												base_tv_dialog_view.setVisibility(View.GONE);
											}
										}else {
											// A status other than numeric 1 shows the server's
											// message.
											showNetError(categoryViewObject.getString("message"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else {
									showNetError(null);
								}
							}
						});
					}
				});
	}
}
