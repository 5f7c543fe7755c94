/*
 * Shows a paged list of brands fetched from the server and lets the user narrow it with three
 * filter popups. initData wires the header buttons and the list, then getData requests a page
 * built from the cursor referId and the filter fields. Pull-down clears the cursor and pull-up
 * sets it to the last loaded id, and the reply either replaces or extends brandListBean. Header
 * clicks open one shared PopupWindow whose ExpandableListView is fed by MyAdapter over a
 * dictionary list, and tagClick tells both the adapter and the click handler which filter set is
 * showing. A child click toggles the matching filter fields and reloads from the first page, while
 * tapping a brand checks a server counter against a stored limit before opening its detail screen.
 */
package com.miverex.zhaopinpai;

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
import com.miverex.adapter.ZhaoPinPai_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.BrandListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.view.PullToRefreshView;

import java.util.List;

import org.json.JSONObject;

public class ZhaoPinPai_NewShangHu_Activity extends BaseActivity implements View.OnClickListener{

	private ListView list;
	/**
	 * Filter values sent as query parameters, where an empty string means the filter is off and
	 * goes out as an empty value. referId is the paging cursor: the id of the last loaded item, or
	 * empty for the first page. limit is the page size sent to the server.
	 */
	private String provinceId="",cityId="",yeTaiLeiXing="",xiangXiFenLei="",pinPaiDingWei="",xuQiuMianJi="",heZuoNianXian="",wuYeXuanZe="",referId="",limit="10";
	
	private ZhaoPinPai_List_Adapter list_Adapter;
	private PopupWindow popSelectCity;
	private ExpandableListView elv;
	private MyAdapter elvAdapter;
	private RelativeLayout rl_quyu, rl_leixing, rl_xuqiu;
	/**
	 * Holds every loaded item and stays null until the first successful page arrives; list click
	 * positions index its data directly.
	 */
	private BrandListBean brandListBean;
	private View listhead_view;
	/**
	 * Which popup is showing (1 region, 2 brand type, 3 requirements), as set by showCityPop from
	 * onClick.
	 */
	private int tagClick;
	private TextView tv_one, tv_two, tv_three;
	/**
	 * Group to expand when the region or type popup opens again; it is reset to 0 when a selection
	 * is toggled off.
	 */
	protected int cityGroup=0,yeTaiLeiXingGroup=0;
	@Override
	public void initView() {
		//设置是否刷新以及刷新方式
		setRefresh(true,true);
		setContentView(R.layout.activity_listview);
		list = (ListView) findViewById(android.R.id.list);
		rl_quyu = (RelativeLayout) findViewById(R.id.rl_quyu);
		rl_leixing = (RelativeLayout) findViewById(R.id.rl_leixing);
		rl_xuqiu = (RelativeLayout) findViewById(R.id.rl_xuqiu);
		listhead_view = findViewById(R.id.listhead_view);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
	}

