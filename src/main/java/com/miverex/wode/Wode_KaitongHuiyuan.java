/*
 * Offers two membership plans in a two-page NoScrollViewPager, switched through the tv_putong and
 * tv_gaoji tabs, and waits for a payment-result broadcast. Callers pass a PayIndexBean under
 * Constants.Bean, whose plan names label the tabs, and a type extra that picks the title.
 * ZhifuReceiver is registered in initData and unregistered in onDestroy. It maps the
 * Constants.ZhifuErrCode extra to a message or, on 0, to getUserInfo. getUserInfo refetches the
 * profile, stores its fields under the Constants keys that other screens read, and closes this
 * screen.
 */
package com.miverex.wode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.bean.PayIndexBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.fragment.Wode_KaitongHuiyuan_Fragment;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Wode_KaitongHuiyuan extends BaseActivityNoRefresh implements
		View.OnClickListener {
	private NoScrollViewPager vp;
	/**
	 * Filled in initData before the adapter is set, so FGAdapter reports two pages: index 0 holds
	 * the "0" fragment and index 1 the "1" fragment.
	 */
	private List<Fragment> fs = new ArrayList<Fragment>();
	private TextView tv_putong;
	private TextView tv_gaoji;
	private LinearLayout ll_bg;
	private PayIndexBean payIndexBean;
	@Override
	public void initView() {
		setContentView(R.layout.activity_wode_kaitonghuiyuan);
		vp = (NoScrollViewPager) findViewById(R.id.vp);
		tv_putong = (TextView) findViewById(R.id.tv_putong);
		tv_gaoji = (TextView) findViewById(R.id.tv_gaoji);
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);

	}

	private ZhifuReceiver zhifuReceiver;

	@Override
	public void initData() {
		tv_putong.setOnClickListener(this);
		tv_gaoji.setOnClickListener(this);
		fs.add(new Wode_KaitongHuiyuan_Fragment("0"));
		fs.add(new Wode_KaitongHuiyuan_Fragment("1"));
		vp.setAdapter(new FGAdapter(getSupportFragmentManager()));
		// Starts in the left-tab state to match the pager's initial page 0; onClick repeats these
		// three settings for each tab.
		tv_putong.setTextColor(getResources().getColor(R.color.white));
		tv_gaoji.setTextColor(getResources().getColor(R.color.zhuti_qianse));
		ll_bg.setBackgroundResource(R.drawable.wode_kaitonghuiyuan_bg_zuo);
		zhifuReceiver = new ZhifuReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.Zhifu);
		// Registration here pairs with unregisterReceiver in onDestroy; unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		registerReceiver(zhifuReceiver, intentFilter);
		// Wode_HuiYuan_Activity and Wode_HuiYuanNo_Activity start this screen only after checking
		// that the bean they put under this key is non-null.
		payIndexBean = (PayIndexBean) getIntent().getSerializableExtra(Constants.Bean);
		tv_putong.setText(payIndexBean.data.puTongHuiYuan.name);
		tv_gaoji.setText(payIndexBean.data.gaoJiHuiYuan.name);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(zhifuReceiver);
	}

	@Override
	public void initHeadViewData() {
		// Type "1" comes from Wode_HuiYuanNo_Activity and "2" from Wode_HuiYuan_Activity; any
		// other value leaves the title untouched here.
		if ("1".equals(getIntent().getStringExtra("type")))
			base_tv_title.setText("开通会员");
		if ("2".equals(getIntent().getStringExtra("type")))
			base_tv_title.setText("续费会员");
	}

	public class FGAdapter extends FragmentPagerAdapter {
		public FGAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances instead of creating new ones, so each page keeps the
			// plan argument given in initData.
			return fs.get(position);
		}

		@Override
		public int getCount() {
			return fs.size();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_putong:
			tv_putong.setTextColor(getResources().getColor(R.color.white));
			tv_gaoji.setTextColor(getResources()
					.getColor(R.color.zhuti_qianse));
			ll_bg.setBackgroundResource(R.drawable.wode_kaitonghuiyuan_bg_zuo);
			vp.setCurrentItem(0);
			break;
		case R.id.tv_gaoji:
			tv_putong.setTextColor(getResources()
					.getColor(R.color.zhuti_qianse));
			tv_gaoji.setTextColor(getResources().getColor(R.color.white));
			ll_bg.setBackgroundResource(R.drawable.wode_kaitonghuiyuan_bg_you);
			vp.setCurrentItem(1);
			break;
		}
	}

	public class ZhifuReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -3, which matches no case, so the broadcast is ignored; other
			// unlisted codes likewise do nothing.
			switch (intent.getIntExtra(Constants.ZhifuErrCode, -3)) {
			case -2:
				T.showShort(getApplicationContext(), "支付取消。");
				break;
			case -1:
				T.showShort(getApplicationContext(), "支付失败，请稍后重试。");
				break;
			case 0:
				getUserInfo();
				break;
			}
		}
	}

	public void getUserInfo() {
		base_loading.show();
		// Not cancellable, so the loading dialog stays up until the profile response arrives and
		// run dismisses it.
		base_loading.setCancelable(false);
		Utils.getProfiles(this, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							base_loading.dismiss();
							if (!TextUtils.isEmpty(result)) {
								JSONObject loginObject = new JSONObject(result);
								if (loginObject.get("status").equals(1)) {
									// The raw JSON under UserInfo is what
									// Wode_HuiYuan_Activity.onResume parses for the expiry date,
									// and IsVip below drives its badge.
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.UserInfo, result);
									UserInfoBean userInfoBean = new Gson()
											.fromJson(result,
													UserInfoBean.class);
									// Appending "" turns each value into a String; a null field is
									// stored as the text "null".
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.UserId, userInfoBean.data.profiles.id
													+ "");
									SPUtils.put(
											Wode_KaitongHuiyuan.this,
											Constants.NickName,
											userInfoBean.data.profiles.realName
													+ "" );
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.Avatar,
											userInfoBean.data.profiles.avatar
													+ "");
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.IsVip,
											userInfoBean.data.profiles.vip
													+ "");
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.shareCode,
											userInfoBean.data.profiles.shareCode + "");
									// The four limit values are stored without the + "" conversion
									// used for the fields around them.
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.limitChat,
											userInfoBean.data.limit.chatLimit);
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.limitFollow,
											userInfoBean.data.limit.followLimit);
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.limitPhone,
											userInfoBean.data.limit.phoneLimit);
									SPUtils.put(Wode_KaitongHuiyuan.this,
											Constants.limitProject,
											userInfoBean.data.limit.projectLimit);
									// Each limit's message is stored under that limit's key with
									// Constants.Over appended.
									SPUtils.put(
											Wode_KaitongHuiyuan.this,
											(Constants.limitChat + Constants.Over),
											userInfoBean.data.limit.chatCrossMsg
													+ "");
									SPUtils.put(
											Wode_KaitongHuiyuan.this,
											(Constants.limitFollow + Constants.Over),
											userInfoBean.data.limit.followCrossMsg
													+ "");
									SPUtils.put(
											Wode_KaitongHuiyuan.this,
											(Constants.limitPhone + Constants.Over),
											userInfoBean.data.limit.phoneCrossMsg
													+ "");
									SPUtils.put(
											Wode_KaitongHuiyuan.this,
											(Constants.limitProject + Constants.Over),
											userInfoBean.data.limit.projectCrossMsg
													+ "");
									// The key is the stored Phone value plus "_isseek". The value
									// is true only when guideReaded equals "1".
									SPUtils.put(
											Wode_KaitongHuiyuan.this,
											SPUtils.get(
													Wode_KaitongHuiyuan.this,
													Constants.Phone, "")
													+ "_isseek",
											"1".equals(userInfoBean.data.profiles.guideReaded));
								}
								// Runs for any non-empty response, even when status is not 1, in
								// which case the screen closes without storing anything. An empty
								// response or a thrown exception leaves the screen open.
								finish();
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
