/*
 * Feeds push messages to the app as broadcasts shaped like the push service's and checks the
 * notifications that result. It checks their text and which screen a tap opens; the screen is
 * chosen by the payload's modelType, and the first modelAttrs entry is passed on as the id. push
 * sends one message and returns the notifications then shown, and opens reads the intent a
 * notification would launch.
 */
package com.miverex.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.R;
import com.miverex.utils.Constants;
import com.miverex.zixun.ZiXun_Detail_Activity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushReceiverTest extends AppTestBase {

	/** Hands a payload to the app as the push service does, and returns the notifications it shows. */
	private static List<Notification> push(String payload) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.igexin.sdk.action.com.miverex").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1");
		if (payload != null) {
			// The payload goes in as UTF-8 bytes; with null the broadcast carries no payload extra
			// at all, the case expected to show nothing.
			intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means the returned list holds only what this one push produced.
		manager.cancelAll();
		app.sendBroadcast(intent);
		// Delivery of the broadcast runs on the main looper, so the looper is idled before the
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(manager).getAllNotifications();
	}

	private static Intent opens(Notification n) {
		// The intent saved inside the notification's pending intent is what a tap would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void pushedArticleShowsANotificationThatOpensIt() {
		List<Notification> shown = push("{\"title\":\"商业地产招商新趋势\",\"modelType\":\"1\",\"modelAttrs\":[\"101\"]}");
		assertEquals(1, shown.size());
		assertEquals("商业地产招商新趋势", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The detail screen is opened with the notification's own intent, so it loads the article
		// named in modelAttrs.
		ZiXun_Detail_Activity detail = open(ZiXun_Detail_Activity.class, opens(shown.get(0)));
		waitFor("the article's text", () -> ((TextView) detail.findViewById(R.id.tv_content)).getText().length() > 0);
		assertEquals("商业地产招商新趋势", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void modelTypePicksTheScreenAndNoPayloadShowsNothing() {
		assertEquals(0, push(null).size());
		String[][] cases = {{"2", "ZiXun_Detail_Activity"}, {"3", "ZhaoPinPai_Pinpai_Detail_Activity"},
				{"4", "ZhaoXiangMu_Xiangmu_Detail_Activity"}, {"9", "WelcomeActivity"}};
		for (int i = 0; i < cases.length; i++) {
			List<Notification> shown = push("{\"title\":\"t\",\"modelType\":\"" + cases[i][0] + "\",\"modelAttrs\":[\"x" + i + "\"]}");
			assertEquals(1, shown.size());
			Intent target = opens(shown.get(0));
			assertTrue(cases[i][0] + " -> " + target.getComponent(), target.getComponent().getClassName().endsWith(cases[i][1]));
			// The last case, modelType "9", opens the splash screen and carries no id, so the id
			// is checked only for the first three cases.
			if (i < 3) {
				assertEquals("x" + i, target.getStringExtra(Constants.Id));
			}
		}
		// A payload with no title gives an intent whose showText extra is false.
		assertEquals(false, opens(push("{\"modelType\":\"2\",\"modelAttrs\":[\"102\"]}").get(0)).getBooleanExtra("showText", true));
	}
}
