/*
 * Changes the account's phone number in two steps. The get-code button validates the number,
 * disables itself and requests an SMS code, and on success starts a 60-second countdown. The next
 * button validates the number and code and posts them to the reset endpoint. Both responses arrive
 * in a callback and move to the UI thread with runOnUiThread. The countdown is a single Runnable
 * re-posted through the shared handler using the times field, and onDestroy removes it. On success
 * the new number is saved with SPUtils and a non-cancelable dialog finishes the activity.
 */
package com.miverex.wode;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

/**
 * 修改手机号
 */
public class ModifyPhone_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Seconds left in the countdown: set to 60 when a code is requested and decremented by run.
	 */
	private int times = 0;
	private EditText edt_phone;
	private EditText edt_phonecode;
	private TextView tv_getcode;
	private View tv_next;
	private Handler handler = new Handler();
	private String phoneCode;
	private String phone;

	/**
	 * Each run shows the remaining seconds and re-posts itself one second later. With times = 60
	 * the button reads 60s down to 1s; on the call where times is 0 it becomes clickable again
	 * with its original label.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if (times > 0) {
				tv_getcode.setText(times + "s");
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
		// Removes a pending countdown tick so run does not touch the views after the activity is
		// destroyed.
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
		((TextView) findViewById(R.id.tv_shoujihao)).setText("新手机号");
	}

	@Override
	public void initData() {
		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneCode = edt_phonecode.getText().toString();
				phone = edt_phone.getText().toString();
				// Both fields must be non-empty and the number must pass Utils.isPhone before the
				// request is sent.
				if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone) && Utils.isPhone(phone)) {
					base_loading.show();
					modifyPhone();
				} else {
					T.showShort(getApplicationContext(), "请输入正确的手机号或验证码");
				}
			}
		});

		tv_getcode.setOnClickListener(this);
	}

	protected void modifyPhone() {
		HttpUtils.doPostAsyn(Constants.PhoneResetUrl, "newPhone=" + phone + "&smsCode=" + phoneCode,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						// 执行UI操作
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Dismissed first, so the loading dialog closes even if the
									// response fails to parse.
									base_loading.dismiss();
									// status must come back as the integer 1 for equals(1) to
									// match. A string "1" would take the else branch and show the
									// server message.
									JSONObject jsonObject = new JSONObject(result);
									// 将返回的结果解析显示到UI
									if (jsonObject.get("status").equals(1)) {
										SPUtils.put(getApplicationContext(), Constants.Phone, phone);
										showDialog("手机号重置成功", new View.OnClickListener() {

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
										// The success dialog cannot be cancelled, and its dismiss
										// button and extra view are hidden. Only confirm remains,
										// which closes both the dialog and the activity.
										base_dialog.setCancelable(false);
										base_tv_dialog_dimiss.setVisibility(View.GONE);
										base_tv_dialog_view.setVisibility(View.GONE);
									} else {
										T.showShort(getApplicationContext(), jsonObject.getString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Any parse error or missing field shows the generic network
									// error.
									showNetError(null);
								}
							}
						});
					}
				});
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("更改手机号");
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
			phone = edt_phone.getText().toString();
			if (!TextUtils.isEmpty(phone) && Utils.isPhone(phone)) {
				// Disabled before the request so repeat taps cannot send another code. Each
				// failure path in doGetPhoneCode makes it clickable again.
				tv_getcode.setClickable(false);
				times = 60;
				doGetPhoneCode(phone);
			} else {
				T.showShort(getApplicationContext(), "请输入正确的手机号");
			}
			break;

		default:
			break;
		}
	}

	private void doGetPhoneCode(String pho) {
		HttpUtils.doPostAsyn(Constants.SmsCodeSendUrl, "phone=" + phone,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (!TextUtils.isEmpty(result)) {
										JSONObject object = new JSONObject(result);
										if (object.get("status").equals(1)) {
											// Starts the countdown after 100 ms; the button stays
											// disabled until run reaches zero.
											handler.postDelayed(run, 100);
										} else {
											showNetError(object.getString("message"));
											tv_getcode.setClickable(true);
										}
									} else {
										// An empty response is treated as a network error.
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
