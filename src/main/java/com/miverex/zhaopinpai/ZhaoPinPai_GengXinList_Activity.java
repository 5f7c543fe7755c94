/*
 * Shows a paged list of brand update messages, with pull-down to reload the first page and pull-up
 * to fetch the next one. The referId field is the paging cursor: empty asks for the first page,
 * otherwise it holds the last loaded item's referId, and getData merges each reply into
 * updateBean, which feeds the adapter. Tapping an item first asks a counter endpoint for a count
 * tied to the item's publisher. The brand detail page opens only when that count is within a
 * stored limit. Long-pressing confirms, then deletes the record on the server before removing it
 * locally. Every network callback switches to the UI thread before it touches views or updateBean.
 */
package com.miverex.zhaopinpai;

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

public class ZhaoPinPai_GengXinList_Activity extends BaseActivity {
	private ListView list;
	private ZhaoXiangMu_XiangMuGengXin_List_Adapter list_Adapter;
	/**
	 * Paging cursor sent to the list endpoint; an empty value requests the first page.
	 */
	private String referId = "";
	/**
	 * Page size sent with every list request.
	 */
	private int limit = 10;
	/**
	 * Last merged list response, null until a first page is parsed; click and delete handlers
	 * index its data by adapter position.
	 */
	private UpdateBean updateBean;

	@Override
	public void initView() {
		setContentView(R.layout.activity_listview);
		list = (ListView)findViewById(android.R.id.list);
	}

	@Override
	public void initData() {
		list_Adapter = new ZhaoXiangMu_XiangMuGengXin_List_Adapter(ZhaoPinPai_GengXinList_Activity.this, "品牌更新时间：");
		list.setAdapter(list_Adapter);
		// Clears the stored brand-update flag as soon as the list is shown, before any data
		// arrives.
		SPUtils.put(this, Constants.Brand_Updata, false);
		// Dismissed in getData's callback, whether the request succeeds or fails.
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
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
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
		// With an empty cursor, getData replaces the whole list instead of appending to it.
		referId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try{
			// If nothing is loaded yet, updateBean or its last element is missing, and the catch
			// falls back to reloading the first page.
			referId = updateBean.data.get(updateBean.data.size()-1).referId;
		}catch(Exception e){
			referId = "";
		}
		getData();
	}

	private void getData() {
		final String url = Constants.Brand+Constants.UpdateUrl+Constants.ListUrl;
		// Keeps the cursor as it was when the request was sent, so the reply can be matched to it
		// even if referId changes before the reply arrives.
		final String sentReferId = referId;
		// With the defaults this sends the query "referId=&limit=10".
		HttpUtils.doGetAsyn(url, "referId="+referId+"&limit="+limit, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						// Both refresh indicators are stopped, because either gesture may have
						// started this request.
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Success requires a numeric status of 1; JSON or Gson failures
								// are only printed.
								if (jsonObject.get("status").equals(1)) {
									// An empty cursor sent means a fresh first page, so the list is
									// replaced; otherwise the new page is appended, unless a
									// pull-down cleared the cursor meanwhile.
									if(TextUtils.isEmpty(sentReferId)){
										updateBean = new Gson().fromJson(result, UpdateBean.class);
									}else if(sentReferId.equals(referId)){
										// A non-empty cursor that no longer matches referId drops
										// the reply, but the adapter is still refreshed with the
										// current data.
										updateBean.data.addAll(new Gson().fromJson(result, UpdateBean.class).data);
									}
									list_Adapter.notifyData(updateBean.data);
								}else {
									showNetError(jsonObject.getString("message"));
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
	
	private void getCntProject(final int position) {
		final String url = Constants.CounterUrl+Constants.CntProjectUrl+Constants.IncUrl;
		// The tapped item's publishUserId is the only query parameter.
		HttpUtils.doGetAsyn(url, "userId="+updateBean.data.get(position).publishUserId, new HttpUtils.CallBack() {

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
								JSONObject categoryViewObject = new JSONObject(result);
								if (categoryViewObject.get("status").equals(1)) {
									// Open the detail page only while the view count stays within the stored limit
									if(categoryViewObject.getInt("data")<= (Integer)SPUtils.get(ZhaoPinPai_GengXinList_Activity.this, Constants.limitProject, 10)){
										startActivity(new Intent(ZhaoPinPai_GengXinList_Activity.this, ZhaoPinPai_Pinpai_Detail_Activity.class).putExtra(Constants.Id, updateBean.data.get(position).id));
										// The read flag is changed only locally; no request marks
										// the item as read.
										if("0".equals(updateBean.data.get(position).isRead)){
											updateBean.data.get(position).isRead="1";
											list_Adapter.notifyDataSetChanged();
										}
									}else{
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
										base_tv_dialog_dimiss.setVisibility(View.GONE);
										base_tv_dialog_view.setVisibility(View.GONE);
									}
								}else {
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

	private void deleteRecord(final int position) {
		// The delete URL embeds the tapped item's referId between the message URL and the remove
		// suffix.
		final String url = Constants.UpdateMessageUrl+"/"+updateBean.data.get(position).referId+Constants.RemoveUrl;
		HttpUtils.doGetAsyn(url, "", new HttpUtils.CallBack() {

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
									T.showShort(ZhaoPinPai_GengXinList_Activity.this, "删除成功");
									// Removes by the position captured at long-press time, so the
									// list must not have changed order since then.
									updateBean.data.remove(position);
									list_Adapter.notifyDataSetChanged();
								}else {
									showNetError(jsonObject.getString("message"));
								}

							} catch (Exception e) {
								e.printStackTrace();
								// Unlike the other handlers, a parse failure here also shows the
								// network error message.
								showNetError(null);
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
