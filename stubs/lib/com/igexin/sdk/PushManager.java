/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no package registry serves.
 * The real SDK starts a push service that keeps a connection to the push server. There is no
 * push server here: initialize starts nothing, and a receipt for a delivered message has nowhere
 * to go, so sendFeedbackMessage reports it as not sent.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private Context context;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return false;
	}
}
