/*
 * Runs the phone-and-password login screen. initData wires listeners and reads the stored client
 * id and the app version, so it needs the views that initView binds. A tap on login checks the
 * input and then calls doLogin. doLogin posts the form to the login URL, stores the whole response
 * and fields parsed from it under preference keys, and passes the profile id to login. login signs
 * in to the chat SDK and, on success, opens MainActivity and closes this screen. Every failure
 * path shown dismisses the loading dialog.
 */
package com.miverex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.miverex.AndroidBug5497Workaround;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.SystemBarTintManager;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.AppUtils;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.L;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;

import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class Login_Activity extends BaseActivityNoRefresh implements
		View.OnClickListener {
	private EditText edt_phone, edt_password;
	private View tv_wangjimima;
	private View tv_zhuce, tv_login, iv_cha_phone, iv_cha_password;
	/**
	 * Replaced in initData by the stored ClientID value, or by "clientid" when no value is stored.
	 */
	private String clientId = " ";
	/**
	 * Sent unchanged as the os parameter of the login request.
	 */
	private String os = "2"; // 系统
	/**
	 * Stays null if the package lookup fails, and then the request carries appVer=null through
	 * string concatenation.
	 */
	private String appVer; // 应用版本

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_password = (EditText) findViewById(R.id.edt_password);
		tv_wangjimima = findViewById(R.id.tv_wangjimima);
		tv_zhuce = findViewById(R.id.tv_zhuce);
		tv_login = findViewById(R.id.tv_login);
		iv_cha_phone = findViewById(R.id.iv_cha_phone);
		iv_cha_password = findViewById(R.id.iv_cha_password);
	}

	@Override
	public void initData() {
		// Clears the FirstOpen flag each time this screen's data is set up.
		SPUtils.put(getApplicationContext(), Constants.FirstOpen, false);
		// Resizes the layout, rather than covering it, when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		tv_wangjimima.setOnClickListener(this);
		tv_zhuce.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		clientId = (String) SPUtils.get(getApplicationContext(),
				Constants.ClientID, "clientid");
		edt_phone.addTextChangedListener(new TextWatcher() {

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

				// The clear button shows only while the field has text: typing "1" shows it and
				// deleting back to "" hides it.
				if (!TextUtils.isEmpty(edt_phone.getText().toString())) {
					iv_cha_phone.setVisibility(View.VISIBLE);
				} else {
					iv_cha_phone.setVisibility(View.GONE);
				}
			}
		});
		edt_password.addTextChangedListener(new TextWatcher() {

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

				if (!TextUtils.isEmpty(edt_password.getText().toString())) {
					iv_cha_password.setVisibility(View.VISIBLE);
				} else {
					iv_cha_password.setVisibility(View.GONE);
				}
			}
		});
		iv_cha_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the field fires afterTextChanged, which hides this clear button again.
				edt_phone.setText("");
			}
		});
		iv_cha_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_password.setText("");
			}
		});

		try {
			appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		edt_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Puts the cursor after any text already present, such as the phone number
					// filled in by onResume.
					edt_phone.setSelection(edt_phone.getText().toString()
							.length());
				}
			}
		});
		edt_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edt_password.setSelection(edt_password.getText().toString()
							.length());
				}
			}
		});
	}

	@Override
	public void initHeadViewData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both this case and the tv_zhuce case open PhoneCode_Activity and differ only in the
		// "tag" extra, "modify" or "regist", which Password_Activity later branches on.
		case R.id.tv_wangjimima: // 忘记密码
			startActivity(new Intent(getApplicationContext(),
					PhoneCode_Activity.class).putExtra("tag", "modify"));
			break;
		case R.id.tv_zhuce: // 注册
			startActivity(new Intent(getApplicationContext(),
					PhoneCode_Activity.class).putExtra("tag", "regist"));
			break;
		case R.id.tv_login: // 登录
			String phoneStr = edt_phone.getText().toString().trim();
			String passwordStr = edt_password.getText().toString().trim();
			// The length is checked after trimming, so "12345 " becomes "12345" with length 5 and
			// is rejected with the toast.
			if (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(passwordStr)
					&& passwordStr.length() >= 6) {
				// The dialog shown here is dismissed in every branch of doLogin's callback and of
				// login's callbacks.
				base_loading.show();
				doLogin(phoneStr, passwordStr);
			} else {
				T.showShort(getApplicationContext(), "请输入正确的密码");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Refills the phone field from the stored Phone value on each resume, including after
		// Password_Activity saves the number following a reset.
		edt_phone.setText((String) SPUtils.get(this, Constants.Phone, ""));
		super.onResume();
	}
	private void doLogin(final String phoneStr, final String passwordStr) {
		SPUtils.put(getApplicationContext(), Constants.Phone, phoneStr);
		// Form body in which only the password goes through Uri.encode; phone, clientId and appVer
		// are concatenated as they are.
		HttpUtils.doPostAsyn(Constants.LoginUrl, "phone=" + phoneStr
				+ "&password=" + Uri.encode(passwordStr) + "&clientId=" + clientId
				+ "&appVer=" + appVer + "&os=" + os,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						// The response is handled on the UI thread because the loading dialog and
						// the views are touched.
						runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											if (!TextUtils.isEmpty(result)) {
												JSONObject loginObject = new JSONObject(
														result);
												// Matches only when status parses as the integer 1;
												// any other value goes to the branch that shows the
												// server message.
												if (loginObject.get("status")
														.equals(1)) {
													// The raw response is kept whole under UserInfo, and
													// single fields are also copied under their own keys
													// below.
													SPUtils.put(
															getApplicationContext(),
															Constants.UserInfo,
															result);
													UserInfoBean userInfoBean = new Gson()
															.fromJson(
																	result,
																	UserInfoBean.class);
													// The + "" turns each field into a string, so a null
													// field is stored as "null".
													SPUtils.put(
															getApplicationContext(),
															Constants.UserId,
															userInfoBean.data.profiles.id
																	+ "");
													SPUtils.put(
															getApplicationContext(),
															Constants.NickName,
															userInfoBean.data.profiles.realName
																	+ "");
													SPUtils.put(
															getApplicationContext(),
															Constants.Avatar,
															userInfoBean.data.profiles.avatar
																	+ "");
													SPUtils.put(
															getApplicationContext(),
															Constants.IsVip,
															userInfoBean.data.profiles.vip
																	+ "");
													SPUtils.put(
															getApplicationContext(),
															Constants.shareCode,
															userInfoBean.data.profiles.shareCode
																	+ "");
													SPUtils.put(
															getApplicationContext(),
															Constants.limitChat,
															userInfoBean.data.limit.chatLimit);
													SPUtils.put(
															getApplicationContext(),
															Constants.limitFollow,
															userInfoBean.data.limit.followLimit);
													SPUtils.put(
															getApplicationContext(),
															Constants.limitPhone,
															userInfoBean.data.limit.phoneLimit);
													SPUtils.put(
															getApplicationContext(),
															Constants.limitProject,
															userInfoBean.data.limit.projectLimit);
													// Each limit's cross message is stored under that
													// limit's key with Constants.Over appended.
													SPUtils.put(
															getApplicationContext(),
															Constants.limitChat
																	+ Constants.Over,
															userInfoBean.data.limit.chatCrossMsg);
													SPUtils.put(
															getApplicationContext(),
															Constants.limitFollow
																	+ Constants.Over,
															userInfoBean.data.limit.followCrossMsg);
													SPUtils.put(
															getApplicationContext(),
															Constants.limitPhone
																	+ Constants.Over,
															userInfoBean.data.limit.phoneCrossMsg);
													SPUtils.put(
															getApplicationContext(),
															Constants.limitProject
																	+ Constants.Over,
															userInfoBean.data.limit.projectCrossMsg);
													// The key is the stored phone followed by "_isseek",
													// so phone P gives "P_isseek"; the value is true
													// only when guideReaded equals "1".
													SPUtils.put(getApplicationContext(), 
															SPUtils.get(getApplicationContext(), Constants.Phone, "")+"_isseek", 
															"1"
															.equals(userInfoBean.data.profiles.guideReaded));
													// The profile id becomes the chat username, and the
													// loading dialog stays open until login's callback
													// dismisses it.
													login(
															userInfoBean.data.profiles.id,
															"IM_PASSWORD_PLACEHOLDER");
												} else {
													base_loading.dismiss();
													// getString throws when the response has no message,
													// and the catch below handles that.
													showNetError(loginObject
															.getString("message"));
												}
											} else {
												base_loading.dismiss();
												showNetError(null);
											}
										} catch (Exception e) {
											// A parse failure or a missing nested field ends here,
											// where the dialog is dismissed but no message is
											// shown.
											base_loading.dismiss();
											e.printStackTrace();
										}
									}
								});
					}
				});
	}

	@Override
	public void setStatus() {
		// From KITKAT up the status bar is made translucent and AndroidBug5497Workaround is
		// applied to this activity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			AndroidBug5497Workaround.assistActivity(this);
		} else {
			setTranslucentStatus(false);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
	}
	/**
	 * Logs in to the chat SDK. On success it loads groups and conversations, records the username
	 * and password in AppUtils' context and opens the main screen. On error it logs the message
	 * and shows a toast.
	 */
	protected void login(final String username, final String pwd) {
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								Log.d("main", "登陆聊天服务器成功！");
								AppUtils.getContext().setUserName(username);
								AppUtils.getContext().setPassword(pwd);
								base_loading.dismiss();
								startActivity(new Intent(getApplicationContext(),MainActivity.class));
								// Closing this screen keeps the back button from returning to it
								// after a successful login.
								Login_Activity.this.finish();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								// The "" prefix makes a null message log as "null".
								L.d("" + message);
								base_loading.dismiss();
								T.showShort(getApplicationContext(), "登录失败");
							}
						});
					}
				});

	}
}
