/*
 * Shows a member's profile page for an investor or investing-organisation account. The intent
 * supplies the member id, a type and a show flag. initData fills in the fixed labels and builds an
 * expandable list with a header of contact fields and a footer button, then requests the profile.
 * getData's callback hands the response to parseData, which moves to the UI thread and parses it
 * with Gson into memberProfilesBean. setData then fills the header, and MyAdapter fills the two
 * collapsible sections from the same bean. The footer button opens Wode_KaitongHuiyuan with a
 * PayIndexBean, taken from the SPUtils cache or fetched by getPayIndex.
 */
package com.miverex.wode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.bean.MemberProfilesBean;
import com.miverex.bean.PayIndexBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

import org.apache.commons.lang.ObjectUtils;
import org.json.JSONObject;

public class Wode_TadeJiBenXinxi_TouZiRen_Activity extends BaseActivity implements View.OnClickListener {

	private View					head;
	/**
	 * Null until the first response with status 1 is parsed; setData and the adapter's child views
	 * both read it.
	 */
	protected MemberProfilesBean	memberProfilesBean;
	private ExpandableListView		elv;
	private MyAdapter				adapter;
	private String					id;
	private String					type;

	private View					foot;
	private View					tv_kaitonghuiyuan;
	private ImageView				iv_image;
	private ImageView				iv_vip;
	private TextView				tv_name;
	private TextView				tv_shenfen;
	private TextView				tv_zhiwei;
	private TextView				tv_qiyemingcheng;
	private TextView				tv_fuzequyu;
	private TextView				tv_quyu_type;
	private TextView				tv_shouji;
	private TextView				tv_qq;
	private TextView				tv_youxiang;
	private View					ll_yutouzijin_ren;
	private TextView				tv_yutouzijin_ren;
	/**
	 * Filled either from the cached PayIndex JSON in initData or by a successful getPayIndex call;
	 * onClick reads it to decide whether a request is needed.
	 */
	private PayIndexBean			payIndexBean;
	/**
	 * Defaults to true, so contact masking can only happen when the caller explicitly passes
	 * show=false.
	 */
	private boolean					isShow;

	@Override
	public void initView()
	{
		setRefresh(true, false);
		setContentView(R.layout.activity_xiangmu_detail);
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		findViewById(R.id.line).setVisibility(View.GONE);
		elv = (ExpandableListView) findViewById(R.id.elv);
		head = View.inflate(getApplicationContext(), R.layout.activity_wode_tade_jibenxinxi_head, null);
		foot = View.inflate(getApplicationContext(), R.layout.activity_wode_tade_xinxi_btn_foot, null);
		tv_kaitonghuiyuan = foot.findViewById(R.id.tv_kaitonghuiyuan);

		iv_image = (ImageView) head.findViewById(R.id.iv_image);
		iv_vip = (ImageView) head.findViewById(R.id.iv_vip);
		tv_name = (TextView) head.findViewById(R.id.tv_name);
		tv_shenfen = (TextView) head.findViewById(R.id.tv_shenfen);
		tv_zhiwei = (TextView) head.findViewById(R.id.tv_zhiwei);
		tv_qiyemingcheng = (TextView) head.findViewById(R.id.tv_qiyemingcheng);
		tv_fuzequyu = (TextView) head.findViewById(R.id.tv_fuzequyu);
		tv_quyu_type = (TextView) head.findViewById(R.id.tv_quyu_type);
		tv_shouji = (TextView) head.findViewById(R.id.tv_shouji);
		tv_qq = (TextView) head.findViewById(R.id.tv_qq);
		tv_youxiang = (TextView) head.findViewById(R.id.tv_youxiang);
		tv_name = (TextView) head.findViewById(R.id.tv_name);

		ll_yutouzijin_ren = head.findViewById(R.id.ll_yutouzijin_ren);
		tv_yutouzijin_ren = (TextView) head.findViewById(R.id.tv_yutouzijin_ren);
	}

