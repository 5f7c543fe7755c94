package com.miverex.im;

import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.miverex.utils.SPUtils;

/**
 * 应用的环信帮助类
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/**
	 * Besides the base setup, listens for new messages for the whole app: while no screen of the
	 * app is shown, each one becomes a notification. On screen, the message list page notifies.
	 * A command message's action (Constants.Project_Updata, Brand_Updata, Info_Updata…) is stored
	 * as true, which shows the red dots.
	 */
	@Override
	public synchronized boolean onInit(Context context) {
		if (!super.onInit(context)) {
			return false;
		}
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				if (!EasyUtils.isAppRunningForeground(appContext)) {
					getNotifier().onNewMsg((EMMessage) event.getData());
				}
			}
		}, new EMNotifierEvent.Event[] {EMNotifierEvent.Event.EventNewMessage});
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				CmdMessageBody body = (CmdMessageBody) ((EMMessage) event.getData()).getBody();
				SPUtils.put(appContext, body.action, true);
			}
		}, new EMNotifierEvent.Event[] {EMNotifierEvent.Event.EventNewCMDMessage});
		return true;
	}
}
