/*
 * Shows the inspection intents the user has sent, fetched page by page with a POST to
 * Constants.IntentePublishedUrl and shown through the shared list adapter. initView must run
 * before initData, which sets up the listeners and then either loads the first page or shows
 * myIntentListBean again if it survived an earlier view. Pulling down clears referId and reloads,
 * while pulling up sets referId to the last row's referId so the next response is appended. A tap
 * opens a profile screen chosen by the row's type, and a long press confirms a delete that drops
 * the row once the server reports success.
 */
package com.miverex.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.Wode_KaoChaYiXiang_List_Adapter;
import com.miverex.base.BaseFragment;
import com.miverex.bean.MyIntentListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.T;
import com.miverex.view.MyDialogLoading;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;
import com.miverex.wode.Wode_TadeJiBenXinxi_TouZiRen_Activity;

import org.json.JSONObject;

/**
 * 我的 我的考察意向 已发出
 */
public class Wode_KaoChaYiXiang_FaChu_Fragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private MyDialogLoading loading;

	/**
	 * Null until the first successful response; later pages are appended to its data list instead
	 * of replacing it.
	 */
	private MyIntentListBean myIntentListBean;
	private Wode_KaoChaYiXiang_List_Adapter adapter;

	private View rootView;
	private ListView list;
	private PullToRefreshView pull_refresh_view;
	/**
	 * Paging cursor sent as referId: empty asks for the first page and makes getData replace the
	 * list, any other value makes it append.
	 */
	private String referId = "";

	@Override
	public View initView() {
		rootView = View.inflate(mActivity, R.layout.activity_listview, null);
		rootView.findViewById(R.id.base_head).setVisibility(View.GONE);
		list = (ListView) rootView.findViewById(android.R.id.list);
		
		pull_refresh_view = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh_view);
		
		adapter = new Wode_KaoChaYiXiang_List_Adapter(mActivity, "您发出了考察意向哦！");
		loading = new MyDialogLoading(mActivity);
		return rootView;
	}

	@Override
	public void initData() {
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Types 1 and 2 open Wode_TadeJiBenXinxi_Activity, 3 and 4 open
				// Wode_TadeJiBenXinxi_TouZiRen_Activity, any other type does nothing; both pass
				// show=false.
				if ("1".equals(myIntentListBean.data.get(position).type) || "2".equals(myIntentListBean.data.get(position).type)) {
					startActivity(new Intent(mActivity, Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, myIntentListBean.data.get(position).id).putExtra("type", myIntentListBean.data.get(position).type).putExtra("show", false));
				} else if ("3".equals(myIntentListBean.data.get(position).type) || "4".equals(myIntentListBean.data.get(position).type)) {
					startActivity(new Intent(mActivity, Wode_TadeJiBenXinxi_TouZiRen_Activity.class).putExtra(Constants.Id, myIntentListBean.data.get(position).id).putExtra("type", myIntentListBean.data.get(position).type).putExtra("show", false));
				}
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				showDeleteDialog(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						base_Delete_dialog.dismiss();
						loading.show();
						deleteRecord(position);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						base_Delete_dialog.dismiss();
					}
				});
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});

		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);

		// The field outlives a rebuilt view, so rows already held are shown again without a
		// request.
		if (myIntentListBean == null) {
			loading.show();
			getData();
		} else {
			adapter.notifyData(myIntentListBean.data);
		}

	}

	private void getData() {
		HttpUtils.doPostAsyn(Constants.IntentePublishedUrl, "referId=" + referId, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						loading.dismiss();
						// Both indicators are closed on every outcome, whichever pull started the
						// request.
						pull_refresh_view.onHeaderRefreshComplete();
						pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// org.json keeps a numeric status as an Integer, so only a numeric
								// 1 matches; a status sent as the string "1" takes the error
								// branch.
								if (jsonObject.get("status").equals(1)) {
									if (TextUtils.isEmpty(referId)) {
										myIntentListBean = new Gson().fromJson(result, MyIntentListBean.class);
									} else {
										myIntentListBean.data.addAll(new Gson().fromJson(result, MyIntentListBean.class).data);
									}

									adapter.notifyData(myIntentListBean.data);
								} else {
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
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
		try {
			// With 10 rows loaded, the 10th row's referId becomes the cursor; if the list is null
			// or empty the lookup throws and the cursor falls back to empty, which reloads the
			// first page.
			referId = myIntentListBean.data.get(myIntentListBean.data.size() - 1).referId;
		} catch (Exception e) {
			referId = "";
		}
		getData();
	}

	private void deleteRecord(final int position) {
		HttpUtils.doGetAsyn(Constants.IntenteUrl + "/" + myIntentListBean.data.get(position).referId + Constants.RemoveUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						loading.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("status").equals(1)) {
									T.showShort(mActivity, "考察意向删除成功");

									// Removed only after the server confirms, so a failed delete
									// leaves the row in place.
									myIntentListBean.data.remove(position);
									adapter.notifyDataSetChanged();
								} else {
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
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