	@Override
	public void initData()
	{
		// The extras are read before the list is set up because the labels below and the adapter's
		// layouts both branch on type.
		isShow = getIntent().getBooleanExtra("show", true);
		id = getIntent().getStringExtra(Constants.Id);
		type = getIntent().getStringExtra("type");
		elv.setGroupIndicator(null);
		elv.setDividerHeight(0);
		elv.setChildDivider(null);
		// Header and footer are added before setAdapter, which ListView required on older platform
		// versions.
		elv.addHeaderView(head);
		elv.addFooterView(foot);
		adapter = new MyAdapter();
		elv.setAdapter(adapter);
		tv_kaitonghuiyuan.setOnClickListener(this);
		// The button stays visible unless the stored IsVip value is "1" or "2"; a missing value
		// reads as "" and so shows it.
		if (!((String) SPUtils.get(this, Constants.IsVip, "")).equals("1")
				&& !((String) SPUtils.get(this, Constants.IsVip, "")).equals("2")) {
			tv_kaitonghuiyuan.setVisibility(View.VISIBLE);
		} else {
			tv_kaitonghuiyuan.setVisibility(View.GONE);
		}
		// Only "3" and "4" are handled; any other type leaves the label text and the
		// ll_yutouzijin_ren visibility as the layout defines them.
		if ("3".equals(type)) {
			tv_shenfen.setText("投资机构");
			ll_yutouzijin_ren.setVisibility(View.GONE);
		}
		else if ("4".equals(type)) {
			tv_shenfen.setText("投资人");
			ll_yutouzijin_ren.setVisibility(View.VISIBLE);
		}
		tv_quyu_type.setText("投资区域");
		// The loading indicator is dismissed in parseData on every outcome, including an empty or
		// failed response.
		base_loading.show();
		getData();
		// A cached pay-index response lets the footer button open the next page without another
		// request.
		if (!TextUtils.isEmpty((String) SPUtils.get(this, Constants.PayIndex, ""))) {
			payIndexBean = new Gson().fromJson((String) SPUtils.get(this, Constants.PayIndex, ""), PayIndexBean.class);
		}
	}

