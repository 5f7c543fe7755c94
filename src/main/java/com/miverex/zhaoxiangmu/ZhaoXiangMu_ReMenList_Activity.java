/*
 * Shows a paged list of hot projects, fetched by POST with isHot=1, and lets the user narrow it by
 * region, property type and demand in one shared drop-down popup. Each filter pick writes a field
 * (provinceId/cityId, wuYeLeiXing, zhaoShangXuQiu), resets page to 0 and calls getData. getData
 * replaces the loaded list on page 0 and appends to it otherwise. The popup is built once; each
 * opening sets tagClick and swaps in a fresh MyAdapter, and tagClick decides how rows are laid out
 * and how click positions are read. Tapping a row first asks a counter endpoint for a view count,
 * and opens the detail screen only if that count is within a stored limit.
 */
package com.miverex.zhaoxiangmu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.ZhaoXiangMu_List_RenQi_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.ProjectListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.view.PullToRefreshView;

import java.util.List;

import org.json.JSONObject;

public class ZhaoXiangMu_ReMenList_Activity extends BaseActivity implements View.OnClickListener {

	private  ListView list;
	private  ZhaoXiangMu_List_RenQi_Adapter list_Adapter;
	
	
	private  View rootView;
	/**
	 * Holds every row loaded so far. It is null until the first successful response, and row taps
	 * index straight into its data list.
	 */
	private  ProjectListBean projectListBean;
	
	private  View listhead_view;
	private  ExpandableListView elv;
	
	private  RelativeLayout rl_quyu;
	private  RelativeLayout rl_leixing;
	private  RelativeLayout rl_xuqiu;
	
	private  TextView tv_one;
	private  TextView tv_two;
	private  TextView tv_three;
	
	private  PopupWindow popSelectCity;
	private  View rl_bg;

	/**
	 * The region filter is either a province or a city, never both: choosing one clears the other
	 * before the next request. Unset filters go out as empty query values.
	 */
	private  String provinceId = "";
	private  String cityId = "";
	private  String wuYeLeiXing = "";
	private  String zhaoShangXuQiu = "";
	
	private  int page;
	/**
	 * Sent as the page size; onFooterRefresh divides by 10.0 and must change along with it.
	 */
	private  String limit = "10";
	private  int tagClick;		//1 区域  2 物业类型  3 招商需求
	
	/**
	 * Last group picked in the region and demand lists. It is re-expanded when the popup opens
	 * again, so the current choice is visible.
	 */
	private int cityGroup = 0;
	protected int zhaoShangXuQiuGroup =0;
	
	@Override
	public void initView() {
		setRefresh(true, true);
		rootView = View.inflate(this, R.layout.activity_listview, null);
		setContentView(rootView);
		list = (ListView) rootView.findViewById(android.R.id.list);

		listhead_view = rootView.findViewById(R.id.listhead_view);
		rl_quyu = (RelativeLayout) rootView.findViewById(R.id.rl_quyu);
		rl_leixing = (RelativeLayout) rootView.findViewById(R.id.rl_leixing);
		rl_xuqiu = (RelativeLayout) rootView.findViewById(R.id.rl_xuqiu);
		
		tv_one = (TextView) rootView.findViewById(R.id.tv_one);
		tv_two = (TextView) rootView.findViewById(R.id.tv_two);
		tv_three = (TextView) rootView.findViewById(R.id.tv_three);
	}

