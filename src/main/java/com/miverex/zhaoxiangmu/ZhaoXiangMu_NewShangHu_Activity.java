/*
 * Shows a paged list of projects that can be narrowed by three filters (region, type, need), each
 * picked in one shared drop-down popup, and opens a project's detail only when a counter check
 * allows it. initData wires the header cells and the list, then getData loads the first page.
 * Pull-down clears referId and reloads; pull-up sets referId to the last item's id and appends. A
 * filter click goes through initPopSelect, which builds the popup once, to showCityPop, which sets
 * tagClick before binding a new MyAdapter, because the adapter and both popup listeners branch on
 * tagClick. Each filter change clears referId and refetches from the first page.
 */
package com.miverex.zhaoxiangmu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.ZhaoXiangMu_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.ProjectListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.SPUtils;
import com.miverex.view.PullToRefreshView;

import java.util.List;

import org.json.JSONObject;

public class ZhaoXiangMu_NewShangHu_Activity extends BaseActivity implements
		OnClickListener {

	private ListView list;
	private ZhaoXiangMu_List_Adapter list_Adapter;
	private View listhead_view;
	private RelativeLayout rl_quyu;
	private RelativeLayout rl_leixing;
	private RelativeLayout rl_xuqiu;
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	/**
	 * Holds every page loaded so far: null until the first successful response, replaced on a
	 * fresh load and appended to when paging.
	 */
	private ProjectListBean projectListBean;
	/**
	 * Filter values sent with every request; empty means not chosen, and the parameter is still
	 * sent with no value. The region popup never leaves provinceId and cityId both set, and the
	 * need popup never leaves zSXQF and zhaoShangXuQiu both set.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String wuYeLeiXing = "";
	private String zhaoShangXuQiu = "";
	private String zSXQF = "";
	/**
	 * Which filter the popup is showing: 1 region, 2 type, 3 need. It is set in showCityPop and
	 * read by the adapter and both listeners.
	 */
	private int tagClick;
	/**
	 * One popup, built on first use, serves all three filters; only its adapter changes between
	 * showings.
	 */
	private PopupWindow popSelectCity;
	private MyAdapter elvAdapter;
	private ExpandableListView elv;
	/**
	 * Paging cursor. Empty asks for the first page and makes getData replace the list; otherwise
	 * it holds the last loaded item's id and the response is appended.
	 */
	private String referId = "";
	private String limit = "10";
	/**
	 * Group to expand when the region or need popup opens again, so the group of the last choice
	 * is visible.
	 */
	private int cityGroup = 0;
	protected int zhaoShangXuQiuGroup = 0;

	@Override
	public void initView() {
		setRefresh(true, true);
		setContentView(R.layout.activity_listview);
		list = (ListView) findViewById(android.R.id.list);
		listhead_view = findViewById(R.id.listhead_view);
		rl_quyu = (RelativeLayout) findViewById(R.id.rl_quyu);
		rl_leixing = (RelativeLayout) findViewById(R.id.rl_leixing);
		rl_xuqiu = (RelativeLayout) findViewById(R.id.rl_xuqiu);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
	}

	@Override
	public void initData() {
		rl_quyu.setOnClickListener(this);
		rl_leixing.setOnClickListener(this);
		rl_xuqiu.setOnClickListener(this);
		list_Adapter = new ZhaoXiangMu_List_Adapter(this);
		list.setAdapter(list_Adapter);
		// Positions index projectListBean.data directly, which lines up with the adapter because
		// notifyData is only given that list. The project id goes to the detail screen and
		// publishUserId goes to the counter call.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				getCntProject(projectListBean.data.get(position).id,projectListBean.data.get(position).publishUserId);
			}
		});
		// Dismissed in getData's callback whenever a response arrives, whatever it holds.
		base_loading.show();
		getData();
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("最新商户");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// An empty cursor makes the next response replace the list instead of appending to it.
		referId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// If nothing is loaded yet (projectListBean null or data empty), the lookup throws and the
		// catch falls back to a first-page load. Example: with 10 items loaded, referId becomes
		// item 9's id and the next page is appended.
		try {
			referId = projectListBean.data.get(projectListBean.data.size() - 1).id;
		} catch (Exception e) {
			referId = "";
		}
		getData();
	}

	private void getData() {
		HttpUtils.doGetAsyn(Constants.Project + Constants.ListUrl,
				"referId=" + referId + "&cityId=" + cityId + "&provinceId="
						+ provinceId + "&zhaoShangXuQiu=" + zhaoShangXuQiu + "&zSXQF="
						+ zSXQF + "&wuYeLeiXing=" + wuYeLeiXing + "&limit=" + limit,
				new CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base_loading.dismiss();
								// Both refresh indicators are stopped, since either pull could
								// have started this request.
								base_pull_refresh_view
										.onHeaderRefreshComplete();
								base_pull_refresh_view
										.onFooterRefreshComplete();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// Success is status equal to the Integer 1; any other
										// status shows the server's message.
										if (jsonObject.get("status")
												.equals(1)) {
											// referId is read when the response arrives: empty
											// replaces projectListBean with the parsed page,
											// otherwise the page's data is added to the end.
											if (TextUtils.isEmpty(referId)) {
												projectListBean = new Gson()
														.fromJson(
																result,
																ProjectListBean.class);
											} else {
												projectListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		ProjectListBean.class).data);
											}
											list_Adapter
													.notifyData(projectListBean.data);
										} else {
											showNetError(jsonObject
													.getString("message"));
										}
									} catch (Exception e) {
										// A parse error or a missing status or message is only
										// logged, and the list stays as it was.
										e.printStackTrace();
									}
								} else {
									// An empty or null body counts as a network error with no
									// message.
									showNetError(null);
								}
							}
						});
					}
				});
	}

	/**
	 * Calls the counter endpoint with the publisher's userId and opens the detail for project id
	 * only if the returned data count is at most the limit stored under Constants.limitProject, 10
	 * when unset. Example: with a limit of 10, a count of 10 opens the detail and a count of 11
	 * shows the over-limit dialog.
	 */
	private void getCntProject(final String id,String userId) {
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntProjectUrl
				+ Constants.IncUrl, "userId="
				+ userId, new CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(result);
								if(categoryViewObject.get("status").equals(1)){
									if(categoryViewObject.getInt("data") <= (Integer) SPUtils.get(ZhaoXiangMu_NewShangHu_Activity.this, Constants.limitProject, 10)){
										startActivity(new Intent(ZhaoXiangMu_NewShangHu_Activity.this,ZhaoXiangMu_Xiangmu_Detail_Activity.class)
										.putExtra(Constants.Id, id));
									}else{
										// Both dialog buttons only dismiss it; the dismiss button
										// and a second view are hidden after showDialog, so this
										// dialog shows without them.
										showDialog(Constants.Project_Over(), new OnClickListener() {
											@Override
											public void onClick(View v) {
												base_dialog.dismiss();
											}
										}, new OnClickListener() {
											@Override
											public void onClick(View v) {
												base_dialog.dismiss();
											}
										});
										base_tv_dialog_dimiss.setVisibility(View.GONE);
										base_tv_dialog_view.setVisibility(View.GONE);
									}
								}else{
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
	
	@Override
	public void onClick(View v) {
		// Each header cell opens the popup with its own dictionary list and tag; the tag decides
		// how rows are counted, labelled and handled.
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
		default:
			break;
		}
	}

	private void initPopSelect(int iTag, List<BaseDictBean> popLi) {
		// Built once and reused. Its height comes from the list's height at first open minus 1dp,
		// so later layout changes don't resize it.
		if (popSelectCity == null) {
			View pop_select = View.inflate(this, R.layout.pop_select_new, null);
			elv = (ExpandableListView) pop_select.findViewById(R.id.elv);
			elv.setGroupIndicator(null);
			elv.setDividerHeight(0);
			elv.setChildDivider(null);
			popSelectCity = new PopupWindow(pop_select,
					LayoutParams.WRAP_CONTENT, list.getHeight() - DensityUtils.dp2px(this, 1.0f), true);
			popSelectCity.setAnimationStyle(R.style.popwindow_left2right2left);
			// A background drawable lets touches outside the popup dismiss it.
			popSelectCity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popSelectCity.setFocusable(true);
			popSelectCity
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Undoes the 0.7 dimming applied in showCityPop.
							backgroundAlpha(1.0f);
						}
					});
			elv.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					// Region selection keeps provinceId and cityId mutually exclusive: row 0 picks
					// the whole province and clears the city, and any other row picks a city and
					// clears the province. Picking the current value again clears it and restores
					// the placeholder label. Row n is child n - 1, or child n where the first child
					// has the group's name and takes row 0 itself (getChildrenCount).
					int child = childPosition + elvAdapter.list.get(groupPosition).childs.size()
							- elvAdapter.getChildrenCount(groupPosition);
					if (tagClick == 1) {
						cityGroup = groupPosition;
						if (childPosition == 0) {
							cityId = "";
							if (!provinceId.equals(Constants.getDictMap()
									.get("city").get(groupPosition).id)) {
								provinceId = Constants.getDictMap().get("city")
										.get(groupPosition).id;
								tv_one.setText(Constants.getDictMap()
										.get("city").get(groupPosition).name);
							} else {
								provinceId = "";
								tv_one.setText("选择区域");
								cityGroup = 0;
							}
						} else {
							provinceId = "";
							if (!cityId.equals(Constants.getDictMap()
									.get("city").get(groupPosition).childs
									.get(child).id)) {
								cityId = Constants.getDictMap().get("city")
										.get(groupPosition).childs.get(child).id;
								tv_one.setText(Constants.getDictMap()
										.get("city").get(groupPosition).childs
										.get(child).name);
							} else {
								cityId = "";
								tv_one.setText("选择区域");
								cityGroup = 0;
							}
						}
						cityGroup = groupPosition;
					} else if (tagClick == 3) {
						// The need filter follows the region logic, with zSXQF as the group-wide
						// choice and zhaoShangXuQiu as the single item. Clearing a choice here
						// resets the remembered group to 0.
						zhaoShangXuQiuGroup = groupPosition;
						if (childPosition == 0) {
							zhaoShangXuQiu = "";
							if (!zSXQF
									.equals(Constants.getDictMap().get("11")
											.get(groupPosition).id)) {
								zSXQF = Constants
										.getDictMap().get("11").get(groupPosition).id;
								tv_three.setText(Constants.getDictMap()
										.get("11").get(groupPosition).name);
							} else {
								zSXQF = "";
								tv_three.setText("招商需求");
								zhaoShangXuQiuGroup = 0;
							}
						} else {
							zSXQF = "";
							if (!zhaoShangXuQiu.equals(Constants.getDictMap()
									.get("11").get(groupPosition).childs
									.get(child).id)) {
								zhaoShangXuQiu = Constants.getDictMap().get("11")
										.get(groupPosition).childs.get(child).id;
								tv_three.setText(Constants.getDictMap()
										.get("11").get(groupPosition).childs
										.get(child).name);
							} else {
								zhaoShangXuQiu = "";
								tv_three.setText("招商需求");
								zhaoShangXuQiuGroup = 0;
							}
						}
					}
					// Any child click clears the cursor and reloads from the first page before the
					// popup closes.
					referId = "";
					base_loading.show();
					getData();
					popSelectCity.dismiss();
					// Returning true marks the click as handled.
					return true;
				}
			});
			elv.setOnGroupExpandListener(new OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Keeps one group open, so expanding one collapses the rest. This also runs
					// for the expansion that showCityPop triggers.
					for (int i = 0, count = elvAdapter.getGroupCount(); i < count; i++) {
						if (groupPosition != i) {
							elv.collapseGroup(i);
						}
					}
					// For type, the groups are the choices: expanding one sets it as the filter,
					// or clears it if it is already selected, then reloads. This is why
					// showCityPop expands no group for type.
					if (tagClick == 2) {
						popSelectCity.dismiss();
						if (!wuYeLeiXing.equals(Constants.getDictMap().get("10")
								.get(groupPosition).id)) {
							wuYeLeiXing = Constants.getDictMap().get("10")
									.get(groupPosition).id;
							tv_two.setText(Constants.getDictMap()
									.get("10").get(groupPosition).name);
						} else {
							wuYeLeiXing = "";
							tv_two.setText("项目类型");
						}
						referId = "";
						base_loading.show();
						getData();
					}
				}
			});
		}
		showCityPop(iTag, popLi);
	}

	private void showCityPop(int tag, List<BaseDictBean> popList) {
		// tagClick is set before the new adapter is bound, because the adapter's counts and labels
		// read it.
		tagClick = tag;
		// A fresh adapter per showing drops any expansion left from the previous filter.
		elvAdapter = new MyAdapter(popList);
		elv.setAdapter(elvAdapter);
		if (tagClick == 1) {
			// Restores the remembered group; through the expand listener, every other group is
			// collapsed.
			elv.expandGroup(cityGroup);
		} else if (tagClick == 3) {
			elv.expandGroup(zhaoShangXuQiuGroup);
		}
		popSelectCity.showAsDropDown(listhead_view, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * Presents a dictionary list as groups and child rows, with counts, labels and check marks
	 * chosen by tagClick and the activity's filter fields. It holds no selection of its own.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {

		private List<BaseDictBean> list;

		public MyAdapter(List<BaseDictBean> list) {
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Items and ids are not used; every row is built straight from list.
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Region and need add a leading "不限" row unless the group's first child already has
			// the group's name. Example: group A with children A and B gives 2 rows, while group A
			// with children B and C gives 3. Null or empty children throw inside the try and give
			// 0 rows.
			int childSize = 0;
			try {
				if (tagClick == 1 || tagClick == 3) {
					childSize = list.get(groupPosition).name.equals(list
							.get(groupPosition).childs.get(0).name) ? list
							.get(groupPosition).childs.size() : list
							.get(groupPosition).childs.size() + 1;
				} else {
					childSize = list.get(groupPosition).childs.size();
				}
			} catch (Exception e) {
			}
			return childSize;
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// convertView is not reused; each call inflates a new row.
			View view = View.inflate(ZhaoXiangMu_NewShangHu_Activity.this,
					R.layout.pop_item_group_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

			tv_name.setText(list.get(groupPosition).name);
			// Only type marks a group, and only when its id is the current wuYeLeiXing.
			if (tagClick == 2) {
				if (list.get(groupPosition).id.equals(wuYeLeiXing)) {
					iv_image.setVisibility(View.VISIBLE);
				} else {
					iv_image.setVisibility(View.GONE);
				}
			} else {
				iv_image.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(ZhaoXiangMu_NewShangHu_Activity.this,
					R.layout.pop_item_child_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The child a row shows: as onChildClick reads it.
			int child = childPosition + list.get(groupPosition).childs.size()
					- getChildrenCount(groupPosition);
			if (tagClick == 1 || tagClick == 3) {
				// Row 0 reads "不限" unless the group and its first child share a name, in which
				// case that child's name is shown and the rows after it show the other children.
				if (childPosition == 0) {
					tv_name.setText("不限");
					if (list.get(groupPosition).name.equals(list
							.get(groupPosition).childs.get(childPosition).name)) {
						tv_name.setText(list.get(groupPosition).childs.get(
								childPosition).name);
					}
				} else {
					tv_name.setText(list.get(groupPosition).childs.get(
							child).name);
				}
			} else {
				tv_name.setText(list.get(groupPosition).childs.get(
						childPosition).name);
			}

			// A row is checked when it matches the active filter. Row 0 is compared with the
			// group-wide id and other rows with the single-item id; under type, every child of the
			// selected group is checked.
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			if (tagClick == 1) {
				if (childPosition == 0) {
					if (list.get(groupPosition).id.equals(provinceId)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else {
					if (list.get(groupPosition).childs.get(child).id
							.equals(cityId)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				}
			} else if (tagClick == 2) {
				if (list.get(groupPosition).id.equals(wuYeLeiXing)) {
					iv_image.setVisibility(View.VISIBLE);
				} else {
					iv_image.setVisibility(View.GONE);
				}
			} else if (tagClick == 3) {
				if (childPosition == 0) {
					if (list.get(groupPosition).id.equals(zSXQF)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else {
					if (list.get(groupPosition).childs.get(child).id
							.equals(zhaoShangXuQiu)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// False matches getGroupId and getChildId returning 0 for every item.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets child rows take clicks, which onChildClick depends on.
			return true;
		}
	}
}
