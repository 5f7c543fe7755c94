/*
 * Drives the app under Robolectric while a signed-in member publishes a project or a brand through
 * three activity steps, then checks the result by reading the stub server's lists over HTTP as a
 * different member. Each step's activity is found with next, which drains the started intents
 * until one of the wanted class appears, and is then built from that intent with open. Pickers,
 * long texts, images and map places are answered by handing the launching activity a result
 * intent, so those screens never run on their own. Each test starts with splashToTheEnd. Server
 * checks sign in over HTTP for a session cookie and unwrap the status/data envelope with data.
 */
package com.miverex.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.map.BaiDuMap_Activity;
import com.miverex.view.wheel.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.fireking.app.imagelib.entity.ImageBean;
import org.fireking.app.imagelib.widget.PicSelectActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing and editing a project or a brand from Mine, through the three steps of each. */
public class PublishTest extends AppTestBase {

	/**
	 * A fresh folder per test holds the PNG files handed back from the image picker, plus the logo
	 * file that one test writes only partway through.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Publishes a project through all three steps and checks the stored row. A follower is then
	 * added, and publishing again from Mine edits the same project: the renamed row keeps its
	 * logo, and the follower gets one unread update.
	 */
	@Test
	public void memberPublishesAProjectThenEditsIt() throws Exception {
		splashToTheEnd();
		member("13800000001", "pwd111", "1", "开发商");
		signIn("13800000001", "pwd111");
		Activity one = fabu(true);
		projectOne(one, "星河广场");
		// The next button pressed inside projectOne starts step two; next returns that intent so
		// open can build the activity with its extras.
		Activity two = open(Wode_XiangMuFaBu_Two_Activity.class, next(Wode_XiangMuFaBu_Two_Activity.class));
		// Each of the five numeric fields gets "5"; none of them is checked on the server
		// afterwards.
		for (int id : new int[]{R.id.edt_cenggao, R.id.edt_zhujv, R.id.edt_chengzhong, R.id.edt_ertongyetailouceng, R.id.edt_xiangmuzonglouceng}) {
			type(two, id, "5");
		}
		pick(two, R.id.edt_xiangmuwuyeleixing, 1);
		pick(two, R.id.edt_hezuomoshi, 0);
		// A two-wheel picker takes a pair of items: the first turns wv_one, the second wv_two.
		pick(two, R.id.edt_zhaoshangxuqiu, 1, 1);
		pick(two, R.id.edt_suozaichengshi, 2, 1);// 广东 深圳
		click(two, R.id.tv_next_two);
		Activity three = open(Wode_XiangMuFaBu_Three_Activity.class, next(Wode_XiangMuFaBu_Three_Activity.class));
		type(three, R.id.edt_xiangmudizhi, "深圳南山科技园&海岸城");
		type(three, R.id.edt_tingcheweishuliang, "300");
		// The address is typed before pickPlace because the map field refuses to open while the
		// address is empty, as the empty-field test shows.
		pickPlace(three);
		// The end date's day wheel follows the month: February 2027 has no 29th, January has a 31st.
		click(three, R.id.edt_jiezhishijian);
		View time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView month = time.findViewById(R.id.wv_two_time);
		WheelView day = time.findViewById(R.id.wv_three_time);
		((WheelView) time.findViewById(R.id.wv_one_time)).setCurrentItem(2027 - 1901);
		// The year wheel has already been set to item 126 (2027 minus 1901, the year of item 0).
		// Items are zero-based, so month item 1 with day item 28 asks for 29 February, and the
		// wheel must end below item 28.
		month.setCurrentItem(1);
		day.setCurrentItem(28);
		assertTrue(day.getCurrentItem() < 28);
		// Month item 0 with day item 30 is 31 January, which the field shows after confirming as
		// 2027/01/31.
		month.setCurrentItem(0);
		day.setCurrentItem(30);
		time.findViewById(R.id.pop_tv_finish_time).performClick();
		assertEquals("2027/01/31", text(three, R.id.edt_jiezhishijian));
		// Each long text is "简介" plus its own view id, so the developer intro can be matched
		// exactly in the server row.
		for (int id : new int[]{R.id.edt_xiangmujianjie, R.id.edt_xiangmugeloucengyetaiguihua, R.id.edt_suozaishangquan, R.id.edt_kaifashangjianjie}) {
			editText(three, id, "简介" + id);
		}
		click(three, R.id.tv_next_three);
		next(MainActivity.class);

		// listed reads the list with another member's session, so the row is checked as others see
		// it, not through the publisher's session.
		JsonObject p = listed("/project/list", "星河广场");
		assertLogoUploaded(p);
		assertEquals("440300", p.get("cityId").getAsString());
		assertEquals("深圳南山科技园&海岸城", p.get("xiangMuDiZhi").getAsString());
		// The map place is stored as two comma-separated decimals, either of which may be
		// negative; the exact values depend on the tapped point and are not checked.
		assertTrue(p.get("xiangMuDiTu").getAsString().matches("-?[\\d.]+,-?[\\d.]+"));
		assertEquals("简介" + R.id.edt_kaifashangjianjie, p.get("kaiFaShangJianJie").getAsString());

		// The follower exists before the edit, so the edit can be expected to appear in that
		// member's update list.
		String follower = follow("/project/" + p.get("id").getAsString());
		// In Mine, publishing again opens the published project for editing.
		one = fabu(true);
		// The first step comes back holding the published name, which shows that Mine opened the
		// existing project rather than a blank form.
		assertEquals("星河广场", text(one, R.id.edt_xiangmumingcheng));
		type(one, R.id.edt_xiangmumingcheng, "星河广场二期");
		click(one, R.id.tv_next_one);
		click(open(Wode_XiangMuFaBu_Two_Activity.class, next(Wode_XiangMuFaBu_Two_Activity.class)), R.id.tv_next_two);
		click(open(Wode_XiangMuFaBu_Three_Activity.class, next(Wode_XiangMuFaBu_Three_Activity.class)), R.id.tv_next_three);
		next(MainActivity.class);
		// Editing without picking a new logo must leave the uploaded logo URL unchanged.
		assertEquals(p.get("logo"), listed("/project/list", "星河广场二期").get("logo"));
		assertUpdateMessage(follower, "/project/update/list", "星河广场二期");
	}

