/*
 * Shows a paged list of projects under one of three tabs chosen from a title popup: all projects,
 * which adds a three-item header and region, type and demand filters, then followed and mutually
 * followed projects. initView builds the views and the title popup, and initData wires the
 * listeners, restores the header and title for the current tagType, and loads the first list when
 * none is cached. Each fetch method sends an asynchronous GET and parses the reply with Gson on
 * the UI thread. It hands the list to the one shared adapter only if tagType still names its tab.
 * Filter fields and the paging pair referId/page are shared by all requests: a pull-down clears
 * them, and a pull-up derives them from the list already loaded. Tapping a project first asks a
 * counter service, and the detail screen opens only when the returned count is within a stored
 * limit.
 */
package com.miverex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.adapter.ZhaoXiangMu_List_Adapter;
import com.miverex.base.BaseFragment;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.ProjectListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.SPUtils;
import com.miverex.utils.ScreenUtils;
import com.miverex.utils.Utils;
import com.miverex.view.MyDialogLoading;
import com.miverex.view.PullToRefreshView;
import com.miverex.view.PullToRefreshView.OnFooterRefreshListener;
import com.miverex.view.PullToRefreshView.OnHeaderRefreshListener;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_GengXinList_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_NewShangHu_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_Search_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_Xiangmu_Detail_Activity;

import java.util.List;

import org.json.JSONObject;

