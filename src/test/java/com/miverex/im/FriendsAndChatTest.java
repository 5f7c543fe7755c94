/*
 * Three paths join the app to the other members: form requests sent with their cookies, the stub's
 * /chat/send and /chat/poll for their chat side, and the app's own screens for 张三. The helpers
 * chain: connect opens a connection and posts a form if one is given, as reads the answer body,
 * and data requires the envelope's status to be 1 and returns its data field. other signs a member
 * in over HTTP and reads the member id from /member/profiles, and both are kept in an Other.
 */
package com.miverex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.R;
import com.miverex.fragment.Wode_XiaoXi_LiaoTian_Fragment;
import com.miverex.fragment.Wode_XiaoXi_ShenQing_Fragment;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.wode.Wode_XiaoXi_List_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_Xiangmu_Detail_Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Friend requests, the messages screen and chat. The app plays one member (张三); the other
 * members are played through the stub directly: their sessions over HTTP, their chat side as
 * clients of the relay (the other device).
 */
public class FriendsAndChatTest extends AppTestBase {

	/** A request sent from a project's detail screen reaches the publisher's applications, once. */
	@Test
	public void friendRequestFromDetailReachesTheOthersApplications() {
		Other wang = other("13900000002", "1", "王五");
		// Publishing as 王五 makes him the project's publisher; the data field of the answer is the
		// new project's id.
		String projectId = data(as(wang.cookie, "/project/publish", "name=" + enc("测试项目"))).toString();
		ZhaoXiangMu_Xiangmu_Detail_Activity detail = detailAsZhang(projectId);

		click(detail, R.id.tv_guanzhu);
		// The request goes out from the app, so 王五's application list is polled until it shows up.
		waitFor("the application", () -> applications(wang).length() == 1);
		assertEquals("张三", applications(wang).optJSONObject(0).optString("realName"));
		// Sent once: a second tap only says so.
		click(detail, R.id.tv_guanzhu);
		waitFor("the requests", () -> true);
		// The second tap must not add a second application.
		assertEquals(1, applications(wang).length());
	}

