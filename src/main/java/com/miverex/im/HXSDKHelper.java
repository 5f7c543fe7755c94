/*
 * Base chat helper that publishes itself as a static singleton when constructed. onInit keeps the
 * application context and creates the HXNotifier; the getters, setters and getNotifier all depend
 * on it, so onInit must run first. The chat ID and password live in SharedPreferences through
 * SPUtils, and logout blanks them only when the sign-out succeeds.
 */
package com.miverex.im;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.miverex.utils.SPUtils;

/**
 * 环信帮助类: 保存聊天账号和密码, 退出登录, 新消息通知
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context appContext;

	private HXNotifier notifier;

	/**
	 * The one instance is the one MyApplication creates; getInstance answers it from then on.
	 */
	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		// The application context outlives any screen, so the notifier and preference calls do not
		// hold an activity.
		appContext = context.getApplicationContext();
		notifier = new HXNotifier(appContext);
		return true;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public String getHXId() {
		// Empty string when nothing has been saved, and again after a successful logout.
		return (String) SPUtils.get(appContext, "hxId", "");
	}

	public void setHXId(String hxId) {
		SPUtils.put(appContext, "hxId", hxId);
	}

	public String getPassword() {
		return (String) SPUtils.get(appContext, "hxPassword", "");
	}

	public void setPassword(String password) {
		SPUtils.put(appContext, "hxPassword", password);
	}

	/**
	 * 退出聊天服务器, 成功后清除保存的账号和密码
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				setHXId("");
				setPassword("");
				// The caller's callback may be null; each forwarding step checks it separately.
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
