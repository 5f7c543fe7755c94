/*
 * Handles broadcasts from the push SDK. For a pass-through message it sends a feedback receipt,
 * parses the payload as JSON into a PushBean, and posts a notification whose tap opens a detail
 * screen chosen by modelType, or the app's launch intent otherwise. For a client-id broadcast it
 * stores the id through SPUtils. The notification manager, package name and Random are filled on
 * the first broadcast and reused on later ones by the same receiver instance.
 */
package com.miverex.getui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.miverex.bean.PushBean;
import com.miverex.utils.Constants;
import com.miverex.utils.L;
import com.miverex.utils.SPUtils;
import com.miverex.zhaopinpai.ZhaoPinPai_Pinpai_Detail_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_Xiangmu_Detail_Activity;
import com.miverex.zixun.ZiXun_Detail_Activity;

import java.util.Random;

/**
 * 自定义个推消息广播接收器,用于接收个推发送过来的广播并处理
 */
@SuppressLint("NewApi")
public class PushReceiver extends BroadcastReceiver {
	private NotificationManager notificationManager;
	private String packageName;
	private Random random;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			if (packageName == null) {
				packageName = context.getApplicationInfo().packageName;
			}
			if (random == null) {
				random = new Random();
			}
			
			Bundle bundle = intent.getExtras();
			// Action values other than the two cases fall to default and do nothing; if the intent
			// has no extras the call throws and the outer catch drops the broadcast.
			switch (bundle.getInt("action")) {
			case 10001:	//透传方式传送数据
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// 第三方回执接口调用
				PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				
				// Without a payload no notification is posted, though the feedback receipt has
				// already been sent.
				if(payload!=null){
					String data = new String(payload);
					L.d("data======="+data);
					
					PushBean pushBean = null;
					// A payload that fails to parse leaves pushBean null, so the notification
					// still posts with empty text and the launch intent.
					try {
						Gson gson = new Gson();
						pushBean = gson.fromJson(data, PushBean.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// 创建通知
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
							.setSmallIcon(context.getApplicationInfo().icon)
							.setWhen(System.currentTimeMillis());

					// Each matching modelType branch below replaces this default target and passes
					// the first modelAttrs element as the id; types 1 and 2 both open
					// ZiXun_Detail_Activity and differ only in showText.
					Intent msgIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					if(pushBean!=null && "1".equals(pushBean.modelType)){
						msgIntent = new Intent(context,ZiXun_Detail_Activity.class);
						msgIntent.putExtra(Constants.Id, pushBean.modelAttrs.get(0));
						msgIntent.putExtra("showText", true);
					}
					if(pushBean!=null && "2".equals(pushBean.modelType)){
						msgIntent = new Intent(context,ZiXun_Detail_Activity.class);
						msgIntent.putExtra(Constants.Id, pushBean.modelAttrs.get(0));
						msgIntent.putExtra("showText", false);
					}
					if(pushBean!=null && "3".equals(pushBean.modelType)){
						msgIntent = new Intent(context,ZhaoPinPai_Pinpai_Detail_Activity.class);
						msgIntent.putExtra(Constants.Id, pushBean.modelAttrs.get(0));
					}
					if(pushBean!=null && "4".equals(pushBean.modelType)){
						msgIntent = new Intent(context,ZhaoXiangMu_Xiangmu_Detail_Activity.class);
						msgIntent.putExtra(Constants.Id, pushBean.modelAttrs.get(0));
					}

					String tickerText = "招集了";
					CharSequence contentTitle = "招集了";
					CharSequence contentText = pushBean!=null?pushBean.title : "";

					// nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so adding 1 yields 1 to
					// Integer.MAX_VALUE without overflow; one number serves as both request code
					// and notification id, so with FLAG_UPDATE_CURRENT pushes keep separate extras
					// unless the random values collide.
					int notifyID = random.nextInt(Integer.MAX_VALUE) + 1;
					PendingIntent contentIntent = PendingIntent.getActivity(context, notifyID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					mBuilder.setContentTitle(contentTitle);
					mBuilder.setTicker(tickerText);
					mBuilder.setContentText(contentText);
					mBuilder.setContentIntent(contentIntent);
					
					Notification notification = mBuilder.build();
					// Auto-cancel removes the notification on tap; defaults is assigned rather
					// than ORed, so only the sound default applies.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_SOUND; // 设置通知的其他属性
					notificationManager.notify(notifyID, notification);
				}
				break;

			case 10002: //获取到CID
				String cid = bundle.getString("clientid");
				SPUtils.put(context, Constants.ClientID, cid);
				L.d("==========================================="+cid);
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	
	}

}