	/**
	 * Adapter and loaded data survive a repeated call: with data already present, it only
	 * refreshes the list instead of fetching again.
	 */
	@Override
	public void initData() {
		rl_quyu.setOnClickListener(this);
		rl_leixing.setOnClickListener(this);
		rl_xuqiu.setOnClickListener(this);
		
		if(list_Adapter == null){
			list_Adapter = new ZhaoXiangMu_List_RenQi_Adapter(this);
		}
		list.setAdapter(list_Adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is used directly as the index into the loaded rows. The publisher's
				// user id goes to the view counter, and the project id goes on to the detail
				// screen.
				getCntProject(projectListBean.data.get(position).id, projectListBean.data.get(position).publishUserId);
			}
		});
		
		if(projectListBean == null){
			base_loading.show();
			getData();
		}else{
			list_Adapter.notifyDataSetChanged();
		}
	}



	@Override
	public void initHeadViewData() {
		base_tv_title.setText("人气项目排名");
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 0;
		getData();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Paging starts at 0; a pull-up asks for the page after the rows loaded (10 a page, as
		// limit), so a failed one skips no page; with none loaded it asks for the first page again.
		page = projectListBean == null ? 0 : (int) Math.ceil(projectListBean.data.size() / 10.0);
		getData();
	}
	
	/**
	 * Builds the query from the current filter fields and page. The callback is not assumed to be
	 * on the UI thread, so all UI work is posted to it.
	 */
	private void getData(){
		HttpUtils.doPostAsyn(Constants.Project + Constants.ListUrl, "isHot=1&cityId=" + cityId +"&provinceId=" + provinceId +"&zhaoShangXuQiu=" + zhaoShangXuQiu +"&wuYeLeiXing=" + wuYeLeiXing + "&page=" + page + "&limit=" + limit, new HttpUtils.CallBack() {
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
								// Only a numeric status of 1 counts as success; anything else
								// shows the server's message.
								if (jsonObject.get("status").equals(1)) {
									// Example: a header pull sets page 0, and the response
									// replaces the list. A footer pull with 20 rows loaded sets
									// page 2, and its rows are appended after the existing 20.
									if(page == 0){
										projectListBean = new Gson().fromJson(result, ProjectListBean.class);
									}else{
										projectListBean.data.addAll(new Gson().fromJson(result, ProjectListBean.class).data);
									}
									list_Adapter.notifyData(projectListBean.data);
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
	/**
	 * Each header button opens the same popup with its own dictionary list: regions under "city",
	 * the other two under "10" and "11".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_quyu:
			initPopSelect(1, Constants.getDictMap().get("city"));
			break;
		case R.id.rl_leixing:
			initPopSelect(2, Constants.getDictMap().get("10"));
			break;
		case R.id.rl_xuqiu:
			initPopSelect(3, Constants.getDictMap().get("11"));
			break;
		}
	}
	
	/**
	 * 显示筛选pop
	 */
	private void initPopSelect(final int iTag, final List<BaseDictBean> popLi) {
		// The popup, its listeners and the expandable list are created once, and later calls go
		// straight to showCityPop. The listeners therefore branch on tagClick, not on the iTag of
		// the first call. Height is the list height less 1dp, measured only at that first
		// creation.
		if (popSelectCity == null) {
			View pop_select_new = View.inflate(this, R.layout.pop_select_new, null);
			
			elv = (ExpandableListView) pop_select_new.findViewById(R.id.elv);
			elv.setGroupIndicator(null);  //去掉自带小箭头
			elv.setDividerHeight(0);      //设置分割线高度
			elv.setChildDivider(null);    //设置为空
			
			popSelectCity = new PopupWindow(pop_select_new, ViewGroup.LayoutParams.WRAP_CONTENT , list.getHeight() - DensityUtils.dp2px(this, 1), true);
			popSelectCity.setAnimationStyle(R.style.popwindow_left2right2left);
			popSelectCity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popSelectCity.setFocusable(true);
			popSelectCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			
			//孩子点击事件
			elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Region rows are shifted by one: child 0 is the "不限" row, standing for the
					// whole province, so child n maps to city n-1. Example: with 3 cities, child 0
					// sets provinceId and clears cityId, while child 2 sets cityId to the second
					// city and clears provinceId.
					if (tagClick == 1) {
						if (childPosition == 0) { 
							cityId = "";
							provinceId = Constants.getDictMap().get("city").get(groupPosition).id;
							tv_one.setText(Constants.getDictMap().get("city").get(groupPosition).name);
						} else {
							provinceId = "";
							cityId = Constants.getDictMap().get("city").get(groupPosition).childs.get(childPosition - 1).id;
							tv_one.setText(Constants.getDictMap().get("city").get(groupPosition).childs.get(childPosition - 1).name);
						}
						cityGroup = groupPosition;
					}else if(tagClick == 2){
						// A property-type child sets the id from the child but leaves tv_two as it
						// is; only the group-expand branch below writes tv_two.
						wuYeLeiXing = Constants.getDictMap().get("10").get(groupPosition).childs.get(childPosition).id;
					}else if(tagClick == 3){
						zhaoShangXuQiu = Constants.getDictMap().get("11").get(groupPosition).childs.get(childPosition).id;
						zhaoShangXuQiuGroup = groupPosition;
						tv_three.setText(Constants.getDictMap().get("11").get(groupPosition).childs.get(childPosition).name);
					}
					// Any pick restarts paging at page 0, so the filtered result replaces the old
					// list.
					page = 0;
					base_loading.show();
					getData();
					popSelectCity.dismiss();
					return true;
				}
			});
			elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Keeps at most one group open. It relies on elvAdapter, which showCityPop
					// assigns before it expands any group.
					for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
						if(groupPosition != i){
							elv.collapseGroup(i); //关闭其他group
						}
					}
					// For property types, expanding a group is itself the choice: it sets the
					// group's id, updates tv_two and reloads without waiting for a child tap.
					if(tagClick == 2){
						popSelectCity.dismiss();
						wuYeLeiXing = Constants.getDictMap().get("10").get(groupPosition).id;
						tv_two.setText(Constants.getDictMap().get("10").get(groupPosition).name);
						page = 0;
						base_loading.show();
						getData();
					}
				}
			});
		}
		showCityPop(iTag, popLi);
	}

	private MyAdapter elvAdapter;
	/**
	 * tagClick must be set before the adapter is built and groups are expanded, because
	 * getChildrenCount and the expand listener read it. Property types get no initial expansion,
	 * since expanding there would select a group, close the popup and reload.
	 */
	private void showCityPop(int tag, List<BaseDictBean> popList) {
		tagClick = tag;
		
		elvAdapter = new MyAdapter(popList);
		elv.setAdapter(elvAdapter);
		if (tagClick == 1) {
			elv.expandGroup(cityGroup);
		} else if (tagClick == 3) {
			elv.expandGroup(zhaoShangXuQiuGroup);
		}  
		popSelectCity.showAsDropDown(listhead_view, 0, 0);
		// Set to 0.7f while the popup is open; the dismiss listener sets it back to 1f.
		backgroundAlpha(0.7f);
	}


	/**
	 * Wraps one dictionary list. getGroup, getChild and the id methods return null or 0, so rows
	 * are reached only through list positions.
	 */
	private class MyAdapter extends BaseExpandableListAdapter{
		
		private List<BaseDictBean> list;

		public MyAdapter(List<BaseDictBean> list) {
			super();
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		/**
		 * Region groups get one extra leading child for "不限". Example: a province with 3 cities
		 * reports 4 children. A group whose childs list can't be read reports 0.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int i = 0;
			try {
				if(tagClick == 1){
					i = list.get(groupPosition).childs.size() + 1;
				}else{
					i = list.get(groupPosition).childs.size();
				}
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(ZhaoXiangMu_ReMenList_Activity.this, R.layout.pop_item_group_city, null);
			ImageView iv_image;
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
			tv_name.setText(list.get(groupPosition).name);
			// A group check mark appears only for property types, when the group id matches
			// wuYeLeiXing.
			if(tagClick == 2){
				if(list.get(groupPosition).id.equals(wuYeLeiXing)){
					iv_image.setVisibility(View.VISIBLE);
				}else{
					iv_image.setVisibility(View.GONE);
				}
			}else{
				iv_image.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = View.inflate(ZhaoXiangMu_ReMenList_Activity.this, R.layout.pop_item_child_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (tagClick == 1) {
				if (childPosition == 0) {
					tv_name.setText("不限");
				} else {
					tv_name.setText(list.get(groupPosition).childs.get(childPosition-1).name);
				}
			} else {
				tv_name.setText(list.get(groupPosition).childs.get(childPosition).name);
			}
			ImageView iv_image;
			iv_image = (ImageView) view.findViewById(R.id.iv_image);
			// The check mark follows the saved filter. Region row 0 matches provinceId and other
			// region rows match cityId. Every child of the chosen property-type group is marked,
			// and demand rows match zhaoShangXuQiu.
			if (tagClick == 1) {
				if (childPosition == 0) {
					if (list.get(groupPosition).id.equals(provinceId)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
					
				} else {
					if (list.get(groupPosition).childs.get(childPosition - 1).id.equals(cityId)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				}
			}else if(tagClick == 2){
				if(list.get(groupPosition).id.equals(wuYeLeiXing)){
					iv_image.setVisibility(View.VISIBLE);
				}else{
					iv_image.setVisibility(View.GONE);
				}
			}else if(tagClick == 3){
				if(list.get(groupPosition).childs.get(childPosition).id.equals(zhaoShangXuQiu)){
					iv_image.setVisibility(View.VISIBLE);
				}else{
					iv_image.setVisibility(View.GONE);
				}
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	
	/**
	 *  检查项目查看次数是否超过上限，未超过则进入项目详情
	 * @param id
	 * @param userId
	 */
	private void getCntProject(final String id, String userId) {
		// The counter request is keyed by the publisher's user id; the project id is kept only for
		// opening the detail screen.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntProjectUrl + Constants.IncUrl, "userId=" + userId, new HttpUtils.CallBack() {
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
									// Compares the returned count with the limit stored under
									// Constants.limitProject, or 10 if none is saved. Example:
									// with a limit of 10, a count of 10 opens the details and a
									// count of 11 shows the limit dialog.
									if(categoryViewObject.getInt("data") <= (Integer) SPUtils.get(ZhaoXiangMu_ReMenList_Activity.this, Constants.limitProject, 10)){
										startActivity(new Intent(ZhaoXiangMu_ReMenList_Activity.this, ZhaoXiangMu_Xiangmu_Detail_Activity.class).putExtra(Constants.Id, id));
									}else{
										// Both handlers only close the dialog. Once showDialog has
										// run, base_tv_dialog_dimiss and base_tv_dialog_view are
										// hidden.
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
								} else {
									showNetError(categoryViewObject.getString("message"));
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
