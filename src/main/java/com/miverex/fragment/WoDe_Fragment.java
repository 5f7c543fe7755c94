/*
 * Builds the mine tab: a header with the user's name, avatar and member badge, and a set of
 * entries that open other screens. initView finds the views and initData attaches this class as
 * every click listener. setUserInfo rereads the stored user JSON whenever the page resumes or
 * becomes visible again, then fills the header and the role-dependent publish and review entries.
 * onClick relies on the bean setUserInfo last parsed: clicks are ignored until one exists, and the
 * user type chooses between alternative screens.
 */
package com.miverex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.miverex.R;
import com.miverex.base.BaseFragment;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.AppUtils;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;
import com.miverex.wode.Wode_GuanZhu_List_Activity;
import com.miverex.wode.Wode_HuiYuanNo_Activity;
import com.miverex.wode.Wode_HuiYuan_Activity;
import com.miverex.wode.Wode_JiBenXinXi_Activity;
import com.miverex.wode.Wode_JiBenXinXi_Touzi_Activity;
import com.miverex.wode.Wode_KaoChaYiXiang_List_Activity;
import com.miverex.wode.Wode_PinPaiFaBu_One_Activity;
import com.miverex.wode.Wode_SheZhi_Activity;
import com.miverex.wode.Wode_ShenHe_Status_Activity;
import com.miverex.wode.Wode_ShouCang_List_Activity;
import com.miverex.wode.Wode_XiangMuXinXi_Activity;
import com.miverex.wode.Wode_XiaoXi_List_Activity;
import com.miverex.wode.Wode_YaoQingHaoYou_Activity;

/**
 * 我的
 * 头部为当前用户的头像、名字、会员标识，下面是各个功能入口
 */
public class WoDe_Fragment extends BaseFragment implements View.OnClickListener {

	private View rootView;

	private ImageView iv_image, iv_vip;

	private TextView tv_name, tv_fabu;

	private View ll_head, tv_jibenxinxi, tv_huiyuan, tv_haoyou, tv_xiaoxi,
			tv_kaochayixiang, tv_shoucang, tv_yaoqing, tv_shezhi, rl_shenhe,
			iv_hongdian;

	/**
	 * Set by setUserInfo. onClick reads it, and the basic-info screens receive it as the Bean
	 * extra.
	 */
	private UserInfoBean userInfoBean;

	@Override
	public View initView() {
		rootView = View.inflate(mActivity, R.layout.fragment_wode, null);
		// v_status is a field inherited from BaseFragment and is set from this layout.
		v_status = rootView.findViewById(R.id.view_status);
		ll_head = rootView.findViewById(R.id.ll_head);
		iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
		iv_vip = (ImageView) rootView.findViewById(R.id.iv_vip);
		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		tv_jibenxinxi = rootView.findViewById(R.id.tv_jibenxinxi);
		tv_huiyuan = rootView.findViewById(R.id.tv_huiyuan);
		tv_haoyou = rootView.findViewById(R.id.tv_haoyou);
		tv_xiaoxi = rootView.findViewById(R.id.tv_xiaoxi);
		tv_kaochayixiang = rootView.findViewById(R.id.tv_kaochayixiang);
		tv_shoucang = rootView.findViewById(R.id.tv_shoucang);
		tv_fabu = (TextView) rootView.findViewById(R.id.tv_fabu);
		rl_shenhe = rootView.findViewById(R.id.rl_shenhe);
		iv_hongdian = rootView.findViewById(R.id.iv_hongdian);
		tv_yaoqing = rootView.findViewById(R.id.tv_yaoqing);
		tv_shezhi = rootView.findViewById(R.id.tv_shezhi);
		return rootView;
	}

	@Override
	public void initData() {
		// Uses the views found in initView, so initView must have run first.
		ll_head.setOnClickListener(this);
		tv_jibenxinxi.setOnClickListener(this);
		tv_huiyuan.setOnClickListener(this);
		tv_haoyou.setOnClickListener(this);
		tv_xiaoxi.setOnClickListener(this);
		tv_kaochayixiang.setOnClickListener(this);
		tv_shoucang.setOnClickListener(this);
		tv_fabu.setOnClickListener(this);
		rl_shenhe.setOnClickListener(this);
		tv_yaoqing.setOnClickListener(this);
		tv_shezhi.setOnClickListener(this);
	}