	/** In the applications tab, agreeing makes both friends; refusing does not. */
	@Test
	public void applicationsTabAgreeMakesFriendsRefuseDoesNot() {
		Other wang = other("13900000002", "3", "王五");
		Other li = other("13900000003", "3", "李四");
		member("13900000001", "123456", "3", "张三");
		signIn("13900000001", "123456");
		String zhang = (String) SPUtils.get(RuntimeEnvironment.getApplication(), Constants.UserId, "");
		// Both requests are sent over HTTP with the others' cookies and name 张三's stored user id.
		as(wang.cookie, "/member/friends/apply", "userId=" + zhang);
		as(li.cookie, "/member/friends/apply", "userId=" + zhang);

		// The app learns of the requests through a message that sets the Info_Updata preference,
		// and waiting on it means the messages screen opens with the red dot showing.
		waitFor("the request's command message", () -> (Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), Constants.Info_Updata, false));
		Wode_XiaoXi_List_Activity messages = open(Wode_XiaoXi_List_Activity.class, new Intent());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.iv_hongdian_guanzhudongtai).getVisibility());
		// Switching to the applications tab hides the dot.
		click(messages, R.id.tv_guide_two);
		assertEquals(View.INVISIBLE, messages.findViewById(R.id.iv_hongdian_guanzhudongtai).getVisibility());
		ListView list = list(messages, Wode_XiaoXi_ShenQing_Fragment.class);
		waitFor("the applications", () -> list.getAdapter().getCount() == 2);
		// Rows show the name masked after its first character, so that masked text is what answer
		// matches.
		answer(list, "王**", R.id.rl_tongyi);
		answer(list, "李**", R.id.rl_jvjue);

		// A separate HTTP session for 张三 lets the test read his applications straight from the
		// stub.
		String zhangSession = session("13900000001", "123456");
		// The applications come back in no fixed order, so both orders are accepted: status 1 for
		// the agreed request and -1 for the refused one.
		waitFor("both answers", () -> statuses(zhangSession).equals("王五 1, 李四 -1") || statuses(zhangSession).equals("李四 -1, 王五 1"));
		assertEquals(1, friends(wang).length());
		assertEquals("张三", friends(wang).optJSONObject(0).optString("realName"));
		JSONArray zhangs = friends(zhangSession);
		assertEquals(1, zhangs.length());
		assertEquals("王五", zhangs.optJSONObject(0).optString("realName"));
		// Refusing leaves 李四 with no friends.
		assertEquals(0, friends(li).length());
	}

	/** From a detail screen 张三 chats with the publisher, whose answer comes back to the chat. */
	@Test
	public void chatFromDetailReachesThePeerAndTheAnswerComesBack() {
		Other wang = other("13900000002", "1", "王五");
		String projectId = data(as(wang.cookie, "/project/publish", "name=" + enc("测试项目"))).toString();
		ZhaoXiangMu_Xiangmu_Detail_Activity detail = detailAsZhang(projectId);

		click(detail, R.id.tv_liaotian);
		Intent started = nextStarted("the chat");
		// The chat is opened with the publisher, so toUserId is 王五's member id.
		assertEquals(wang.id, started.getStringExtra("toUserId"));
		ChatActivity chat = open(ChatActivity.class, started);
		String[] typed = {"你好", "在吗", "项目还招商吗", "方便聊聊"};
		for (String message : typed) {
			type(chat, R.id.et_content, message);
			click(chat, R.id.tv_send);
		}
		// Sends go out asynchronously; 王五's relay poll is awaited until all four have arrived,
		// then they must be in the typed order.
		waitFor("the messages at the peer", () -> poll(wang).length() == typed.length);
		for (int i = 0; i < typed.length; i++) {
			assertEquals("in the order typed", typed[i], poll(wang).optJSONObject(i).optString("body"));
		}
		// 张三's chat address is taken from the sender field the relay recorded, and the answer is
		// sent back to it.
		String zhang = poll(wang).optJSONObject(0).optString("from");

		relaySend(wang, zhang, "收到");
		ListView lv = chat.findViewById(R.id.lv_chat);
		// The answer lands after the four sent messages, at adapter position 4, in the left-hand
		// bubble.
		waitFor("the answer in the chat", () -> lv.getAdapter().getCount() == typed.length + 1);
		View row = lv.getAdapter().getView(typed.length, null, lv);
		assertEquals("收到", ((TextView) row.findViewById(R.id.tv_left_content)).getText().toString());
		// 王五's poll also lists his own answer, which makes five.
		assertEquals(typed.length + 1, poll(wang).length());
	}

	/** The chats tab lists a conversation with its last message and unread count, and notifies. */
	@Test
	public void chatsTabShowsConversationsAndNotifiesNewMessages() {
		Other wang = other("13900000002", "3", "王五");
		member("13900000001", "123456", "3", "张三");
		signIn("13900000001", "123456");
		String zhang = (String) SPUtils.get(RuntimeEnvironment.getApplication(), Constants.UserId, "");
		Wode_XiaoXi_List_Activity messages = open(Wode_XiaoXi_List_Activity.class, new Intent());
		ListView list = list(messages, Wode_XiaoXi_LiaoTian_Fragment.class);

		// Two messages from 王五 to 张三 go through the relay, as his device would send them.
		relaySend(wang, zhang, "在吗");
		relaySend(wang, zhang, "看看项目");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> {
			// Notification 341 has to carry the text of the latest message.
			Notification n = shadowOf(nm).getNotification(341);
			return n != null && "看看项目".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		waitFor("the conversation", () -> list.getAdapter().getCount() == 1
				&& "王五".equals(text(list, 0, R.id.tv_name)) && "2".equals(text(list, 0, R.id.tv_weidu)));
		assertEquals("看看项目", text(list, 0, R.id.tv_content));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(wang.id, nextStarted("the chat").getStringExtra("toUserId"));
	}

	// ------------------------------------------------------------------ the app's side

	private ZhaoXiangMu_Xiangmu_Detail_Activity detailAsZhang(String projectId) {
		member("13900000001", "123456", "3", "张三");
		signIn("13900000001", "123456");
		ZhaoXiangMu_Xiangmu_Detail_Activity detail = open(ZhaoXiangMu_Xiangmu_Detail_Activity.class,
				new Intent().putExtra(Constants.Id, projectId));
		// The detail loads asynchronously; its projectDetailBean field, read by reflection, being
		// set marks the load as done.
		waitFor("the detail", () -> ReflectionHelpers.getField(detail, "projectDetailBean") != null);
		return detail;
	}

	private static ListView list(FragmentActivity activity, Class<? extends Fragment> type) {
		// Pages are added by the pager's layout pass, which runs as the looper's clock moves on.
		waitFor("the " + type.getSimpleName(), () -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				// Each fragment's list is the view with id android.R.id.list inside its root view.
				return f.getView().findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(ListView list, int position, int id) {
		TextView view = list.getAdapter().getView(position, null, list).findViewById(id);
		// Returns null for a hidden view, so a hidden label never equals an expected text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Taps agree or refuse on the named row, then the dialog's confirm. */
	private static void answer(ListView list, String name, int button) {
		// A fresh row view is built for each position, and the button inside it is clicked, then
		// the latest dialog's confirm, which sends the answer.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				assertTrue(row.findViewById(button).performClick());
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog.findViewById(R.id.tv_dialog_sure).performClick());
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	// ------------------------------------------------------------------ the other members

	private static class Other {
		/**
		 * cookie is the name=value part of the session cookie; id is the member id read from the
		 * profile.
		 */
		String cookie, id;
	}

	/**
	 * Every other member gets the password 123456, is signed in over HTTP, and has the id read
	 * from data.profiles.id.
	 */
	private Other other(String phone, String type, String realName) {
		member(phone, "123456", type, realName);
		Other o = new Other();
		o.cookie = session(phone, "123456");
		o.id = ((JSONObject) data(as(o.cookie, "/member/profiles", ""))).optJSONObject("profiles").optString("id");
		return o;
	}

	private String session(String phone, String password) {
		try {
			HttpURLConnection c = connect("/member/signin", null, "phone=" + phone + "&password=" + password + "&clientId=c");
			// Reading the response body completes the exchange before the Set-Cookie header is
			// taken.
			c.getInputStream().readAllBytes();
			String cookie = c.getHeaderField("Set-Cookie");
			// Keeps the part before the first ';', dropping attributes; for example "sid=x;
			// Path=/" gives "sid=x".
			return cookie.substring(0, cookie.indexOf(';'));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private JSONArray applications(Other o) {
		return applications(o.cookie);
	}

	private JSONArray applications(String cookie) {
		// This list holds the requests the member has received, as the tests above read it.
		return (JSONArray) data(as(cookie, "/member/follow/dynamics", "referId="));
	}

	/** The member's applications as "name status" pairs. */
	private String statuses(String cookie) {
		// Joined as "name status" pairs separated by ", ", for example "王五 1, 李四 -1".
		JSONArray rows = applications(cookie);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			b.append(i > 0 ? ", " : "").append(rows.optJSONObject(i).optString("realName")).append(' ').append(rows.optJSONObject(i).optString("status"));
		}
		return b.toString();
	}

	private JSONArray friends(Other o) {
		return friends(o.cookie);
	}

	private JSONArray friends(String cookie) {
		return (JSONArray) data(as(cookie, "/member/myself/followed", "referId="));
	}

	private JSONArray poll(Other o) {
		// The relay is polled by member id with no cookie and after=0; the tests count what it
		// returns, which includes messages the member sent as well as received.
		return (JSONArray) data(as(null, "/chat/poll?user=" + o.id + "&after=0", null));
	}

	private void relaySend(Other from, String to, String body) {
		// The message id is the body plus System.nanoTime, so two identical texts still get
		// different ids; time is the wall clock in milliseconds.
		data(as(null, "/chat/send", "from=" + from.id + "&to=" + to + "&msgId=" + enc(body + System.nanoTime())
				+ "&type=txt&body=" + enc(body) + "&time=" + System.currentTimeMillis()));
	}

	private String as(String cookie, String path, String form) {
		try {
			return new String(connect(path, cookie, form).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private HttpURLConnection connect(String path, String cookie, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// With a form the request becomes a URL-encoded POST; without one it stays a GET.
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	private static Object data(String answer) {
		try {
			JSONObject o = new JSONObject(answer);
			// The whole answer is the failure message, so a refused envelope shows the server's
			// reply.
			assertEquals(answer, 1, o.getInt("status"));
			return o.get("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
