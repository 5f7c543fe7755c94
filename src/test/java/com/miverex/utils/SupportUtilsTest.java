package com.miverex.utils;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.miverex.application.MyApplication;
import com.miverex.utils.cookie.Cookie_SaveUtils;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BestMatchSpec;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens rest on: time formats, phone and e-mail checks, the stored values and
 * the session cookie kept over a restart. MyApplication is made without its onCreate (no SDKs
 * start) on top of the test application, as AppUtils hands it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportUtilsTest {

	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		app = new MyApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(app, RuntimeEnvironment.getApplication());
		AppUtils.setContext(app);
	}

	@Test
	public void formatsServerTimesAsTheScreensAsk() {
		assertEquals("2016/05/20 14:30", Utils.getFormDataTime("20160520143005", "$1/$2/$3 $4:$5"));
		assertEquals("2016/05/20", Utils.getFormDataTime("20160520143005", "$1/$2/$3"));
		assertEquals("05-20 14:30", Utils.getFormDataTime("20160520143005", "$2-$3 $4:$5"));
		// vipExpireTime is a plain yyyyMMdd date
		assertEquals("2017年01月31日", Utils.getFormDataTime("20170131", "$1年$2月$3日"));
	}

	@Test
	public void checksPhoneAndEmail() {
		assertTrue(Utils.isPhone("13800138000"));
		assertFalse(Utils.isPhone("12800138000"));
		assertFalse(Utils.isPhone("1380013800"));
		assertFalse(Utils.isPhone("138001380001"));
		assertTrue(Utils.isValidEmail("li.ming@example.com"));
		assertFalse(Utils.isValidEmail("li.ming@example"));
		assertFalse(Utils.isValidEmail("li.ming.example.com"));
	}

	@Test
	public void keepsEachValueType() {
		SPUtils.put(app, Constants.UserId, "42");
		SPUtils.put(app, Constants.FirstOpen, false);
		SPUtils.put(app, Constants.limitPhone, 5);
		SPUtils.put(app, "long", 7L);
		SPUtils.put(app, "float", 1.5f);
		// a null (the boot advert's absent vip, a missing limit) keeps what was stored
		SPUtils.put(app, Constants.limitPhone, null);
		assertEquals("42", SPUtils.get(app, Constants.UserId, ""));
		assertEquals(false, SPUtils.get(app, Constants.FirstOpen, true));
		assertEquals(5, SPUtils.get(app, Constants.limitPhone, 0));
		assertEquals(7L, SPUtils.get(app, "long", 0L));
		assertEquals(1.5f, SPUtils.get(app, "float", 0f));
		assertEquals(10, SPUtils.get(app, Constants.limitProject, 10));
	}

	@Test
	public void sessionCookieSurvivesRestart() {
		BasicClientCookie cookie = new BasicClientCookie("stockUserCookie", "s3ss10n");
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		// as HttpUtils keeps a new session cookie
		Cookie_SaveUtils.getCookie_SaveUtils().addCookie(cookie);
		SPUtils.put(app, Constants.Cookie_Name, cookie.getName());
		SPUtils.put(app, Constants.Cookie_Domain, cookie.getDomain());

		// as MyApplication.onCreate reads it on the next start
		Cookie restored = Cookie_SaveUtils.getCookie_SaveUtils().getCookie((String) SPUtils.get(app, Constants.Cookie_Name, "")
				+ (String) SPUtils.get(app, Constants.Cookie_Domain, ""));
		assertEquals("stockUserCookie", restored.getName());
		assertEquals("s3ss10n", restored.getValue());
		// and the request client sends it to the server again
		assertTrue(new BestMatchSpec().match(restored, new CookieOrigin("127.0.0.1", 8080, "/member/profiles", false)));
	}
}
