/*
 * Shows the signed-in user's membership page: avatar, nickname, a VIP badge chosen from the stored
 * IsVip value, the expiry date, and a button that opens Wode_KaitongHuiyuan with type "2". The
 * expiry is re-read from the UserInfo JSON in onResume. Returning after
 * Wode_KaitongHuiyuan.getUserInfo has stored fresh profile data therefore shows the updated date.
 * Pay-index data comes from the PayIndex entry when present; otherwise getPayIndex fetches it and
 * stores it there for later visits. A click before the data is ready shows base_loading and
 * fetches with openNext true.
 */
package com.miverex.wode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.bean.PayIndexBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.AppUtils;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;

import org.json.JSONObject;

public class Wode_HuiYuan_Activity extends BaseActivityNoRefresh {
	private ImageView iv_image;
	private ImageView iv_vip;
	private TextView tv_name;
	private TextView tv_vip_time;
	private TextView tv_kaitonghuiyuan;
	private String userInfoJson;
	private UserInfoBean userInfoBean;
	private String time;
	private PayIndexBean payIndexBean;

	@Override
	public void initView() {
		setContentView(R.layout.activity_wode_huiyuan);
		iv_image = (ImageView)findViewById(R.id.iv_image);
		iv_vip = (ImageView)findViewById(R.id.iv_vip);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_vip_time = (TextView)findViewById(R.id.tv_vip_time);
		tv_kaitonghuiyuan = (TextView)findViewById(R.id.tv_kaitonghuiyuan);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Missing UserInfo defaults to an empty string before Gson parses it.
		userInfoJson = (String) SPUtils.get(this, Constants.UserInfo, "");
		userInfoBean = new Gson().fromJson(userInfoJson, UserInfoBean.class);
		time = userInfoBean.data.profiles.vipExpireTime;
		tv_vip_time.setText(Utils.getFormDataTime(time, "$1年$2月$3日"));
	}
	@Override
	public void initData() {
		iv_image.setImageBitmap(AppUtils.getContext().bitmapAvatar);
		tv_name.setText((String) SPUtils.get(getApplicationContext(), Constants.NickName, ""));
		tv_kaitonghuiyuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(payIndexBean!=null){
					Intent intent = new Intent(getApplicationContext(),Wode_KaitongHuiyuan.class);
					intent.putExtra("type", "2");
					intent.putExtra(Constants.Bean, payIndexBean);
					startActivity(intent);
				}
				else{
					base_loading.show();
					getPayIndex(true);
				}
			}
		});
		// IsVip defaults to "1" when absent. "0" hides the badge, "1" and "3" show icon_vip, and
		// "2" and "4" show icon_svip. Any other value leaves the layout's visibility unchanged.
		if ("0".equals((String) SPUtils
				.get(getApplicationContext(), Constants.IsVip, "1"))) {
			iv_vip.setVisibility(View.GONE);
		} else if ("1".equals((String) SPUtils
				.get(getApplicationContext(), Constants.IsVip, "1"))) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_vip);
		}
		else if ("3".equals((String) SPUtils
				.get(getApplicationContext(), Constants.IsVip, "1"))) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_vip);
		}
		else if ("2".equals((String) SPUtils
				.get(getApplicationContext(), Constants.IsVip, "1"))) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_svip);
		}
		else if ("4".equals((String) SPUtils
				.get(getApplicationContext(), Constants.IsVip, "1"))) {
			iv_vip.setVisibility(View.VISIBLE);
			iv_vip.setImageResource(R.drawable.icon_svip);
		}
		// Applied after the chain, so this flag forces the badge visible even for "0"; the image
		// stays whatever the layout or the chain set.
		if(Constants.showVip)
			iv_vip.setVisibility(View.VISIBLE);
		// An empty PayIndex entry triggers a silent fetch; otherwise the stored JSON is parsed and
		// reused without a request.
		if(TextUtils.isEmpty((String) SPUtils.get(this, Constants.PayIndex, "")))
			getPayIndex(false);
		else
			payIndexBean = new Gson().fromJson((String) SPUtils.get(this, Constants.PayIndex, ""), PayIndexBean.class);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("我的会员");
	}

	private void getPayIndex(final boolean openNext){
		HttpUtils.doGetAsyn(Constants.PayIndexUrl, "",
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									base_loading.dismiss();
									JSONObject payIndexJson = new JSONObject(result);
									if(payIndexJson.get("status").equals(1)){
										// Stores the raw response so the next initData can skip
										// the request and reuse it.
										SPUtils.put(Wode_HuiYuan_Activity.this, Constants.PayIndex, result);
										payIndexBean = new Gson().fromJson(result, PayIndexBean.class);
										if(openNext){
											Intent intent = new Intent(getApplicationContext(),Wode_KaitongHuiyuan.class);
											intent.putExtra("type", "2");
											intent.putExtra(Constants.Bean, payIndexBean);
											startActivity(intent);
										}
									}
									else{
										if(openNext)
											showNetError(payIndexJson.getString("message"));
									}
								} catch (Exception e) {
									// A parse failure shows no error here even when openNext is
									// true; base_loading was already dismissed at the top of run.
									e.printStackTrace();
								}
							}
						});
					}
				});
	}
}
