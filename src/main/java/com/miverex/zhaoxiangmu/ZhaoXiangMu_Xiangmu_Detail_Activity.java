/*
 * Shows the detail page of one project, fetched by the id passed in the intent: a list header with
 * an image carousel, basic fields and a map, and an expandable list of six sections, the last of
 * which holds contact details that stay masked until viewing is permitted. initView finds the
 * views; initData wires the listeners and calls getData, whose callback moves to the UI thread,
 * parses the response into projectDetailBean and calls setData to fill the header, start the
 * carousel and geocode the address. The follow, friend-request, inspection-intent, chat and phone
 * actions each send a GET request and then update the shared bean and the views from the JSON
 * reply. The counter requests compare the count the server returns with limits saved in SPUtils.
 * The carousel loops through InternalHandler, which reposts AutoSwitchPagerRunnable every 3000 ms
 * until its callbacks are removed.
 */
package com.miverex.zhaoxiangmu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easemob.util.EasyUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;
import com.miverex.R;
import com.miverex.WelcomeActivity;
import com.miverex.base.BaseActivity;
import com.miverex.bean.PayIndexBean;
import com.miverex.bean.ProjectDetailBean;
import com.miverex.im.ChatActivity;
import com.miverex.map.BaiDuMapShow_Activity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.L;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_KaitongHuiyuan;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

@SuppressLint({"NewApi", "CutPasteId", "HandlerLeak"})
public class ZhaoXiangMu_Xiangmu_Detail_Activity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener, ViewPager.OnPageChangeListener {

	// Layout inflated in initView and set as the content view; the share popup is later shown
	// centred on it.
	private View rootView;
	// Project id from the intent extra Constants.Id; the detail, favorite and intent request paths
	// and the share URL are built from it.
	private String id;
	private ImageView iv_guanzhu;
	private TextView tv_guanzhu;
	private TextView tv_kaochayixiang;
	private TextView tv_liaotian;
	private TextView tv_lianxifangshi;
	private ExpandableListView elv;
	// Six-group adapter that reads projectDetailBean whenever the list draws, so
	// notifyDataSetChanged is needed after the bean or the member status changes.
	private MyAdapter adapter;
	// Header added to elv that holds the carousel, the VIP and follow icons, the basic fields and
	// the map; its children are looked up on this view, not on the activity.
	private View listhead_xiangmu_detail;
	// Null until the first successful getData, and replaced on every refresh; click handlers check
	// it and show a refresh toast while it is null.
	private ProjectDetailBean projectDetailBean;
	private ViewPager vp;
	private ImageView iv_vip;
	private LinearLayout ll_bottom;
	// Created while the activity object is being constructed, so it is bound to the main looper
	// and handleMessage changes the ViewPager on the UI thread.
	private InternalHandler mHandler = new InternalHandler();
	// Posting this runnable sends an empty message to mHandler, and that message advances the
	// carousel by one page.
	private AutoSwitchPagerRunnable run = new AutoSwitchPagerRunnable();
	private View line;
	private TextView tv_name;
	private TextView tv_guanzhu_cnt;
	private TextView tv_qiyemingcheng;
	private TextView tv_xiangmuwuyeleixing;
	private TextView tv_suozaichengshi;
	private TextView tv_kaiyeshijian;
	private TextView tv_kaiyezhuangtai;
	private TextView tv_jiezhishijian;
	private TextView tv_jianzhumianji;
	private TextView tv_shangyemianji;
	private TextView tv_ertongyetaimianji;
	private TextView tv_ertongyetailouceng;
	private TextView tv_xiangmuzonglouceng;
	private TextView tv_hezuomoshi;
	private TextView tv_zhaoshangxuqiu;
	private TextView tv_xiangmudizhi;
	// Set to 1 when the contact group expands and to 2 when the contact text is tapped;
	// getCntPhone opens the contact screen or shows a limit dialog only when it is 2.
	protected int phoneTag;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private View dituInfoView;
	private TextView tv_ditu_dizhi;
	// Created in initData with this activity as its listener, so results arrive in
	// onGetGeoCodeResult or onGetReverseGeoCodeResult; it is destroyed in onDestroy.
	GeoCoder mSearch = null;
	// Reloaded from SPUtils in every onResume; the member checks treat "1" to "4" as a member and
	// any other value, including "", as a non-member.
	private String vip;
	// Created by the first initViewPage call; later calls only notify it, because its page count
	// is read from the current bean.
	private TopAdapter topAdapter;
	// Written by onPageSelected and reset to 0 by initViewPage; the auto-advance reads
	// vp.getCurrentItem() instead of this field.
	private int previousEnabledPosition;
	// Either parsed from the cached JSON in initData or filled by getPayIndex; when it is present,
	// the membership screen opens without a new request.
	private PayIndexBean payIndexBean;

