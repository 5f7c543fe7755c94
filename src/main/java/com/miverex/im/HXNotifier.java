/*
 * Builds and posts one chat-message notification. Tapping it opens the message list page with
 * isForeground set. Each call makes sure the channel exists on API 26+, builds an auto-cancelling
 * notification from the message's time and text, and posts it under the fixed ID, so a later
 * message overwrites the earlier one instead of stacking.
 */
package com.miverex.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.miverex.wode.Wode_XiaoXi_List_Activity;

/**
 * 新消息通知: 点击打开我的消息页(isForeground=true, 返回时先去首页)
 */
public class HXNotifier {

	/** One notification for all chat messages; a newer message replaces it. */
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat";

	private final Context appContext;

	public HXNotifier(Context appContext) {
		this.appContext = appContext;
	}

	public synchronized void onNewMsg(EMMessage message) {
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// API 26+ shows nothing without a channel; registering the same channel ID again does
			// not add a second channel, so doing it on every message is enough.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent msgIntent = new Intent(appContext, Wode_XiaoXi_List_Activity.class)
				.putExtra("isForeground", true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using NOTIFY_ID as the request code together with FLAG_UPDATE_CURRENT reuses one
		// PendingIntent and refreshes its extras on each message.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, msgIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(appContext, CHANNEL_ID)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setWhen(message.getMsgTime())
				.setTicker("您有一条新消息")
				.setContentTitle("您有一条新消息")
				.setContentText(((TextMessageBody) message.getBody()).getMessage())
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		manager.notify(NOTIFY_ID, notification);
	}
}
