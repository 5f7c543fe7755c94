/*
 * Drives sign-in against the test server stub and checks what it leaves behind: stored member
 * fields, the chat login, a session that survives a simulated restart, and the heartbeat and open
 * count it reports. It also checks the refusals for an empty or a wrong password. Each test first
 * sets the member up with member, then goes through signIn or the login screen itself.
 */
package com.miverex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.WelcomeActivity;
import com.miverex.application.MyApplication;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.utils.cookie.Cookie_SaveUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void signInStoresUserKeepsSessionAndSignsIntoChat() {
		// The password holds '&', which would split a form field, so it reaches member through
		// enc, while signIn gets the plain text as typed.
		member("13800000001", enc("secret&1"), "3", "张三");
		signIn("13800000001", "secret&1");
		MyApplication app = MyApplication.getInstance();
		String id = (String) SPUtils.get(app, Constants.UserId, "");
		assertTrue(id.length() > 0);
		assertEquals("张三", SPUtils.get(app, Constants.NickName, ""));
		assertEquals(5, SPUtils.get(app, Constants.limitChat, -1));
		assertEquals("chat signed in as the member", id, app.getUserName());

		// a restart: the cookie read back as MyApplication.onCreate does, then the splash
		app.cookie = null;
		app.cookie = Cookie_SaveUtils.getCookie_SaveUtils().getCookie((String) SPUtils.get(app, Constants.Cookie_Name, "")
				+ (String) SPUtils.get(app, Constants.Cookie_Domain, ""));
		// With the cookie restored, the splash has to route to MainActivity rather than back to
		// sign-in.
		open(WelcomeActivity.class, new Intent());
		Intent next = nextStarted("the screen after the splash");
		assertEquals("the session is live: main screen", MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void heartbeatAndOpenCountReachTheStub() {
		member("13800000002", "secret2", "3", "李四");
		signIn("13800000002", "secret2");
		String id = (String) SPUtils.get(RuntimeEnvironment.getApplication(), Constants.UserId, "");
		// Moves the main looper's clock on by the heartbeat delay so the scheduled heartbeat runs
		// and the stub records it under the member's id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.HertDelayTime));
		waitFor("a heartbeat of the signed-in member", () -> server.heartbeat(id) != null);
		// The single sign-in counts as exactly one app open at the stub.
		assertEquals(1, server.appOpens());
	}

	@Test
	public void emptyOrWrongPasswordIsRefused() {
		member("13800000003", "secret3", "3", "王五");
		Login_Activity login = open(Login_Activity.class, new Intent());
		type(login, R.id.edt_phone, "13800000003");
		type(login, R.id.edt_password, "");
		click(login, R.id.tv_login);
		// The empty password is refused on the device, so the toast is checked at once without
		// waiting for the server.
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.edt_password, "wrong-password");
		click(login, R.id.tv_login);
		// The wrong password does reach the server, so its message arrives later and is awaited,
		// and no next screen may have started.
		waitFor("the server's message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
