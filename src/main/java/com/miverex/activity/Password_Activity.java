/*
 * Sets a password in one of two modes, chosen by the "tag" extra. In "modify" mode, doReset posts
 * the phone, the new password and the SMS code from the intent. On success it stores the phone and
 * shows a dialog that leads to Login_Activity. In "regist" mode, the phone, code, password and
 * invite code are passed on to WanShanXinXi_Activity without a request here. Both modes need the
 * two fields to match after trimming and to be at least 6 characters long. initHeadViewData reads
 * tag, which only initData sets, so the title depends on initData having run first.
 */
package com.miverex.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_Text_Activity;

import org.json.JSONObject;

/**
 * 设置密码
 * 
 */
public class Password_Activity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_cha, iv_cha_one, iv_eye;
	private String tag, phone;
	private TextView tv_next;
	/**
	 * Set only on the "modify" path, just before doReset sends it.
	 */
	protected String password;
	/**
	 * Starts false, which matches the masked state and closed-eye icon set up in initData.
	 */
	private boolean showPwd;
	private EditText edt_yaoqingma, edt_password_one, edt_password_two;
	private View ll_xieyi,ll_yaoqingma,ll;
	/**
	 * The SMS code from the intent, sent as smsCode when resetting and passed on unchanged when
	 * registering.
	 */
	private String code;

	@Override
	public void initView() {
		setRefresh(false, false);
		setContentView(R.layout.activity_password);
		tv_next = (TextView) findViewById(R.id.tv_next);
		edt_yaoqingma = (EditText) findViewById(R.id.edt_yaoqingma);
		edt_password_one = (EditText) findViewById(R.id.edt_password_one);
		edt_password_two = (EditText) findViewById(R.id.edt_password_two);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);
		iv_cha_one = (ImageView) findViewById(R.id.iv_cha_one);
		iv_cha = (ImageView) findViewById(R.id.iv_cha);
		ll_xieyi = findViewById(R.id.ll_xieyi);
		ll_yaoqingma = findViewById(R.id.ll_yaoqingma);
		ll = findViewById(R.id.ll);
	}

	@Override
	public void initData() {
		// A tag that is neither "modify" nor "regist", or null, makes the next button do nothing
		// and leaves the title unchanged.
		tag = getIntent().getStringExtra("tag");
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		iv_cha_one.setOnClickListener(this);
		iv_cha.setOnClickListener(this);
		iv_eye.setOnClickListener(this);
		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("modify".equals(tag)) {
					// "abc123" and "abc123 " match after trimming and pass the length check at
					// exactly 6 characters.
					if (edt_password_two.getText().toString().trim()
							.equals(edt_password_one.getText().toString()
									.trim())
							&& edt_password_two.getText().toString().trim()
									.length() >= 6) {
						password = edt_password_two.getText().toString().trim();
						// Blocks repeat taps while the request runs; the callback in doReset turns
						// clicks back on.
						tv_next.setClickable(false);
						base_loading.show();
						doReset();

					} else {
						T.showShort(getApplicationContext(), "请重新输入密码");
					}
				} else if ("regist".equals(tag)) {
					if (edt_password_two.getText().toString().trim()
							.equals(edt_password_one.getText().toString()
									.trim())
							&& edt_password_two.getText().toString().trim()
									.length() >= 6) {
						// The invite code goes on untrimmed and may be empty.
						startActivity(new Intent(getApplicationContext(),
								WanShanXinXi_Activity.class)
								.putExtra("phone", phone).putExtra("code", code)
								.putExtra("password", edt_password_one.getText().toString().trim())
								.putExtra("inviteCode", edt_yaoqingma.getText().toString()));
					}else {
						T.showShort(getApplicationContext(), "请重新输入密码");
					}
				}
			}
		});
		edt_password_one.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					iv_cha_one.setVisibility(View.GONE);
				} else {
					iv_cha_one.setVisibility(View.VISIBLE);
				}
			}
		});

		edt_password_two.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					iv_cha.setVisibility(View.GONE);
				} else {
					iv_cha.setVisibility(View.VISIBLE);
				}
			}
		});
		// Only edt_password_two is masked here and toggled by the eye button.
		iv_eye.setImageResource(R.drawable.icon_eye_no);
		edt_password_two
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		edt_password_two.setSelection(edt_password_two.getText().toString()
				.length());
		ll_xieyi.setOnClickListener(this);
	}

	@Override
	public void initHeadViewData() {
		if ("modify".equals(tag)) {
			base_tv_title.setText("重置密码");
			tv_next.setText("完成");
			ll_yaoqingma.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		} else if ("regist".equals(tag)) {
			base_tv_title.setText("设置密码");
			tv_next.setText("下一步");
			ll_yaoqingma.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 忘记/修改密码
	 */
	private void doReset() {
		// Only the new password goes through Uri.encode; phone and code are concatenated as they
		// are.
		HttpUtils.doPostAsyn(Constants.MemberPasswordResetUrl, "phone=" + phone
				+ "&newPassword=" + Uri.encode(password) + "&smsCode=" + code,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// The button is re-enabled and the dialog dismissed before
									// parsing, so a failure or exception still restores them.
									tv_next.setClickable(true);
									base_loading.dismiss();
									if (!TextUtils.isEmpty(result)) {
										JSONObject registObject = new JSONObject(
												result);
										// Matches only when status parses as the integer 1.
										if (registObject.get("status").equals(1)) {
											// Storing the phone lets Login_Activity's onResume
											// fill it in on return.
											SPUtils.put(
													getApplicationContext(),
													Constants.Phone,
													phone);
											// The first listener does nothing, and the two dialog
											// views hidden right after leave only the second
											// action to use.
											showDialog("修改密码成功，请登录。",
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
														}
													}, new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															base_dialog
																	.dismiss();
															// Opens Login_Activity without finishing this
															// screen.
															startActivity(new Intent(
																	getApplicationContext(),
																	Login_Activity.class));
														}
													});
											base_tv_dialog_dimiss
													.setVisibility(View.GONE);
											base_tv_dialog_view
													.setVisibility(View.GONE);
										} else {
											showNetError(registObject.getString("message"));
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cha_one:
			edt_password_one.setText("");
			break;
		case R.id.iv_eye:
			// Each tap flips between showing and masking the second field.
			showPwd = !showPwd;
			if (showPwd) {
				iv_eye.setImageResource(R.drawable.icon_eye);
				edt_password_two
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// Changing the transformation method can move the cursor, so it is put back at the
				// end.
				edt_password_two.setSelection(edt_password_two.getText()
						.toString().length());
			} else {
				iv_eye.setImageResource(R.drawable.icon_eye_no);
				// In the masking branch the cursor is set to the end both before and after the
				// method is swapped, and postInvalidate then asks for a redraw.
				String s = edt_password_two.getText().toString();
				edt_password_two.setSelection(s.length());
				edt_password_two
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				edt_password_two.setSelection(edt_password_two.getText()
						.toString().length());
				edt_password_two.postInvalidate();
			}
			break;
		case R.id.iv_cha:
			edt_password_two.setText("");
			break;
		case R.id.ll_xieyi:
			// Opens the text page with a fixed title and the terms content from
			// Constants.FuWuTiaoKuan.
			startActivity(new Intent(this,Wode_Text_Activity.class).putExtra("title", "App用户服务条款").putExtra("content", Constants.FuWuTiaoKuan));
			break;
		default:
			break;
		}
	}
}
