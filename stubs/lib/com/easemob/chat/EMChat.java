/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob.chat), which no package
 * registry serves. Starts the chat: the foreground count and the automatic login of the user who
 * was logged in last.
 */
package com.easemob.chat;

import android.app.Application;
import android.content.Context;

import com.easemob.util.EasyUtils;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EasyUtils.watch((Application) context.getApplicationContext());
		EMChatManager.getInstance().init(context);
	}

	/** With debug on, the chat traffic and its failures go to the log. */
	public void setDebugMode(boolean debugMode) {
		EMChatManager.getInstance().debugMode = debugMode;
	}
}
