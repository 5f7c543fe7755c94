/*
 * Shows a ranked list of hot brands, with three filter headers, pull-to-refresh paging, and a
 * detail screen that opens only after a counter check. initView finds the views. initData wires
 * the clicks and starts the first load. getData posts every filter field plus page and limit,
 * replacing the rows for page 0 and appending them for later pages. All three headers share one
 * lazily built PopupWindow whose expandable list is refilled per header, and tagClick (set in
 * showCityPop) tells both the adapter and the child-click handler which filter is being edited.
 * Picking an entry stores its id in a filter field, resets page to 0 and reloads.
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
import com.miverex.adapter.ZhaoPinPai_List_RenQi_Adapter;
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

/**
 * 人气品牌排名列表
 */
public class ZhaoPinPai_ReMenList_Activity extends BaseActivity implements
		View.OnClickListener {
	private ListView list;
	private ZhaoPinPai_List_RenQi_Adapter list_Adapter;
	private MyAdapter elvAdapter;
	private RelativeLayout rl_quyu, rl_leixing, rl_xuqiu;
	private TextView tv_one, tv_two, tv_three;
	private View listhead_view;
	private PopupWindow popSelectCity;
	private ExpandableListView elv;
	private View rootView;
	/**
	 * Which filter the shared popup is editing: 1 for region, 2 for brand type, 3 for the groups
	 * of dictionary "66". It is set by showCityPop before each adapter is built.
	 */
	private int tagClick;
	// 地区
	private String provinceId = "", cityId = "";
	// 业态类型
	private String yeTaiLeiXing = "";
	// 项目定位
	private String pinPaiDingWei = "";
	// 拓展需求
	private String xuQiuMianJi = "";
	// 合作年限
	private String heZuoNianXian = "";
	// 物业选择
	private String wuYeXuanZe = "";

	/**
	 * Page size sent with every request, kept as a string because it is concatenated into the
	 * body. The divisor 10 in onFooterRefresh assumes this value.
	 */
	private String limit = "10";
	/**
	 * Rows shown so far. It stays null until the first successful load, is replaced by a page-0
	 * result and is extended by later pages. Item clicks index into its data by list position.
	 */
	private BrandListBean brandListBean;
	private List<BaseDictBean> curList;
	// 展开的城市的位置
	protected int cityGroup = 0;
	/**
	 * Group last picked in the brand-type popup, re-expanded when that popup opens again.
	 * cityGroup does the same for the region popup.
	 */
	protected int yeTaiLeiXingGroup = 0;
	/**
	 * Zero-based page index read by getData. Pull-down and every filter change reset it to 0.
	 */
	private int page = 0;

	@Override
	public void initView() {
		setRefresh(true, true);
		rootView = View.inflate(this, R.layout.activity_listview, null);
		setContentView(rootView);
		list = (ListView) rootView.findViewById(android.R.id.list);
		tv_two = (TextView) rootView.findViewById(R.id.tv_two);
		tv_three = (TextView) rootView.findViewById(R.id.tv_three);
		listhead_view = rootView.findViewById(R.id.listhead_view);
		rl_quyu = (RelativeLayout) rootView.findViewById(R.id.rl_quyu);
		rl_leixing = (RelativeLayout) rootView.findViewById(R.id.rl_leixing);
		rl_xuqiu = (RelativeLayout) rootView.findViewById(R.id.rl_xuqiu);
		tv_one = (TextView) rootView.findViewById(R.id.tv_one);
		tv_two = (TextView) rootView.findViewById(R.id.tv_two);
		tv_three = (TextView) rootView.findViewById(R.id.tv_three);
	}

	@Override
	public void initData() {
		rl_quyu.setOnClickListener(this);
		rl_leixing.setOnClickListener(this);
		rl_xuqiu.setOnClickListener(this);
		tv_two.setText("品牌类型");
		tv_three.setText("拓展需求");
		if (list_Adapter == null) {
			list_Adapter = new ZhaoPinPai_List_RenQi_Adapter(this);
		}
		list.setAdapter(list_Adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into brandListBean.data, since no header rows are
				// added to this list. The brand id is passed on, and publishUserId goes to the
				// counter query.
				getCntProject(brandListBean.data.get(position).id,
						brandListBean.data.get(position).publishUserId);
			}
		});
		// An existing adapter and loaded rows are kept, so running initData again with data
		// present only refreshes the list instead of fetching.
		if (brandListBean == null) {
			base_loading.show();
			getData();
		} else {
			list_Adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("人气品牌排名");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Page 0 makes getData replace brandListBean rather than append to it.
		page = 0;
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up asks for the page after the rows loaded (10 a page, as limit), which getData
		// appends to them; with none loaded it asks for the first page again.
		page = brandListBean == null ? 0 : (int) Math.ceil(brandListBean.data.size() / 10.0);
		getData();
	}

	private void getData() {
		// Empty filter fields are still sent, as a key with nothing after the equals sign. The
		// region picker clears one of provinceId and cityId whenever it sets the other.
		HttpUtils.doPostAsyn(Constants.Brand + Constants.ListUrl, "isHot=1"
				+ "&cityId=" + cityId + "&provinceId=" + provinceId
				+ "&yeTaiLeiXing=" + yeTaiLeiXing + "&pinPaiDingWei="
				+ pinPaiDingWei + "&xuQiuMianJi=" + xuQiuMianJi
				+ "&heZuoNianXian=" + heZuoNianXian + "&wuYeXuanZe="
				+ wuYeXuanZe + "&page=" + page + "&limit=" + limit,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The loading dialog and both refresh indicators are closed before
								// the result is checked, so none stays open when the response is
								// empty or fails to parse.
								base_loading.dismiss();
								base_pull_refresh_view
										.onHeaderRefreshComplete();
								base_pull_refresh_view
										.onFooterRefreshComplete();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// org.json reads a numeric 1 as an Integer, so equals(1)
										// matches it. Any other status shows the server's message
										// field.
										if (jsonObject.get("status")
												.equals(1)) {
											// Page 0 swaps in the whole parsed bean. Later pages
											// parse the same response shape and append only its
											// data list.
											if (page == 0) {
												brandListBean = new Gson()
														.fromJson(result,
																BrandListBean.class);
											} else {
												brandListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		BrandListBean.class).data);
											}
											// The adapter receives the whole accumulated list each
											// time, not just the new page.
											list_Adapter
													.notifyData(brandListBean.data);
										} else {
											showNetError(jsonObject
													.getString("message"));
										}
									} catch (Exception e) {
										// Parse errors are only printed, and the list keeps the
										// rows it already had.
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
		// Each header opens the same popup with its own dictionary list, looked up by key, and its
		// own tag number.
		switch (v.getId()) {
		case R.id.rl_quyu:
			// 地区
			initPopSelect(1, Constants.getDictMap().get("city"));
			break;
		case R.id.rl_leixing:
			// 业态类型
			initPopSelect(2, Constants.getDictMap().get("11"));
			break;
		case R.id.rl_xuqiu:
			// 项目定位(拓展需求)
			initPopSelect(3, Constants.getDictMap().get("66"));
			break;
		default:
			break;
		}
	}

	/**
	 * 筛选
	 */
	private void initPopSelect(final int iTag, final List<BaseDictBean> popLi) {
		// The popup and its listeners are built only on the first header click and then reused.
		// The listeners read tagClick and elvAdapter when an event happens, so they follow
		// whichever list showCityPop loaded last.
		if (popSelectCity == null) {
			View pop_select_new = View.inflate(this, R.layout.pop_select_new,
					null);
			elv = (ExpandableListView) pop_select_new.findViewById(R.id.elv);
			elv.setGroupIndicator(null); // 去掉默认带的箭头
			// 隐藏分割线
			elv.setDividerHeight(0);
			elv.setChildDivider(null);
			// The height is the list's current height minus 1dp, taken on the first opening, so
			// the list must already be laid out by then.
			popSelectCity = new PopupWindow(pop_select_new,
					ViewGroup.LayoutParams.WRAP_CONTENT, list.getHeight()
							- DensityUtils.dp2px(this, 1f), true);
			popSelectCity.setAnimationStyle(R.style.popwindow_left2right2left);
			popSelectCity.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			popSelectCity.setFocusable(true);
			popSelectCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores the dimming applied by showCityPop, however the popup closes.
					backgroundAlpha(1f);
				}
			});
			// 点击二级菜单
			elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Entries are looked up again in Constants.getDictMap() under the same keys
					// onClick used. Positions therefore line up with the shown rows only while the
					// map returns those same lists.
					popSelectCity.dismiss();
					if (tagClick == 1) {// 地区
						// Row 0 is the extra 不限 entry added by getChildrenCount: it filters by the
						// whole province and clears cityId. Other rows are shifted by one (for
						// example, childPosition 3 reads childs.get(2)) and set cityId while
						// clearing provinceId.
						if (childPosition == 0) {
							cityId = "";
							provinceId = Constants.getDictMap().get("city")
									.get(groupPosition).id;
							tv_one.setText(Constants.getDictMap().get("city")
									.get(groupPosition).name);
						} else {
							provinceId = "";
							cityId = Constants.getDictMap().get("city")
									.get(groupPosition).childs.get(childPosition - 1).id;
							tv_one.setText(Constants.getDictMap().get("city")
									.get(groupPosition).childs.get(childPosition - 1).name);
						}
						// Remembered so the region popup reopens on this group next time.
						cityGroup = groupPosition;
					} else if (tagClick == 2) {// 业态类型
						// Brand-type groups have no extra row, so childPosition indexes childs
						// directly.
						yeTaiLeiXing = Constants.getDictMap()
								.get("11").get(groupPosition).childs
								.get(childPosition).id;
						yeTaiLeiXingGroup = groupPosition;
						tv_two.setText(Constants.getDictMap().get("11")
								.get(groupPosition).childs.get(childPosition).name);
					} else if (tagClick == 3) {
						// 项目定位，拓展需求，合作年限，物业选择
						if ("67".equals(Constants.getDictMap().get("66")
								.get(groupPosition).id)) {
							// The group id decides which of the four fields receives the child id.
							// A group with any other id changes no filter but still triggers a
							// reload.
							pinPaiDingWei = Constants.getDictMap()
									.get("66").get(groupPosition).childs
									.get(childPosition).id;
						} else if ("68".equals(Constants.getDictMap().get("66")
								.get(groupPosition).id)) {
							xuQiuMianJi = Constants.getDictMap()
									.get("66").get(groupPosition).childs
									.get(childPosition).id;
						} else if ("69".equals(Constants.getDictMap().get("66")
								.get(groupPosition).id)) {
							heZuoNianXian = Constants.getDictMap()
									.get("66").get(groupPosition).childs
									.get(childPosition).id;
						} else if ("70".equals(Constants.getDictMap().get("66")
								.get(groupPosition).id)) {
							wuYeXuanZe = Constants.getDictMap()
									.get("66").get(groupPosition).childs
									.get(childPosition).id;
						}
					}
					// Every pick restarts from the first page, so the filtered result replaces the
					// old rows instead of being appended.
					page = 0;
					base_loading.show();
					getData();
					return true;
				}
			});
			// 同时只展开一个分组
			elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Collapses every other group so only the one just expanded stays open.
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

	/**
	 * 赋值-显示popwindow
	 */
	private void showCityPop(final int tag, final List<BaseDictBean> popList) {
		// tagClick must be set before the adapter is built and attached, because the adapter's
		// counts and row texts branch on it.
		tagClick = tag;
		// 构建适配器
		elvAdapter = new MyAdapter(popList);
		elv.setAdapter(elvAdapter);
		if (tagClick == 1) {
			// Region and brand type reopen the group picked last, while the "66" list opens its
			// first group.
			elv.expandGroup(cityGroup);
		} else if (tagClick == 2) {
			elv.expandGroup(yeTaiLeiXingGroup);
		} else if (tagClick == 3) {
			elv.expandGroup(0);
		}
		// Drops below the header bar and dims the activity to 70%.
		popSelectCity.showAsDropDown(listhead_view, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * Two-level adapter over a dictionary list: groups are the top entries and children are each
	 * entry's childs. Rows are inflated fresh on every call, and items and ids are null or 0, so
	 * only positions carry meaning.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {
		private List<BaseDictBean> list;

		public MyAdapter(List<BaseDictBean> list) {
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			// A null list or other failure reports zero groups instead of throwing.
			try {
				return list.size();
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// 如果是地区，多一项"不限"
			try {
				// Region groups gain one row for 不限, so 5 cities give 6 rows. A missing childs
				// list reports 0 rows.
				if (tagClick == 1) {
					return list.get(groupPosition).childs.size() + 1;
				} else {
					return list.get(groupPosition).childs.size();
				}
			} catch (Exception e) {
				return 0;
			}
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
			View view = View.inflate(ZhaoPinPai_ReMenList_Activity.this,
					R.layout.pop_item_group_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(list.get(groupPosition).name);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = View.inflate(ZhaoPinPai_ReMenList_Activity.this,
					R.layout.pop_item_child_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (tagClick == 1) {
				if (childPosition == 0) {
					tv_name.setText("不限");
				} else {
					tv_name.setText(list.get(groupPosition).childs
							.get(childPosition - 1).name);
				}
			} else {
				tv_name.setText(list.get(groupPosition).childs
						.get(childPosition).name);
			}
			// The check mark shows on the row whose id equals the filter value currently stored
			// for the popup's tag.
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			if (tagClick == 1) {
				if (childPosition == 0) {
					// Row 0 is checked when its whole province is the active filter.
					if (list.get(groupPosition).id.equals(provinceId)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else {
					if (list.get(groupPosition).childs.get(childPosition - 1).id
							.equals(cityId)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				}

			} else if (tagClick == 2) {
				if (list.get(groupPosition).childs.get(childPosition).id
						.equals(yeTaiLeiXing)) {
					iv_image.setVisibility(View.VISIBLE);
				} else {
					iv_image.setVisibility(View.GONE);
				}
			} else if (tagClick == 3) {
				// As in the click handler, the group id decides which stored filter the row is
				// compared with.
				if ("67".equals(Constants.getDictMap().get("66")
						.get(groupPosition).id)) {
					if (list.get(groupPosition).childs.get(childPosition).id
							.equals(pinPaiDingWei)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else if ("68".equals(Constants.getDictMap().get("66")
						.get(groupPosition).id)) {
					if (list.get(groupPosition).childs.get(childPosition).id
							.equals(xuQiuMianJi)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else if ("69".equals(Constants.getDictMap().get("66")
						.get(groupPosition).id)) {
					if (list.get(groupPosition).childs.get(childPosition).id
							.equals(heZuoNianXian)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else if ("70".equals(Constants.getDictMap().get("66")
						.get(groupPosition).id)) {
					if (list.get(groupPosition).childs.get(childPosition).id
							.equals(wuYeXuanZe)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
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
	 * @param id
	 *            列表id
	 * @param userId
	 *            项目对应用户id
	 */
	private void getCntProject(final String id, final String userId) {
		// Asks the counter service for a count tied to the publishing user before the detail
		// screen is allowed to open.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntProjectUrl
				+ Constants.IncUrl, "userId=" + userId, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				ZhaoPinPai_ReMenList_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(
										result);
								if (categoryViewObject.get("status").equals(1)) {
									// Opens the detail screen only while the returned count is at
									// most the stored limitProject, which is 10 when none is
									// saved: a count of 10 opens it and 11 shows the dialog. The
									// stored value must be an Integer for the cast to succeed.
									if (categoryViewObject.getInt("data") <= (Integer) SPUtils
											.get(ZhaoPinPai_ReMenList_Activity.this,
													Constants.limitProject, 10)) {
										startActivity(new Intent(
												ZhaoPinPai_ReMenList_Activity.this,
												ZhaoPinPai_Pinpai_Detail_Activity.class)
												.putExtra(
														Constants.Id,
														id));
									} else {
										// Both buttons only close the dialog, so nothing opens
										// when the count is over the limit.
										showDialog(Constants.Project_Over(),
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														base_dialog.dismiss();
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														base_dialog.dismiss();
													}
												});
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
}
