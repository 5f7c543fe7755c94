/*
 * Collects a phone number and an SMS code, runs a resend countdown on the get-code button, and
 * forwards both to Password_Activity along with the incoming "tag" extra. The tag picks the path.
 * With "modify" it forwards as soon as the local checks pass. With "regist" it first asks the
 * server whether the phone is taken, and forwards only when the response's boolean "data" is
 * false. Sending a code disables the button and sets times to 60, and only a status of 1 starts
 * the countdown Runnable. Network callbacks switch to the UI thread before touching views.
 */
package com.miverex.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

/**
 * 手机号界面
 * 
 */
public class PhoneCode_Activity extends BaseActivity implements OnClickListener {
	private EditText edt_phonecode;
	private EditText edt_phone;
	private TextView tv_getcode;
	private View tv_next;
	private String phoneCode, tag, phone;
	/**
	 * Seconds left before another code can be requested; onClick sets it to 60 and each tick of
	 * run lowers it by one.
	 */
	private int times = 0;
	private Handler handler = new Handler();
	/**
	 * Reschedules itself once a second while times is positive. Starting from 60 it shows "60s"
	 * down to "1s" over sixty ticks, and the next tick restores the label and clickability.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if (times > 0) {
				tv_getcode.setText(new StringBuilder().append(times)
						.append("s").toString());
				times--;
				handler.postDelayed(run, 1000);
			} else {
				tv_getcode.setClickable(true);
				tv_getcode.setText("获取验证码");
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the Runnable stops touching views once the activity is
		// gone.
		handler.removeCallbacks(run);
		super.onDestroy();
	}

	@Override
	public void initView() {
		setRefresh(false, false);
		setContentView(R.layout.activity_phonecode);
		tv_next = findViewById(R.id.tv_next);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_phonecode = (EditText) findViewById(R.id.edt_phonecode);
	}

	@Override
	public void initData() {
		tag = getIntent().getStringExtra("tag");
		tv_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneCode = edt_phonecode.getText().toString();
				phone = edt_phone.getText().toString();
				// A tag other than "modify" or "regist", including a missing one, makes the next
				// button do nothing.
				if ("modify".equals(tag)) {
					if (!TextUtils.isEmpty(phoneCode)
							&& !TextUtils.isEmpty(phone)
							&& Utils.isPhone(phone)) {
						startActivity(new Intent(getApplicationContext(),
								Password_Activity.class)
								.putExtra("tag", tag).putExtra("phone", phone)
								.putExtra("code", phoneCode));
					} else {
						T.showShort(getApplicationContext(), "请输入正确的手机号或验证码");
					}
				} else if ("regist".equals(tag)) {
					if (!TextUtils.isEmpty(phoneCode)
							&& !TextUtils.isEmpty(phone)
							&& Utils.isPhone(phone)) {
						// The loading dialog stays up until the isExists callback dismisses it.
						base_loading.show();
						// 判断用户是否存在
						isExists();
					} else {
						T.showShort(getApplicationContext(), "请输入正确的手机号或验证码");
					}
				}
			}
		});
		tv_getcode.setOnClickListener(this);
	}

	/**
	 * 判断用户是否存在
	 */
	protected void isExists() {
		HttpUtils.doGetAsyn(Constants.isExitUrl, "phone=" + phone,
				new CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									base_loading.dismiss();
									JSONObject json = new JSONObject(result);
									// getBoolean throws if "data" is missing or not a boolean,
									// which lands in the catch and shows the generic error.
									boolean isExist = json.getBoolean("data");
									if (isExist) {
										T.showShort(getApplicationContext(),
												"该手机号已注册，请更换手机号");
									} else {
										startActivity(new Intent(
												getApplicationContext(),
												Password_Activity.class)
												.putExtra("tag", tag)
												.putExtra("phone", phone)
												.putExtra("code", phoneCode));
									}
								} catch (Exception e) {
									e.printStackTrace();
									showNetError(null);
								}
							}
						});
					}
				});
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("填写手机号");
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
		case R.id.tv_getcode:
			// 获取手机验证码
			phone = edt_phone.getText().toString();
			if (!TextUtils.isEmpty(phone) && Utils.isPhone(phone)) {
				// Disabled before the request so repeated taps cannot send again. Every failure
				// branch and the end of the countdown re-enable it.
				tv_getcode.setClickable(false);
				times = 60;
				// 请求接口获取验证码
				doGetPhoneCode(phone);
			} else {
				T.showShort(getApplicationContext(), "请输入正确的手机号");
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void doGetPhoneCode(String pho) {
		// Sends the phone field, which onClick has just read from the same input passed as pho.
		HttpUtils.doPostAsyn(Constants.SmsCodeSendUrl, "phone=" + phone,
				new CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (!TextUtils.isEmpty(result)) {
										JSONObject codeObject = new JSONObject(
												result);
										// get returns an Object and is compared with the Integer
										// 1. A string "1" in the response therefore counts as
										// failure.
										if (codeObject.get("status").equals(1)) {
											// The first tick comes after 100 ms instead of a full
											// second, so "60s" appears almost at once.
											handler.postDelayed(run, 100);
										} else {
											showNetError(codeObject
													.getString("message"));
											tv_getcode.setClickable(true);
										}
									} else {
										showNetError(null);
										tv_getcode.setClickable(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
									tv_getcode.setClickable(true);
								}
							}
						});
					}
				});
	}

}