	/**
	 * Step three is submitted while the logo file does not exist yet, so that upload fails. After
	 * the file is written and the address changed, the second submit must carry the new address
	 * and upload the logo.
	 */
	@Test
	public void aProjectSubmitThatFailedSendsTheFieldsAsEditedNextTime() throws Exception {
		splashToTheEnd();
		member("13800000006", "pwd666", "1", "开发商");
		signIn("13800000006", "pwd666");
		File logo = new File(tmp.getRoot(), "logo.png");// not there yet: its upload fails
		ArrayList<String> pictures = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			pictures.add(tmp.newFile().getPath());
			// Each picture is a blank 40 by 30 PNG written to a real file, so the paths passed in
			// point at images.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures.get(i)));
		}
		// Step three is opened directly with the extras step one would pass: a name, the logo
		// path, two picture paths and a city id.
		Activity three = open(Wode_XiangMuFaBu_Three_Activity.class, new Intent().putExtra("name", "星河广场")
				.putExtra("logo", logo.getPath()).putStringArrayListExtra("imageUrls", pictures).putExtra("cityId", "440300"));
		type(three, R.id.edt_xiangmudizhi, "深圳南山");
		type(three, R.id.edt_tingcheweishuliang, "300");
		pickPlace(three);
		pick(three, R.id.edt_jiezhishijian);
		for (int id : new int[]{R.id.edt_xiangmujianjie, R.id.edt_xiangmugeloucengyetaiguihua, R.id.edt_suozaishangquan, R.id.edt_kaifashangjianjie}) {
			editText(three, id, "简介");
		}
		click(three, R.id.tv_next_three);
		// The failed upload is recognised only by this toast text; waitFor polls until it shows.
		waitFor("the failed logo upload", () -> "暂无数据，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", logo);
		// The address changes after the failure to check that the retry sends the edited value,
		// not the one from the first attempt.
		type(three, R.id.edt_xiangmudizhi, "深圳福田");
		click(three, R.id.tv_next_three);
		waitFor("published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject p = listed("/project/list", "星河广场");
		assertEquals("深圳福田", p.get("xiangMuDiZhi").getAsString());
		assertLogoUploaded(p);
	}