	@Override
	public void initView() {
		// Clears the base class flag for footer refreshing; onFooterRefresh below does nothing.
		base_haveFooterRefresh = false;
		// Kept in rootView because onClick shows the share popup anchored on this view.
		rootView = View.inflate(getApplicationContext(), R.layout.activity_xiangmu_detail, null);
		setContentView(rootView);
		tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
		tv_kaochayixiang = (TextView) findViewById(R.id.tv_kaochayixiang);
		tv_liaotian = (TextView) findViewById(R.id.tv_liaotian);
		tv_lianxifangshi = (TextView) findViewById(R.id.tv_lianxifangshi);
		elv = (ExpandableListView) findViewById(R.id.elv);

		// The header is not part of the content tree until initData adds it to elv, so its
		// children are found through listhead_xiangmu_detail.
		listhead_xiangmu_detail = View.inflate(this, R.layout.listhead_xiangmu_detail, null);
		vp = (ViewPager) listhead_xiangmu_detail.findViewById(R.id.vp);
		iv_vip = (ImageView) listhead_xiangmu_detail.findViewById(R.id.iv_vip);
		iv_guanzhu = (ImageView) listhead_xiangmu_detail.findViewById(R.id.iv_guanzhu);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		line = findViewById(R.id.line);

		// 基本信息
		tv_name = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_name);
		tv_guanzhu_cnt = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_guanzhu_cnt);
		tv_qiyemingcheng = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_qiyemingcheng);
		tv_xiangmuwuyeleixing = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_xiangmuwuyeleixing);
		tv_suozaichengshi = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_suozaichengshi);
		tv_kaiyeshijian = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_kaiyeshijian);
		tv_kaiyezhuangtai = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_kaiyezhuangtai);
		tv_jiezhishijian = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_jiezhishijian);
		tv_jianzhumianji = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_jianzhumianji);
		tv_shangyemianji = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_shangyemianji);
		tv_ertongyetaimianji = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_ertongyetaimianji);
		tv_ertongyetailouceng = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_ertongyetailouceng);
		tv_xiangmuzonglouceng = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_xiangmuzonglouceng);
		tv_hezuomoshi = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_hezuomoshi);
		tv_zhaoshangxuqiu = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_zhaoshangxuqiu);
		tv_xiangmudizhi = (TextView) listhead_xiangmu_detail.findViewById(R.id.tv_xiangmudizhi);
		// The map lives inside the list header and scrolls with it; its lifecycle is forwarded in
		// onPause, onResume and onDestroy.
		mMapView = (MapView) listhead_xiangmu_detail.findViewById(R.id.bmapView);
		// One view is reused as the map's info window; showInfoWin writes the address into
		// tv_ditu_dizhi each time a geocode result arrives.
		dituInfoView = View.inflate(getApplicationContext(), R.layout.textview, null);
		tv_ditu_dizhi = (TextView) dituInfoView.findViewById(R.id.tv_ditu);

	}

	@Override
	public void initData() {

		// Read first, because every request URL built below depends on it.
		id = getIntent().getStringExtra(Constants.Id);
		tv_lianxifangshi.setOnClickListener(this);
		// 可展开的详情列表
		elv.setGroupIndicator(null);
		elv.setDividerHeight(0);
		elv.setChildDivider(null);
		adapter = new MyAdapter();
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		elv.addHeaderView(listhead_xiangmu_detail);
		elv.setAdapter(adapter);

		iv_guanzhu.setOnClickListener(this);

		tv_guanzhu.setOnClickListener(this);
		tv_liaotian.setOnClickListener(this);
		tv_kaochayixiang.setOnClickListener(this);

		// Expanding group 5 sends the phone counter request with phoneTag 1, unless the owner is
		// already a friend ("1"); the click listener below keeps group 5 closed while
		// projectDetailBean is null, so the bean is loaded here.
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Group 5 is the contact section; groups 0 to 4 expand freely.
				if (groupPosition == 5) {
					// 判断次数;
					phoneTag = 1;
					if (!"1".equals(projectDetailBean.data.friendsApplyStatus)) {
						getCntPhone();
					}
				}
			}
		});

		// 点击联系方式不让打开下拉
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning false lets the list expand or collapse the group; returning true consumes
			// the tap and leaves the group as it is.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				switch (groupPosition) {
				// 让默认的父控件可以点击打开
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					return false;
				// Example: limitPhone saved as 5, currPhoneLimitCnt 5 and not a friend: the check
				// 5 >= 5 holds, so a dialog shows and the group stays closed; with a count of 4
				// the method falls through to return false and the group opens.
				case 5:
					if (projectDetailBean == null) {
						T.showShort(getApplicationContext(), "请刷新数据");
						return true;
					}
					// Non-member branch: when the limit is reached, it offers membership instead
					// of the contact details.
					if (!"1".equals(vip) && !"2".equals(vip) && !"3".equals(vip) && !"4".equals(vip)) {
						// The limit defaults to 0 when SPUtils holds none, so with no saved limit
						// any count of 0 or more blocks a non-friend.
						if (!"1".equals(projectDetailBean.data.friendsApplyStatus) && projectDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
							showDialog("开通会员可查看，是否开通会员？", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									base_dialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									base_dialog.dismiss();
									// Opens the membership screen with the cached bean, or fetches
									// it with getPayIndex(true), which opens the screen once the
									// reply succeeds.
									if (payIndexBean != null) {
										Intent intent = new Intent(ZhaoXiangMu_Xiangmu_Detail_Activity.this, Wode_KaitongHuiyuan.class);
										intent.putExtra("type", "1");
										intent.putExtra(Constants.Bean, payIndexBean);
										startActivity(intent);
									} else {
										getPayIndex(true);
									}
								}
							});

							return true;
						}
					} else {

						// Member branch: the same limit test, but the dialog only tells the user
						// that the quota is used up.
						if (!"1".equals(projectDetailBean.data.friendsApplyStatus) && projectDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
							// 显示次数已经够了
							showDialog(Constants.Phone_Over(), new View.OnClickListener() {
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
							// These calls hide two parts of the base dialog after showDialog has
							// built it, so they must come after the showDialog call.
							base_tv_dialog_dimiss.setVisibility(View.GONE);
							base_tv_dialog_view.setVisibility(View.GONE);
							return true;
						}

					}
					return false;
				default:
					return false;
				}
			}
		});

		// Zoom controls and all gestures are off and the zoom is fixed at 16, so the map is a
		// static preview; a tap opens the full map screen instead.
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 设置地图缩放级别
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		// 不允许所有手势
		mUiSettings.setAllGesturesEnabled(false);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// Both a plain tap and a POI tap open BaiDuMapShow_Activity with the address and the
		// coordinates, passing "" as the coordinates when xiangMuDiTu is null.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (projectDetailBean == null) {
					T.showShort(getApplicationContext(), "请刷新数据");
					return;
				}
				startActivity(new Intent(getApplicationContext(), BaiDuMapShow_Activity.class).putExtra("dizhi", projectDetailBean.data.project.xiangMuDiZhi).putExtra("ditu", StringUtils.defaultString(projectDetailBean.data.project.xiangMuDiTu, "")));
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				if (projectDetailBean == null) {
					T.showShort(getApplicationContext(), "请刷新数据");
					return true;
				}
				startActivity(new Intent(getApplicationContext(), BaiDuMapShow_Activity.class).putExtra("dizhi", projectDetailBean.data.project.xiangMuDiZhi).putExtra("ditu", StringUtils.defaultString(projectDetailBean.data.project.xiangMuDiTu, "")));
				return true;
			}
		});

		// Shown before the first request; getData's callback dismisses it whatever the outcome.
		base_loading.show();

		getData();
		// The cached pay-index JSON lets the membership dialogs open their screen without a
		// request; when nothing is cached, payIndexBean stays null until getPayIndex runs.
		if (!TextUtils.isEmpty((String) SPUtils.get(this, Constants.PayIndex, ""))) {
			payIndexBean = new Gson().fromJson((String) SPUtils.get(this, Constants.PayIndex, ""), PayIndexBean.class);
		}
	}

	@Override
	public void initHeadViewData() {
		// Shows the right header button as the share icon; its click reaches onClick under
		// ivb_base_right.
		base_tv_title.setText("项目详情");
		base_ivb_right.setVisibility(View.VISIBLE);
		base_ivb_right.setImageResource(R.drawable.icon_fenxiang_you);
		base_ivb_right.setOnClickListener(this);
	}

	// Requests Project + "/" + id + DetailUrl; the callback switches to the UI thread, stops the
	// loading dialog and both refresh indicators, and then branches on the reply: status 1 loads
	// the page, a message containing 最多 blocks the page, and anything else goes to showNetError.
	private void getData() {
		HttpUtils.doGetAsyn(Constants.Project + "/" + id + Constants.DetailUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				ZhaoXiangMu_Xiangmu_Detail_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// equals(1) compares against a boxed Integer, so it matches only
								// when org.json parsed the status as the integer 1; the string "1"
								// does not match.
								if (jsonObject.get("status").equals(1)) {
									projectDetailBean = new Gson().fromJson(result, ProjectDetailBean.class);
									// Example: the server sends currPhoneLimitCnt 5 with readed
									// true, so the count becomes 4; with limitPhone 5 the test 4
									// >= 5 fails, the contact section opens and its details are
									// unmasked.
									if (projectDetailBean.data.readed == true) {
										projectDetailBean.data.currPhoneLimitCnt -= 1;
									}
									setData();
									// Redraws the six groups so that the colours of group 5 and
									// the child contents reflect the new bean.
									adapter.notifyDataSetChanged();
								} else {
									// For this message the dialog cannot be cancelled and its
									// remaining action dismisses it and finishes the activity, so
									// the user cannot stay on the page.
									if (jsonObject.getString("message").contains("最多")) {
										showDialog(jsonObject.getString("message"), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												base_dialog.dismiss();
												finish();
											}
										});
										base_tv_dialog_dimiss.setVisibility(View.GONE);
										base_tv_dialog_view.setVisibility(View.GONE);
										base_dialog.setCancelable(false);
										base_dialog.setCanceledOnTouchOutside(false);
									} else {
										showNetError(jsonObject.getString("message"));
									}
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

	// Runs inside getData's try block, so an exception thrown here leaves the rest of the header
	// unfilled and ends in showNetError(null).
	private void setData() {

		// 头部基本信息设置
		tv_name.setText(projectDetailBean.data.project.name);
		// cnt1 is held as a string; getFocuseData parses it as an int and writes it back after a
		// follow or unfollow.
		tv_guanzhu_cnt.setText(projectDetailBean.data.project.cnt1 + "人已关注");
		// defaultIfNull replaces only null; an empty company name shows as empty text.
		tv_qiyemingcheng.setText((String) ObjectUtils.defaultIfNull(projectDetailBean.data.userBasicInfo.companyName, "未填写"));
		// Coded fields are looked up with the key DictHead + code, falling back to 未填写 when the
		// lookup finds nothing.
		tv_xiangmuwuyeleixing.setText(Constants.getDictName(Constants.DictHead + projectDetailBean.data.project.wuYeLeiXing, "未填写"));
		tv_suozaichengshi.setText(Constants.getDictName(Constants.CityHead + projectDetailBean.data.project.cityId, "未填写"));
		// 日期显示的需要要处理
		tv_kaiyeshijian.setText(projectDetailBean.data.project.openTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1年$2月$3日"));
		tv_kaiyezhuangtai.setText(Constants.getDictName(Constants.DictHead + projectDetailBean.data.project.xiangMuZhuangTai, "未填写"));
		tv_jiezhishijian.setText(projectDetailBean.data.project.finishTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1年$2月$3日"));
		tv_jianzhumianji.setText(projectDetailBean.data.project.jianZhuMianJi);
		tv_shangyemianji.setText(projectDetailBean.data.project.shangYeMianJi);
		tv_ertongyetaimianji.setText(Constants.getDictName(Constants.DictHead + projectDetailBean.data.project.erTongYeTaiMianJi, "未填写"));
		tv_ertongyetailouceng.setText(projectDetailBean.data.project.erTongYeTaiLouCeng);
		tv_xiangmuzonglouceng.setText(projectDetailBean.data.project.xiangMuZongLouCeng);
		tv_hezuomoshi.setText(Constants.getDictName(Constants.DictHead + projectDetailBean.data.project.heZuoMoShi, "未填写"));
		tv_zhaoshangxuqiu.setText(Constants.getDictName(Constants.DictHead + projectDetailBean.data.project.zhaoShangXuQiu, "未填写"));
		tv_xiangmudizhi.setText(projectDetailBean.data.project.xiangMuDiZhi);
		// 设置分享数据

		if (TextUtils.isEmpty(base_shareUrl)) {
			base_shareUrl = Constants.Server_Url + Constants.ShareUrl + Constants.Project + id + ".html";
			base_shareTitle = projectDetailBean.data.project.name;
			base_shareContext = "下载招集了，查看更多项目详情。";
			initPop_Share(this);
		}

		// 判断关注按钮的状态
		if ("true".equals(projectDetailBean.data.favorited)) {
			iv_guanzhu.setImageResource(R.drawable.icon_yiguanzhu_status);
		} else {
			iv_guanzhu.setImageResource(R.drawable.icon_jiaguanzhu_status);
		}
		// 已有好友申请状态时，变灰
		if (!TextUtils.isEmpty(projectDetailBean.data.friendsApplyStatus)) {
			tv_guanzhu.setTextColor(getResources().getColor(R.color.qianhuise));
		} else {
			tv_guanzhu.setTextColor(getResources().getColor(R.color.qianheise));
		}
		// 判断是否是自己
		if (((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(projectDetailBean.data.project.userId)) {
			line.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		} else {
			ll_bottom.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}

		// 判断我的考察意向 未考察时显示黑色,已考察时显示灰色
		if ("true".equals(projectDetailBean.data.intented)) {
			tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianhuise));
		} else {
			tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianheise));

		}
		// "0" hides the badge, "1" and "3" show icon_vip, and "2" and "4" show icon_svip; any
		// other value leaves the badge's visibility as it was, and Constants.showVip then forces
		// it visible.
		if ("0".equals(projectDetailBean.data.userBasicInfo.vip)) {
			iv_vip.setVisibility(View.GONE);
		} else if ("1".equals(projectDetailBean.data.userBasicInfo.vip) || "3".equals(projectDetailBean.data.userBasicInfo.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_vip);
		} else if ("2".equals(projectDetailBean.data.userBasicInfo.vip) || "4".equals(projectDetailBean.data.userBasicInfo.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_svip);
		}
		if (Constants.showVip) {
			iv_vip.setVisibility(View.VISIBLE);
		}

		// With pictures, initViewPage restarts the carousel at page 0; without pictures, an
		// existing adapter is told its count is now 0.
		if (projectDetailBean.data.project.imageList.size() > 0) {
			initViewPage();
		} else if (null != topAdapter) {
			// A refresh brought no pictures: the carousel shows none and stops.
			topAdapter.notifyDataSetChanged();
			mHandler.removeCallbacksAndMessages(null);
		}
		// 处理地图
		if (!TextUtils.isEmpty(projectDetailBean.data.project.xiangMuDiTu) && projectDetailBean.data.project.xiangMuDiTu.contains(",")) {
			String[] splits = projectDetailBean.data.project.xiangMuDiTu.split(",");
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(Double.parseDouble(splits[1]), Double.parseDouble(splits[0]))));
		} else {
			mSearch.geocode(new GeoCodeOption().city("").address(projectDetailBean.data.project.xiangMuDiZhi));
		}

	}

	// Pulling down repeats the full load, and getData replaces projectDetailBean and refills the
	// page.
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A friend request first goes through getCntFollow, which calls getFriendData only when
		// the follow counter is within its limit.
		case R.id.tv_guanzhu:
			// 发送好友申请
			if (projectDetailBean == null) {
				T.showShort(getApplicationContext(), "请刷新数据");
				return;
			}
			if (!TextUtils.isEmpty(projectDetailBean.data.friendsApplyStatus)) {
				T.showShort(getApplicationContext(), "好友申请已发送");
				return;
			}
			base_loading.show();
			getCntFollow();
			break;
		// backgroundAlpha(0.7f) dims the window behind the share popup; an exception from showing
		// it is only printed.
		case R.id.ivb_base_right:
			try {
				base_popShare.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				backgroundAlpha(0.7f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The server decides between follow and unfollow on the same endpoint, and getFocuseData
		// reads its answer from the "data" field.
		case R.id.iv_guanzhu:
			// 关注或取消关注项目
			if (projectDetailBean == null) {
				T.showShort(getApplicationContext(), "请刷新数据");
				return;
			}
			base_loading.show();
			getFocuseData();
			break;
		case R.id.tv_kaochayixiang:
			if (projectDetailBean == null) {
				T.showShort(getApplicationContext(), "请刷新数据");
				return;
			}

			base_loading.show();
			getIntenteData();
			break;
		// A friend ("1") opens the chat at once; anyone else first passes the chat counter in
		// getCntChat, which also opens the chat when the count is within the limit.
		case R.id.tv_liaotian:

			if (projectDetailBean == null) {
				T.showShort(getApplicationContext(), "请刷新数据");
				return;
			}

			// 与项目所有者聊天(好友状态为1时直接聊天)
			if ("1".equals(projectDetailBean.data.friendsApplyStatus)) {
				// The chat gets the user's own id, avatar and nickname from SPUtils and the
				// owner's avatar, real name and user id from the bean; "userId" is put twice with
				// the same value.
				startActivity(new Intent(this, ChatActivity.class)
				// 聊天类型
						.putExtra("chatType", 1)
						// 关于自己的相关信息
						.putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
						.putExtra("headImage", (String) SPUtils.get(getApplicationContext(), Constants.Avatar, ""))
						.putExtra("userName", (String) SPUtils.get(getApplicationContext(), Constants.NickName, ""))
						.putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
						// 关于好友的相关信息
						.putExtra("toHeadImage", projectDetailBean.data.userBasicInfo.avatar)
						.putExtra("toUserName", projectDetailBean.data.userBasicInfo.realName)
						.putExtra("toUserId", projectDetailBean.data.project.userId));
			} else {
				// 获取聊天是否允许
				getCntChat();
			}
			break;
		case R.id.tv_lianxifangshi:

			if (projectDetailBean == null) {
				T.showShort(getApplicationContext(), "请刷新数据");
				return;
			}

			// 跳转到联系方式界面
			if ("1".equals(projectDetailBean.data.friendsApplyStatus)) {
				startActivity(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, projectDetailBean.data.project.userId).putExtra("type", "1"));
			} else {
				// 获取打电话是否允许
				phoneTag = 2;
				getCntPhone();
			}

			break;

		default:
			break;
		}
	}

	// Forwards the result to UMShareAPI for share callbacks; request code 1 comes from the contact
	// screen started in getCntPhone, and the list is redrawn afterwards.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			adapter.notifyDataSetChanged();
		}
	}

	// Callers invoke this only when imageList is non-empty, which the modulo in InternalHandler
	// relies on.
	private void initViewPage() {
		if (topAdapter == null) {
			topAdapter = new TopAdapter();
			vp.setAdapter(topAdapter);
			vp.setOnPageChangeListener(this);
		} else {
			topAdapter.notifyDataSetChanged();
		}

		// Every load restarts the carousel at the first picture.
		previousEnabledPosition = 0;
		vp.setCurrentItem(previousEnabledPosition);
		if (mHandler == null) {
			mHandler = new InternalHandler();
		}
		// Clearing pending work first keeps a single loop running; a second postDelayed without
		// this would advance the pages twice per cycle after each refresh.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(run, 3000);
	}

	// Pages are built straight from projectDetailBean.data.project.imageList, so the adapter needs
	// no list of its own.
	class TopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// While the bean is null, or its list is missing, the exception is swallowed and the
			// count stays 0.
			int count = 0;
			try {
				count = projectDetailBean.data.project.imageList.size();
			} catch (Exception e) {
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Each page gets a new ImageView; on failure null is returned and nothing is added to the
		 * container.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = null;
			try {
				iv = new ImageView(ZhaoXiangMu_Xiangmu_Detail_Activity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Universal Image Loader loads the URL for this position asynchronously and shows
				// default_viewpage_zhanwei as the placeholder.
				ImageLoader.getInstance().displayImage(projectDetailBean.data.project.imageList.get(position), iv, Utils.getDisplayImageOptions(R.drawable.default_viewpage_zhanwei));
				// The id is the page index, so topNewItemClick can log which picture was tapped.
				iv.setId(position);
				iv.setOnTouchListener(new TopNewsItemTouchListener());
				container.addView(iv);
			} catch (Exception e) {
			}

			return iv;
		}

	}

	// Pauses the carousel while a finger is down and detects taps on a picture, with no movement
	// at all and under 500 ms, for topNewItemClick.
	class TopNewsItemTouchListener implements View.OnTouchListener {

		private int downX;
		private int downY;
		private long downTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				L.d("停止播放");
				// removeCallbacks drops a pending run, but a message that run has already sent
				// still advances the page once.
				mHandler.removeCallbacks(run);

				// 记录下按下的坐标
				downX = (int) event.getX();
				downY = (int) event.getY();
				downTime = System.currentTimeMillis();
				break;

			case MotionEvent.ACTION_MOVE:

				break;
			// Example: down at (120, 40) and up at (120, 40) 300 ms later is a tap; a move of one
			// pixel or a press of 500 ms or longer is not.
			case MotionEvent.ACTION_UP:
				L.d("开始播放");
				mHandler.postDelayed(run, 3000);
				// 获取抬起的点的坐标
				int upX = (int) event.getX();
				int upY = (int) event.getY();
				// 按下和抬起的坐标一致，属于点击事件
				if (downX == upX && downY == upY) {

					long upTime = System.currentTimeMillis();
					// 如果按下和抬起的时间差小于500毫秒，属于点击事件
					if ((upTime - downTime) < 500) {

						topNewItemClick(v);
					}
				}

				break;
			// A ViewPager that takes over a swipe sends CANCEL to the picture, so the carousel is
			// restarted here as well.
			case MotionEvent.ACTION_CANCEL:

				mHandler.postDelayed(run, 3000);
				break;
			}
			// 返回true，表示自己消耗掉ontouch发生的ACTION_DOWN、ACTION_MOVE、ACTION_UP
			return true;
		}
	}

	// Kept separate from the handler so that removeCallbacks(run) and postDelayed(run, 3000) can
	// pause and resume the loop.
	class AutoSwitchPagerRunnable implements Runnable {

		@Override
		public void run() {
			mHandler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * 轮播图自动切换
	 */
	class InternalHandler extends Handler {
		/**
		 * Example with 3 pictures on page 2: 2 + 1 = 3 and 3 % 3 = 0, so it wraps to the first
		 * page; each message reposts run, and the loop ends only when removeCallbacksAndMessages
		 * clears it.
		 */
		@Override
		public void handleMessage(Message msg) {
			// 1.当前条目+1
			int currentItem = vp.getCurrentItem() + 1;
			// 2.将改变后的条目设置给ViewPager
			vp.setCurrentItem(currentItem % projectDetailBean.data.project.imageList.size());
			// 3.发送消息,形成一个循环
			postDelayed(run, 3000);
		}
	}

	// Only logs the tapped picture's index, taken from the view id.
	public void topNewItemClick(View view) {
		L.d("轮播图的图片被点击了.=======" + view.getId());

	}

	/**
	 * 关注和取消关注使用同一个接口
	 */
	private void getFocuseData() {
		// On status 1 the "data" field chooses the outcome: 1 means followed, so cnt1 goes from
		// "12" to "13" and favorited becomes "true"; 2 means unfollowed, with the reverse; any
		// other value changes nothing.
		HttpUtils.doGetAsyn(Constants.Project + "/" + id + Constants.FavoriteUrl, "", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				ZhaoXiangMu_Xiangmu_Detail_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("status").equals(1)) {
									// 返回1,关注成功,并改变状态,改变关注数
									if (jsonObject.get("data").equals(1)) {
										iv_guanzhu.setImageResource(R.drawable.icon_yiguanzhu_status);
										// 关注数+1
										if (projectDetailBean != null) {
											// The count is updated locally rather than reloaded,
											// so it stays in step with the server only until the
											// next getData.
											projectDetailBean.data.project.cnt1 = (Integer.parseInt(projectDetailBean.data.project.cnt1) + 1) + "";
											tv_guanzhu_cnt.setText(projectDetailBean.data.project.cnt1 + "人已关注");
											projectDetailBean.data.favorited = "true";
										}
										T.showShort(getApplicationContext(), "关注成功");

									} else if (jsonObject.get("data").equals(2)) {
										iv_guanzhu.setImageResource(R.drawable.icon_jiaguanzhu_status);
										if (projectDetailBean != null) {
											projectDetailBean.data.project.cnt1 = (Integer.parseInt(projectDetailBean.data.project.cnt1) - 1) + "";
											tv_guanzhu_cnt.setText(projectDetailBean.data.project.cnt1 + "人已关注");
											projectDetailBean.data.favorited = "false";
										}
										T.showShort(getApplicationContext(), "取消关注成功");
									}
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

	/**
	 * 发送好友申请
	 */
	private void getFriendData() {
		// Reached only from getCntFollow, with the project owner's id as the query; a parse
		// failure is printed without any message to the user.
		HttpUtils.doGetAsyn(Constants.MemberUrl + Constants.FriendsApplyUrl, "userId=" + projectDetailBean.data.project.userId, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				ZhaoXiangMu_Xiangmu_Detail_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("status").equals(1)) {
									// 已发送好友申请,变灰色
									tv_guanzhu.setTextColor(getResources().getColor(R.color.qianhuise));
									// "0" marks a pending request: onClick then shows the sent
									// toast, while the contact checks, which test for "1", still
									// treat the owner as a non-friend.
									projectDetailBean.data.friendsApplyStatus = "0";
									showDialog("您的好友申请已发出！等待对方同意成为好友！", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											base_dialog.dismiss();
										}
									});
									base_tv_dialog_dimiss.setVisibility(View.GONE);
									base_tv_dialog_view.setVisibility(View.GONE);
								} else {
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 发送或取消考察意向
	 */
	private void getIntenteData() {
		// A "data" value of 1 marks the intent as sent and greys the text; any other value marks
		// it cancelled and restores the dark colour.
		HttpUtils.doGetAsyn(Constants.Project + "/" + id + Constants.IntenteUrl, "", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				ZhaoXiangMu_Xiangmu_Detail_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("status").equals(1)) {

									// Only the local bean and colour change here; the server state
									// is confirmed again on the next getData.
									if (jsonObject.get("data").equals(1)) {
										// 已考察
										T.showShort(getApplicationContext(), "考察意向已发送");
										projectDetailBean.data.intented = "true";
										tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianhuise));
									} else {
										// 取消考察
										T.showShort(getApplicationContext(), "考察意向已取消");
										projectDetailBean.data.intented = "false";
										tv_kaochayixiang.setTextColor(getResources().getColor(R.color.qianheise));
									}

								} else {
									showNetError(jsonObject.getString("message"));
								}
							} catch (Exception e) {
								showNetError(null);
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

	// A fixed list of six groups with one child each; getGroup and getChild return null and all
	// ids are 0, because the views read projectDetailBean directly.
	private class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Group order 0 to 5 must match the switch cases in getGroupView, getChildView and
			// onGroupClick, and the expand listener.
			return 6;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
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

		/**
		 * convertView is ignored and a new row is inflated on each call, so no state from a
		 * recycled row carries over.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			try {

				// Inflated with the activity context, which the theme-dependent colours set below
				// rely on.
				convertView = View.inflate(ZhaoXiangMu_Xiangmu_Detail_Activity.this, R.layout.item_xiangmu_detail_group, null);
				TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				// 上下分割的两条线
				View view_one = convertView.findViewById(R.id.view_one);
				View view_two = convertView.findViewById(R.id.view_two);
				// 开通会员的textview
				final TextView tv_kthy = (TextView) convertView.findViewById(R.id.tv_kthy);
				// A click listener makes these views clickable, so taps on the dividers and the
				// membership label are consumed and do not toggle the group.
				view_one.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				view_two.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				tv_kthy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// 判断是否展开，设置不同的箭头视图
				if (isExpanded) {
					iv_image.setVisibility(View.VISIBLE);
					iv_image.setImageResource(R.drawable.icon_jiantou_shang_lan);
				} else {
					iv_image.setVisibility(View.VISIBLE);
					iv_image.setImageResource(R.drawable.icon_jiantou_xia_lan);
				}
				// 根据groupPosition决定组名
				switch (groupPosition) {
				// Only the first group shows both divider lines; the others show only the upper
				// one.
				case 0:
					view_one.setVisibility(View.VISIBLE);
					view_two.setVisibility(View.VISIBLE);
					tv_kthy.setVisibility(View.GONE);

					tv_name.setText("物业要求");
					break;
				case 1:
					view_one.setVisibility(View.VISIBLE);
					view_two.setVisibility(View.GONE);
					tv_kthy.setVisibility(View.GONE);

					tv_name.setText("项目简介");
					break;
				case 2:
					view_one.setVisibility(View.VISIBLE);
					view_two.setVisibility(View.GONE);
					tv_kthy.setVisibility(View.GONE);

					tv_name.setText("项目各楼层业态规划");
					break;
				case 3:
					view_one.setVisibility(View.VISIBLE);
					view_two.setVisibility(View.GONE);
					tv_kthy.setVisibility(View.GONE);

					tv_name.setText("所在商圈简介");
					break;
				case 4:
					view_one.setVisibility(View.VISIBLE);
					view_two.setVisibility(View.GONE);
					tv_kthy.setVisibility(View.GONE);

					tv_name.setText("开发商简介");
					break;
				// The membership label shows for non-members; the title uses the theme colour when
				// the owner is a friend or currPhoneLimitCnt is below the limit, otherwise it
				// turns grey with a grey arrow.
				case 5:
					view_one.setVisibility(View.VISIBLE);
					view_two.setVisibility(View.GONE);
					// VIP判断
					if (!"1".equals(vip) && !"2".equals(vip) && !"3".equals(vip) && !"4".equals(vip)) {
						tv_kthy.setVisibility(View.VISIBLE);
					} else {
						tv_kthy.setVisibility(View.GONE);
					}
					// 不能查看联系方式时，颜色和箭头变为灰色
					if (projectDetailBean != null && ("1".equals(projectDetailBean.data.friendsApplyStatus) || projectDetailBean.data.currPhoneLimitCnt < (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0))) {
						// Example: limit 5 and count 3, so 3 < 5 and the theme colour is used;
						// with count 5 and no friendship the grey branch runs.
						tv_name.setTextColor(getResources().getColor(R.color.zhuti_qianse));
					} else {
						iv_image.setImageResource(R.drawable.icon_jiantou_xia_hui);
						tv_name.setTextColor(getResources().getColor(R.color.qianhuise));
					}

					tv_name.setText("招商联系");
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Each group inflates its own layout and copies text from the bean; with a null bean the
		 * exception is printed and the inflated but empty layout is still returned.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			try {
				switch (groupPosition) {
				// Group 0 fills four property fields; groups 1 to 4 share one single-text layout,
				// each with a different bean field.
				case 0:
					// 物业要求
					convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_wuyeyaoqiu, null);
					TextView tv_cenggao = (TextView) convertView.findViewById(R.id.tv_cenggao);
					TextView tv_zhujv = (TextView) convertView.findViewById(R.id.tv_zhujv);
					TextView tv_chengzhong = (TextView) convertView.findViewById(R.id.tv_chengzhong);
					TextView tv_tingchewei = (TextView) convertView.findViewById(R.id.tv_tingchewei);
					tv_cenggao.setText(projectDetailBean.data.project.cengGao);
					tv_zhujv.setText(projectDetailBean.data.project.zhuJu);
					tv_chengzhong.setText(projectDetailBean.data.project.chengZhong);
					tv_tingchewei.setText(projectDetailBean.data.project.tingCheWeiShuLiang);
					break;
				case 1:
					convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_singletext, null);
					TextView tv_xiangmujianjie = (TextView) convertView.findViewById(R.id.tv_content);
					tv_xiangmujianjie.setText(projectDetailBean.data.project.xiangMuJianJie);
					break;
				case 2:
					convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_singletext, null);
					TextView tv_yetaiguihua = (TextView) convertView.findViewById(R.id.tv_content);
					tv_yetaiguihua.setText(projectDetailBean.data.project.xiangMuGeLouCengGuiHua);
					break;
				case 3:
					convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_singletext, null);
					TextView tv_shangquanjianjie = (TextView) convertView.findViewById(R.id.tv_content);
					tv_shangquanjianjie.setText(projectDetailBean.data.project.suoZaiShangQuanJieShao);
					break;
				case 4:
					convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_singletext, null);
					TextView tv_kaifashangjianjie = (TextView) convertView.findViewById(R.id.tv_content);
					tv_kaifashangjianjie.setText(projectDetailBean.data.project.kaiFaShangJianJie);
					break;
				case 5:
					convertView = View.inflate(getApplicationContext(), R.layout.item_xiangmu_detail_lianxi, null);
					TextView tv_xingming = (TextView) convertView.findViewById(R.id.tv_xingming);
					TextView tv_shenfen = (TextView) convertView.findViewById(R.id.tv_shenfen);
					TextView tv_zhiwei = (TextView) convertView.findViewById(R.id.tv_zhiwei);
					TextView tv_shouji = (TextView) convertView.findViewById(R.id.tv_shouji);
					TextView tv_qq = (TextView) convertView.findViewById(R.id.tv_qq);
					TextView tv_youxiang = (TextView) convertView.findViewById(R.id.tv_youxiang);
					TextView tv_fuzepinlei = (TextView) convertView.findViewById(R.id.tv_fuzepinlei);
					// The masking condition matches the one in onGroupClick: not a friend and
					// currPhoneLimitCnt at or above limitPhone.
					TextView tv_fuzequyu = (TextView) convertView.findViewById(R.id.tv_fuzequyu);

					// 非好友且查看次数已达上限时，只显示部分信息
					if (!"1".equals(projectDetailBean.data.friendsApplyStatus) && projectDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
						// Masking keeps the first character of the name, as in a name shown as its
						// first character plus "**"; with an empty name 未填写 is shown.
						tv_xingming.setText(TextUtils.isEmpty(projectDetailBean.data.userBasicInfo.realName) ? "未填写" : (projectDetailBean.data.userBasicInfo.realName.subSequence(0, 1)) + "**");
					} else {
						tv_xingming.setText((String) ObjectUtils.defaultIfNull(projectDetailBean.data.userBasicInfo.realName, "未填写"));
					}
					tv_shenfen.setText("开发商");
					tv_zhiwei.setText(projectDetailBean.data.userBasicInfo.post);
					// 手机
					if (!"1".equals(projectDetailBean.data.friendsApplyStatus) && projectDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
						// Example: a phone value "13812345678" shows as "1381*******"; QQ and
						// e-mail use the same four-character cut, and a value shorter than four
						// characters throws, so the catch leaves the later fields of this child
						// unset.
						tv_shouji.setText(TextUtils.isEmpty(projectDetailBean.data.userBasicInfo.lianXiRenShouJi) ? "未填写" : projectDetailBean.data.userBasicInfo.lianXiRenShouJi.subSequence(0, 4) + "*******");
					} else {
						tv_shouji.setText((String) ObjectUtils.defaultIfNull(projectDetailBean.data.userBasicInfo.lianXiRenShouJi, "未填写"));
					}
					// QQ
					if (!"1".equals(projectDetailBean.data.friendsApplyStatus) && projectDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
						tv_qq.setText(TextUtils.isEmpty(projectDetailBean.data.userBasicInfo.qq) ? "未填写" : projectDetailBean.data.userBasicInfo.qq.subSequence(0, 4) + "*******");
					} else {
						tv_qq.setText((String) ObjectUtils.defaultIfNull(projectDetailBean.data.userBasicInfo.qq, "未填写"));
					}
					// E-mail
					if (!"1".equals(projectDetailBean.data.friendsApplyStatus) && projectDetailBean.data.currPhoneLimitCnt >= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {
						tv_youxiang.setText(TextUtils.isEmpty(projectDetailBean.data.userBasicInfo.email) ? "未填写" : projectDetailBean.data.userBasicInfo.email.subSequence(0, 4) + "*******");
					} else {
						tv_youxiang.setText((String) ObjectUtils.defaultIfNull(projectDetailBean.data.userBasicInfo.email, "未填写"));
					}
					// 负责品类
					tv_fuzepinlei.setText((String) ObjectUtils.defaultIfNull(projectDetailBean.data.userBasicInfo.responsibleCategory, "未填写"));
					// 负责区域
					tv_fuzequyu.setText((String) ObjectUtils.defaultIfNull(projectDetailBean.data.userBasicInfo.area6, "未填写"));

					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Returning false means child rows do not take selection or clicks.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	// Records the page the user or the handler moved to.
	@Override
	public void onPageSelected(int position) {
		previousEnabledPosition = position;
	}

	/**
	 * 获取聊天是否允许
	 */
	private void getCntChat() {
		// Sends the chat counter request for the owner; "data" is the count the server returns,
		// and a count at or below limitChat (default 0) allows the chat.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntChatUrl + Constants.IncUrl, "userId=" + projectDetailBean.data.project.userId, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				ZhaoXiangMu_Xiangmu_Detail_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(result);
								if (categoryViewObject.get("status").equals(1)) {

									// Example: limitChat 10 and data 10 opens the chat, while data
									// 11 shows the Chat_Over dialog; the test here is <=, unlike
									// the >= test on currPhoneLimitCnt.
									if (categoryViewObject.getInt("data") <= (Integer) SPUtils.get(getApplicationContext(), Constants.limitChat, 0)) {
										// The own-project check runs after the counter request, so
										// the request is sent before this toast.
										if (((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(projectDetailBean.data.project.userId)) {
											T.showShort(getApplicationContext(), "不能和自己聊天");
											return;
										}

										startActivity(new Intent(ZhaoXiangMu_Xiangmu_Detail_Activity.this, ChatActivity.class)
										// 聊天类型
												.putExtra("chatType", 1)
												// 关于自己的相关信息
												.putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
												.putExtra("headImage", (String) SPUtils.get(getApplicationContext(), Constants.Avatar, ""))
												.putExtra("userName", (String) SPUtils.get(getApplicationContext(), Constants.NickName, ""))
												.putExtra("userId", (String) SPUtils.get(getApplicationContext(), Constants.UserId, ""))
												// 关于好友的相关信息
												.putExtra("toHeadImage", projectDetailBean.data.userBasicInfo.avatar)
												.putExtra("toUserName", projectDetailBean.data.userBasicInfo.realName)
												.putExtra("toUserId", projectDetailBean.data.project.userId));
									} else {
										// 显示次数已经够了

										showDialog(Constants.Chat_Over(), new View.OnClickListener() {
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

	/**
	 * 获取打电话是否允许
	 */
	private void getCntPhone() {
		// Sends the phone counter request for the owner; with phoneTag 1, from the group expand,
		// no screen or dialog follows whatever the reply.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntPhoneUrl + Constants.IncUrl, "userId=" + projectDetailBean.data.project.userId, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				ZhaoXiangMu_Xiangmu_Detail_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(result);
								if (categoryViewObject.get("status").equals(1)) {

									// currPhoneLimitCnt is not changed here; the contact masking
									// and colours change only after getData reloads the bean.
									if (categoryViewObject.getInt("data") <= (Integer) SPUtils.get(getApplicationContext(), Constants.limitPhone, 0)) {

										// 跳转到联系方式界面
										if (2 == phoneTag) {
											startActivityForResult(new Intent(getApplicationContext(), Wode_TadeJiBenXinxi_Activity.class).putExtra(Constants.Id, projectDetailBean.data.project.userId).putExtra("type", "1"), 1);
										}

									} else {
										// 显示次数已经够了
										if (2 == phoneTag) {

											// A non-member over the limit is offered membership,
											// and a member over the limit sees the Phone_Over
											// notice.
											if (!"1".equals(vip) && !"2".equals(vip) && !"3".equals(vip) && !"4".equals(vip)) {
												showDialog("开通会员可查看，是否开通会员？", new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														base_dialog.dismiss();
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														base_dialog.dismiss();
														if (payIndexBean != null) {
															Intent intent = new Intent(ZhaoXiangMu_Xiangmu_Detail_Activity.this, Wode_KaitongHuiyuan.class);
															intent.putExtra("type", "1");
															intent.putExtra(Constants.Bean, payIndexBean);
															startActivity(intent);
														} else {
															getPayIndex(true);
														}
													}
												});
											} else {
												// 显示次数已经够了
												showDialog(Constants.Phone_Over(), new View.OnClickListener() {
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

										}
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

	/**
	 * 获取关注是否允许
	 */
	private void getCntFollow() {
		// A count at or below limitFollow keeps the loading dialog up and calls getFriendData;
		// above it, the Follow_Over notice is shown.
		HttpUtils.doGetAsyn(Constants.CounterUrl + Constants.CntFollowUrl + Constants.IncUrl, "userId=" + projectDetailBean.data.project.userId, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				ZhaoXiangMu_Xiangmu_Detail_Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						base_loading.dismiss();
						base_pull_refresh_view.onHeaderRefreshComplete();
						base_pull_refresh_view.onFooterRefreshComplete();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject categoryViewObject = new JSONObject(result);
								if (categoryViewObject.get("status").equals(1)) {

									if (categoryViewObject.getInt("data") <= (Integer) SPUtils.get(getApplicationContext(), Constants.limitFollow, 0)) {

										// 发送好友申请
										base_loading.show();
										getFriendData();
									} else {

										// 显示次数已经够了

										showDialog(Constants.Follow_Over(), new View.OnClickListener() {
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

	@Override
	protected void onPause() {
		// MapView must get the activity's pause, resume and destroy calls for the map SDK to
		// manage its rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Reading vip on each resume lets the member checks use a status changed on another
		// screen, such as the membership screen.
		vip = (String) SPUtils.get(getApplicationContext(), Constants.IsVip, "");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// When the app is no longer in the foreground as this page closes, WelcomeActivity is
		// started.
		if (!EasyUtils.isAppRunningForeground(getApplicationContext())) {
			startActivity(new Intent(ZhaoXiangMu_Xiangmu_Detail_Activity.this, WelcomeActivity.class));
		}
		mMapView.onDestroy();
		mSearch.destroy();
		// Ends the slideshow loop that handleMessage reposts.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// UMShareAPI is released after super.onDestroy.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Failed or empty geocode results are ignored, so the map keeps its previous centre.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

			// 1. 清空地图之前的Marker
			mBaiduMap.clear();
			// 2. 将地图中心点设置到指定的位置
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			// 3. 显示信息窗
			showInfoWin(result.getLocation());
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Same steps as the forward geocode: clear overlays, recentre and show the address window.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 1. 清空地图之前的Marker
			mBaiduMap.clear();
			// 2. 将地图中心点设置到指定的位置
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			// 3. 显示信息窗
			showInfoWin(result.getLocation());
		}
	}

	private void showInfoWin(LatLng latLng) {
		// The address plus " >" is written into the shared info view before every new InfoWindow
		// is built.
		tv_ditu_dizhi.setText(projectDetailBean.data.project.xiangMuDiZhi + " >");

		// A y offset of 0 places the window at the point itself.
		InfoWindow mInfoWindow = new InfoWindow(dituInfoView, latLng, 0);

		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	// 获取充值、升级会员首页数据
	private void getPayIndex(final boolean openNext) {
		// The raw reply is cached under Constants.PayIndex for the next initData; the membership
		// screen opens only when openNext is true, and failure messages show only then.
		HttpUtils.doGetAsyn(Constants.PayIndexUrl, "", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject payIndexJson = new JSONObject(result);
							// An empty or malformed reply throws while being parsed and is only
							// printed.
							if (payIndexJson.get("status").equals(1)) {
								// 保存数据
								SPUtils.put(ZhaoXiangMu_Xiangmu_Detail_Activity.this, Constants.PayIndex, result);
								payIndexBean = new Gson().fromJson(result, PayIndexBean.class);
								// 判断是否需要开启下一个界面
								if (openNext) {
									Intent intent = new Intent(ZhaoXiangMu_Xiangmu_Detail_Activity.this, Wode_KaitongHuiyuan.class);
									intent.putExtra("type", "1");
									intent.putExtra(Constants.Bean, payIndexBean);
									startActivity(intent);
								}
							} else {
								// With openNext false the failure is silent and payIndexBean keeps
								// its previous value.
								if (openNext) {
									showNetError(payIndexJson.getString("message"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

}
