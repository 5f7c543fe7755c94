/*
 * Shows the inspection intents the user has received, with the same paging, reuse and delete flow
 * as the sent list, except that the list URL starts with the tag read from the arguments in
 * initView. A tap does not open the profile at once: getCntPhone first sends the row's id to a
 * counter URL and compares the returned count with the limit stored under Constants.limitPhone.
 * Only a count within that limit opens the profile; a larger one shows a notice dialog instead.
 * Every network result is handled on the UI thread, where a numeric status 1 means success and
 * anything else shows an error.
 */
package com.miverex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.view.MyDialogLoading;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;
import com.miverex.wode.Wode_TadeJiBenXinxi_TouZiRen_Activity;

import org.json.JSONObject;

/**
 * 我的 我的考察意向 已收到
 */
@SuppressLint("ValidFragment")
public class Wode_KaoChaYiXiang_ShouDao_Fragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private MyDialogLoading loading;

	/**
	 * Null until the first successful load; getCntPhone and deleteRecord index into its data list.
	 */
	private MyIntentListBean myIntentListBean;
	private Wode_KaoChaYiXiang_List_Adapter adapter;

	private View rootView;
	private ListView list;
	private PullToRefreshView pull_refresh_view;

	/**
	 * The tag is put in front of the list URL in getData, so it has to be set before the first
	 * load. It is kept in the arguments, so a fragment the system recreates has it too.
	 */
	public Wode_KaoChaYiXiang_ShouDao_Fragment(String tag) {
		Bundle args = new Bundle();
		args.putString("tag", tag);
		setArguments(args);
	}

	/**
	 * No-argument form the system uses when it recreates the fragment.
	 */
	public Wode_KaoChaYiXiang_ShouDao_Fragment() {
	}

	/**
	 * Paging cursor: empty requests the first page and makes getData replace the list, any other
	 * value makes it append the response.
	 */
	private String referId = "";

	@Override
	public View initView() {
		// Read here so the prefix is already set when initData calls getData.
		tag = getArguments().getString("tag");
		rootView = View.inflate(mActivity, R.layout.activity_listview, null);
		rootView.findViewById(R.id.base_head).setVisibility(View.GONE);
		list = (ListView) rootView.findViewById(android.R.id.list);
		pull_refresh_view = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh_view);
		adapter = new Wode_KaoChaYiXiang_List_Adapter(mActivity, "发来了考察意向哦！");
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
				// The tap only starts the counter request; the profile opens, if at all, from its
				// callback.
				getCntPhone(position);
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
				return true;
			}
		});

		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);
		// Rows held from an earlier view are shown again without a request.
		if (myIntentListBean == null) {
			loading.show();
			getData();
		} else {
			adapter.notifyData(myIntentListBean.data);
		}

	}

	private void getData() {
		// The list URL is tag + IntenteUrl + ListUrl, while deleteRecord builds its URL from
		// IntenteUrl without the tag.
		HttpUtils.doPostAsyn(tag + Constants.IntenteUrl + Constants.ListUrl, "referId=" + referId, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						loading.dismiss();
						pull_refresh_view.onHeaderRefreshComplete();
						pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("status").equals(1)) {
									// An empty cursor means a first load or a pull-down, so the
									// response replaces the list; otherwise its rows are appended.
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
			// With 10 rows loaded, the 10th row's referId becomes the cursor; a null or empty list
			// throws here and the cursor falls back to empty, reloading the first page.
			referId = myIntentListBean.data.get(myIntentListBean.data.size() - 1).referId;
		} catch (Exception e) {
			referId = "";
		}
		getData();
	}

	private void getCntPhone(final int position) {
		// Sends the row's id as userId, and the response's data field is read as an int count.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntPhoneUrl + Constants.IncUrl, "userId=" + myIntentListBean.data.get(position).id, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(result);
								// With a stored limit of 5, a returned count of 5 opens the
								// profile and 6 shows the notice; with no stored limit the default
								// 0 lets only a count of 0 through.
								if (categoryViewObject.get("status").equals(1)) {

									// Only open the profile while the viewing count is within the stored limit
									if (categoryViewObject.getInt("data") <= (Integer) SPUtils.get(mActivity, Constants.limitPhone, 0)) {
										// Same type routing as the sent list, but without the show
										// extra.
										if ("1".equals(myIntentListBean.data.get(position).type) || "2".equals(myIntentListBean.data.get(position).type)) {
											startActivity(new Intent(mActivity, Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, myIntentListBean.data.get(position).id).putExtra("type", myIntentListBean.data.get(position).type));
										} else if ("3".equals(myIntentListBean.data.get(position).type) || "4".equals(myIntentListBean.data.get(position).type)) {
											startActivity(new Intent(mActivity, Wode_TadeJiBenXinxi_TouZiRen_Activity.class).putExtra(Constants.Id, myIntentListBean.data.get(position).id).putExtra("type", myIntentListBean.data.get(position).type));
										}
									} else {
										// Both buttons only dismiss the notice.
										showDialog(Constants.Phone_Over(), new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												base_dialog.dismiss();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												base_dialog.dismiss();
											}
										});
										
										// Hidden after showDialog has set up the dialog, so these
										// two views of the dialog do not appear for this notice.
										base_tv_dialog_dimiss.setVisibility(View.GONE);
										base_tv_dialog_view.setVisibility(View.GONE);
									}
								} else {
									showNetError(categoryViewObject.getString("message"));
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
	private void deleteRecord(final int position) {
		// The delete URL is built from the row's referId, not its id, and has no tag prefix.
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

									// Removed only after the server confirms; the position is the
									// one pressed when the dialog opened.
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