public class ZhaoXiangMu_Fragment extends BaseFragment implements OnHeaderRefreshListener,
		OnFooterRefreshListener, OnClickListener {

	private View rootView;

	private MyDialogLoading loading;

	private View rl_bg;

	private ImageButton ivb_base_back;

	private RelativeLayout rl_leixing;

	private RelativeLayout rl_xuqiu;

	private RelativeLayout rl_quyu;

	private ExpandableListView elv;

	/**
	 * List for tab 1. getData replaces it when referId is empty and appends the next page to it
	 * otherwise, so it grows with each pull-up.
	 */
	private ProjectListBean projectListBean;

	private String provinceId = "";

	private String cityId = "";

	private MyAdapter elvAdapter;

	private PopupWindow popSelectCity;

	private TextView tv_title_name;

	private View iv_hongdian;

	private View listhead_view;

	private View rl_newshanghu;

	private String wuYeLeiXing = "";

	private String zhaoShangXuQiu = "";

	private String zSXQF = "";

	/**
	 * The three-item list from getNewData. Its indexes 0..2 feed the header slots and their image
	 * clicks.
	 */
	private ProjectListBean projectListBeanNew;

	private TextView tv_pingfangmi_none;

	private TextView tv_pingfangmi_ntwo;

	private TextView tv_pingfangmi_nthree;

	private ImageView iv_image_none;

	private ImageView iv_image_ntwo;

	private ImageView iv_image_nthree;

	private TextView tv_name_none;

	private TextView tv_name_ntwo;

	private TextView tv_name_nthree;

	private PopupWindow pop_title;

	private View popView_title;

	// 1: all projects, 2: projects I follow, 3: mutually followed projects
	private int tagType = 1;

	private ListView list;

	private ZhaoXiangMu_List_Adapter list_Adapter;

	/**
	 * Paging cursor. An empty value makes each fetch method replace its list; a non-empty value
	 * makes it append the reply. It is cleared on every tab switch, filter choice and pull-down,
	 * and set only in onFooterRefresh.
	 */
	private String referId = "";

	/**
	 * Page size for getData and both favourites requests. onFooterRefresh divides by the literal
	 * 10.0, so changing this alone would put page out of step with the lists.
	 */
	private String limit = "10";

	private TextView tv_one;

	private TextView tv_two;

	private TextView tv_three;

	/**
	 * List for tab 2, kept across tab switches so reopening the tab shows it without a request.
	 */
	private ProjectListBean projectFavoriteListBean;

	/**
	 * List for tab 3, kept and reused the same way as the tab 2 list.
	 */
	private ProjectListBean projecteFavoriteListBean;

	private ImageButton ivb_base_right;

	/**
	 * Region group the user last chose from. showCityPop expands it when the region popup reopens.
	 */
	private int cityGroup = 0;

	/**
	 * Demand group last chosen from, expanded again by showCityPop on reopening.
	 */
	protected int zhaoShangXuQiuGroup = 0;

	/**
	 * Sole list header, added once and kept. Tabs swap its content (the three-item header on tab
	 * 1, nothing on the others) instead of adding or removing list headers, so getHeaderViewsCount
	 * stays fixed.
	 */
	private FrameLayout frameLayout;

	/**
	 * Sent only by getData; the favourites requests page by referId alone.
	 */
	private int page = 0;

	private View headview_newshanghu;

	private PullToRefreshView pull_refresh_view;

	@Override
	public View initView() {
		rootView = View.inflate(mActivity, R.layout.activity_listview, null);

		pull_refresh_view = (PullToRefreshView) rootView
				.findViewById(R.id.pull_refresh_view);

		list = (ListView) rootView.findViewById(android.R.id.list);

		loading = new MyDialogLoading(mActivity);

		tv_title_name = (TextView) rootView.findViewById(R.id.tv_base_title);

		rl_bg = rootView.findViewById(R.id.rl_bg);

		// v_status is not declared in this class and comes from the base class.
		v_status = rootView.findViewById(R.id.view_status);

		ivb_base_back = (ImageButton) rootView.findViewById(R.id.ivb_base_back);

		ivb_base_right = (ImageButton) rootView
				.findViewById(R.id.ivb_base_right);

		listhead_view = rootView.findViewById(R.id.listhead_view);

		listhead_view.setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.iv_down_jiantou)
				.setVisibility(View.VISIBLE);

		rl_quyu = (RelativeLayout) rootView.findViewById(R.id.rl_quyu);

		rl_leixing = (RelativeLayout) rootView.findViewById(R.id.rl_leixing);

		rl_xuqiu = (RelativeLayout) rootView.findViewById(R.id.rl_xuqiu);

		tv_one = (TextView) rootView.findViewById(R.id.tv_one);

		tv_two = (TextView) rootView.findViewById(R.id.tv_two);

		tv_three = (TextView) rootView.findViewById(R.id.tv_three);

		iv_hongdian = rootView.findViewById(R.id.iv_hongdian);

		// Inflated on its own and not attached here; initData and the all-projects popup item put
		// it into frameLayout for tab 1 only.
		headview_newshanghu = View.inflate(mActivity, R.layout.fg_listhead,
				null);

		rl_newshanghu = headview_newshanghu.findViewById(R.id.rl_newshanghu);

		iv_image_none = (ImageView) headview_newshanghu
				.findViewById(R.id.iv_image_none);

		tv_pingfangmi_none = (TextView) headview_newshanghu
				.findViewById(R.id.tv_pingfangmi_none);

		tv_name_none = (TextView) headview_newshanghu
				.findViewById(R.id.tv_name_none);

		iv_image_ntwo = (ImageView) headview_newshanghu
				.findViewById(R.id.iv_image_ntwo);

		tv_pingfangmi_ntwo = (TextView) headview_newshanghu
				.findViewById(R.id.tv_pingfangmi_ntwo);

		tv_name_ntwo = (TextView) headview_newshanghu
				.findViewById(R.id.tv_name_ntwo);

		iv_image_nthree = (ImageView) headview_newshanghu
				.findViewById(R.id.iv_image_nthree);

		tv_pingfangmi_nthree = (TextView) headview_newshanghu
				.findViewById(R.id.tv_pingfangmi_nthree);

		tv_name_nthree = (TextView) headview_newshanghu
				.findViewById(R.id.tv_name_nthree);

		// Built before returning so pop_title exists by the time rl_bg can be tapped in onClick.
		initTitlePop();
		return rootView;
	}

	@Override
	public void initData() {
		tv_title_name.setText("全部项目");

		rl_bg.setOnClickListener(this);

		rl_quyu.setOnClickListener(this);

		rl_leixing.setOnClickListener(this);

		rl_xuqiu.setOnClickListener(this);

		rl_newshanghu.setOnClickListener(this);

		iv_image_none.setOnClickListener(this);

		iv_image_ntwo.setOnClickListener(this);

		iv_image_nthree.setOnClickListener(this);

		// A region choice clears one of provinceId/cityId. If both were set, the city check runs
		// second and its name wins. zSXQF and zhaoShangXuQiu follow the same order below.
		if (!TextUtils.isEmpty(provinceId)) {
			tv_one.setText(Constants.getDictName(Constants.CityHead
					+ provinceId, ""));
		}

		if (!TextUtils.isEmpty(cityId)) {
			tv_one.setText(Constants.getDictName(Constants.CityHead
					+ cityId, ""));
		}

		if (!TextUtils.isEmpty(zSXQF)) {
			tv_three.setText(Constants.getDictName(Constants.DictHead + zSXQF,
					""));
		}

		if (!TextUtils.isEmpty(zhaoShangXuQiu)) {
			tv_three.setText(Constants.getDictName(Constants.DictHead
					+ zhaoShangXuQiu, ""));
		}

		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);

		ivb_base_right.setVisibility(View.VISIBLE);
		ivb_base_right.setImageResource(R.drawable.icon_zhaoxiangmu_xiaoxi);
		ivb_base_back.setImageResource(R.drawable.icon_zhaoxiangmu_search);
		ivb_base_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity,
						ZhaoXiangMu_GengXinList_Activity.class));
			}
		});
		ivb_base_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity,
						ZhaoXiangMu_Search_Activity.class));
			}
		});

		// The adapter and header container are reused when the view is built again, so loaded data
		// and the adapter survive.
		if (list_Adapter == null) {
			list_Adapter = new ZhaoXiangMu_List_Adapter(mActivity);
		}

		if (frameLayout == null) {
			frameLayout = new FrameLayout(mActivity);
		}
		// The header goes in before setAdapter, which older ListView versions require for
		// addHeaderView.
		list.addHeaderView(frameLayout);

		list.setAdapter(list_Adapter);

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions count the header, so taps on it are ignored and real rows are shifted.
				// With one header, position 3 reads index 2 of the list for the current tab.
				if (position >= list.getHeaderViewsCount()) {
					String idProject = "";
					String idUser = "";
					switch (tagType) {
					case 1:

						idProject = projectListBean.data.get(position
								- list.getHeaderViewsCount()).id;

						idUser = projectListBean.data.get(position
								- list.getHeaderViewsCount()).publishUserId;

						break;
					case 2:

						idProject = projectFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).id;

						idUser = projectFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).publishUserId;

						break;
					case 3:

						idProject = projecteFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).id;

						idUser = projecteFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).publishUserId;

					default:
						break;
					}

					getCntProject(idProject, idUser);
				}

			}
		});

		// Only the first run, with no tab 1 list yet, shows the loading dialog and fetches. Later
		// runs just redraw the adapter's existing data.
		if (projectListBean == null) {
			loading.show();
			getData();
		} else {
			list_Adapter.notifyDataSetChanged();
		}

		// Restores the header, filter bar and title for the tab that was open. Tab 1 refreshes
		// only the three-item header here, while tabs 2 and 3 refetch their list.
		switch (tagType) {
		case 1:

			frameLayout.removeAllViews();

			frameLayout.addView(headview_newshanghu);

			listhead_view.setVisibility(View.VISIBLE);

			tv_title_name.setText("全部项目");

			// Cached header items are drawn at once so the slots are not blank while getNewData
			// replaces them.
			if (projectListBeanNew != null) {
				setNewProjectData();
			}
			getNewData();
			break;
		case 2:

			frameLayout.removeAllViews();

			listhead_view.setVisibility(View.GONE);

			tv_title_name.setText("我关注的项目");

			getFavorateData();
			break;
		case 3:

			frameLayout.removeAllViews();

			listhead_view.setVisibility(View.GONE);

			tv_title_name.setText("互相关注的项目");

			geteFavorateData();
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		// The red dot is recomputed on each resume, so a flag changed on another screen shows when
		// the user returns.
		setHongDian();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bg:
			// Dropped from the top, offset by the status bar height so it sits below it. The dim
			// from backgroundAlpha(0.7f) is undone by the popup's dismiss listener.
			pop_title.showAtLocation(rootView, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(mActivity));
			backgroundAlpha(0.7f);
			break;
		case R.id.rl_newshanghu:
			startActivity(new Intent(mActivity,
					ZhaoXiangMu_NewShangHu_Activity.class));
			break;
		case R.id.iv_image_none:

			// The three header images map to indexes 0, 1 and 2 of the three-item list fetched by
			// getNewData. An image with no project yet (not loaded, or fewer than three) does nothing.
			if (projectListBeanNew != null && projectListBeanNew.data.size() > 0) {
				getCntProject(projectListBeanNew.data.get(0).id,
						projectListBeanNew.data.get(0).publishUserId);
			}
			break;

		case R.id.iv_image_ntwo:

			if (projectListBeanNew != null && projectListBeanNew.data.size() > 1) {
				getCntProject(projectListBeanNew.data.get(1).id,
						projectListBeanNew.data.get(1).publishUserId);
			}
			break;

		case R.id.iv_image_nthree:
			if (projectListBeanNew != null && projectListBeanNew.data.size() > 2) {
				getCntProject(projectListBeanNew.data.get(2).id,
						projectListBeanNew.data.get(2).publishUserId);
			}
			break;
		case R.id.rl_quyu:
			// The three filters share one popup: iTag becomes tagClick (1 region, 2 type, 3
			// demand), and the list comes from the dictionary map under the keys "city", "10" and
			// "11".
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

	private void getData() {
		// Every filter is sent even when empty, as a bare "name=" pair. Only one of
		// provinceId/cityId and one of zSXQF/zhaoShangXuQiu is non-empty after a popup choice.
		HttpUtils.doGetAsyn(Constants.Project + Constants.ListUrl,
				"referId=" + referId + "&cityId=" + cityId + "&provinceId="
						+ provinceId + "&zhaoShangXuQiu=" + zhaoShangXuQiu
						+ "&zSXQF=" + zSXQF + "&wuYeLeiXing=" + wuYeLeiXing
						+ "&page=" + page + "&limit=" + limit,
				new CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The dialog and both refresh indicators stop before the result is
								// checked, so they end on success, error reply, empty reply or
								// parse failure alike.
								loading.dismiss();

								pull_refresh_view.onHeaderRefreshComplete();

								pull_refresh_view.onFooterRefreshComplete();

								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// JSONObject.get returns an Integer for a numeric status,
										// and equals(1) compares it with an Integer. Only the
										// number 1 passes; a string "1" goes to the error branch.
										if (jsonObject.get("status")
												.equals(1)) {

											if (TextUtils.isEmpty(referId)) {
												projectListBean = new Gson()
														.fromJson(result,
																ProjectListBean.class);
											} else {
												projectListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		ProjectListBean.class).data);
											}

											// Shown only if its tab is still the one chosen.
											if (tagType == 1) {
												list_Adapter
														.notifyData(projectListBean.data);
											}
										} else {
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

	private void getNewData() {

		// Asks only for three items, with no filters or paging, so the header stays the same
		// whichever filters are set. It does not dismiss the loading dialog; the list request does
		// that.
		HttpUtils.doGetAsyn(Constants.Project + Constants.ListUrl, "&limit=3",
				new CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("status")
												.equals(1)) {

											projectListBeanNew = new Gson()
													.fromJson(result,
															ProjectListBean.class);

											setNewProjectData();

										} else {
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

	/**
	 * The three slots are filled in order. With only two items, get(2) throws, the catch swallows
	 * it, and slot three keeps its previous content. With no list at all, nothing changes.
	 */
	private void setNewProjectData() {
		try {
			ImageLoader.getInstance().displayImage(
					projectListBeanNew.data.get(0).logo, iv_image_none,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));

			tv_pingfangmi_none.setText(projectListBeanNew.data.get(0).shangYeMianJi);

			tv_name_none.setText(projectListBeanNew.data.get(0).name);

			ImageLoader.getInstance().displayImage(
					projectListBeanNew.data.get(1).logo, iv_image_ntwo,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));

			tv_pingfangmi_ntwo.setText(projectListBeanNew.data.get(1).shangYeMianJi);

			tv_name_ntwo.setText(projectListBeanNew.data.get(1).name);

			ImageLoader.getInstance().displayImage(
					projectListBeanNew.data.get(2).logo, iv_image_nthree,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));

			tv_pingfangmi_nthree
					.setText(projectListBeanNew.data.get(2).shangYeMianJi);

			tv_name_nthree.setText(projectListBeanNew.data.get(2).name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getFavorateData() {
		// Sends only referId and limit, so the region, type and demand filters do not apply to
		// this tab.
		HttpUtils.doGetAsyn(Constants.Project + Constants.FavoriteUrl
				+ Constants.ListUrl, "referId=" + referId + "&limit=" + limit,
				new CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loading.dismiss();

								pull_refresh_view.onHeaderRefreshComplete();

								pull_refresh_view.onFooterRefreshComplete();

								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("status")
												.equals(1)) {

											if (TextUtils.isEmpty(referId)) {
												projectFavoriteListBean = new Gson()
														.fromJson(result,
																ProjectListBean.class);
											} else {
												projectFavoriteListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		ProjectListBean.class).data);
											}

											// Shown only if its tab is still the one chosen.
											if (tagType == 2) {
												list_Adapter
														.notifyData(projectFavoriteListBean.data);
											}
										} else {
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

	private void geteFavorateData() {
		// Same handling as getFavorateData on a different path, storing into the tab 3 list and
		// showing it only while tagType is 3.
		HttpUtils.doGetAsyn(Constants.Project + Constants.EfavoriteUrl
				+ Constants.ListUrl, "referId=" + referId + "&limit=" + limit,
				new CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loading.dismiss();

								pull_refresh_view.onHeaderRefreshComplete();

								pull_refresh_view.onFooterRefreshComplete();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.get("status")
												.equals(1)) {

											if (TextUtils.isEmpty(referId)) {
												projecteFavoriteListBean = new Gson()
														.fromJson(result,
																ProjectListBean.class);
											} else {
												projecteFavoriteListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		ProjectListBean.class).data);
											}

											// Shown only if its tab is still the one chosen.
											if (tagType == 3) {
												list_Adapter
														.notifyData(projecteFavoriteListBean.data);
											}
										} else {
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

	private void initTitlePop() {
		// Built once. Its item listeners read and write the fragment fields at click time, so
		// nothing here depends on when it was created.
		if (pop_title == null) {

			popView_title = View.inflate(mActivity,
					R.layout.pop_zhaoxiangmu_titleclick, null);

			ImageView ivbtn_cha = (ImageView) popView_title
					.findViewById(R.id.ivbtn_cha);

			TextView tv_quanbuxiangmu = (TextView) popView_title
					.findViewById(R.id.tv_quanbuxiangmu);

			TextView tv_wodeguanzhu = (TextView) popView_title
					.findViewById(R.id.tv_wodeguanzhu);

			TextView tv_huxiangguanzhu = (TextView) popView_title
					.findViewById(R.id.tv_huxiangguanzhu);

			ivbtn_cha.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_title.dismiss();
				}
			});

			tv_quanbuxiangmu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returning to all projects drops every filter, resets the bar labels and
					// paging, and forgets the expanded groups.
					pop_title.dismiss();

					tv_one.setText("选择区域");

					tv_two.setText("项目类型");

					tv_three.setText("招商需求");

					frameLayout.removeAllViews();

					frameLayout.addView(headview_newshanghu);

					listhead_view.setVisibility(View.VISIBLE);

					tagType = 1;

					provinceId = "";

					cityId = "";

					wuYeLeiXing = "";

					zhaoShangXuQiu = "";

					zSXQF = "";

					referId = "";

					page = 0;

					cityGroup = 0;

					zhaoShangXuQiuGroup = 0;

					tv_title_name.setText("全部项目");

					// The cached list shows at once while the header and first page are fetched
					// again.
					if (projectListBean != null
							&& projectListBean.data.size() != 0) {

						list_Adapter.notifyData(projectListBean.data);
					}
					loading.show();
					getNewData();
					getData();
				}
			});

			tv_wodeguanzhu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Paging is cleared, but a cached non-empty list is shown without a request.
					// Only a missing or empty list is fetched.
					pop_title.dismiss();

					frameLayout.removeAllViews();

					listhead_view.setVisibility(View.GONE);

					tagType = 2;

					referId = "";

					page = 0;

					tv_title_name.setText("我关注的项目");

					if (projectFavoriteListBean == null
							|| projectFavoriteListBean.data.size() == 0) {

						getFavorateData();
					} else {
						list_Adapter.notifyData(projectFavoriteListBean.data);
					}
				}
			});

			tv_huxiangguanzhu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same pattern as the followed tab, using the tab 3 list and geteFavorateData.
					pop_title.dismiss();

					frameLayout.removeAllViews();

					listhead_view.setVisibility(View.GONE);

					tagType = 3;
					
					referId = "";
					
					page = 0;

					tv_title_name.setText("互相关注的项目");

					if (projecteFavoriteListBean == null
							|| projecteFavoriteListBean.data.size() == 0) {

						geteFavorateData();
					} else {
						list_Adapter
								.notifyData(projecteFavoriteListBean.data);
					}

				}
			});

			// The final true makes the popup focusable, so it takes key and touch input while it
			// is open.
			pop_title = new PopupWindow(popView_title, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			pop_title.setAnimationStyle(R.style.pop_up2down2up);
			pop_title.setBackgroundDrawable(getResources().getDrawable(
					R.color.pagebg));
			pop_title.setFocusable(true);
			// Restores full opacity whichever way the popup closes, matching the dim applied when
			// it is shown.
			pop_title.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

	// 1: region filter, 2: project type filter, 3: leasing demand filter
	private int tagClick;

	/**
	 * The popup and its listeners are created on first use and serve all three filters. The
	 * listeners read tagClick and elvAdapter when clicked, and showCityPop updates both before
	 * each showing.
	 */
	private void initPopSelect(int iTag, final List<BaseDictBean> popLi) {

		if (popSelectCity == null) {
			View pop_select_new = View.inflate(mActivity,
					R.layout.pop_select_new, null);
			
			elv = (ExpandableListView) pop_select_new.findViewById(R.id.elv);
			elv.setGroupIndicator(null);
			elv.setDividerHeight(0);
			elv.setChildDivider(null);
			// The height is the list's current height minus 1dp, measured once at first open, so
			// the list must already be laid out by then.
			popSelectCity = new PopupWindow(pop_select_new,
					LayoutParams.WRAP_CONTENT, list.getHeight()
							- DensityUtils.dp2px(mActivity, 1.0f), true);
			popSelectCity.setAnimationStyle(R.style.popwindow_left2right2left);
			popSelectCity.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			popSelectCity.setFocusable(true);
			popSelectCity.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});

			elv.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// For region and demand, child 0 is the whole-group row added by
					// getChildrenCount, so real children are at childPosition - 1; where the first
					// child has the group's name, it is row 0 itself and the others keep their index.
					// Choosing the group clears the child id and the reverse, so only one of each
					// pair is sent.
					int child = childPosition + elvAdapter.list.get(groupPosition).childs.size()
							- elvAdapter.getChildrenCount(groupPosition);
					// Worked example: a group named A with childs [A, B] has a count of 2, so
					// child equals childPosition, and row 1 picks B. A group A with childs [B, C]
					// has a count of 3, so child is childPosition minus 1, and row 2 picks C. Row
					// 0 never reads child.
					if (tagClick == 1) {

						// Row 0 selects the whole group: provinceId takes the group id and cityId
						// is emptied.
						if (childPosition == 0) {

							cityId = "";

							provinceId = Constants.getDictMap().get("city")
									.get(groupPosition).id;

							tv_one.setText(Constants.getDictMap().get("city")
									.get(groupPosition).name);
						} else {

							provinceId = "";

							cityId = Constants.getDictMap().get("city")
									.get(groupPosition).childs
									.get(child).id;

							tv_one.setText(Constants.getDictMap().get("city")
									.get(groupPosition).childs
									.get(child).name);
						}

						// Saved so the same group opens next time the region popup is shown.
						cityGroup = groupPosition;

					} else if (tagClick == 3) {

						if (childPosition == 0) {

							zSXQF = Constants.getDictMap().get("11")
									.get(groupPosition).id;

							tv_three.setText(Constants.getDictMap().get("11")
									.get(groupPosition).name);

							zhaoShangXuQiu = "";
						} else {
							zhaoShangXuQiu = Constants.getDictMap().get("11")
									.get(groupPosition).childs
									.get(child).id;

							tv_three.setText(Constants.getDictMap().get("11")
									.get(groupPosition).childs
									.get(child).name);
							
							zSXQF = "";
						}

						zhaoShangXuQiuGroup = groupPosition;
					}

					// Any filter choice restarts at the first page. For tagClick 2 neither branch
					// above runs, so a child click there only reloads with the current filters.
					referId = "";
					
					page = 0;
					
					loading.show();
					getData();
					popSelectCity.dismiss();
					return true;
				}
			});
			elv.setOnGroupExpandListener(new OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					// Only one group stays open at a time: expanding one collapses all the others.
					for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
						if (groupPosition != i) {
							elv.collapseGroup(i);
						}
					}

					// For the type filter, expanding a group is the choice itself. The popup
					// closes and the list reloads from the first page with that group's id.
					if (tagClick == 2) {
						popSelectCity.dismiss();

						wuYeLeiXing = Constants.getDictMap().get("10")
								.get(groupPosition).id;

						tv_two.setText(Constants.getDictMap().get("10")
								.get(groupPosition).name);

						referId = "";
						
						page = 0;
						
						loading.show();
						getData();
					}
				}
			});
		}
		showCityPop(iTag, popLi);
	}

	private void showCityPop(int tag, List<BaseDictBean> popList) {
		// tagClick must be set before the adapter is built, because getChildrenCount and both view
		// methods branch on it.
		tagClick = tag;
		elvAdapter = new MyAdapter(popList);
		elv.setAdapter(elvAdapter);
		if (tagClick == 1) {
			// Reopens the group last chosen from. The type filter expands nothing, since for it
			// expanding means choosing.
			elv.expandGroup(cityGroup);
		} else if (tagClick == 3) {
			elv.expandGroup(zhaoShangXuQiuGroup);
		}
		// Anchored under the filter bar, with the same dim and restore as the title popup.
		popSelectCity.showAsDropDown(listhead_view, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * Groups are dictionary entries and children are each entry's childs. Row counts, labels and
	 * checkmarks depend on the outer tagClick and filter fields.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {

		private List<BaseDictBean> list;

		public MyAdapter(List<BaseDictBean> list) {
			super();
			this.list = list;
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// For region and demand, an extra whole-group row is counted unless the first child
			// repeats the group's name. An empty or missing childs list throws on get(0) and
			// yields 0, so the group has no rows.
			int i = 0;
			try {
				if (tagClick == 1 || tagClick == 3) {
					if (list.get(groupPosition).name
							.equals(list.get(groupPosition).childs.get(0).name)) {

						i = list.get(groupPosition).childs.size();
					} else {
						i = list.get(groupPosition).childs.size() + 1;
					}
				} else {
					i = list.get(groupPosition).childs.size();
				}
			} catch (Exception e) {
			}

			return i;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// No group or child objects or ids are supplied. The click listeners work from
			// positions alone.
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
			// A fresh row is inflated on every call and convertView is not reused.
			View view = View.inflate(mActivity, R.layout.pop_item_group_city,
					null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

			tv_name.setText(list.get(groupPosition).name);
			// Only the type filter marks a group row, when its id equals wuYeLeiXing.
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
			View view = View.inflate(mActivity, R.layout.pop_item_child_city,
					null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The child a row shows: as onChildClick reads it.
			int child = childPosition + list.get(groupPosition).childs.size()
					- getChildrenCount(groupPosition);

			if (tagClick == 1 || tagClick == 3) {
				// Row 0 reads "不限" (no limit), unless the first child carries the group's own
				// name, which is then shown instead, and the rows after it show the other children.
				if (childPosition == 0) {
					tv_name.setText("不限");

					if (list.get(groupPosition).name.equals(list
							.get(groupPosition).childs.get(childPosition).name)) {

						tv_name.setText(list.get(groupPosition).childs.get(
								childPosition).name);
					}
				} else {
					tv_name.setText(list.get(groupPosition).childs
							.get(child).name);
				}
			} else {
				tv_name.setText(list.get(groupPosition).childs.get(
						childPosition).name);
			}

			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

			// Region checkmarks: row 0 is marked when the group id equals provinceId, and other
			// rows when the mapped child's id equals cityId.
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
				// With the type filter, every child of the chosen group shows the mark.
				if (list.get(groupPosition).id.equals(wuYeLeiXing)) {
					iv_image.setVisibility(View.VISIBLE);
				} else {
					iv_image.setVisibility(View.GONE);
				}
			} else if (tagClick == 3) {
				// Demand checkmarks follow the region rule, using zSXQF for row 0 and
				// zhaoShangXuQiu for the others.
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
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down clears referId and page so the response replaces the list with the first page.
		// On all projects it also refreshes the three-item header.
		referId = "";
		page = 0;
		switch (tagType) {
		case 1:
			getNewData();
			getData();
			break;
		case 2:
			getFavorateData();
			break;
		case 3:
			geteFavorateData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			switch (tagType) {
			// Tab 1 pages by the last item's id; tabs 2 and 3 page by the last item's referId
			// field. page is the number of pages already held: 20 items give 2, and 25 give
			// ceil(2.5) = 3.
			case 1:
				referId = projectListBean.data.get(
						projectListBean.data.size() - 1).id;
				
				page = (int) Math.ceil(projectListBean.data.size() / 10.0);
				break;
			case 2:
				referId = projectFavoriteListBean.data.get(
						projectFavoriteListBean.data.size() - 1).referId;
				
				page = (int) Math.ceil(projectFavoriteListBean.data.size() / 10.0);
				break;
			case 3:

				referId = projecteFavoriteListBean.data.get(
						projecteFavoriteListBean.data.size() - 1).referId;
				
				page = (int) Math.ceil(projecteFavoriteListBean.data.size() / 10.0);
			default:
				break;
			}
		} catch (Exception e) {
			referId = "";
			page = 0;
		}

		switch (tagType) {
		case 1:
			getData();
			break;
		case 2:
			getFavorateData();
			break;
		case 3:
			geteFavorateData();
			break;
		default:
			break;
		}
	}

	public void setHongDian() {
		// Reads the stored boolean under Constants.Project_Updata, false when unset, and shows the
		// dot only if it is true.
		if ((Boolean) SPUtils.get(mActivity, Constants.Project_Updata, false)) {
			iv_hongdian.setVisibility(View.VISIBLE);
		} else {
			iv_hongdian.setVisibility(View.GONE);
		}
	}

	private void getCntProject(final String id, String userId) {
		// Only the publisher's userId is sent. The project id is kept for the Intent that opens
		// the detail screen.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntProjectUrl
				+ Constants.IncUrl, "userId=" + userId, new CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Also stops the refresh indicators and the loading dialog, because a tap
						// can arrive while either is running.
						loading.dismiss();

						pull_refresh_view.onHeaderRefreshComplete();

						pull_refresh_view.onFooterRefreshComplete();
						
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(
										result);
								if (categoryViewObject.get("status").equals(1)) {

									// The returned count is compared with the stored limit, 10
									// when unset. A count of 10 opens the details and 11 shows the
									// dialog.
									if (categoryViewObject.getInt("data") <= (Integer) SPUtils
											.get(mActivity,
													Constants.limitProject, 10)) {
										startActivity(new Intent(mActivity,
												ZhaoXiangMu_Xiangmu_Detail_Activity.class)
												.putExtra(Constants.Id, id));
									} else {
										// Both dialog buttons only dismiss it. Two of the base
										// dialog's views are then hidden, so it reads as a
										// single-button notice.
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