	/**
	 * 用户信息在其他页面会被修改（基本信息、开通会员、发布），每次回到本页重新读取
	 */
	@Override
	public void onResume() {
		super.onResume();
		setUserInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// MainActivity switches tabs by hide and show, which does not resume the fragment, so this
		// path refreshes the page on a tab switch.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setUserInfo();
		}
	}

	private void setUserInfo() {
		try {
			// If parsing throws, the error is printed and userInfoBean keeps its previous value.
			userInfoBean = new Gson().fromJson((String) SPUtils.get(mActivity,
					Constants.UserInfo, ""), UserInfoBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns before touching any view, so the header keeps whatever it showed last.
		if (userInfoBean == null || userInfoBean.data == null
				|| userInfoBean.data.profiles == null) {
			return;
		}
		UserInfoBean.ProfilesBean profiles = userInfoBean.data.profiles;
		tv_name.setText(profiles.realName);
		// 头像同时保存到Application，我的会员页面直接显示
		ImageLoader.getInstance().displayImage(profiles.avatar, iv_image,
				Utils.getDisplayImageOptions(R.drawable.default_avatar),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Runs once loading completes.
						AppUtils.getContext().bitmapAvatar = loadedImage;
					}
				});
		// "0"不显示，"1"、"3"普通会员，"2"、"4"高级会员
		if ("0".equals(profiles.vip)) {
			iv_vip.setVisibility(View.GONE);
		} else if ("1".equals(profiles.vip) || "3".equals(profiles.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_vip);
		} else if ("2".equals(profiles.vip) || "4".equals(profiles.vip)) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_svip);
		}
		// Any vip value not listed above leaves the badge as it was. When showVip is set the badge
		// is forced visible, even for "0", with whatever image it last had.
		if (Constants.showVip) {
			iv_vip.setVisibility(View.VISIBLE);
		}
		// 开发商发布项目，品牌商发布品牌；投资机构和投资人没有发布和审核
		if ("1".equals(profiles.type)) {
			tv_fabu.setVisibility(View.VISIBLE);
			tv_fabu.setText("发布项目");
			rl_shenhe.setVisibility(View.VISIBLE);
		} else if ("2".equals(profiles.type)) {
			tv_fabu.setVisibility(View.VISIBLE);
			tv_fabu.setText("发布品牌");
			rl_shenhe.setVisibility(View.VISIBLE);
		} else {
			// Types other than "1" and "2" hide both the publish entry and the review-status
			// entry.
			tv_fabu.setVisibility(View.GONE);
			rl_shenhe.setVisibility(View.GONE);
		}
		// 审核有了结果（成功或失败）且还没看过时显示红点，看过的标记按手机号保存
		if (("1".equals(profiles.publishable) || "-1".equals(profiles.publishable))
				&& !(Boolean) SPUtils.get(mActivity,
						SPUtils.get(mActivity, Constants.Phone, "") + "_isseek", false)) {
			// The seen-flag key is the stored phone number followed by "_isseek". With no flag
			// stored it reads false, so the dot shows.
			iv_hongdian.setVisibility(View.VISIBLE);
		} else {
			iv_hongdian.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// 还没有读到用户信息时不响应
		if (userInfoBean == null || userInfoBean.data == null
				|| userInfoBean.data.profiles == null) {
			return;
		}
		// Read once and shared by every case below.
		String type = userInfoBean.data.profiles.type;
		switch (v.getId()) {
		case R.id.ll_head:
		case R.id.tv_jibenxinxi:// 基本信息
			// Types "3" and "4" open the investor info screen. Every other type, including null,
			// opens the general one.
			if ("3".equals(type) || "4".equals(type)) {
				startActivity(new Intent(mActivity,
						Wode_JiBenXinXi_Touzi_Activity.class).putExtra(
						Constants.Bean, userInfoBean));
			} else {
				startActivity(new Intent(mActivity,
						Wode_JiBenXinXi_Activity.class).putExtra(
						Constants.Bean, userInfoBean));
			}
			break;
		case R.id.tv_huiyuan:// 我的会员
			// Membership here comes from the separately stored IsVip value, not from profiles.vip
			// used for the badge.
			if ("0".equals((String) SPUtils.get(mActivity, Constants.IsVip, ""))) {
				startActivity(new Intent(mActivity, Wode_HuiYuanNo_Activity.class));
			} else {
				startActivity(new Intent(mActivity, Wode_HuiYuan_Activity.class));
			}
			break;
		case R.id.tv_haoyou:// 我的好友
			startActivity(new Intent(mActivity, Wode_GuanZhu_List_Activity.class));
			break;
		case R.id.tv_xiaoxi:// 我的消息
			startActivity(new Intent(mActivity, Wode_XiaoXi_List_Activity.class));
			break;
		case R.id.tv_kaochayixiang:// 考察意向
			// 发布过项目或品牌的才有"已收到"，id为"/project/{id}"或"/brand/{id}"
			String id = "";
			// For example, type "1" with published id 42 gives Constants.Project + "/42". For any
			// other type, or with nothing published, the extra is an empty id.
			if (userInfoBean.data.publishedMyself != null
					&& !TextUtils.isEmpty(userInfoBean.data.publishedMyself.id)) {
				if ("1".equals(type)) {
					id = Constants.Project + "/" + userInfoBean.data.publishedMyself.id;
				} else if ("2".equals(type)) {
					id = Constants.Brand + "/" + userInfoBean.data.publishedMyself.id;
				}
			}
			startActivity(new Intent(mActivity,
					Wode_KaoChaYiXiang_List_Activity.class).putExtra(
					Constants.Id, id));
			break;
		case R.id.tv_shoucang:// 我的收藏
			startActivity(new Intent(mActivity, Wode_ShouCang_List_Activity.class));
			break;
		case R.id.tv_fabu:// 发布项目/发布品牌
			// Other types start nothing, although the entry is already hidden for them.
			if ("1".equals(type)) {
				startActivity(new Intent(mActivity, Wode_XiangMuXinXi_Activity.class));
			} else if ("2".equals(type)) {
				startActivity(new Intent(mActivity, Wode_PinPaiFaBu_One_Activity.class));
			}
			break;
		case R.id.rl_shenhe:// 审核状态
			startActivity(new Intent(mActivity, Wode_ShenHe_Status_Activity.class));
			break;
		case R.id.tv_yaoqing:// 邀请好友
			// The stored share code is passed under the generic Id extra.
			startActivity(new Intent(mActivity,
					Wode_YaoQingHaoYou_Activity.class).putExtra(Constants.Id,
					(String) SPUtils.get(mActivity, Constants.shareCode, "")));
			break;
		case R.id.tv_shezhi:// 设置
			startActivity(new Intent(mActivity, Wode_SheZhi_Activity.class));
			break;
		default:
			break;
		}
	}
}
