/*
 * Shows the review result kept in the cached user profile rather than fetching it. initData parses
 * the JSON stored under Constants.UserInfo and picks icon, colour and texts from
 * profiles.publishable: "2" is in review, "1" success, "-1" failure. For a final result ("1" or
 * "-1") both the header's right button and the back key send a read notice to the server and store
 * true under the key "<phone>_isseek"; the right button then also opens Wode_JiBenXinXi_Activity.
 * onClick and onBackPressed read userInfoBean, so they rely on initData having set it.
 */
package com.miverex.wode;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

/**
 * 审核状态
 * 
 * */
public class Wode_ShenHe_Status_Activity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_shenhe_status;
	private TextView tv_shenhe_status_time, tv_shenhe_dengdai_time,
			tv_shenhe_status;
	private UserInfoBean userInfoBean;

	@Override
	public void initView() {
		setRefresh(false, false);
		setContentView(R.layout.activity_shenhe);
		iv_shenhe_status = (ImageView) findViewById(R.id.iv_shenhe_status);
		tv_shenhe_dengdai_time = (TextView) findViewById(R.id.tv_shenhe_dengdai_time);
		tv_shenhe_status = (TextView) findViewById(R.id.tv_shenhe_status);
		tv_shenhe_status_time = (TextView) findViewById(R.id.tv_shenhe_status_time);
	}

	@Override
	public void initData() {
		// The profile comes from local storage, so the screen shows whatever was last saved, not a
		// fresh server state.
		userInfoBean = new Gson().fromJson(
				(String) SPUtils.get(getApplicationContext(),
						Constants.UserInfo, ""), UserInfoBean.class);
		// Any value other than "2", "1" or "-1" leaves the views at their layout defaults.
		if ("2".equals(userInfoBean.data.profiles.publishable)) {
			iv_shenhe_status.setBackgroundResource(R.drawable.icon_shenhe_zhong);
			tv_shenhe_status.setTextColor(getResources()
					.getColor(R.color.qianhuise));
			// While in review there is no audit time yet, so this slot shows a waiting note
			// instead.
			tv_shenhe_status_time.setText("审核结果需3-5个工作日，请耐心等待！");
			// Every timestamp here uses the same pattern, so apply and audit times are formatted
			// alike.
			tv_shenhe_dengdai_time.setText(Utils.getFormDataTime(
					userInfoBean.data.profiles.lastApplyTime,
					"$2-$3 $4:$5"));
			tv_shenhe_status.setText("审核中");
		} else if ("1".equals(userInfoBean.data.profiles.publishable)) {
			iv_shenhe_status.setBackgroundResource(R.drawable.icon_shenhe_chenggong);
			tv_shenhe_status.setTextColor(getResources().getColor(
					R.color.zhuti_qianse));
			tv_shenhe_status_time.setText(Utils.getFormDataTime(
					userInfoBean.data.profiles.lastAuditTime, "$2-$3 $4:$5"));
			tv_shenhe_dengdai_time.setText(Utils.getFormDataTime(
					userInfoBean.data.profiles.lastApplyTime,
					"$2-$3 $4:$5"));
			tv_shenhe_status.setText("审核成功");
		} else if ("-1".equals(userInfoBean.data.profiles.publishable)) {
			iv_shenhe_status.setBackgroundResource(R.drawable.icon_shenhe_shibai);
			tv_shenhe_status.setTextColor(getResources().getColor(
					R.color.zhuti_qianse));
			// On failure the audit-time slot shows a support-contact note instead of a time.
			tv_shenhe_status_time.setText("如有问题请拨打客服电话：400-000-0000");
			tv_shenhe_dengdai_time.setText(Utils.getFormDataTime(
					userInfoBean.data.profiles.lastApplyTime,
					"$2-$3 $4:$5"));
			tv_shenhe_status.setText("审核失败");
		}
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("审核结果");
		base_tv_right.setText("完成");
		base_tv_right.setVisibility(View.VISIBLE);
		base_tv_right.setOnClickListener(this);
		// The back arrow is hidden so the header offers only the right button; the system back key
		// still reaches onBackPressed.
		base_ivb_back.setVisibility(View.GONE);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_base_right:
			// A pending result just closes the screen without marking it read or storing the flag.
			if ("2".equals(userInfoBean.data.profiles.publishable)) {
				finish();
			} else if ("1".equals(userInfoBean.data.profiles.publishable)
					|| "-1".equals(userInfoBean.data.profiles.publishable)) {
				getSetReaded();
				// Prefixing the key with the stored phone keeps a separate seen flag per account
				// on the same device.
				SPUtils.put(
						getApplicationContext(),
						SPUtils.get(getApplicationContext(),
								Constants.Phone, "") + "_isseek", true);
				startActivity(new Intent(getApplicationContext(),
						Wode_JiBenXinXi_Activity.class).putExtra(
						Constants.Bean, userInfoBean));
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same marking as the right button but without opening the next screen.
		if ("1".equals(userInfoBean.data.profiles.publishable)
				|| "-1".equals(userInfoBean.data.profiles.publishable)) {
			SPUtils.put(
					getApplicationContext(),
					SPUtils.get(getApplicationContext(),
							Constants.Phone, "") + "_isseek", true);
			getSetReaded();
		}
		finish();
	}

	/**
	 * 将审核结果标记为已读
	 */
	private void getSetReaded() {
		// Fire-and-forget: the callback ignores the result, so a failed request goes unnoticed
		// while the local flag is still stored.
		HttpUtils.doGetAsyn(Constants.ReadedUrl, "",
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
					}
				});
	}
}
