/*
 * Final registration step, where the user enters a real name and picks one of four identities. The
 * signup request sends the phone, SMS code, password and invite code from earlier screens, plus
 * the stored client ID. Each option maps to a type code that is not in display order: one→"2",
 * two→"1", three→"4", four→"3". setShenFen greys all four options and then highlights the tapped
 * one. When the server returns status 1, the phone is saved to preferences and
 * WanShanXinXiOver_Activity opens with the returned name and the password.
 */
package com.miverex.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

//完善信息界面
public class WanShanXinXi_Activity extends BaseActivity implements
		OnClickListener {
	private View rootView;
	private EditText edt_name;
	private View tv_next;
	private TextView tv_dian_one, tv_dian_two, tv_dian_three, tv_dian_four;
	private ImageView iv_dian_one, iv_dian_two, iv_dian_three, iv_dian_four;
	private String phone, password, inviteCode = "";
	private String realName, smsCode, clientId = "1";
	/**
	 * Stays empty until an option is tapped; doRegist will not send the request while it is empty.
	 */
	private String type = "";
	@Override
	public void initView() {
		setRefresh(false, false);
		rootView = View.inflate(this, R.layout.activity_wanshanxinxi, null);
		setContentView(rootView);
		tv_next = findViewById(R.id.tv_next);
		edt_name = (EditText) findViewById(R.id.edt_name);
		tv_dian_one = (TextView) findViewById(R.id.tv_dian_one);
		tv_dian_two = (TextView) findViewById(R.id.tv_dian_two);
		tv_dian_three = (TextView) findViewById(R.id.tv_dian_three);
		tv_dian_four = (TextView) findViewById(R.id.tv_dian_four);

		iv_dian_one = (ImageView) findViewById(R.id.iv_dian_one);
		iv_dian_two = (ImageView) findViewById(R.id.iv_dian_two);
		iv_dian_three = (ImageView) findViewById(R.id.iv_dian_three);
		iv_dian_four = (ImageView) findViewById(R.id.iv_dian_four);
	}

	@Override
	public void initData() {
		phone = getIntent().getStringExtra("phone");
		smsCode = getIntent().getStringExtra("code");
		password = getIntent().getStringExtra("password");
		inviteCode = getIntent().getStringExtra("inviteCode");
		tv_next.setOnClickListener(this);
		tv_dian_one.setOnClickListener(this);
		tv_dian_two.setOnClickListener(this);
		tv_dian_three.setOnClickListener(this);
		tv_dian_four.setOnClickListener(this);
		// Falls back to the literal "clientid" when no client ID has been stored.
		clientId = (String) SPUtils.get(getApplicationContext(),
				Constants.ClientID, "clientid");
		// Passing nulls greys all four options without selecting any, so the screen starts with no
		// identity chosen.
		setShenFen(null, null);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("完善信息");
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
		case R.id.tv_next:
			doRegist();
			break;
		case R.id.tv_dian_one:
			// For example, tapping the first option sends type=2, not 1.
			type = "2";
			setShenFen(tv_dian_one, iv_dian_one);
			break;
		case R.id.tv_dian_two:
			type = "1";
			setShenFen(tv_dian_two, iv_dian_two);
			break;
		case R.id.tv_dian_three:
			type = "4";
			setShenFen(tv_dian_three, iv_dian_three);
			break;
		case R.id.tv_dian_four:
			type = "3";
			setShenFen(tv_dian_four, iv_dian_four);
			break;
		}
	}

	/**
	 * 请求注册用户接口
	 */
	private void doRegist() {
		realName = edt_name.getText().toString().trim();
		// The name is trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(realName)) {
			T.showShort(getApplicationContext(), "请填写真实姓名");
		}else if(TextUtils.isEmpty(type)){
			T.showShort(getApplicationContext(), "请选择身份");
		} else {
			// Blocks duplicate submits while the request is in flight. The callback re-enables it
			// first, whatever the outcome.
			tv_next.setClickable(false);
			base_loading.show();
			// Only password, inviteCode and realName are URI-encoded. Phone, smsCode, type and
			// clientId go into the body as they are.
			HttpUtils.doPostAsyn(
					Constants.MemberSignupUrl,
					"phone=" + phone + "&password=" + Uri.encode(password) + "&smsCode="
							+ smsCode + "&type=" + type + "&clientId="
							+ clientId + "&inviteCode=" + Uri.encode(inviteCode) + "&realName=" + Uri.encode(realName),
					new CallBack() {
						@Override
						public void onRequestComplete(final String result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										tv_next.setClickable(true);
										base_loading.dismiss();
										if (!TextUtils.isEmpty(result)) {
											JSONObject registObject = new JSONObject(
													result);
											// Same check as elsewhere: success only when "status"
											// parses as the Integer 1.
											if (registObject.get("status")
													.equals(1)) {
												// WanShanXinXiOver_Activity reads this stored phone
												// to display it.
												SPUtils.put(
														getApplicationContext(),
														Constants.Phone, phone);
												// A missing "data" object or "name" key throws. The
												// catch only prints the stack trace, so the user
												// stays on this screen.
												String name = registObject
														.getJSONObject("data")
														.getString("name");
												startActivity(new Intent(
														getApplicationContext(),
														WanShanXinXiOver_Activity.class)
														.putExtra("name", name)
														.putExtra("password", password));
											} else {
												showNetError(registObject
														.getString("message"));
											}
										} else {
											showNetError(null);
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

	/**
	 * Resets all four text colours and dot images to the grey resources. The highlight is applied
	 * only when both views are supplied.
	 */
	private void setShenFen(TextView tv_dian, ImageView iv_dian) {
		tv_dian_one.setTextColor(getResources().getColor(R.color.qianhuise));
		tv_dian_two.setTextColor(getResources().getColor(R.color.qianhuise));
		tv_dian_three.setTextColor(getResources().getColor(R.color.qianhuise));
		tv_dian_four.setTextColor(getResources().getColor(R.color.qianhuise));
		iv_dian_one.setImageResource(R.drawable.yuan_hui);
		iv_dian_two.setImageResource(R.drawable.yuan_hui);
		iv_dian_three.setImageResource(R.drawable.yuan_hui);
		iv_dian_four.setImageResource(R.drawable.yuan_hui);

		if (tv_dian != null && iv_dian != null) {
			// Runs only when an option is picked, not on the initial reset.
			setHidden();
			tv_dian.setTextColor(getResources().getColor(R.color.qianheise));
			iv_dian.setImageResource(R.drawable.yuan_lan);
		}

	}
}
