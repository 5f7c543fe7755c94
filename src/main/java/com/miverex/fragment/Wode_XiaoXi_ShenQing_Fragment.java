/*
 * Shows a pull-to-refresh list of friend-request records fetched from the server, and lets the
 * user accept or reject each one after a confirm dialog. initView builds the views, adapter and
 * loading dialog, and initData wires the click and refresh listeners and loads the first page
 * unless records are already held. getData posts referId as a paging cursor: an empty cursor
 * replaces the list, and any other value appends to it. The agree and refuse requests post the
 * tapped record's referId and, on success, change only that record's local status before
 * re-rendering. Every response is handled inside runOnUiThread, so view updates and changes to the
 * shared myFollowDynamicsBean happen on the main thread.
 */
package com.miverex.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.Wode_XiaoXi_HaoYouShenQing_List_Adapter;
import com.miverex.base.BaseFragment;
import com.miverex.bean.MyFollowDynamicsBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.T;
import com.miverex.view.MyDialogLoading;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;
import com.miverex.wode.Wode_TadeJiBenXinxi_TouZiRen_Activity;

import org.json.JSONObject;

public class Wode_XiaoXi_ShenQing_Fragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private View rootView;

	private MyDialogLoading loading;

	private Wode_XiaoXi_HaoYouShenQing_List_Adapter adapter;

	private PullToRefreshView pull_refresh_view;

	private ListView list;
	
	/**
	 * Holds the accumulated records and stays null until the first successful load; row clicks,
	 * agree/refuse and footer paging all index into its data list.
	 */
	private MyFollowDynamicsBean myFollowDynamicsBean;

	/**
	 * Paging cursor sent as "referId"; the refresh handlers set it before each getData call.
	 */
	private String referId = "";
	
	@Override
	public View initView() {
		rootView = View.inflate(mActivity, R.layout.activity_listview, null);

		rootView.findViewById(R.id.base_head).setVisibility(View.GONE);

		list = (ListView) rootView.findViewById(android.R.id.list);
		pull_refresh_view = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh_view);

		adapter = new Wode_XiaoXi_HaoYouShenQing_List_Adapter(mActivity);

		loading = new MyDialogLoading(mActivity);

		return rootView;
	}

	@Override
	public void initData() {
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The adapter reports the row position and the tapped view, and the view id decides
		// between accepting and rejecting.
		adapter.setAdapterOnclickListner(new Wode_XiaoXi_HaoYouShenQing_List_Adapter.AdapterOnclickListner() {

			@Override
			public void onClick(final int pos, View view) {
				switch (view.getId()) {
				case R.id.rl_tongyi:
					// The prompt masks the name to its first character plus "**", so "张三" gives
					// "您确定通过张**的好友申请？" and an empty name gives only "**". The first listener only
					// closes the dialog; the second closes it, shows loading and sends the
					// request.
					showDialog("您确定通过"+(TextUtils.isEmpty(myFollowDynamicsBean.data.get(pos).realName)?"":myFollowDynamicsBean.data.get(pos).realName.substring(0, 1))+"**的好友申请？", new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							base_dialog.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							base_dialog.dismiss();
							loading.show();

							getFriendAgree(pos);
						}
					});
					break;
				case R.id.rl_jvjue:
					showDialog("您确定拒绝"+(TextUtils.isEmpty(myFollowDynamicsBean.data.get(pos).realName)?"":myFollowDynamicsBean.data.get(pos).realName.substring(0, 1))+"**的好友申请？", new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							base_dialog.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							base_dialog.dismiss();
							loading.show();

							getFriendRefuse(pos);
						}
					});
					break;
				}
			}

			
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// Types "1"/"2" and "3"/"4" open two different profile screens, both with
				// show=false; any other type does nothing.
				if("1".equals(myFollowDynamicsBean.data.get(pos).type)||"2".equals(myFollowDynamicsBean.data.get(pos).type)){
					startActivity(new Intent(mActivity, Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, myFollowDynamicsBean.data.get(pos).id).putExtra("type", myFollowDynamicsBean.data.get(pos).type).putExtra("show", false));
				}else if("3".equals(myFollowDynamicsBean.data.get(pos).type)||"4".equals(myFollowDynamicsBean.data.get(pos).type)){
					startActivity(new Intent(mActivity, Wode_TadeJiBenXinxi_TouZiRen_Activity.class).putExtra(Constants.Id, myFollowDynamicsBean.data.get(pos).id).putExtra("type", myFollowDynamicsBean.data.get(pos).type).putExtra("show", false));
				}
			}
			
		});

		pull_refresh_view.setOnHeaderRefreshListener(this);
		 pull_refresh_view.setOnFooterRefreshListener(this);
		 
		// Records kept from an earlier load are re-bound without a request; only the first time
		// shows loading and fetches.
		if(myFollowDynamicsBean==null){
			loading.show();
			getData();
		}else{
			adapter.notifyData(myFollowDynamicsBean.data);
		}
		
	}

	private void getData() {
		HttpUtils.doPostAsyn(Constants.MemberUrl + Constants.FollowUrl+Constants.DynamicsUrl, "referId="+referId, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						loading.dismiss();
						 // Both indicators are stopped whichever pull started the load.
						 pull_refresh_view.onHeaderRefreshComplete();
						 pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A numeric status of 1 is the only success; a string "1" would
								// not equal the Integer and falls to the message branch.
								if (jsonObject.get("status").equals(1)) {
									// An empty cursor means a fresh first page replaces the bean;
									// otherwise only the new page's records are appended to the
									// existing list.
									if(TextUtils.isEmpty(referId)){
										myFollowDynamicsBean = new Gson().fromJson(result, MyFollowDynamicsBean.class);
									}else{
										myFollowDynamicsBean.data.addAll(new Gson().fromJson(result, MyFollowDynamicsBean.class).data);
									}
									adapter.notifyData(myFollowDynamicsBean.data);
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

	private void getFriendAgree(final int posi) {
		// The record's referId is sent as recordId, the same field that serves as the paging
		// cursor.
		HttpUtils.doPostAsyn(Constants.MemberUrl + Constants.FriendsAgreeUrl, "recordId="+myFollowDynamicsBean.data.get(posi).referId, new HttpUtils.CallBack() {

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
									// The record is marked accepted locally instead of reloading
									// the list.
									myFollowDynamicsBean.data.get(posi).status="1";
									T.showShort(mActivity, "通过好友申请成功");
									adapter.notifyData(myFollowDynamicsBean.data);
								} else {
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								// Parse failures here are only logged, unlike getData, which also
								// shows an error.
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
	
	private void getFriendRefuse(final int posi) {
		HttpUtils.doPostAsyn(Constants.MemberUrl + Constants.FriendsRefuseUrl, "recordId="+myFollowDynamicsBean.data.get(posi).referId, new HttpUtils.CallBack() {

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
									// Rejected records are marked "-1" locally.
									myFollowDynamicsBean.data.get(posi).status="-1";
									T.showShort(mActivity, "拒绝好友申请成功");
									adapter.notifyData(myFollowDynamicsBean.data);
								} else {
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing the cursor makes getData replace the list.
		referId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try{
			// The last record's referId becomes the cursor; with 20 records that is index 19. A
			// null bean or empty list throws, so the cursor falls back to "" and the first page
			// reloads.
			referId = myFollowDynamicsBean.data.get(myFollowDynamicsBean.data.size()-1).referId;
		}catch(Exception e){
			referId = "";
		}
		getData();
	}
}
