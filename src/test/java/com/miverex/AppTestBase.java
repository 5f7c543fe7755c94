package com.miverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miverex.activity.Login_Activity;
import com.miverex.stub.StubServer;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part for the job tests: a fresh stub server on loopback for each test, the app pointed
 * at it, and ways to let the app's request threads and main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		Constants.Server_Url = server.url();
		Constants.App_detailUrl = server.url() + "/yyb_app_detail.jsp";
		// Frames wait for the looper's clock: else the loading dialog's endless spinner keeps idleFor busy.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the request threads and the main looper run until the condition holds (30 s at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent nextStarted(String what) {
		Intent[] started = new Intent[1];
		waitFor(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Builds, creates and resumes the activity an intent names. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The splash stores the city and dict lists; the option lists are built from them afresh. It is
	 * waited out, so that its own next screen (and its logout when not signed in) comes before the test's steps.
	 */
	protected static void splash() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		waitFor("the cached city and dict lists", () -> !"".equals(SPUtils.get(RuntimeEnvironment.getApplication(), Constants.CityListUrl, ""))
				&& !"".equals(SPUtils.get(RuntimeEnvironment.getApplication(), Constants.DictListUrl, "")) && welcome.isFinishing());
		for (String f : new String[] {"dictMap", "dictNameMap"}) {
			java.lang.reflect.Field field = Constants.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The cached city list with 朝阳区 after 北京市 in the group 北京市. */
	protected static void beijingWithADistrict() {
		JsonObject cities = JsonParser.parseString((String) SPUtils.get(RuntimeEnvironment.getApplication(), Constants.CityListUrl, "")).getAsJsonObject();
		JsonObject district = new JsonObject();
		district.addProperty("id", "110105");
		district.addProperty("name", "朝阳区");
		cities.getAsJsonObject("data").getAsJsonArray("cityList").get(0).getAsJsonArray().add(district);
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.CityListUrl, cities.toString());
	}

	/** In the region filter under root, the row after 北京市 in the group 北京市 shows and picks 朝阳区. */
	protected static void pickBeijingDistrict(View root) {
		root.findViewById(R.id.rl_quyu).performClick();
		ExpandableListView beijing = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.elv);
		assertEquals("朝阳区", ((TextView) beijing.getExpandableListAdapter().getChildView(0, 1, true, null, beijing)
				.findViewById(R.id.tv_name)).getText().toString());
		beijing.performItemClick(new View(root.getContext()), beijing.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		assertEquals("朝阳区", ((TextView) root.findViewById(R.id.tv_one)).getText().toString());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
	}

	/** A member registered on the stub as the sign-up screens do it (SMS code, then sign-up). */
	protected void member(String phone, String password, String type, String realName) {
		post("/smsCode/send", "phone=" + phone);
		post("/member/signup", "phone=" + phone + "&password=" + password + "&smsCode=" + server.lastSmsCode(phone)
				+ "&type=" + type + "&clientId=c&realName=" + enc(realName));
	}

	/** Signs in through the login screen, as a person would, and returns once the main screen is started. */
	protected void signIn(String phone, String password) {
		Login_Activity login = open(Login_Activity.class, new Intent());
		type(login, R.id.edt_phone, phone);
		type(login, R.id.edt_password, password);
		click(login, R.id.tv_login);
		Intent main = nextStarted("the main screen after sign-in");
		assertTrue(main.getComponent().getClassName().endsWith("MainActivity"));
	}

	protected String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * A member of type 1 (project) or 2 (brand) who signs in and publishes one on the stub, as the
	 * publish screens send it; returns the new id.
	 */
	protected String publish(String phone, String kind, String form) {
		member(phone, "123456", "project".equals(kind) ? "1" : "2", "发布人" + phone.substring(phone.length() - 2));
		try {
			HttpURLConnection in = (HttpURLConnection) new URL(server.url() + "/member/signin?phone=" + phone
					+ "&password=123456&clientId=c").openConnection();
			in.getInputStream().readAllBytes();
			String cookie = in.getHeaderField("Set-Cookie").split(";")[0];
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + kind + "/publish").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Cookie", cookie);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return JsonParser.parseString(answer).getAsJsonObject().get("data").getAsString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