	/**
	 * A brand is published, and step three is then submitted again with a changed plan, which the
	 * server row must show. After a follower is added, renaming the brand from Mine must keep its
	 * logo and leave that follower one unread update.
	 */
	@Test
	public void memberPublishesABrandThenEditsIt() throws Exception {
		splashToTheEnd();
		member("13800000003", "pwd333", "2", "品牌商");
		signIn("13800000003", "pwd333");
		Activity one = fabu(false);
		type(one, R.id.edt_pinpaimingcheng, "童趣乐园");
		// The id -1 selects the pictures grid's add tile instead of a view; one logo and two
		// pictures match the two-picture count that assertLogoUploaded checks.
		pickImages(one, R.id.iv_logo, 1);
		pickImages(one, -1, 2);
		// Items 3 then 1 of this picker are what the server later holds as yeTaiLeiXing 110402.
		pick(one, R.id.edt_yetaileixing, 3, 1);
		pick(one, R.id.edt_pinpaidingwei, 1);
		pick(one, R.id.edt_xuqiumianji, 2);
		pick(one, R.id.edt_hezuonianxian, 0);
		type(one, R.id.edt_zongbudizhi, "上海浦东");
		click(one, R.id.tv_next_one);
		Activity two = open(Wode_PinPaiFaBu_Two_Activity.class, next(Wode_PinPaiFaBu_Two_Activity.class));
		// Each of the eight step-two pickers takes item 1 on its first wheel.
		for (int id : new int[]{R.id.edt_zhongdiankaolvchengshi, R.id.edt_kaidianfangshi, R.id.edt_wuyexuanze, R.id.edt_wuyeshiyongfangshi,
				R.id.edt_cenggao, R.id.edt_zhuju, R.id.edt_chengzhong, R.id.edt_tingchewei}) {
			pick(two, id, 1);
		}
		click(two, R.id.tv_next_two);
		Activity three = open(Wode_PinPaiFaBu_Three_Activity.class, next(Wode_PinPaiFaBu_Three_Activity.class));
		editText(three, R.id.edt_pinpaijianjie, "儿童游乐&亲子品牌");
		editText(three, R.id.edt_pinpaixiangmutese, "三年五十家");
		click(three, R.id.tv_next_three);
		next(MainActivity.class);
		// Back on step three, a changed plan is saved to the brand just published.
		editText(three, R.id.edt_pinpaixiangmutese, "三年八十家");
		// listed later returns the first row named 童趣乐园, and its teSeYouShi must hold this second
		// text, not the first.
		click(three, R.id.tv_next_three);
		next(MainActivity.class);

		JsonObject b = listed("/brand/list", "童趣乐园");
		assertLogoUploaded(b);
		assertEquals("110402", b.get("yeTaiLeiXing").getAsString());
		assertEquals("儿童游乐&亲子品牌", b.get("pinPaiJianJie").getAsString());
		assertEquals("三年八十家", b.get("teSeYouShi").getAsString());

		String follower = follow("/brand/" + b.get("id").getAsString());
		one = fabu(false);
		assertEquals("童趣乐园", text(one, R.id.edt_pinpaimingcheng));
		type(one, R.id.edt_pinpaimingcheng, "童趣乐园Plus");
		click(one, R.id.tv_next_one);
		click(open(Wode_PinPaiFaBu_Two_Activity.class, next(Wode_PinPaiFaBu_Two_Activity.class)), R.id.tv_next_two);
		click(open(Wode_PinPaiFaBu_Three_Activity.class, next(Wode_PinPaiFaBu_Three_Activity.class)), R.id.tv_next_three);
		next(MainActivity.class);
		assertEquals(b.get("logo"), listed("/brand/list", "童趣乐园Plus").get("logo"));
		assertUpdateMessage(follower, "/brand/update/list", "童趣乐园Plus");
	}