	@Override
	public void initData() {
		rl_quyu.setOnClickListener(this);
		rl_leixing.setOnClickListener(this);
		rl_xuqiu.setOnClickListener(this);
		list_Adapter = new ZhaoPinPai_List_Adapter(this);
		list.setAdapter(list_Adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the item's id on for the detail screen and its publisher id for the
				// counter check.
				getCntProject(brandListBean.data.get(position).id,brandListBean.data.get(position).publishUserId);
			}
		});
		
		// The loading dialog stays up until getData's reply dismisses it.
		base_loading.show();
		getData();
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("最新商户");
	}
	//刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		referId="";
		getData();
	}
	//加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			// The next page starts after the last loaded item. When nothing is loaded (null bean
			// or empty list), the exception leaves the cursor empty and the first page is fetched
			// again.
			referId = brandListBean.data.get(brandListBean.data.size() - 1).id;
		} catch (Exception e) {
			referId = "";
		}
		getData();
	}

	private void getData() {
		// Snapshot of the cursor at send time, because referId may change before the asynchronous
		// reply arrives.
		final String sentReferId = referId;
		HttpUtils.doGetAsyn((Constants.Brand + Constants.ListUrl), ("referId=" + referId + "&cityId=" + cityId + "&provinceId=" + provinceId
						+ "&yeTaiLeiXing=" + yeTaiLeiXing + "&xiangXiFenLei=" + xiangXiFenLei + "&pinPaiDingWei=" + pinPaiDingWei + "&xuQiuMianJi=" + xuQiuMianJi
						+ "&heZuoNianXian=" + heZuoNianXian + "&wuYeXuanZe=" + wuYeXuanZe + "&limit=" + limit),
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@SuppressWarnings("static-access")
							@Override
							public void run() {
								base_loading.dismiss();
								// Both ends are completed whichever gesture, or filter change,
								// started the request.
								base_pull_refresh_view.onHeaderRefreshComplete();// 刷新完成（头部）
								base_pull_refresh_view.onFooterRefreshComplete();// 刷新完成（底部）
								if(!TextUtils.isEmpty(result)){
									try {
										JSONObject jsonObject = new JSONObject(result);
										// get returns the parsed value, so only a status parsed as
										// the integer 1 equals Integer 1; a string "1" takes the
										// error branch.
										if (jsonObject.get("status").equals(1)) {
											// An empty referId sent means a first page, so the bean
											// is replaced. Otherwise the new page's items are
											// appended to the loaded data, unless a refresh or a
											// filter cleared the cursor meanwhile.
											if (TextUtils.isEmpty(sentReferId)) {
												brandListBean = new Gson().fromJson(result, BrandListBean.class);
											} else if (sentReferId.equals(referId)) {
												brandListBean.data.addAll(new Gson().fromJson(result, BrandListBean.class).data);
											}
											// A stale page also reaches here, and it only redraws
											// the data already held.
											list_Adapter.notifyData(brandListBean.data);
										} else {
											showNetError(jsonObject.getString("message"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Parse failures, including a missing status key, show the
										// generic error.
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

	private void getCntProject(final String id,String userId) {
		HttpUtils.doGetAsyn((Constants.CounterUrl+Constants.CntProjectUrl+Constants.IncUrl), ("userId="+userId),
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@SuppressWarnings("static-access")
							@Override
							public void run() {
								if(!TextUtils.isEmpty(result)){
									try {
										JSONObject categoryViewObject = new JSONObject(result);
										if (categoryViewObject.get("status").equals(1)) {
											// The counter's data is compared with the limit saved
											// in preferences, or 10 if none is stored. For
											// example, data 11 with no stored limit shows the
											// over-limit dialog, while 10 opens the detail screen.
											if(categoryViewObject.getInt("data")>(int)SPUtils.get(ZhaoPinPai_NewShangHu_Activity.this, Constants.limitProject, 10)){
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
												// Both buttons only dismiss the dialog, and hiding
												// these two views leaves a single button visible.
												base_tv_dialog_dimiss.setVisibility(View.GONE);
												base_tv_dialog_view.setVisibility(View.GONE);
											}else{
												startActivity(new Intent(ZhaoPinPai_NewShangHu_Activity.this,ZhaoPinPai_Pinpai_Detail_Activity.class).putExtra(Constants.Id, id));
											}
										} else {
											showNetError(categoryViewObject.getString("message"));
										}
									} catch (Exception e) {
										// Parse errors here are only logged, so no dialog is shown
										// and nothing opens.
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
	
	//筛选条件点击事件
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_quyu:
			// Each header picks a tag and its dictionary list; the tag decides how rows are
			// counted and which fields a click sets.
			initPopSelect(1, Constants.getDictMap().get("city"));
			break;
		case R.id.rl_leixing:
			initPopSelect(2, Constants.getDictMap().get("11"));
			break;
		case R.id.rl_xuqiu:
			initPopSelect(3, Constants.getDictMap().get("66"));
			break;
		}
	}

	//pop控件获取
	private void initPopSelect(int iTag, final List<BaseDictBean> popLi) {
		// The popup and its listeners are built once, and later calls only refill it through
		// showCityPop. The listeners read elvAdapter and tagClick from fields, so they act on
		// whichever list is showing now.
		if (popSelectCity == null) {
			View pop_select_new = View.inflate(this, R.layout.pop_select_new, null);
			elv = (ExpandableListView) pop_select_new.findViewById(R.id.elv);
			elv.setGroupIndicator(null);
			elv.setDividerHeight(0);// 取消分割线
			elv.setChildDivider(null);//取消子分割线
			// The height comes from the list's laid-out height minus 1dp, so it is fixed when the
			// popup first opens.
			popSelectCity = new PopupWindow(pop_select_new,ViewGroup.LayoutParams.WRAP_CONTENT, (list.getHeight()-DensityUtils.dp2px(this, 1)), true);
			popSelectCity.setAnimationStyle(R.style.popwindow_left2right2left);
			popSelectCity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popSelectCity.setFocusable(true);
			popSelectCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});

			elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// In region and type groups, row 0 stands for the whole group, so real
					// children sit at childPosition-1, or at childPosition where the first child
					// has the group's name and takes row 0 itself (getChildrenCount).
					int child = childPosition + elvAdapter.list.get(groupPosition).childs.size()
							- elvAdapter.getChildrenCount(groupPosition);
					// Example of the index above: a group of 3 children whose first differs from
					// the group name has 4 rows, so row 2 maps to child 1. With the name match
					// there are 3 rows and row 2 maps to child 2.
					popSelectCity.dismiss();
					// Region: row 0 selects the whole group as provinceId, whatever its label, and
					// clears cityId. Other rows set cityId and clear provinceId, so at most one is
					// non-empty. Choosing the value already set clears it and restores the
					// placeholder label.
					if(tagClick==1){
						// Remembered so that this group opens next time, unless a toggle-off below
						// resets it.
						cityGroup=groupPosition;
						if(childPosition==0){
							cityId="";
							if(!provinceId.equals(Constants.getDictMap().get("city").get(groupPosition).id)){
								provinceId=Constants.getDictMap().get("city").get(groupPosition).id;
								tv_one.setText(Constants.getDictMap().get("city").get(groupPosition).name);
							}else{
								provinceId="";
								tv_one.setText("选择区域");
								cityGroup = 0;
							}
						}else{
							provinceId="";
							if(!cityId.equals(Constants.getDictMap().get("city").get(groupPosition).childs.get(child).id)){
								cityId=Constants.getDictMap().get("city").get(groupPosition).childs.get(child).id;
								tv_one.setText(Constants.getDictMap().get("city").get(groupPosition).childs.get(child).name);
							}else{
								cityId="";
								tv_one.setText("选择区域");
								cityGroup = 0;
							}
						}
					}else if(tagClick==2){
						// Type works like region: row 0 sets xiangXiFenLei to the group id and
						// other rows set yeTaiLeiXing, each clearing the other.
						yeTaiLeiXingGroup=groupPosition;
						if(childPosition==0){
							if(!xiangXiFenLei.equals(Constants.getDictMap().get("11").get(groupPosition).id)){
								xiangXiFenLei=Constants.getDictMap().get("11").get(groupPosition).id;
								tv_two.setText(Constants.getDictMap().get("11").get(groupPosition).name);
							}else{
								xiangXiFenLei="";
								tv_two.setText("品牌类型");
								yeTaiLeiXingGroup=0;
							}
							yeTaiLeiXing="";
						}else{
							if(!yeTaiLeiXing.equals(Constants.getDictMap().get("11").get(groupPosition).childs.get(child).id)){
								yeTaiLeiXing = Constants.getDictMap().get("11").get(groupPosition).childs.get(child).id;
								tv_two.setText(Constants.getDictMap().get("11").get(groupPosition).childs.get(child).name);
							}else{
								yeTaiLeiXing="";
								tv_two.setText("品牌类型");
								yeTaiLeiXingGroup=0;
							}
							xiangXiFenLei="";
						}
					}else if(tagClick==3){
						// Requirements: the group's id picks which of four fields the child sets,
						// and rows map straight to childs with no extra row. Picking the set value
						// again clears it, and the header label is never changed. A group with any
						// other id changes nothing but still triggers a reload.
						if("67".equals(Constants.getDictMap().get("66").get(groupPosition).id)){
							if(!pinPaiDingWei.equals(Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id)){
								pinPaiDingWei = Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id;
							}else pinPaiDingWei="";
						}else if("68".equals(Constants.getDictMap().get("66").get(groupPosition).id)){
							if(!xuQiuMianJi.equals(Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id)){
								xuQiuMianJi = Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id;
							}else xuQiuMianJi="";
						}else if("69".equals(Constants.getDictMap().get("66").get(groupPosition).id)){
							if(!heZuoNianXian.equals(Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id)){
								heZuoNianXian = Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id;
							}else heZuoNianXian="";
						}else if("70".equals(Constants.getDictMap().get("66").get(groupPosition).id)){
							if(!wuYeXuanZe.equals(Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id)){
								wuYeXuanZe = Constants.getDictMap().get("66").get(groupPosition).childs.get(childPosition).id;
							}else wuYeXuanZe="";
						}
					}
					// Any filter change restarts paging, so the reply replaces the loaded data
					// instead of appending.
					referId="";
					base_loading.show();
					getData();
					return true;
				}
			});

			elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Only one group stays open, because expanding one collapses all the others.
					for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
						if (groupPosition != i) {
							elv.collapseGroup(i);
						}
					}
				}
			});
		}
		showCityPop(iTag, popLi);
	}

	//弹出pop
	private void showCityPop(int tag, List<BaseDictBean> popList) {
		// tagClick must be set before the adapter is attached, since getChildrenCount and
		// getChildView read it.
		tagClick=tag;
		elvAdapter = new MyAdapter(popList);
		elv.setAdapter(elvAdapter);
		if(tagClick==1){
			elv.expandGroup(cityGroup);
		}else if(tagClick==2){
			elv.expandGroup(yeTaiLeiXingGroup);
		}else if(tagClick==3){
			elv.expandGroup(0);
		}
		popSelectCity.showAsDropDown(listhead_view, 0, 0);
		// Dims the screen behind the popup; the dismiss listener restores full alpha.
		backgroundAlpha(0.7f);
	}

	/**
	 * Adapter over one dictionary list, with dictionary entries as groups and their childs as
	 * children. Rows are built by position only: getGroup and getChild return null and ids are 0,
	 * so the click handler indexes the lists itself.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {
		private List<BaseDictBean> list;

		public MyAdapter(List<BaseDictBean> list) {
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			int i=0;
			try{
				// A null list makes size throw, which yields 0 groups.
				i=list.size();
			}catch(Exception e){}
			return i;
		}

		@Override
		public int getChildrenCount(int gPosition) {
			int i=0;
			try{
				// For region and type, a "不限" row is added unless the first child already carries
				// the group name. For example, group X with childs [X, A, B] gives 3 rows, and
				// with childs [A, B] it also gives 3. A null or empty childs list throws and
				// yields 0 rows.
				if((tagClick==1||tagClick==2)){
					if(list.get(gPosition).name.equals(list.get(gPosition).childs.get(0).name)){
						i=list.get(gPosition).childs.size();
					}else i=list.get(gPosition).childs.size()+1;
				}else{
					i=list.get(gPosition).childs.size();
				}
			}catch(Exception e){}
			return i;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int gPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, and convertView is not reused.
			View view = View.inflate(ZhaoPinPai_NewShangHu_Activity.this, R.layout.pop_item_group_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(list.get(gPosition).name);
			return view;
		}

		@Override
		public View getChildView(int gPosition, int cPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(ZhaoPinPai_NewShangHu_Activity.this, R.layout.pop_item_child_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The child a row shows: as onChildClick reads it.
			int child = cPosition + list.get(gPosition).childs.size() - getChildrenCount(gPosition);
			if((tagClick==1||tagClick==2)){
				// Row 0 reads "不限" unless the first child has the group's own name, in which case
				// that name is shown and the rows after it show the other children.
				if(cPosition==0){
					tv_name.setText("不限");
					if(list.get(gPosition).name.equals(list.get(gPosition).childs.get(cPosition).name)){
						tv_name.setText(list.get(gPosition).childs.get(cPosition).name);
					}
				}else{
					tv_name.setText(list.get(gPosition).childs.get(child).name);
				}
			}else{
			tv_name.setText(list.get(gPosition).childs.get(cPosition).name);
			}
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			// The check mark marks the entry matching the current filter. Row 0 is compared with
			// the group id, and other rows with the child the row shows.
			if(tagClick==1){
				// For region and type, row 0 compares the group id while other rows compare the
				// child found through the same offset used on click.
				if(cPosition==0){
					if(list.get(gPosition).id.equals(provinceId)){
						iv_image.setVisibility(View.VISIBLE);
					}else{
						iv_image.setVisibility(View.GONE);
					}
				}else{
					if(list.get(gPosition).childs.get(child).id.equals(cityId)){
						iv_image.setVisibility(View.VISIBLE);
					}else{
						iv_image.setVisibility(View.GONE);
					}
				}
			}else if(tagClick==2){
				if(cPosition==0){
					if(list.get(gPosition).id.equals(xiangXiFenLei)){
						iv_image.setVisibility(View.VISIBLE);
					}else{
						iv_image.setVisibility(View.GONE);
					}
				}else{
					if(list.get(gPosition).childs.get(child).id.equals(yeTaiLeiXing)){
						iv_image.setVisibility(View.VISIBLE);
					}else{
						iv_image.setVisibility(View.GONE);
					}
				}
			}else if(tagClick==3){
				// For tag 3, the field is chosen by reading the "66" dictionary directly, which is
				// the same list this adapter was given for that tag.
				if("67".equals(Constants.getDictMap().get("66").get(gPosition).id)){
					if(list.get(gPosition).childs.get(cPosition).id.equals(pinPaiDingWei)){
						iv_image.setVisibility(View.VISIBLE);
					}else iv_image.setVisibility(View.GONE);
				}else if("68".equals(Constants.getDictMap().get("66").get(gPosition).id)){
					if(list.get(gPosition).childs.get(cPosition).id.equals(xuQiuMianJi)){
						iv_image.setVisibility(View.VISIBLE);
					}else iv_image.setVisibility(View.GONE);
				}else if("69".equals(Constants.getDictMap().get("66").get(gPosition).id)){
					if(list.get(gPosition).childs.get(cPosition).id.equals(heZuoNianXian)){
						iv_image.setVisibility(View.VISIBLE);
					}else iv_image.setVisibility(View.GONE);
				}else if("70".equals(Constants.getDictMap().get("66").get(gPosition).id)){
					if(list.get(gPosition).childs.get(cPosition).id.equals(wuYeXuanZe)){
						iv_image.setVisibility(View.VISIBLE);
					}else iv_image.setVisibility(View.GONE);
				}
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every row can be clicked, the "不限" rows included.
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
	}
}
