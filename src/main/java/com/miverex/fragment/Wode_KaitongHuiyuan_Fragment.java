/*
 * Shows one membership plan and starts a payment for the chosen package. initView inflates the
 * layout and finds the views. initData uses those views, so it needs initView to have run first.
 * initData reads the plan from the host activity's intent, fills either the monthly or the yearly
 * box and sets the click handlers. The fields monthCnt and taocanId track the chosen package:
 * initData and the month popup update them. The pay button sends taocanId to the WeChat or Alipay
 * URL depending on payType. Both pay paths show a loading dialog and disable the button until the
 * reply is handled.
 */
package com.miverex.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.miverex.R;
import com.miverex.base.BaseFragment;
import com.miverex.bean.PayIndexBean;
import com.miverex.bean.PayResult;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.MyDialogLoading;
import com.miverex.wode.Wode_KaitongHuiyuan;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag is supplied through the non-default constructor, which keeps it in the arguments, so a
 * fragment the system recreates has it too. It decides which plan this page shows.
 */
@SuppressLint("ValidFragment")
public class Wode_KaitongHuiyuan_Fragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Index into data.huiyuan_taocan.yuedu.selection of the chosen monthly package; initData
	 * resets it to 0 and the popup sets it to the clicked row.
	 */
	protected int monthCnt;
	/**
	 * Plan data read from the intent; both adapters and every price calculation read from it.
	 */
	private PayIndexBean.HuiYuanDataBean data;
	private MyDialogLoading loading;
	private DecimalFormat df;

	private View rootView;
	private TextView tv_zhifu;
	private RelativeLayout rl_yue_select;
	private TextView tv_yue_title;
	private TextView tv_yue_description;
	private LinearLayout ll_yue_cnt;
	private TextView tv_yue_cnt;
	private RelativeLayout rl_year_select;
	private TextView tv_year_title;
	private TextView tv_year_description;
	private TextView tv_year_price;
	private TextView tv_all_money;
	private TextView tv_tequan;
	private GridView gv;
	private MyHuiyuanTeQuanAdapter quanAdapter;
	private PopupWindow monthSelectPop;
	private ListView popLv;
	private MonthSelectAdapter popAdapter;
	private LinearLayout ll_weixin;
	private LinearLayout ll_zhifubao;
	private ImageView iv_dian_wenxin;
	private ImageView iv_dian_zhifubao;
	/**
	 * 0 selects WeChat Pay, 1 Alipay; the pay button switches on it.
	 */
	private int payType;
	/**
	 * Id of the selected package, appended to the pay URL; kept in step with monthCnt, or set to
	 * the yearly package's id.
	 */
	private String taocanId;
	private IWXAPI msgApi;

	public Wode_KaitongHuiyuan_Fragment(String tag) {
		Bundle args = new Bundle();
		args.putString("tag", tag);
		setArguments(args);
	}

	public Wode_KaitongHuiyuan_Fragment() {
	}

	@Override
	public View initView() {
		// Reads the tag stored by the one-argument constructor into the inherited tag field.
		tag = getArguments().getString("tag");
		rootView = View.inflate(mActivity,
				R.layout.fragment_wode_kaitonghuiyuan, null);
		tv_zhifu = (TextView) rootView.findViewById(R.id.tv_zhifu);

		loading = new MyDialogLoading(mActivity);
		// Not cancelable, so back cannot close it while a payment request is in flight; the
		// callbacks dismiss it.
		loading.setCancelable(false);

		rl_yue_select = (RelativeLayout) rootView
				.findViewById(R.id.rl_yue_select);
		tv_yue_title = (TextView) rootView.findViewById(R.id.tv_yue_title);
		tv_yue_description = (TextView) rootView
				.findViewById(R.id.tv_yue_description);
		ll_yue_cnt = (LinearLayout) rootView.findViewById(R.id.ll_yue_cnt);
		tv_yue_cnt = (TextView) rootView.findViewById(R.id.tv_yue_cnt);

		rl_year_select = (RelativeLayout) rootView
				.findViewById(R.id.rl_year_select);
		tv_year_title = (TextView) rootView.findViewById(R.id.tv_year_title);
		tv_year_description = (TextView) rootView
				.findViewById(R.id.tv_year_description);
		tv_year_price = (TextView) rootView.findViewById(R.id.tv_year_price);

		ll_weixin = (LinearLayout) rootView.findViewById(R.id.ll_weixin);
		ll_zhifubao = (LinearLayout) rootView.findViewById(R.id.ll_zhifubao);
		iv_dian_wenxin = (ImageView) rootView.findViewById(R.id.iv_dian_wenxin);
		iv_dian_zhifubao = (ImageView) rootView
				.findViewById(R.id.iv_dian_zhifubao);

		tv_all_money = (TextView) rootView.findViewById(R.id.tv_all_money);
		tv_tequan = (TextView) rootView.findViewById(R.id.tv_tequan);
		gv = (GridView) rootView.findViewById(R.id.gv);
		return rootView;
	}

	@Override
	public void initData() {
		// WXzhifu sends its PayReq through this instance.
		msgApi = WXAPIFactory.createWXAPI(mActivity, Constants.APP_ID);
		// The intent's "type" extra only sets the pay button label: "1" for a first purchase, "2"
		// for renewal; any other value leaves the layout's text.
		if ("1".equals(mActivity.getIntent().getStringExtra("type"))) {
			tv_zhifu.setText("立即开通");
		}

		if ("2".equals(mActivity.getIntent().getStringExtra("type"))) {
			tv_zhifu.setText("续费");
		}

		// Both checks skip when data is already set, so a repeated initData keeps the existing
		// plan. Tag "0" takes puTongHuiYuan and "1" takes gaoJiHuiYuan from the PayIndexBean in
		// the intent.
		if ("0".equals(tag) && data == null) {
			data = ((PayIndexBean) mActivity.getIntent().getSerializableExtra(
					Constants.Bean)).data.puTongHuiYuan;
		}
		if ("1".equals(tag) && data == null) {
			data = ((PayIndexBean) mActivity.getIntent().getSerializableExtra(
					Constants.Bean)).data.gaoJiHuiYuan;
		}

		tv_tequan.setText(data.quan_xian.title);
		// At most one decimal: 300/12 gives "25", 100/3 gives "33.3".
		df = new DecimalFormat("#.#");

		tv_zhifu.setOnClickListener(this);
		ll_yue_cnt.setOnClickListener(this);
		ll_zhifubao.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);

		// WeChat is the default payment method.
		payType = 0;

		// Tag "0" shows only the monthly box, tag "1" only the yearly box; the shown box gets the
		// qianlan background and the other the baise one.
		if ("0".equals(tag)) {
			tv_yue_title.setText(data.huiyuan_taocan.yuedu.title);
			rl_yue_select.setVisibility(View.VISIBLE);
			rl_year_select.setVisibility(View.GONE);

			// Starts on the first monthly package; selection needs at least one entry or get(0)
			// throws.
			monthCnt = 0;
			taocanId = data.huiyuan_taocan.yuedu.selection.get(monthCnt).id;
			tv_yue_cnt.setText(data.huiyuan_taocan.yuedu.selection.get(monthCnt).name);
			// The per-month price is price divided by effectiveMonthCnt, both parsed from strings:
			// price "90" and count "3" show "3个月，每月30元".
			tv_yue_description.setText(data.huiyuan_taocan.yuedu.selection.get(
					monthCnt).effectiveMonthCnt
					+ "个月，每月"
					+ df.format(Double
							.parseDouble(data.huiyuan_taocan.yuedu.selection
									.get(monthCnt).price)
							/ Double.parseDouble(data.huiyuan_taocan.yuedu.selection
									.get(monthCnt).effectiveMonthCnt))
					+ "元");
			tv_all_money.setText(data.huiyuan_taocan.yuedu.selection.get(
					monthCnt).price);
			rl_yue_select
					.setBackgroundResource(R.drawable.yuanjiaokuang_zhutikuang_qianlan_bg);
			rl_year_select
					.setBackgroundResource(R.drawable.yuanjiaokuang_zhutikuang_baise_bg);

		} else if ("1".equals(tag)) {
			tv_year_title.setText(data.huiyuan_taocan.niandu.title);
			rl_yue_select.setVisibility(View.GONE);
			rl_year_select.setVisibility(View.VISIBLE);

			// The yearly plan has a single selection object rather than a list, so it has no month
			// picker.
			taocanId = data.huiyuan_taocan.niandu.selection.id;
			tv_year_description
					.setText(data.huiyuan_taocan.niandu.selection.effectiveMonthCnt
							+ "个月，每月"
							+ df.format(Double
									.parseDouble(data.huiyuan_taocan.niandu.selection.price)
									/ Double.parseDouble(data.huiyuan_taocan.niandu.selection.effectiveMonthCnt))
							+ "元");
			tv_year_price.setText("￥"
					+ data.huiyuan_taocan.niandu.selection.price);
			tv_all_money.setText(data.huiyuan_taocan.niandu.selection.price);
			rl_yue_select
					.setBackgroundResource(R.drawable.yuanjiaokuang_zhutikuang_baise_bg);
			rl_year_select
					.setBackgroundResource(R.drawable.yuanjiaokuang_zhutikuang_qianlan_bg);

		}

		// The privilege grid reads data.quan_xian.data, so data must be set before this.
		quanAdapter = new MyHuiyuanTeQuanAdapter();
		gv.setAdapter(quanAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the month box re-selects the monthly plan with the current monthCnt, refreshes
		// the labels, then opens the picker.
		case R.id.ll_yue_cnt:

			rl_yue_select
					.setBackgroundResource(R.drawable.yuanjiaokuang_zhutikuang_qianlan_bg);
			rl_year_select
					.setBackgroundResource(R.drawable.yuanjiaokuang_zhutikuang_baise_bg);
			taocanId = data.huiyuan_taocan.yuedu.selection.get(monthCnt).id;
			tv_yue_cnt.setText(data.huiyuan_taocan.yuedu.selection.get(monthCnt).name);
			tv_all_money.setText(data.huiyuan_taocan.yuedu.selection.get(
					monthCnt).price);
			showMonthSelectPop();
			break;
		// The two payment rows act as a radio pair: each one sets payType and swaps the two dot
		// images.
		case R.id.ll_weixin:
			payType = 0;
			iv_dian_wenxin
					.setImageResource(R.drawable.wode_kaitonghuiyuan_hongdian);
			iv_dian_zhifubao
					.setImageResource(R.drawable.wode_kaitonghuiyuan_baidian);
			break;
		case R.id.ll_zhifubao:
			payType = 1;
			iv_dian_wenxin
					.setImageResource(R.drawable.wode_kaitonghuiyuan_baidian);
			iv_dian_zhifubao
					.setImageResource(R.drawable.wode_kaitonghuiyuan_hongdian);
			break;

		case R.id.tv_zhifu:
			// The dialog and the disabled button block a second tap until the request's callback
			// re-enables the button.
			loading.show();
			tv_zhifu.setClickable(false);
			switch (payType) {
			case 0:
				WXzhifu();
				break;
			case 1:
				ZFBzhifu();
				break;
			}
			break;
		}
	}

	private void WXzhifu() {

		// The reply must be JSON with status 1 and a data object holding the WeChat pay fields;
		// otherwise its message is shown.
		HttpUtils.doGetAsyn(Constants.WXZhiFuUrl + taocanId, "",
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						// Parsing and all view work are posted to the main thread because they
						// touch the views and the dialog.
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									// status must be the number 1; JSONObject keeps a parsed
									// integer as an Integer, so a string "1" would not match.
									if (json.get("status").equals(1)) {

										PayReq req = new PayReq();
										req.appId = json.getJSONObject("data")
												.getString("appid");
										req.partnerId = json.getJSONObject(
												"data").getString("partnerid");
										req.prepayId = json.getJSONObject(
												"data").getString("prepayid");
										req.nonceStr = json.getJSONObject(
												"data").getString("noncestr");
										req.timeStamp = json.getJSONObject(
												"data").getString("timestamp");
										req.packageValue = json.getJSONObject(
												"data").getString("package");
										req.sign = json.getJSONObject("data")
												.getString("sign");
										// sendReq only hands the request to the WeChat app; the
										// outcome does not come back through this method.
										msgApi.sendReq(req);
										loading.dismiss();
									} else {
										T.showShort(mActivity,
												json.getString("message"));
										loading.dismiss();
									}

								} catch (Exception e) {
									e.printStackTrace();
									loading.dismiss();
								} finally {
									// Re-enables the button whether the reply succeeded, failed or
									// could not be parsed.
									tv_zhifu.setClickable(true);
								}

							}
						});
					}
				});

	}

	private void ZFBzhifu() {
		HttpUtils.doGetAsyn(Constants.ZFBZhiFuUrl + taocanId, "",
				new HttpUtils.CallBack() {
					// Holds payV2's result so the Runnable posted below can read it.
					private Map<String, String> resultPayTask;

					@Override
					public void onRequestComplete(final String result) {
						try {
							final JSONObject json = new JSONObject(result);
							if (json.get("status").equals(1)) {
								// Unlike the WeChat path, this runs directly in the HTTP callback
								// rather than in a posted Runnable; payV2 waits for the Alipay
								// flow to finish and returns its result map.
								PayTask alipay = new PayTask(mActivity);
								resultPayTask = alipay.payV2(
										json.getString("data"), true);
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											// On status 9000 the host, which must be a
											// Wode_KaitongHuiyuan, reloads user info. Any
											// exception, including a failed cast, is caught, and
											// finally resets the button and dialog.
											PayResult payResult = new PayResult(
													resultPayTask);
											// 获取交易各种信息
											payResult.getResult();
											// 返回状态码 9000 为成功
											if (TextUtils.equals(
													payResult.getResultStatus(),
													"9000")) {
												((Wode_KaitongHuiyuan) mActivity).getUserInfo();
											} else {
												T.showShort(mActivity,
														"支付失败");
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											tv_zhifu.setClickable(true);
											loading.dismiss();
										}
									}
								});

							} else {

								// Shows the server's message when status is not 1.
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											T.showShort(mActivity,
													json.getString("message"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs after either branch and after a parse error, so the button and
							// dialog are reset even when neither Runnable above was posted.
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									tv_zhifu.setClickable(true);
									loading.dismiss();
								}
							});
						}
					}
				});

	}

	private void showMonthSelectPop() {
		// Built once on first use and then reused; the list, adapter and row handler are created
		// only here.
		if (monthSelectPop == null) {
			View popView = View.inflate(mActivity, R.layout.pop_single_listview,
					null);
			popLv = (ListView) popView.findViewById(R.id.single_lv);
			popAdapter = new MonthSelectAdapter();
			popLv.setAdapter(popAdapter);
			// 80dp wide, wrap_content high, focusable.
			monthSelectPop = new PopupWindow(popView, DensityUtils.dp2px(
					mActivity, 80), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			monthSelectPop.setAnimationStyle(android.R.style.Animation_Dialog);
			monthSelectPop.setOutsideTouchable(true);
			// A background drawable together with setOutsideTouchable lets a touch outside close
			// the popup.
			monthSelectPop.setBackgroundDrawable(new BitmapDrawable());

			popLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					monthSelectPop.dismiss();
					// The row position is used directly as the selection index, matching
					// MonthSelectAdapter's order.
					monthCnt = position;
					taocanId = data.huiyuan_taocan.yuedu.selection
							.get(monthCnt).id;
					tv_yue_cnt.setText(data.huiyuan_taocan.yuedu.selection.get(monthCnt).name);
					tv_yue_description.setText(data.huiyuan_taocan.yuedu.selection
							.get(monthCnt).effectiveMonthCnt
							+ "个月，每月"
							+ df.format(Double
									.parseDouble(data.huiyuan_taocan.yuedu.selection
											.get(monthCnt).price)
									/ Double.parseDouble(data.huiyuan_taocan.yuedu.selection
											.get(monthCnt).effectiveMonthCnt))
							+ "元");
					tv_all_money.setText(data.huiyuan_taocan.yuedu.selection
							.get(monthCnt).price);
				}

			});
		}

		// Drops down below the month box with no offset.
		monthSelectPop.showAsDropDown(ll_yue_cnt, 0, 0);
	}

	/**
	 * Lists the name of each monthly package in selection order.
	 */
	public class MonthSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.huiyuan_taocan.yuedu.selection.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are not needed here; rows are read by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthSelectAdapter.ViewHolder viewHolder;
			// Reuses a recycled row and its ViewHolder instead of inflating and searching for the
			// views again.
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.item_kaitonghuiyuan_monthselect, null);
				viewHolder = new MonthSelectAdapter.ViewHolder();
				viewHolder.tv_yue_cnt_item = (TextView) convertView
						.findViewById(R.id.tv_yue_cnt_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MonthSelectAdapter.ViewHolder) convertView
						.getTag();
			}

			viewHolder.tv_yue_cnt_item.setText(data.huiyuan_taocan.yuedu.selection
					.get(position).name);

			return convertView;
		}

		public class ViewHolder {
			public TextView tv_yue_cnt_item;
		}
	}

	/**
	 * Fills the privilege grid from data.quan_xian.data, one cell per entry with icon, name and
	 * dayLimit.
	 */
	public class MyHuiyuanTeQuanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.quan_xian.data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.item_gv_huiyuanquanxian, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_cnt = (TextView) convertView
						.findViewById(R.id.tv_cnt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The icon loads through ImageLoader with options from Utils.getDisplayImageOptions
			// built around default_listview_zhanwei.
			ImageLoader.getInstance().displayImage(
					data.quan_xian.data.get(position).icon,
					viewHolder.iv_icon,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
			viewHolder.tv_title.setText(data.quan_xian.data.get(position).name);
			viewHolder.tv_cnt.setText(data.quan_xian.data.get(position).dayLimit);

			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_icon;
			public TextView tv_title;
			public TextView tv_cnt;
		}

	}

}