	private void getData()
	{
		// Posts an empty body to MemberUrl + "/" + id + ProfilesUrl; pull-to-refresh calls this
		// same method, so a refresh replaces memberProfilesBean entirely.
		HttpUtils.doPostAsyn(Constants.MemberUrl + "/" + id + Constants.ProfilesUrl, "", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result)
			{
				parseData(result);
			}
		});
	}

	@Override
	public void initHeadViewData()
	{
		base_tv_title.setText("基本信息");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
	}

	/**
	 * Fixed two groups with one child each, and no backing list: getGroup and getChild return
	 * null, all ids are 0, and every view is inflated fresh, ignoring convertView. Content comes
	 * straight from memberProfilesBean and type.
	 */
	private class MyAdapter extends BaseExpandableListAdapter
	{
		@Override
		public int getGroupCount()
		{
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View view = View.inflate(Wode_TadeJiBenXinxi_TouZiRen_Activity.this, R.layout.item_tade_info_group, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

			// Both branches make the arrow visible and differ only in the drawable: the up arrow
			// when expanded, the down arrow when collapsed.
			if (isExpanded) {
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setImageResource(R.drawable.icon_jiantou_shang_lan);
			}
			else {
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setImageResource(R.drawable.icon_jiantou_xia_lan);
			}

			switch (groupPosition) {
			case 0:
				if ("4".equals(type)) {
					tv_name.setText("投资形式");
				}
				else {
					tv_name.setText("机构信息");
				}
				break;
			case 1:
				if ("4".equals(type)) {
					tv_name.setText("个人资产描述");
				}
				else {
					tv_name.setText("机构简介");
				}
				break;
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			switch (groupPosition) {
			case 0:
				try {
					// Any type other than "4", including null, gets the organisation layout with
					// seven fields.
					if (!"4".equals(type)) {
						convertView = View.inflate(getApplicationContext(), R.layout.item_tade_xinxi_touzijigou_xinxi, null);
						TextView tv_jigoudaima = (TextView) convertView.findViewById(R.id.tv_jigoudaima);
						TextView tv_zhucezijin = (TextView) convertView.findViewById(R.id.tv_zhucezijin);
						TextView tv_bangongdidian = (TextView) convertView.findViewById(R.id.tv_bangongdidian);
						TextView tv_zhiyuanrenshu = (TextView) convertView.findViewById(R.id.tv_zhiyuanrenshu);
						TextView tv_yutouzijin_jigou = (TextView) convertView.findViewById(R.id.tv_yutouzijin_jigou);
						TextView tv_zhuyingyewu = (TextView) convertView.findViewById(R.id.tv_zhuyingyewu);
						TextView tv_yewuhexinquyu = (TextView) convertView.findViewById(R.id.tv_yewuhexinquyu);
						// Masking applies only when show=false was passed, the member is not a
						// friend, and the profile id differs from the stored UserId. For example,
						// organizationCode "ABC12345" becomes "ABC****".
						if (!isShow && !memberProfilesBean.data.isMyFriend
								&& !((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id)) {
							tv_jigoudaima.setText(TextUtils.isEmpty(memberProfilesBean.data.organizationCode) ? "未填写" : memberProfilesBean.data.organizationCode.substring(0, 3) + "****");
						}
						else {
							tv_jigoudaima.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.organizationCode, "未填写"));
						}
						tv_zhucezijin.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.signCapital, "未填写"));
						tv_bangongdidian.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.officAddress, "未填写"));
						tv_zhiyuanrenshu.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.cnt1, "未填写"));
						tv_yutouzijin_jigou.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.investAmount, "未填写"));
						tv_zhuyingyewu.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.mainBusiness, "未填写"));
						tv_yewuhexinquyu.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.area4, "未填写"));
					}
					else
					{
						convertView = View.inflate(getApplicationContext(), R.layout.item_tade_xinxi_touziren_touzixingshi, null);
						TextView tv_touzixingshi = (TextView) convertView.findViewById(R.id.tv_touzixingshi);
						TextView tv_mianji = (TextView) convertView.findViewById(R.id.tv_mianji);
						// The two parts are joined with "-". A null investFormal becomes an empty
						// string, so only the dash shows before the detail, while a null
						// xiangXiFenLei becomes the placeholder.
						tv_touzixingshi.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.investFormal, "") + "-" +
												(String) ObjectUtils.defaultIfNull(memberProfilesBean.data.xiangXiFenLei, "未填写"));
						tv_mianji.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.mianJi, "未填写"));
					}
				} catch (Exception e) {
					// data not loaded yet; keep the view as it is
				}
				break;
			case 1:
				try {
					convertView = View.inflate(getApplicationContext(), R.layout.item_tade_info_singletext, null);
					TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					// Group 1 shows the personal asset description for type "4" and the
					// organisation introduction for every other type.
					if ("4".equals(type)) {
						tv_content.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.geRenZiChanMiaoShu, "未填写"));
					}
					else {
						tv_content.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.jiGouJianJie, "未填写"));
					}
				} catch (Exception e) {
					// data not loaded yet; keep the view as it is
				}
				break;
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}
	}

	/**
	 * openNext decides both whether a successful response opens the membership page and whether a
	 * server error message is shown; the response is cached either way on success.
	 */
	private void getPayIndex(final boolean openNext)
	{
		HttpUtils.doGetAsyn(Constants.PayIndexUrl, "", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result)
			{
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						try {
							JSONObject payIndexJson = new JSONObject(result);
							// JSONObject.get returns an Integer for a numeric 1, so this matches a
							// numeric status only; a string "1" would not equal the Integer.
							if (payIndexJson.get("status").equals(1)) {
								// Stores the raw response so later openings of this page can build
								// payIndexBean in initData without a request.
								SPUtils.put(Wode_TadeJiBenXinxi_TouZiRen_Activity.this, Constants.PayIndex, result);
								payIndexBean = new Gson().fromJson(result, PayIndexBean.class);
								if (openNext) {
									Intent intent = new Intent(Wode_TadeJiBenXinxi_TouZiRen_Activity.this, Wode_KaitongHuiyuan.class);
									intent.putExtra("type", "1");
									intent.putExtra(Constants.Bean, payIndexBean);
									startActivity(intent);
								}
							} else {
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

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.tv_kaitonghuiyuan:
			// Uses the already loaded bean when present; otherwise it fetches with openNext true,
			// so the page opens only after that request succeeds.
			if (payIndexBean != null) {
				Intent intent = new Intent(this, Wode_KaitongHuiyuan.class);
				intent.putExtra("type", "1");
				intent.putExtra(Constants.Bean, payIndexBean);
				startActivity(intent);
			} else {
				getPayIndex(true);
			}
			break;
		default:
			break;
		}
	}

	//解析数据
	private void parseData(final String result)
	{
		// runOnUiThread makes the view updates below run on the UI thread whichever thread the
		// HTTP callback arrives on.
		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				// Loading and both refresh indicators are cleared first, so they stop on success,
				// on server error and on parse failure alike.
				base_loading.dismiss();
				base_pull_refresh_view.onHeaderRefreshComplete();
				base_pull_refresh_view.onFooterRefreshComplete();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A status other than 1 shows the server's message; an empty result or any
						// parse exception shows showNetError(null).
						if (jsonObject.get("status").equals(1)) {
							memberProfilesBean = new Gson().fromJson(result, MemberProfilesBean.class);
							// setData runs before notifyDataSetChanged, so the redrawn child views
							// read the bean that was just parsed.
							setData();
							adapter.notifyDataSetChanged();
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

	/**
	 * Requires memberProfilesBean to be set; in the code shown it is called only from parseData
	 * right after a successful parse.
	 */
	protected void setData()
	{
		ImageLoader.getInstance().displayImage(memberProfilesBean.data.avatar, iv_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));
		if (!isShow && !memberProfilesBean.data.isMyFriend && !((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id)) {
			// A masked name keeps only its first character, so "ABCD" shows as "A**".
			tv_name.setText(memberProfilesBean.data.realName.substring(0, 1) + "**");
		}
		else {
			tv_name.setText(memberProfilesBean.data.realName);
		}

		// The profile's own type decides this, not the type extra from the intent; any other type
		// leaves the field as the layout set it.
		if ("4".equals(memberProfilesBean.data.type)) {
			tv_yutouzijin_ren.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.investAmount, "未填写"));
		}
		tv_fuzequyu.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.area5, "未填写"));
		tv_zhiwei.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.post, "未填写"));
		tv_qiyemingcheng.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.organizationName, "未填写"));
		if (!isShow && !memberProfilesBean.data.isMyFriend && !((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id)) {
			// A masked phone number keeps the first three characters followed by seven asterisks,
			// so "12345678901" shows as "123*******"; an empty or null value shows the
			// placeholder.
			tv_shouji.setText(TextUtils.isEmpty(memberProfilesBean.data.lianXiRenShouJi) ? "未填写" : (memberProfilesBean.data.lianXiRenShouJi.substring(0, 3) + "*******"));
		}
		else {
			tv_shouji.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.lianXiRenShouJi, "未填写"));
		}
		if (!isShow && !memberProfilesBean.data.isMyFriend && !((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id)) {
			tv_shouji.setText(TextUtils.isEmpty(memberProfilesBean.data.lianXiRenShouJi) ? "未填写" : (memberProfilesBean.data.lianXiRenShouJi.substring(0, 3) + "*******"));
		}
		else {
			tv_shouji.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.lianXiRenShouJi, "未填写"));
		}
		if (!isShow && !memberProfilesBean.data.isMyFriend && !((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id)) {
			tv_qq.setText(TextUtils.isEmpty(memberProfilesBean.data.qq) ? "未填写" : memberProfilesBean.data.qq.substring(0, 3) + "*******");
		}
		else {
			tv_qq.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.qq, "未填写"));
		}
		if (!isShow && !memberProfilesBean.data.isMyFriend && !((String) SPUtils.get(getApplicationContext(), Constants.UserId, "")).equals(memberProfilesBean.data.id)) {
			tv_youxiang.setText(TextUtils.isEmpty(memberProfilesBean.data.email) ? "未填写" : memberProfilesBean.data.email.substring(0, 3) + "*******");
		}
		else {
			tv_youxiang.setText((String) ObjectUtils.defaultIfNull(memberProfilesBean.data.email, "未填写"));
		}

		// The vip value "0" hides the badge, "1" or "3" shows icon_vip, and "2" or "4" shows
		// icon_svip; any other value leaves the visibility unchanged.
		if ("0".equals(memberProfilesBean.data.vip)) {
			iv_vip.setVisibility(View.GONE);
		}
		else if ("1".equals(memberProfilesBean.data.vip)||"3".equals(memberProfilesBean.data.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_vip);
		} else if ("2".equals(memberProfilesBean.data.vip)||"4".equals(memberProfilesBean.data.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_svip);
		}

		// When Constants.showVip is set, the badge is made visible even for "0", keeping whatever
		// drawable it already has.
		if (Constants.showVip) {
			iv_vip.setVisibility(View.VISIBLE);
		}
	}

}
