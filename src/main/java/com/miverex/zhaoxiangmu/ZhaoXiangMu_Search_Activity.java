/*
 * Runs a paged keyword search over projects and lists the results. Each edit of the search box
 * restarts the query from the first page, pull-down reloads that page, and pull-up asks for the
 * next page anchored at the last loaded item's id. getData posts the request, and its reply is
 * parsed on the UI thread into a ProjectListBean that either replaces or extends the adapter's
 * rows. The listeners and getData share the fields search, page and referId, so these must be set
 * before getData is called. Tapping a row first asks a counter endpoint about the project's
 * publisher and opens the detail screen only when the returned count is within a stored limit.
 */
package com.miverex.zhaoxiangmu;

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
import com.miverex.adapter.ZhaoXiangMu_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.ProjectListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

public class ZhaoXiangMu_Search_Activity extends BaseActivity {
	private EditText edt_search;
	private ListView list;
	private ZhaoXiangMu_List_Adapter list_Adapter;
	private ProjectListBean projectSearchListBean;
	/**
	 * An empty referId marks a first-page request whose reply replaces the list. Otherwise it
	 * holds the id of the last loaded item, and the reply is appended after that item.
	 */
	private String referId = "";
	/**
	 * Kept as a String because it is concatenated into the request body, and onFooterRefresh
	 * parses it back with Double.valueOf.
	 */
	private String limit = "10";
	private int page = 0;
	private String search;
	private ImageButton ivb_back;
	private  View iv_cha;

	@Override
	public void initView() {
		setContentView(R.layout.activity_listview);
		edt_search = (EditText) findViewById(R.id.edt_search);
		list = (ListView) findViewById(android.R.id.list);
		iv_cha=findViewById(R.id.iv_cha);
	}

	@Override
	public void initData() {
		list_Adapter = new ZhaoXiangMu_List_Adapter(this);
		list.setAdapter(list_Adapter);
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box only hides the clear button and sends no request, so the last
				// results stay on screen.
				if (!TextUtils.isEmpty(edt_search.getText().toString())) {
					search = edt_search.getText().toString();
					page = 0;
					referId = "";
					getData();
					iv_cha.setVisibility(View.VISIBLE);
				}else{
					iv_cha.setVisibility(View.GONE);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes projectSearchListBean.data directly, because the
				// adapter is always fed that same list in the same order.
				getCntProject(projectSearchListBean.data.get(position).id,
						projectSearchListBean.data.get(position).publishUserId);

			}
		});
		iv_cha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides this button and skips the
				// search.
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
		// The answer is judged by the text and anchor it was asked with, not by what they are now.
		final String searchSent = search;
		final String referIdSent = referId;
		// Only the search text is URI-encoded. referId, limit and page are appended as they are.
		HttpUtils.doPostAsyn(Constants.Project + Constants.SearchUrl,
				"referId=" + referId + "&searchStr=" + Uri.encode(search) + "&limit="
						+ limit + "&page=" + page, new HttpUtils.CallBack() {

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
										// Only a numeric status of 1 matches; any other status, or
										// an answer for a text no longer searched, leaves the list
										// unchanged.
										if (jsonObject.get("status").equals(1) && TextUtils.equals(searchSent, search)) {

											// The request's own referId, not the current field,
											// decides between replace and append. A late reply
											// therefore cannot append to a list that a newer
											// search has already reset.
											if (TextUtils.isEmpty(referIdSent)) {
												// 第一页
												projectSearchListBean = new Gson()
														.fromJson(result,
																ProjectListBean.class);

											} else {
												projectSearchListBean.data.addAll(new Gson()
														.fromJson(
																result,
																ProjectListBean.class).data);
											}
											list_Adapter.notifyData(projectSearchListBean.data);
											if (TextUtils.isEmpty(referIdSent)) {
												// Only a fresh search scrolls back to the top.
												// Appended pages keep the scroll position.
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
		// If search is empty, getData just stops the refresh indicators and returns.
		referId = "";
		page = 0;
		getData();

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			// For example, 20 loaded rows give ceil(20/10.0) = 2, and 15 rows give ceil(1.5) = 2.
			// If the bean is null or the list is empty, the exception resets paging to the first
			// page.
			page = (int) Math.ceil(projectSearchListBean.data.size()/Double.valueOf(limit));
			referId = projectSearchListBean.data.get(projectSearchListBean.data
					.size() - 1).id;
		} catch (Exception e) {
			page = 0;
			referId = "";
		}
		getData();

	}

	// 点击item触发事件判断
	private void getCntProject(final String id, final String projectUserid) {
		// 判断项目发布是否符合要求
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntProjectUrl
				+ Constants.IncUrl, "userId=" + projectUserid, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("status").equals(1)) {
									// The server's count is compared with the value saved under
									// Constants.limitProject, or 10 if none is saved. A count of
									// 10 opens the detail screen, and a count of 11 shows the
									// dialog.
									if (jsonObject.getInt("data") <= (Integer) SPUtils
											.get(ZhaoXiangMu_Search_Activity.this,
													Constants.limitProject, 10)) {

										startActivity(new Intent().setClass(
												ZhaoXiangMu_Search_Activity.this,
												ZhaoXiangMu_Xiangmu_Detail_Activity.class)
												.putExtra(Constants.Id, id));
									} else {
										// Both button handlers only dismiss the dialog, and two of
										// the base dialog's views are hidden right after it is
										// shown.
										showDialog(
												Constants.Project_Over(),
												new View.OnClickListener() {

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
										base_tv_dialog_dimiss
												.setVisibility(View.GONE);
										base_tv_dialog_view
												.setVisibility(View.GONE);
									}
								} else {
									// A non-1 status shows the server's message, while an empty
									// reply calls showNetError with null.
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();

							}

						} else {
							showNetError(null);
						}
					}
				});
			}
		});

	}
}
