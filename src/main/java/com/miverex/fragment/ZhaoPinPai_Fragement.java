/*
 * Shows a brand list screen with three tabs in one ListView that share one adapter: all brands,
 * 我关注的品牌 and 互相关注的品牌. Each tab caches its own BrandListBean. Network callbacks always fill the
 * cache for their tab but push it to the adapter only if that tab is still current (tagType).
 * Lists page by a cursor, where an empty referId means the reply replaces the list and otherwise
 * it is appended; pull-down, tab switches and filter picks clear the cursor first. The all-brands
 * tab adds a header of three brands from a separate three-item request, plus a filter bar whose
 * popups set query fields before getData runs again. Tapping a brand first calls a counter service
 * and opens the detail screen only while the returned count stays within a stored limit.
 */
package com.miverex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.adapter.ZhaoPinPai_List_Adapter;
import com.miverex.base.BaseFragment;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.BrandListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.ScreenUtils;
import com.miverex.utils.Utils;
import com.miverex.view.MyDialogLoading;
import com.miverex.view.PullToRefreshView;
import com.miverex.zhaopinpai.ZhaoPinPai_GengXinList_Activity;
import com.miverex.zhaopinpai.ZhaoPinPai_NewShangHu_Activity;
import com.miverex.zhaopinpai.ZhaoPinPai_Pinpai_Detail_Activity;
import com.miverex.zhaopinpai.ZhaoPinPai_Search_Activity;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements both pull-to-refresh callbacks and the shared click handler for the title bar, header
 * tiles and filter bar; the other views get anonymous listeners in initData and initTitlePop.
 */