	/**
	 * Each refused click leaves a toast naming what is missing. Apart from the picker intent that
	 * pickImages consumes, no activity start may be left pending at the end.
	 */
	@Test
	public void anEmptyRequiredFieldIsRefusedWithItsMessage() throws Exception {
		splashToTheEnd();
		member("13800000005", "pwd555", "1", "开发商");
		signIn("13800000005", "pwd555");
		Activity one = fabu(true);
		click(one, R.id.tv_next_one);
		assertEquals("请填写项目名称", ShadowToast.getTextOfLatestToast());
		// A name and a logo, but no pictures yet.
		type(one, R.id.edt_xiangmumingcheng, "星河广场");
		pickImages(one, R.id.iv_logo, 1);
		click(one, R.id.tv_next_one);
		assertEquals("请选择项目效果图", ShadowToast.getTextOfLatestToast());

		// Step three: the map needs the address first, and the project needs its place.
		Activity three = open(Wode_XiangMuFaBu_Three_Activity.class, new Intent());
		// Step three is opened with an empty intent, so it has nothing from earlier steps; only
		// its own fields are checked.
		click(three, R.id.edt_xiangmuditu);
		assertEquals("请先输入项目地址", ShadowToast.getTextOfLatestToast());
		type(three, R.id.edt_xiangmudizhi, "深圳南山");
		// An address alone is not enough: without a map place the submit is refused.
		click(three, R.id.tv_next_three);
		assertEquals("请完善地图信息", ShadowToast.getTextOfLatestToast());
		// The brand's step three wants both long texts.
		Activity brand = open(Wode_PinPaiFaBu_Three_Activity.class, new Intent());
		editText(brand, R.id.edt_pinpaijianjie, "儿童游乐品牌");
		click(brand, R.id.tv_next_three);
		assertEquals("请填写品牌拓展计划", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * The splash as the app starts: it stores the stub's dict and city lists, which the pickers
	 * read, and moves on. The per-process option caches are dropped so they are built from them.
	 */
	private void splashToTheEnd() throws Exception {
		splash();
		// Its timers run out and it moves on to the guide, which is passed over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Every intent started so far is drained, so later calls to next only see activities
		// started by the test's own actions.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Mine → 发布项目 (and its list's 发布) or 发布品牌: the first step. */
	private Activity fabu(boolean project) {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_fragment_wode).performClick();// a tab: checked, no click listener
		click(main, R.id.tv_fabu);
		if (!project) {
			return open(Wode_PinPaiFaBu_One_Activity.class, next(Wode_PinPaiFaBu_One_Activity.class));
		}
		// Projects go through the project list first; its right-hand title button starts step one.
		Activity list = open(Wode_XiangMuXinXi_Activity.class, next(Wode_XiangMuXinXi_Activity.class));
		click(list, R.id.tv_base_right);
		return open(Wode_XiangMuFaBu_One_Activity.class, next(Wode_XiangMuFaBu_One_Activity.class));
	}

	/**
	 * Fills every field of the project's first step and presses next; the caller then takes step
	 * two's intent with next.
	 */
	private void projectOne(Activity one, String name) throws Exception {
		type(one, R.id.edt_xiangmumingcheng, name);
		pickImages(one, R.id.iv_logo, 1);
		pickImages(one, -1, 2);
		type(one, R.id.edt_jianzhumianji, "80000");
		type(one, R.id.edt_shangyemianji, "50000");
		pick(one, R.id.edt_ertongyetaimianji, 1);
		pick(one, R.id.edt_xiangmuzhuangtai, 2);
		// With no items, pick leaves the date wheels as they open and just confirms.
		pick(one, R.id.edt_kaiyeshijian);
		click(one, R.id.tv_next_one);
	}

	/** Taps the logo (or, for -1, the pictures' add tile) and answers the picker with n images. */
	private void pickImages(Activity a, int id, int n) throws Exception {
		// For -1, the add tile is the adapter's last item (count minus one), clicked through
		// performItemClick with a view built by the adapter itself.
		if (id == -1) {
			GridView grid = a.findViewById(R.id.gv_pictures);
			int add = grid.getAdapter().getCount() - 1;
			grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, 0);
		} else {
			click(a, id);
		}
		// The picker's intent is taken off the started queue and answered directly, so
		// PicSelectActivity never runs.
		Intent picker = next(PicSelectActivity.class);
		ArrayList<ImageBean> images = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			// Each image differs by one red pixel at (i, i), so no two of the n files are
			// identical.
			image.setRGB(i, i, 0xFF0000);
			File file = tmp.newFile();
			ImageIO.write(image, "png", file);
			images.add(new ImageBean(file.getPath()));
		}
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("images", images));
	}

	/** Taps a picker field, turns the popup's wheels to the given items and confirms. */
	private static void pick(Activity a, int field, int... items) {
		click(a, field);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Only two wheels are listed, so more than two items would index past this array and
		// throw.
		int[] wheels = {R.id.wv_one, R.id.wv_two};
		for (int i = 0; i < items.length; i++) {
			((WheelView) pop.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		// List popups confirm with pop_tv_finish, but the date popup has only pop_tv_finish_time,
		// so whichever one is present gets clicked.
		View finish = pop.findViewById(R.id.pop_tv_finish);
		(finish != null ? finish : pop.findViewById(R.id.pop_tv_finish_time)).performClick();
	}

	/** A long text written on EditContent_Activity and handed back. */
	private static void editText(Activity a, int field, String text) {
		click(a, field);
		// The request intent is kept so the result can be delivered against it; the editor is also
		// built from that same intent.
		Intent request = next(EditContent_Activity.class);
		EditContent_Activity edit = open(EditContent_Activity.class, request);
		type(edit, R.id.et_content, text);
		click(edit, R.id.tv_base_right_bg);
		// Whatever result code and intent the editor set are forwarded as they are.
		shadowOf(a).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** The place tapped on the map in BaiDuMap_Activity and confirmed. */
	private static void pickPlace(Activity a) {
		click(a, R.id.edt_xiangmuditu);
		Intent request = next(BaiDuMap_Activity.class);
		BaiDuMap_Activity map = open(BaiDuMap_Activity.class, request);
		View mapView = map.findViewById(R.id.bmapView);
		// A down and an up at (30, 40), ten milliseconds apart, make a tap on the map view; both
		// use t as the gesture's down time.
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 30, 40, 0));
		click(map, R.id.tv_base_right);
		// The map screen must report RESULT_OK before its result intent is forwarded.
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(map).getResultIntent());
	}

	/** The intent of the next activity started of the given kind (others started meanwhile are passed over). */
	private static Intent next(Class<?> type) {
		// A one-element array lets the lambda hand out the match, since captured locals must be
		// effectively final.
		Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			Intent i;
			// Intents are consumed while scanning, so any of other classes started before the
			// match are gone for later calls; waitFor repeats the drain until a match turns up.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// Intents without a component are skipped.
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private void assertLogoUploaded(JsonObject item) throws Exception {
		String logo = item.get("logo").getAsString();
		// The logo must have been uploaded to the stub's /file/ path rather than left as a local
		// path.
		assertTrue(logo, logo.startsWith(server.url() + "/file/"));
		// The logo must not be counted among the pictures, and exactly two pictures must be
		// stored, matching the two picked.
		assertFalse(item.getAsJsonArray("imageList").contains(item.get("logo")));
		assertEquals(2, item.getAsJsonArray("imageList").size());
		// A 200 response shows the uploaded file is actually served at that URL.
		assertEquals(200, ((HttpURLConnection) new URL(logo).openConnection()).getResponseCode());
	}

	/** The row of the stub's list (as another member reads it) with the given name. */
	private JsonObject listed(String list, String name) throws Exception {
		member("13800000009", "pwd999", "3", "路人");
		// Rows are matched by exact name and the first match wins; if none matches, an
		// AssertionError names the list.
		for (JsonElement e : data(get(list, session("13800000009", "pwd999"))).getAsJsonArray()) {
			if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError(name + " not in " + list);
	}

	/** A member who follows the object; returns the follower's session. */
	private String follow(String object) throws Exception {
		member("13800000008", "pwd888", "3", "关注者");
		String cookie = session("13800000008", "pwd888");
		// The form is empty but not null, so send still makes this a POST.
		assertEquals(1, JsonParser.parseString(send(object + "/favorite", "", cookie)).getAsJsonObject().get("status").getAsInt());
		return cookie;
	}

	private void assertUpdateMessage(String cookie, String list, String name) throws Exception {
		JsonArray rows = data(get(list, cookie)).getAsJsonArray();
		// Exactly one update row must be present, carrying the new name and still unread ("0").
		assertEquals(1, rows.size());
		assertEquals(name, rows.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("0", rows.get(0).getAsJsonObject().get("isRead").getAsString());
	}

	private String session(String phone, String password) throws Exception {
		// The body is read in full before Set-Cookie is taken, and only the part before the first
		// semicolon (name=value) is kept as the cookie.
		HttpURLConnection c = connect("/member/signin", "phone=" + phone + "&password=" + password + "&clientId=c", null);
		c.getInputStream().readAllBytes();
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	private String get(String path, String cookie) throws Exception {
		return send(path, null, cookie);
	}

	private String send(String path, String form, String cookie) throws Exception {
		return new String(connect(path, form, cookie).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private HttpURLConnection connect(String path, String form, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// A null form leaves the request as GET; any form, even an empty one, switches to POST and
		// writes its UTF-8 bytes. The request is only sent when a caller reads the response.
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	private static JsonElement data(String envelope) {
		JsonObject o = JsonParser.parseString(envelope).getAsJsonObject();
		// Any status other than 1 fails, with the whole envelope as the message.
		assertEquals(envelope, 1, o.get("status").getAsInt());
		return o.get("data");
	}
}
