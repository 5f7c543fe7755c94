/*
 * Exercises the moments feed: liking, replying and replying to a reply, deleting, viewing and
 * saving photos, publishing with pictures, paging one's own list, and refusing blank text or
 * masking numbers in it. Members and their posts are set up over HTTP with session and call, which
 * send the member's cookie and unwrap the JSON answer with Gson, and befriend links two members
 * through the apply and agree endpoints. The app side signs in through signIn, and momentsTab,
 * row, clickItem and confirm drive the moments fragment and its dialogs.
 */
package com.miverex.pengyouquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.activity.BigPhotoViewPagerActivity;
import com.miverex.fragment.PengYouQuan_Fragment;
import com.miverex.utils.Constants;
import com.miverex.wode.Wode_TadeJiBenXinxi_TouZiRen_Activity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.fireking.app.imagelib.entity.ImageBean;
import org.fireking.app.imagelib.widget.PicSelectActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PengYouQuanTest extends AppTestBase {

	/** Signs a member in over HTTP; returns {cookie, member id}. */
	private String[] session(String phone, String password) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/member/signin").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("phone=" + phone + "&password=" + password + "&clientId=c").getBytes(StandardCharsets.UTF_8));
			}
			// Only the name=value part before the first ';' is kept as the cookie, and the member
			// id comes from the sign-in answer's data.profiles.id.
			String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
			JsonObject body = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			return new String[]{cookie, body.getAsJsonObject("data").getAsJsonObject("profiles").get("id").getAsString()};
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A request with a member's session; returns the envelope. */
	private JsonObject call(String[] who, String method, String path, String form) {
		try {
			// For GET the form becomes the query string and for POST it is written as the body, so
			// the same form text works for both.
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path
					+ ("GET".equals(method) ? "?" + form : "")).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Cookie", who[0]);
			if ("POST".equals(method)) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void befriend(String[] from, String[] to) {
		assertEquals(1, call(from, "POST", "/member/friends/apply", "userId=" + to[1]).get("status").getAsInt());
		// The receiver takes the referId of the first request in its list as the record to agree
		// to, so befriend relies on that request being first.
		String recordId = call(to, "GET", "/member/follow/dynamics", "referId=").getAsJsonArray("data")
				.get(0).getAsJsonObject().get("referId").getAsString();
		assertEquals(1, call(to, "POST", "/member/friends/agree", "recordId=" + recordId).get("status").getAsInt());
	}

	private JsonArray moments(String[] who, String path) {
		// No test here publishes more than 13 moments, so one call with limit=50 sees all of them.
		return call(who, "GET", path, "referId=&limit=50").getAsJsonArray("data");
	}

	/** The moments tab of the main screen, once its list shows n rows. */
	private PengYouQuan_Fragment momentsTab(MainActivity main, int n) {
		main.findViewById(R.id.rb_fragment_pengyouquan).performClick();
		PengYouQuan_Fragment tab = null;
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			// If more than one moments fragment is attached, the last one found is used; the row
			// count is then awaited because the list fills asynchronously.
			tab = f instanceof PengYouQuan_Fragment ? (PengYouQuan_Fragment) f : tab;
		}
		ListView list = tab.getView().findViewById(android.R.id.list);
		waitFor(n + " moments", () -> list.getAdapter().getCount() == n);
		return tab;
	}

	private static View row(PengYouQuan_Fragment tab, int position) {
		ListView list = tab.getView().findViewById(android.R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickItem(AdapterView<?> view, int position) {
		// Only the position is given; no row view is passed to the click.
		view.performItemClick(null, position, 0);
	}

	private static void confirm() {
		// Confirms whichever alert dialog was shown last, so it has to follow the click that
		// opened it.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_sure).performClick();
	}

	@Test
	public void momentsListOfMemberAndFriends() throws Exception {
		member("13800000001", "secret1", "1", "甲");
		member("13800000002", "secret2", "3", "乙");
		String[] a = session("13800000001", "secret1");
		String[] b = session("13800000002", "secret2");
		// 乙 applies and 甲 agrees, which puts 乙's moments in 甲's feed.
		befriend(b, a);
		call(b, "POST", "/dynamics/publish", "dynamics=乙的动态&type=1&imageUrls[]=" + server.url() + "/img/p1&imageUrls[]=" + server.url() + "/img/p2");
		call(a, "POST", "/dynamics/publish", "dynamics=甲的动态&type=1");
		String bMoment = moments(b, "/dynamics/myself").get(0).getAsJsonObject().get("dynamicId").getAsString();
		// 乙 replies to his own moment, so it has one reply before the app opens.
		call(b, "POST", "/dynamics/reply", "content=乙说&dynamicsId=" + bMoment + "&replyTo=&fid=");

		signIn("13800000001", "secret1");
		MainActivity main = open(MainActivity.class, new Intent());
		// Two moments are shown: 甲's, published last, at row 0 and 乙's at row 1.
		PengYouQuan_Fragment tab = momentsTab(main, 2);
		assertEquals("甲的动态", ((TextView) row(tab, 0).findViewById(R.id.tv_content)).getText().toString());

		// Like on, then off.
		row(tab, 1).findViewById(R.id.iv_shoucang).performClick();
		// The server's liked flag is checked alongside the like strip in the row.
		waitFor("liked", () -> moments(a, "/dynamics/list").get(1).getAsJsonObject().get("liked").getAsString().equals("true"));
		waitFor("like strip", () -> row(tab, 1).findViewById(R.id.hlistview).getVisibility() == View.VISIBLE);
		row(tab, 1).findViewById(R.id.iv_shoucang).performClick();
		waitFor("unliked", () -> row(tab, 1).findViewById(R.id.hlistview).getVisibility() == View.GONE);
		assertEquals("false", moments(a, "/dynamics/list").get(1).getAsJsonObject().get("liked").getAsString());

		// Reply to the moment, then to 乙's reply.
		row(tab, 1).findViewById(R.id.iv_pinglun).performClick();
		tab.edt_content.setText("甲说");
		tab.getView().findViewById(R.id.btn_send).performClick();
		ListView[] replies = new ListView[1];
		// The one-slot array lets the lambda keep the latest reply list, which now holds 乙's reply
		// and 甲's new one.
		waitFor("reply", () -> (replies[0] = row(tab, 1).findViewById(android.R.id.list)).getAdapter().getCount() == 2);
		clickItem(replies[0], 0);
		// Tapping 乙's reply makes the next send a reply to 乙, shown in the hint.
		assertEquals("回复乙", tab.edt_content.getHint().toString());
		tab.edt_content.setText("再回乙");
		tab.getView().findViewById(R.id.btn_send).performClick();
		waitFor("reply to reply", () -> (replies[0] = row(tab, 1).findViewById(android.R.id.list)).getAdapter().getCount() == 3);
		View answer = replies[0].getAdapter().getView(2, null, replies[0]);
		assertEquals("乙", ((TextView) answer.findViewById(R.id.tv_to_name)).getText().toString());
		// The delete button is hidden on the first reply, which is 乙's.
		assertEquals(View.GONE, replies[0].getAdapter().getView(0, null, replies[0]).findViewById(R.id.tv_delete).getVisibility());
		// The row, measured as the moments list measures it, lays out all three replies.
		View shown = row(tab, 1);
		// The row is measured 480 pixels wide with unbounded height, and its nested list must then
		// lay out all three replies as children.
		shown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		shown.layout(0, 0, 480, shown.getMeasuredHeight());
		assertEquals(3, ((ListView) shown.findViewById(android.R.id.list)).getChildCount());

		// Delete one's own reply, then one's own moment.
		answer.findViewById(R.id.tv_delete).performClick();
		confirm();
		waitFor("reply deleted", () -> ((ListView) row(tab, 1).findViewById(android.R.id.list)).getAdapter().getCount() == 2);
		assertEquals(2, moments(a, "/dynamics/list").get(1).getAsJsonObject().getAsJsonArray("replyList").size());
		// Row 1 is 乙's moment, which shows no delete button to 甲.
		assertEquals(View.GONE, row(tab, 1).findViewById(R.id.tv_delete).getVisibility());
		// Row 0 is 甲's moment; once it is deleted only 乙's remains, now at row 0.
		row(tab, 0).findViewById(R.id.tv_delete).performClick();
		confirm();
		waitFor("moment deleted", () -> ((ListView) tab.getView().findViewById(android.R.id.list)).getAdapter().getCount() == 1);
		assertEquals(1, moments(a, "/dynamics/list").size());

		// The photos large from the one tapped, saved or told why not, and the poster's profile.
		clickItem(row(tab, 0).findViewById(R.id.gv_pictures), 1);
		Intent big = nextStarted("the big photos");
		assertEquals(server.url() + "/img/p1", big.getStringArrayListExtra(Constants.ImageUrls).get(0));
		BigPhotoViewPagerActivity viewer = open(BigPhotoViewPagerActivity.class, big);
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
		File folder = new File(Environment.getExternalStorageDirectory(), "miverex");
		folder.getParentFile().mkdirs();
		// A plain file where the folder should be makes the save fail; after it is deleted the
		// save succeeds and writes one file under miverex/images.
		assertTrue(folder.createNewFile());
		viewer.findViewById(R.id.iv_save).performClick();
		waitFor("the save refused", () -> "图片保存失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(folder.delete());
		viewer.findViewById(R.id.iv_save).performClick();
		waitFor("the photo saved", () -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, new File(folder, "images").list().length);
		// Tapping the poster's avatar opens 乙's profile screen with 乙's id.
		row(tab, 0).findViewById(R.id.iv_image).performClick();
		Intent profile = nextStarted("the poster's profile");
		assertEquals(Wode_TadeJiBenXinxi_TouZiRen_Activity.class.getName(), profile.getComponent().getClassName());
		assertEquals(b[1], profile.getStringExtra(Constants.Id));
	}

	/** Signs in through the app and shows the moments tab of the main screen. */
	private MainActivity mainAs(String phone, String password) {
		signIn(phone, password);
		return open(MainActivity.class, new Intent());
	}

	@Test
	public void publishWithTextAndImages() throws Exception {
		member("13800000001", "secret1", "1", "甲");
		String[] a = session("13800000001", "secret1");
		MainActivity main = mainAs("13800000001", "secret1");
		// A new member's tab starts with no moments.
		PengYouQuan_Fragment tab = momentsTab(main, 0);
		tab.getView().findViewById(R.id.ivb_base_right).performClick();
		Intent publish = nextStarted("the publish screen");
		PengYouQuan_FaBu_Activity fabu = open(PengYouQuan_FaBu_Activity.class, publish);

		// The add tile opens the picker; it answers with two picture files.
		clickItem(fabu.findViewById(R.id.gv_pictures), 0);
		Intent pick = nextStarted("the image picker");
		assertEquals(PicSelectActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<ImageBean> images = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			File file = File.createTempFile("pic", ".png");
			// Two real 64x48 PNG files are written, because the uploaded picture is later decoded.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
			images.add(new ImageBean(file.getPath()));
		}
		shadowOf(fabu).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", images));
		// The grid then holds the two pictures plus the add tile.
		assertEquals(3, ((AdapterView<?>) fabu.findViewById(R.id.gv_pictures)).getAdapter().getCount());

		type(fabu, R.id.et_content, "新动态");
		fabu.base_tv_right_bg.performClick();
		// The publish screen finishes once the publish succeeds.
		waitFor("published", fabu::isFinishing);
		JsonObject moment = moments(a, "/dynamics/myself").get(0).getAsJsonObject();
		assertEquals("新动态", moment.get("dynamics").getAsString());
		assertEquals(2, moment.getAsJsonArray("imageList").size());
		URL uploaded = new URL(moment.getAsJsonArray("imageList").get(1).getAsString());
		// The second uploaded picture is downloaded from its URL and must decode as an image.
		assertTrue(ImageIO.read(new ByteArrayInputStream(uploaded.openStream().readAllBytes())) != null);

		// Back on the moments tab the list reloads with it.
		shadowOf(main).receiveResult(publish, Activity.RESULT_OK, null);
		momentsTab(main, 1);
	}

	@Test
	public void myMomentsPageByReferId() {
		member("13800000001", "secret1", "1", "甲");
		member("13800000002", "secret2", "3", "乙");
		String[] a = session("13800000001", "secret1");
		String[] b = session("13800000002", "secret2");
		befriend(a, b);
		// 甲 publishes twelve moments and his friend 乙 one, so the feed's first page shows 10 of
		// the 13.
		for (int i = 1; i <= 12; i++) {
			call(a, "POST", "/dynamics/publish", "dynamics=动态" + i + "&type=1");
		}
		call(b, "POST", "/dynamics/publish", "dynamics=乙的动态&type=1");
		MainActivity main = mainAs("13800000001", "secret1");
		PengYouQuan_Fragment tab = momentsTab(main, 10);
		tab.getView().findViewById(R.id.ivb_base_back).performClick();
		PengYouQuan_WoDeList_Activity mine = open(PengYouQuan_WoDeList_Activity.class, nextStarted("my moments"));
		ListView list = mine.findViewById(android.R.id.list);
		// Only 甲's moments appear here: 10 on the first page and the remaining 2 after a footer
		// refresh.
		waitFor("first page", () -> list.getAdapter().getCount() == 10);
		mine.onFooterRefresh(mine.base_pull_refresh_view);
		waitFor("second page", () -> list.getAdapter().getCount() == 12);
		// Newest first: 动态12 is at the top and 动态1 is last.
		assertEquals("动态12", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("动态1", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tv_content)).getText().toString());

		// A reply from one's own list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_pinglun).performClick();
		// The '&' and '=' must come back unchanged, which needs the app to encode the reply before
		// sending it.
		type(mine, R.id.edt_content, "好 & 见=面");
		click(mine, R.id.btn_send);
		waitFor("the reply", () -> moments(a, "/dynamics/myself").get(0).getAsJsonObject().getAsJsonArray("replyList").size() == 1);
		assertEquals("好 & 见=面", moments(a, "/dynamics/myself").get(0).getAsJsonObject().getAsJsonArray("replyList")
				.get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void emptyMomentsAndRepliesAreRefusedAndNumbersMasked() {
		member("13800000001", "secret1", "1", "甲");
		String[] a = session("13800000001", "secret1");
		MainActivity main = mainAs("13800000001", "secret1");
		PengYouQuan_Fragment tab = momentsTab(main, 0);
		tab.getView().findViewById(R.id.ivb_base_right).performClick();
		PengYouQuan_FaBu_Activity fabu = open(PengYouQuan_FaBu_Activity.class, nextStarted("the publish screen"));

		type(fabu, R.id.et_content, "   ");
		fabu.base_tv_right_bg.performClick();
		assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
		// The blank text is refused on the device, and nothing reaches the server.
		assertEquals(0, moments(a, "/dynamics/myself").size());

		// A send that fails (no network), then the text edited and sent again.
		Constants.Server_Url = "http://127.0.0.1:1";
		type(fabu, R.id.et_content, "电话");
		fabu.base_tv_right_bg.performClick();
		waitFor("the failed send", fabu.base_tv_right_bg::isClickable);
		Constants.Server_Url = server.url();
		type(fabu, R.id.et_content, "电话13812345678 & 见=面");
		fabu.base_tv_right_bg.performClick();
		waitFor("published", fabu::isFinishing);
		// The mobile number is replaced by **** while the rest, with '&' and '=', is kept.
		assertEquals("电话**** & 见=面", moments(a, "/dynamics/myself").get(0).getAsJsonObject().get("dynamics").getAsString());

		// A reply of spaces is refused; a QQ number in one is masked.
		shadowOf(main).receiveResult(new Intent(main, PengYouQuan_FaBu_Activity.class), Activity.RESULT_OK, null);
		momentsTab(main, 1);
		row(tab, 0).findViewById(R.id.iv_pinglun).performClick();
		tab.edt_content.setText("  ");
		tab.getView().findViewById(R.id.btn_send).performClick();
		// A reply made only of spaces is refused on the device.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The digits after q are masked the same way as the phone number above.
		tab.edt_content.setText("加q123456 & 见=面");
		tab.getView().findViewById(R.id.btn_send).performClick();
		waitFor("reply", () -> ((ListView) row(tab, 0).findViewById(android.R.id.list)).getAdapter().getCount() == 1);
		assertEquals("加**** & 见=面", moments(a, "/dynamics/myself").get(0).getAsJsonObject().getAsJsonArray("replyList")
				.get(0).getAsJsonObject().get("content").getAsString());
	}
}