public class ZhaoPinPai_Fragement extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private View rootView;
	private MyDialogLoading loading;
	private PullToRefreshView pull_refresh_view;
	private ListView list;

	private TextView tv_title_name;
	private View rl_bg;
	private TextView tv_two;
	private TextView tv_three;
	private ImageButton ivb_base_back;
	private ImageButton ivb_base_right;
	private View listhead_view;

	/** 顶部导航栏所用变量 */
	private View popView_title;
	/**
	 * Built once by initTitlePop and reused; its three items switch tagType and the shown list.
	 */
	private PopupWindow pop_title;

	/** 筛选条件弹出窗口 */
	private PopupWindow popSelectCity;
	/**
	 * elv is created once together with popSelectCity, while elvAdapter is replaced on every
	 * showCityPop; the child-click handler reads whichever adapter is current.
	 */
	private ExpandableListView elv;
	private MyAdapter elvAdapter;
	private RelativeLayout rl_quyu;
	private RelativeLayout rl_leixing;
	private TextView tv_one;
	private RelativeLayout rl_xuqiu;
	private View iv_hongdian;

	/**
	 * The list's header wrapper. It stays in the ListView while its content is swapped per tab, so
	 * getHeaderViewsCount does not change when tabs switch.
	 */
	private FrameLayout frameLayout;

	/**
	 * Three-tile header of newest brands, filled by setNewBrandData and shown only on the
	 * all-brands tab.
	 */
	private View headview_newshanghu;
	private View rl_newshanghu;
	private ImageView iv_image_none;
	private TextView tv_pingfangmi_none;
	private TextView tv_name_none;

	private ImageView iv_image_ntwo;
	private TextView tv_pingfangmi_ntwo;
	private TextView tv_name_ntwo;
	private ImageView iv_image_nthree;
	private TextView tv_pingfangmi_nthree;
	private TextView tv_name_nthree;

	private ZhaoPinPai_List_Adapter list_Adapter;

	/**
	 * Query fields for the all-brands request. An empty string means unset and is still sent as an
	 * empty parameter. The filter popup keeps provinceId/cityId and xiangXiFenLei/yeTaiLeiXing
	 * either-or.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String yeTaiLeiXing = "";
	private String xiangXiFenLei = "";
	private String pinPaiDingWei = "";
	private String xuQiuMianJi = "";
	private String heZuoNianXian = "";
	private String wuYeXuanZe = "";
	/**
	 * Paging cursor: empty for a fresh load, otherwise the id (all brands) or referId (the two
	 * favorite tabs) of the last loaded item.
	 */
	private String referId = "";
	/**
	 * Page size, sent as text; onFooterRefresh assumes pages of 10 when it derives page.
	 */
	private String limit = "10";

	/**
	 * Paged list for tab 1; the only list the filters apply to.
	 */
	private BrandListBean brandListBean;
	/**
	 * The three brands shown in the header tiles, replaced whole on each reply.
	 */
	private BrandListBean brandListBeanNew;
	/**
	 * Cached list for tab 2.
	 */
	private BrandListBean brandFavoriteListBean;
	/**
	 * Cached list for tab 3.
	 */
	private BrandListBean brandeFavoriteListBean;

	private int tagType = 1; // 当前列表类型 1.全部品牌 2.我关注的品牌 3.互相关注的品牌

	/** 当前弹出的筛选窗口 1.区域 2.品牌类型 3.拓展需求 */
	private int tagClick;

	/**
	 * Group last picked in the area and type popups; it is expanded again when that popup reopens
	 * and reset to 0 along with the filters.
	 */
	protected int cityGroup = 0;
	protected int yeTaiLeiXingGroup = 0;
	private List<BaseDictBean> curList;
	/**
	 * Page number sent only by getData, derived from the item count on load more and reset to 0
	 * with the cursor.
	 */
	private int page = 0;

	@Override
	public View initView() {
		// initView only inflates and finds views; listeners, adapter and data are set up in
		// initData.
		rootView = View.inflate(mActivity, R.layout.activity_listview, null);
		pull_refresh_view = (PullToRefreshView) rootView
				.findViewById(R.id.pull_refresh_view);

		list = (ListView) rootView.findViewById(android.R.id.list);
		loading = new MyDialogLoading(mActivity);

		tv_title_name = (TextView) rootView.findViewById(R.id.tv_base_title);
		tv_two = (TextView) rootView.findViewById(R.id.tv_two);
		tv_three = (TextView) rootView.findViewById(R.id.tv_three);
		rl_bg = rootView.findViewById(R.id.rl_bg);
		v_status = rootView.findViewById(R.id.view_status);
		ivb_base_back = (ImageButton) rootView
				.findViewById(R.id.ivb_base_back);

		ivb_base_right = (ImageButton) rootView
				.findViewById(R.id.ivb_base_right);

		listhead_view = rootView.findViewById(R.id.listhead_view);
		listhead_view.setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.iv_down_jiantou).setVisibility(View.VISIBLE);

		rl_quyu = (RelativeLayout) rootView.findViewById(R.id.rl_quyu);
		rl_leixing = (RelativeLayout) rootView.findViewById(R.id.rl_leixing);
		rl_xuqiu = (RelativeLayout) rootView.findViewById(R.id.rl_xuqiu);
		tv_one = (TextView) rootView.findViewById(R.id.tv_one);
		tv_two = (TextView) rootView.findViewById(R.id.tv_two);
		tv_three = (TextView) rootView.findViewById(R.id.tv_three);
		iv_hongdian = rootView.findViewById(R.id.iv_hongdian);

		// Inflated here, but attached to the list only through frameLayout in initData.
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

		initTitlePop(); // 顶部导航栏弹出窗口初始化
		return rootView;
	}

	@Override
	public void initData() {

		tv_title_name.setText("全部品牌");
		rl_bg.setOnClickListener(this);

		rl_quyu.setOnClickListener(this);
		rl_leixing.setOnClickListener(this);
		rl_xuqiu.setOnClickListener(this);
		rl_newshanghu.setOnClickListener(this);
		iv_image_none.setOnClickListener(this);
		iv_image_ntwo.setOnClickListener(this);
		iv_image_nthree.setOnClickListener(this);

		tv_two.setText("品牌类型");
		tv_three.setText("拓展需求");
		// The area label takes cityId over provinceId because cityId is checked second, and the
		// type label likewise takes yeTaiLeiXing over xiangXiFenLei. The popup sets only one of
		// each pair, so normally one applies.
		if (!TextUtils.isEmpty(provinceId)) {
			tv_one.setText(Constants.getDictName(Constants.CityHead
					+ provinceId, ""));
		}
		if (!TextUtils.isEmpty(cityId)) {
			tv_one.setText(Constants.getDictName(Constants.CityHead + cityId,
					""));
		}
		if (!TextUtils.isEmpty(xiangXiFenLei)) {
			tv_two.setText(Constants.getDictName(Constants.DictHead
					+ xiangXiFenLei, ""));
		}
		if (!TextUtils.isEmpty(yeTaiLeiXing)) {
			tv_two.setText(Constants.getDictName(Constants.DictHead
					+ yeTaiLeiXing, ""));
		}

		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);

		ivb_base_right.setVisibility(View.VISIBLE);
		ivb_base_right.setImageResource(R.drawable.icon_zhaoxiangmu_xiaoxi);
		ivb_base_back.setImageResource(R.drawable.icon_zhaoxiangmu_search);

		ivb_base_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity,
						ZhaoPinPai_GengXinList_Activity.class));
			}
		});

		ivb_base_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity,
						ZhaoPinPai_Search_Activity.class));
			}
		});

		// Adapter and header wrapper are kept across view rebuilds, so cached lists can be shown
		// again without a reload.
		if (list_Adapter == null) {
			list_Adapter = new ZhaoPinPai_List_Adapter(mActivity);
		}

		if (frameLayout == null) {
			frameLayout = new FrameLayout(mActivity);
		}
		// The header is added before setAdapter, which older Android versions require.
		list.addHeaderView(frameLayout);

		list.setAdapter(list_Adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below getHeaderViewsCount are header rows and are ignored. Subtracting
				// the count gives the index into the current tab's list: with one header, position
				// 3 is item 2.
				if (position >= list.getHeaderViewsCount()) {
					String idBrand = "";
					String idUser = "";
					switch (tagType) {
					case 1:
						idBrand = brandListBean.data.get(position
								- list.getHeaderViewsCount()).id;
						idUser = brandListBean.data.get(position
								- list.getHeaderViewsCount()).publishUserId;
						break;

					case 2:
						idBrand = brandFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).id;
						idUser = brandFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).publishUserId;
						break;

					case 3:
						idBrand = brandeFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).id;
						idUser = brandeFavoriteListBean.data.get(position
								- list.getHeaderViewsCount()).publishUserId;
						break;
					}
					// The detail screen opens only through the counter check in getCntProject.
					getCntProject(idBrand, idUser);
				}
			}
		});

		// The first visit loads the all-brands list behind the spinner; later visits only redraw
		// from the cached data.
		if (brandListBean == null) {
			loading.show();
			getData();
		} else {
			list_Adapter.notifyDataSetChanged();
		}
		// 初始化加载数据
		switch (tagType) {
		// Restores header, filter bar and title for the current tab. Tab 1 redraws its tiles from
		// cache first, then refetches them; the other tabs refetch their list each time.
		case 1:
			frameLayout.removeAllViews();
			frameLayout.addView(headview_newshanghu);
			listhead_view.setVisibility(View.VISIBLE);
			tv_title_name.setText("全部品牌");
			if (brandListBeanNew != null) {
				setNewBrandData();
			}
			getNewData();
			break;
		case 2:
			frameLayout.removeAllViews();
			listhead_view.setVisibility(View.GONE);
			tv_title_name.setText("我关注的品牌");
			getFavorateData();
			break;
		case 3:
			frameLayout.removeAllViews();
			listhead_view.setVisibility(View.GONE);
			tv_title_name.setText("互相关注的品牌");
			geteFavorateData();
			break;
		}
	}

	@Override
	public void onResume() {
		// The red dot follows a stored flag, so the flag is read again on every resume.
		setHongDian();
		super.onResume();
	}

	private void getData() {
		// Snapshot of the cursor this request was built with. The callback compares it with the
		// current referId to decide whether to replace, append or drop the reply.
		final String sentReferId = referId;
		// Every filter field goes in the query on each call, empty ones as empty values, together
		// with cursor, page and limit.
		HttpUtils.doGetAsyn(Constants.Brand + Constants.ListUrl,
				"referId=" + referId + "&cityId=" + cityId + "&provinceId="
						+ provinceId + "&yeTaiLeiXing=" + yeTaiLeiXing
						+ "&xiangXiFenLei=" + xiangXiFenLei + "&pinPaiDingWei="
						+ pinPaiDingWei + "&xuQiuMianJi=" + xuQiuMianJi
						+ "&heZuoNianXian=" + heZuoNianXian + "&wuYeXuanZe="
						+ wuYeXuanZe + "&page=" + page + "&limit=" + limit,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						// The reply is handled on the UI thread because it touches views and the
						// shared list fields.
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The spinner and both refresh indicators end on every reply,
								// whether it succeeds or not.
								loading.dismiss();
								pull_refresh_view.onHeaderRefreshComplete();
								pull_refresh_view.onFooterRefreshComplete();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// JSONObject.get returns an Integer for a numeric status,
										// so only a numeric 1 passes; any other status shows the
										// server's message.
										if (jsonObject.get("status")
												.equals(1)) {
											// With an empty cursor sent the list is replaced;
											// otherwise the new page is appended to the existing
											// data, unless the cursor was cleared meanwhile.
											// Pull-down, every filter change and every tab switch
											// clear the cursor first, so they always replace.
											if (TextUtils.isEmpty(sentReferId)) {
												brandListBean = new Gson()
														.fromJson(result,
																BrandListBean.class);
											} else if (sentReferId.equals(referId)) {
												brandListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		BrandListBean.class).data);
											}
											// The reply is stored even if the user has left this
											// tab, so the list is ready on return.
											if (tagType == 1) {
												list_Adapter
														.notifyData(brandListBean.data);
											}
										} else {
											showNetError(jsonObject
													.getString("message"));
										}
									} catch (Exception e) {
										// A malformed body or missing field is logged and the list
										// is left as it was.
										e.printStackTrace();
									}

								} else {
									// An empty reply goes to showNetError without a message.
									showNetError(null);
								}

							}
						});

					}
				});
	}

	// 全部品牌 取前三个品牌 展示在头部
	private void getNewData() {
		// Fetches the first three brands with no filters or cursor. It does not end the spinner;
		// getData does that on tab 1.
		HttpUtils.doGetAsyn(Constants.Brand + Constants.ListUrl,
				"&limit=3", new HttpUtils.CallBack() {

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
											// Each successful reply replaces the header data whole
											// and refills the three tiles.
											brandListBeanNew = new Gson()
													.fromJson(result,
															BrandListBean.class);
											setNewBrandData();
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
	 * Fills tiles one to three in order from items 0 to 2. With fewer than three items the first
	 * missing index throws, the catch ends the fill, and later tiles keep what they showed: two
	 * items update tiles one and two only.
	 */
	private void setNewBrandData() {
		try {
			ImageLoader.getInstance().displayImage(
					brandListBeanNew.data.get(0).logo,
					iv_image_none,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
			tv_pingfangmi_none.setText(Constants.getDictName(
					Constants.DictHead + brandListBeanNew.data.get(0).xuQiuMianJi, "未填写"));
			tv_name_none.setText(brandListBeanNew.data.get(0).name);

			ImageLoader.getInstance().displayImage(
					brandListBeanNew.data.get(1).logo,
					iv_image_ntwo,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
			tv_pingfangmi_ntwo.setText(Constants.getDictName(
					Constants.DictHead + brandListBeanNew.data.get(1).xuQiuMianJi, "未填写"));
			tv_name_ntwo.setText(brandListBeanNew.data.get(1).name);

			ImageLoader.getInstance().displayImage(
					brandListBeanNew.data.get(2).logo,
					iv_image_nthree,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
			tv_pingfangmi_nthree.setText(Constants.getDictName(
					Constants.DictHead + brandListBeanNew.data.get(2).xuQiuMianJi, "未填写"));
			tv_name_nthree.setText(brandListBeanNew.data.get(2).name);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same replace/append/drop rule as getData but sends only cursor and page size, with
	 * no filters or page number, and writes into the tab 2 list.
	 */
	private void getFavorateData() {
		final String sentReferId = referId;
		HttpUtils.doGetAsyn(Constants.Brand + Constants.FavoriteUrl
				+ Constants.ListUrl, "referId=" + referId + "&limit=" + limit,
				new HttpUtils.CallBack() {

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
											if (TextUtils.isEmpty(sentReferId)) {
												brandFavoriteListBean = new Gson()
														.fromJson(result,
																BrandListBean.class);
											} else if (sentReferId.equals(referId)) {
												brandFavoriteListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		BrandListBean.class).data);
											}
											if (tagType == 2) {
												list_Adapter
														.notifyData(brandFavoriteListBean.data);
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

	/**
	 * Same flow as getFavorateData, but for a different endpoint and the tab 3 list.
	 */
	private void geteFavorateData() {
		final String sentReferId = referId;
		HttpUtils.doGetAsyn(Constants.Brand + Constants.EfavoriteUrl
				+ Constants.ListUrl, "referId=" + referId + "&limit=" + limit,
				new HttpUtils.CallBack() {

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
											if (TextUtils.isEmpty(sentReferId)) {
												brandeFavoriteListBean = new Gson()
														.fromJson(result,
																BrandListBean.class);
											} else if (sentReferId.equals(referId)) {
												brandeFavoriteListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		BrandListBean.class).data);
											}
											if (tagType == 3) {
												list_Adapter
														.notifyData(brandeFavoriteListBean.data);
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down restarts from the first page, so the replies replace the cached list.
		referId = "";
		page = 0;
		switch (tagType) {
		case 1:
			// Tab 1 reloads its three header brands as well as the list.
			getNewData();
			getData();
			break;
		case 2:
			getFavorateData();
			break;
		case 3:
			geteFavorateData();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			switch (tagType) {
			case 1:
				// All brands page by the last item's id, the favorite tabs by its referId.
				referId = brandListBean.data.get(brandListBean.data.size() - 1).id;
				page = (int) Math.ceil(brandListBean.data.size() / 10.0);
				break;

			case 2:
				referId = brandFavoriteListBean.data.get(
						brandFavoriteListBean.data.size() - 1).referId;
				page = (int) Math.ceil(brandFavoriteListBean.data.size() / 10.0);
				break;

			case 3:
				referId = brandeFavoriteListBean.data.get(
						brandeFavoriteListBean.data.size() - 1).referId;
				page = (int) Math.ceil(brandeFavoriteListBean.data.size() / 10.0);
				break;
			}
		} catch (Exception e) {
			// A null or empty list makes the lookup throw; the cursor then resets, so the request
			// below becomes a fresh load that replaces the list.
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
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bg:
			// 点击顶部导航栏，初始化弹出视图
			pop_title.showAtLocation(rootView, Gravity.TOP, 0,
					ScreenUtils.getStatusHeight(mActivity));
			// The background is set to 0.7 while a popup shows; each popup's dismiss listener sets
			// it back to 1.
			backgroundAlpha(0.7f);

			break;

		case R.id.rl_newshanghu:
			// 进入新商户列表
			startActivity(new Intent(mActivity,
					ZhaoPinPai_NewShangHu_Activity.class));
			break;
		case R.id.iv_image_none:
			// 先统计 (a place holds no brand before the newest are in, or when fewer than three came)
			if (brandListBeanNew != null && brandListBeanNew.data.size() > 0) {
				getCntProject(brandListBeanNew.data.get(0).id, brandListBeanNew.data.get(0).publishUserId);
			}
			
			break;
		case R.id.iv_image_ntwo:
			// 先统计
			if (brandListBeanNew != null && brandListBeanNew.data.size() > 1) {
				getCntProject(brandListBeanNew.data.get(1).id, brandListBeanNew.data.get(1).publishUserId);
			}
			break;
		case R.id.iv_image_nthree:
			// 先统计
			if (brandListBeanNew != null && brandListBeanNew.data.size() > 2) {
				getCntProject(brandListBeanNew.data.get(2).id, brandListBeanNew.data.get(2).publishUserId);
			}
			break;
		case R.id.rl_quyu:
			// 分区域
			initPopSelect(1, Constants.getDictMap().get(
					"city"));

			break;

		case R.id.rl_leixing:
			// 分类型
			initPopSelect(2, Constants.getDictMap().get(
					"11"));
			break;
		case R.id.rl_xuqiu:
			// 分需求
			initPopSelect(3, Constants.getDictMap().get(
					"66"));
			break;
		}
	}

	/** 顶部导航栏初始化弹出菜单 */
	private void initTitlePop() {
		// The popup is built once; later calls do nothing.
		if (pop_title == null) {
			popView_title = View.inflate(mActivity,
					R.layout.pop_zhaoxiangmu_titleclick, null);
			ImageView ivbtn_cha = (ImageView) popView_title
					.findViewById(R.id.ivbtn_cha);

			TextView tv_quanbuxiangmu = (TextView) popView_title
					.findViewById(R.id.tv_quanbuxiangmu);
			tv_quanbuxiangmu.setText("全部品牌");
			TextView tv_wodeguanzhu = (TextView) popView_title
					.findViewById(R.id.tv_wodeguanzhu);
			tv_wodeguanzhu.setText("我关注的品牌");
			TextView tv_huxiangguanzhu = (TextView) popView_title
					.findViewById(R.id.tv_huxiangguanzhu);
			tv_huxiangguanzhu.setText("互相关注的品牌");

			ivbtn_cha.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_title.dismiss();
				}
			});

			tv_quanbuxiangmu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching to all brands clears every filter, the cursor, both remembered
					// groups and the filter labels. It shows the cached list at once if it has
					// items, then reloads the header brands and the list behind the spinner.
					pop_title.dismiss();
					frameLayout.removeAllViews();
					frameLayout.addView(headview_newshanghu);
					listhead_view.setVisibility(View.VISIBLE);
					tagType = 1;
					provinceId = "";
					cityId = "";
					yeTaiLeiXing = "";
					xiangXiFenLei = "";
					pinPaiDingWei = "";
					xuQiuMianJi = "";
					heZuoNianXian = "";
					wuYeXuanZe = "";
					referId = "";
					page = 0;
					cityGroup = 0;
					yeTaiLeiXingGroup = 0;
					tv_title_name.setText("全部品牌");
					tv_two.setText("品牌类型");
					tv_three.setText("拓展需求");
					tv_one.setText("选择区域");
					if (brandListBean != null && brandListBean.data.size() != 0) {
						list_Adapter.notifyData(brandListBean.data);
					}
					loading.show();
					getNewData();
					getData();
				}
			});

			tv_wodeguanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_title.dismiss();
					frameLayout.removeAllViews();
					listhead_view.setVisibility(View.GONE);
					tagType = 2;
					// Clearing the cursor means a later load more derives it again from the cached
					// list.
					referId = "";
					page = 0;
					tv_title_name.setText("我关注的品牌");
					// 判断是否有数据 有就不请求
					if (brandFavoriteListBean == null
							|| brandFavoriteListBean.data.size() == 0) {
						getFavorateData();
					} else {
						list_Adapter.notifyData(brandFavoriteListBean.data);
					}
				}
			});

			tv_huxiangguanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop_title.dismiss();
					frameLayout.removeAllViews();
					listhead_view.setVisibility(View.GONE);
					tagType = 3;
					// The cursor is cleared here as well, so load more restarts from the cached
					// tab 3 list.
					referId = "";
					page = 0;
					tv_title_name.setText("互相关注的品牌");
					// 判断是否有数据 有就不请求
					if (brandeFavoriteListBean == null
							|| brandeFavoriteListBean.data.size() == 0) {
						geteFavorateData();
					} else {
						list_Adapter.notifyData(brandeFavoriteListBean.data);
					}
				}
			});

			// Focusable with a background set, so a touch outside or the back key closes it, and
			// the dismiss listener restores the background.
			pop_title = new PopupWindow(popView_title,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop_title.setAnimationStyle(R.style.pop_up2down2up); // 设置动画效果
			pop_title.setBackgroundDrawable(getResources().getDrawable(
					R.color.pagebg)); // 设置背景
			pop_title.setFocusable(true);
			pop_title.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}

	}

	/** 筛选条件弹出窗口初始化 */
	private void initPopSelect(int iTag, List<BaseDictBean> popLi) {

		// Popup and listeners are built once, on first use, and then shared by all three filters.
		// The height is the list's height minus 1dp, measured only at that first call.
		if (popSelectCity == null) {
			View pop_select_new = View.inflate(mActivity,
					R.layout.pop_select_new, null);

			elv = (ExpandableListView) pop_select_new.findViewById(R.id.elv);
			// No group indicator or dividers are drawn by the list; the row layouts draw
			// themselves.
			elv.setGroupIndicator(null);
			elv.setDividerHeight(0);
			elv.setChildDivider(null);

			popSelectCity = new PopupWindow(pop_select_new,
					ViewGroup.LayoutParams.WRAP_CONTENT, list.getHeight()
							- DensityUtils.dp2px(mActivity, 1), true);
			popSelectCity.setAnimationStyle(R.style.popwindow_left2right2left);
			// 设置背景
			popSelectCity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 点击空白处消失
			popSelectCity.setFocusable(true);
			popSelectCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});

			elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					popSelectCity.dismiss();
					// Area and type are stored as either-or pairs. Row 0 sets the group-level id
					// and clears the child id, and any other row does the reverse, so at most one
					// of each pair is sent. Row n is child n - 1, or child n where the first child
					// has the group's name and takes row 0 itself (getChildrenCount).
					int child = childPosition + elvAdapter.list.get(groupPosition).childs.size()
							- elvAdapter.getChildrenCount(groupPosition);
					if (tagClick == 1) {
						// 选择区域
						if (childPosition == 0) {
							// 全部
							cityId = "";
							// Reads from the same dictionary list the adapter was given for the
							// area filter.
							provinceId = Constants
									.getDictMap().get("city").get(
									groupPosition).id;
							tv_one.setText(Constants
									.getDictMap().get("city")
									.get(groupPosition).name);
						} else {
							provinceId = "";
							cityId = Constants
									.getDictMap().get("city").get(groupPosition).childs
									.get(child).id;
							tv_one.setText(Constants
									.getDictMap().get("city").get(groupPosition).childs
									.get(child).name);
						}
						// Remembered so the area popup reopens on this group.
						cityGroup = groupPosition;
					} else if (tagClick == 2) {
						// 选择品牌类型
						if (childPosition == 0) {
							// 全部
							xiangXiFenLei = Constants
									.getDictMap().get("11").get(groupPosition).id;
							tv_two.setText(Constants
									.getDictMap().get("11").get(groupPosition).name);
							yeTaiLeiXing = "";
						} else {
							yeTaiLeiXing = Constants
									.getDictMap().get("11").get(groupPosition).childs
									.get(child).id;
							tv_two.setText(Constants
									.getDictMap().get("11").get(groupPosition).childs
									.get(child).name);
							xiangXiFenLei = "";
						}
						// Remembered so the type popup reopens on this group.
						yeTaiLeiXingGroup = groupPosition;
					} else if (tagClick == 3) {
						// 选择需求
						if ("67"
								.equals(Constants
										.getDictMap().get("66").get(
												groupPosition).id)) {
							// 品牌定位
							pinPaiDingWei = Constants
									.getDictMap().get("66").get(groupPosition).childs
									.get(childPosition).id;
						} else if ("68"
								.equals(Constants
										.getDictMap().get("66").get(
												groupPosition).id)) {
							// 需求场地面积
							xuQiuMianJi = Constants
									.getDictMap().get("66").get(groupPosition).childs
									.get(childPosition).id;
						} else if ("69"
								.equals(Constants
										.getDictMap().get("66").get(
												groupPosition).id)) {
							// 合作年限
							heZuoNianXian = Constants
									.getDictMap().get("66").get(groupPosition).childs
									.get(childPosition).id;
						} else if ("70"
								.equals(Constants
										.getDictMap().get("66").get(
												groupPosition).id)) {
							// 物业选择
							wuYeXuanZe = Constants
									.getDictMap().get("66").get(groupPosition).childs
									.get(childPosition).id;
						}
					}
					// After any pick the cursor resets and the list reloads from page one, even
					// for a demand group that matches none of the fixed ids and so sets nothing.
					// Demand picks set only their own field, so the four demand filters combine,
					// while area and type each replace their pair.
					referId = "";
					page = 0;
					loading.show();
					// Always getData: the filter bar shows only on tab 1, and the reply reaches
					// the adapter only while tagType is 1.
					getData();
					return true;
				}
			});

			elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					// Expanding one group collapses all the others, so at most one group is open.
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

	private void showCityPop(int tag, List<BaseDictBean> popList) {
		// tagClick must be set before the adapter is attached, because getChildrenCount and
		// getChildView branch on it.
		tagClick = tag;
		// A new adapter is made over the chosen dictionary list on each opening.
		elvAdapter = new MyAdapter(popList);
		elv.setAdapter(elvAdapter);
		// Reopens the group last picked in, for area and type; the demand popup always opens its
		// first group. Both remembered indexes start at 0.
		if (tagClick == 1) {
			elv.expandGroup(cityGroup);
		} else if (tagClick == 2) {
			elv.expandGroup(yeTaiLeiXingGroup);
		} else if (tagClick == 3) {
			elv.expandGroup(0);
		}
		// Drops down under the filter bar.
		popSelectCity.showAsDropDown(listhead_view, 0, 0);
		backgroundAlpha(0.7f);
	}

	public void setHongDian() {
		// The dot shows only when the flag stored under Constants.Brand_Updata is true; a missing
		// flag reads as false and hides it.
		if ((Boolean) SPUtils.get(mActivity, Constants.Brand_Updata, false)) {
			iv_hongdian.setVisibility(View.VISIBLE);
		} else {
			iv_hongdian.setVisibility(View.GONE);
		}
	}

	// 先统计查看次数，未超过上限才进入品牌详情
	private void getCntProject(final String id, String userId) {
		// Sends the brand publisher's user id to the counter endpoint. The reply's data is a count
		// compared with the stored limit, default 10: a count of 10 with limit 10 opens the detail
		// screen with the brand id, while 11 shows the limit dialog instead.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntProjectUrl
				+ Constants.IncUrl, "userId=" + userId, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Ends the spinner and refresh indicators as the list requests do, though
						// this call does not start them.
						loading.dismiss();
						pull_refresh_view.onHeaderRefreshComplete();
						pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(
										result);
								if (categoryViewObject.get("status").equals(1)) {
									if (categoryViewObject.getInt("data") <= (Integer) SPUtils
											.get(mActivity,
													Constants.limitProject, 10)) {
										startActivity(new Intent(mActivity,
												ZhaoPinPai_Pinpai_Detail_Activity.class)
												.putExtra(Constants.Id, id));
									} else {
										// Both dialog buttons only close the dialog, and no screen
										// is opened.
										showDialog(
												Constants.Project_Over(),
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

	/** 适配器 */
	private class MyAdapter extends BaseExpandableListAdapter {
		/**
		 * Dictionary list for the current filter; groups are its items and rows are each item's
		 * childs.
		 */
		private List<BaseDictBean> list;

		public MyAdapter(List<BaseDictBean> list) {
			this.list = list;
		}

		/**
		 * Lookups do not go through getChild, getGroup or the id methods; the views and the click
		 * handler read list directly.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int i = 0;
			try {
				if (tagClick == 1 || tagClick == 2) {
					if (list.get(groupPosition).name.equals(list
							.get(groupPosition).childs.get(0).name)) {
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
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View view = View.inflate(mActivity,
					R.layout.pop_item_child_city, null);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The child a row shows: as onChildClick reads it.
			int child = childPosition + list.get(groupPosition).childs.size()
					- getChildrenCount(groupPosition);

			// For area and type, row 0 is the whole-group entry and row n shows child n-1, or
			// child n where the first child has the group's name and is row 0 itself. The demand
			// picker has no such row, so its rows map one-to-one to children. This offset must
			// stay in step with getChildrenCount and onChildClick.
			if (tagClick == 1 || tagClick == 2) {
				// Row 0 reads 不限 unless the first child has the group's name, in which case that
				// child's name is shown.
				if (childPosition == 0) {
					tv_name.setText("不限");
					if (list.get(groupPosition).name.equals(list
							.get(groupPosition).childs.get(childPosition).name)) {
						tv_name.setText(list.get(groupPosition).childs.get(
								childPosition).name);
					}
				} else {
					// With five childs and a distinct first child, row 3 gives child = 3 + 5 - 6 =
					// 2; when the first child matches the group name, row 3 gives child 3.
					tv_name.setText(list.get(groupPosition).childs.get(
							child).name);
				}

			} else {
				tv_name.setText(list.get(groupPosition).childs.get(childPosition).name);
			}

			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			// Check mark: row 0 is marked when the group's id equals the stored group-level id,
			// and other rows when their child's id equals the stored child id. Demand rows are
			// compared with the field chosen by their group's fixed id.
			if (tagClick == 1) {
				// 选择区域
				if (childPosition == 0) {
					// 全部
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
				// 选择品牌类型
				if (childPosition == 0) {
					// 全部
					if (list.get(groupPosition).id.equals(xiangXiFenLei)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else {
					if (list.get(groupPosition).childs.get(child).id
							.equals(yeTaiLeiXing)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				}
			} else if (tagClick == 3) {
				// 选择需求
				if ("67".equals(Constants.getDictMap().get(
						"66").get(groupPosition).id)) {
					// 品牌定位
					if (list.get(groupPosition).childs.get(childPosition).id
							.equals(pinPaiDingWei)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else if ("68"
						.equals(Constants.getDictMap()
								.get("66").get(groupPosition).id)) {
					// 需求场地面积
					if (list.get(groupPosition).childs.get(childPosition).id
							.equals(xuQiuMianJi)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else if ("69"
						.equals(Constants.getDictMap()
								.get("66").get(groupPosition).id)) {
					// 合作年限
					if (list.get(groupPosition).childs.get(childPosition).id
							.equals(heZuoNianXian)) {
						iv_image.setVisibility(View.VISIBLE);
					} else {
						iv_image.setVisibility(View.GONE);
					}
				} else if ("70"
						.equals(Constants.getDictMap()
								.get("66").get(groupPosition).id)) {
					// 物业选择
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
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// A null list gives 0 groups through the catch.
			int i = 0;
			try {
				i = list.size();
			} catch (Exception e) {
			}

			return i;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(mActivity,
					R.layout.pop_item_group_city, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The group header shows the dictionary item's name.
			tv_name.setText(list.get(groupPosition).name);

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows must be selectable for onChildClick to be called.
			return true;
		}

	}
}
