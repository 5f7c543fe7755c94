/*
 * Message list of project updates that loads pages of 10 rows from the server, keyed by the
 * referId of the last loaded row. On open it stores false under Constants.Project_Updata, shows
 * the loading view and fetches the first page. A tap asks a counter endpoint about the item's
 * publisher and opens the project detail only when the returned count is within a stored limit,
 * marking the item read locally. A long press confirms, then deletes the record on the server and
 * removes its row. All handlers index updateBean.data by the list position, so that list and the
 * adapter rows must stay aligned.
 */
package com.miverex.zhaoxiangmu;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.ZhaoXiangMu_XiangMuGengXin_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.UpdateBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

/**
 * 项目更新
 * 
 */
public class ZhaoXiangMu_GengXinList_Activity extends BaseActivity {

	private ListView list;

	private ZhaoXiangMu_XiangMuGengXin_List_Adapter list_Adapter;
	/**
	 * Paging cursor taken from the last loaded row; empty means the next request fetches a first
	 * page.
	 */
	private String referId = "";
	/**
	 * Page size sent with every list request.
	 */
	private int limit = 10;

	/**
	 * All loaded rows; null until the first successful reply, so clicks before then have nothing
	 * to index.
	 */
	private UpdateBean updateBean;

	@Override
	public void initView() {
		setContentView(R.layout.activity_listview);
		list = (ListView) findViewById(android.R.id.list);
	}

	@Override
	public void initData() {

		list_Adapter = new ZhaoXiangMu_XiangMuGengXin_List_Adapter(this,
				"项目更新时间：");

		list.setAdapter(list_Adapter);
		SPUtils.put(this, Constants.Project_Updata, false);
		// The loading view shown here is dismissed by getData's callback.
		base_loading.show();
		getData();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getCntProject(position);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showDeleteDialog(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						base_Delete_dialog.dismiss();
						base_loading.show();
						deleteRecord(position);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						base_Delete_dialog.dismiss();
					}
				});
				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});

	}

	@Override
	public void initHeadViewData() {

		base_tv_title.setText("消息");

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		referId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			// A null bean or empty list throws here, and the catch falls back to reloading the
			// first page.
			referId = updateBean.data.get(updateBean.data.size() - 1).referId;
		} catch (Exception e) {
			referId = "";
		}
		getData();
	}

	private void getData() {
		HttpUtils.doGetAsyn(Constants.Project + Constants.UpdateUrl
				+ Constants.ListUrl, "referId=" + referId + "&limit=" + limit,
				new HttpUtils.CallBack() {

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
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("status")
												.equals(1)) {
											// Uses the referId field as it is when the reply
											// arrives, not the value that was sent, to choose
											// between replacing and appending.
											if (TextUtils.isEmpty(referId)) {
												updateBean = new Gson()
														.fromJson(result,
																UpdateBean.class);
											} else {
												// Appends the parsed page to the rows already
												// loaded, growing the list used for later cursor and
												// position lookups.
												updateBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		UpdateBean.class).data);
											}
											list_Adapter.notifyData(updateBean.data);
										} else {
											// A status other than numeric 1 shows the server's
											// message instead of touching the list.
											showNetError(jsonObject
													.getString("message"));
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

	private void getCntProject(final int position) {
		// Sends the publisher's id of the tapped row to the counter endpoint.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntProjectUrl
				+ Constants.IncUrl,
				"userId=" + updateBean.data.get(position).publishUserId,
				new HttpUtils.CallBack() {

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
											// Compares the count with the stored limit, default
											// 10: a count of 10 opens the detail, 11 shows the
											// over-limit dialog.
											if (categoryViewObject
													.getInt("data") <= (Integer) SPUtils
													.get(ZhaoXiangMu_GengXinList_Activity.this,
															Constants.limitProject,
															10)) {
												startActivity(new Intent(
														ZhaoXiangMu_GengXinList_Activity.this,
														ZhaoXiangMu_Xiangmu_Detail_Activity.class)
														.putExtra(
																Constants.Id,
																updateBean.data
																		.get(position).id));
												// Only the local copy is marked read after opening,
												// and notifyDataSetChanged redraws the row.
												if ("0".equals(updateBean.data
														.get(position).isRead)) {
													updateBean.data
															.get(position).isRead = "1";
													list_Adapter
															.notifyDataSetChanged();
												}
											} else {

												showDialog(
														Constants.Project_Over(),
														new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																base_dialog
																		.dismiss();

															}
														},
														new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																base_dialog
																		.dismiss();

															}
														});
												// Both dialog buttons only dismiss it; these two
												// base views are hidden once it is shown.
												base_tv_dialog_dimiss
														.setVisibility(View.GONE);
												base_tv_dialog_view
														.setVisibility(View.GONE);
											}
										} else {
											showNetError(categoryViewObject
													.getString("message"));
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

	private void deleteRecord(final int position) {
		HttpUtils.doGetAsyn(
				Constants.UpdateMessageUrl + "/"
						+ updateBean.data.get(position).referId
						+ Constants.RemoveUrl, "", new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base_loading.dismiss();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("status")
												.equals(1)) {
											T.showShort(
													ZhaoXiangMu_GengXinList_Activity.this,
													"删除成功");
											// Removes by the position captured at long-press time,
											// so the list must not have been reloaded in between.
											updateBean.data.remove(position);
											list_Adapter.notifyDataSetChanged();
										}else {
											showNetError(jsonObject
													.getString("message"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Unlike getData, a parse failure here also shows the
										// generic network error.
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
}
