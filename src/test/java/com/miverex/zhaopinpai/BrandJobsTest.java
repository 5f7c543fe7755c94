/*
 * Seeds the stub server with brands over HTTP, then drives the brands tab and its screens under
 * Robolectric: the newest three, pages of ten, filtering by type, the followed-only view, the
 * ranking, search, the newest list, update messages and the brand detail. brand publishes each
 * brand with a form it builds. as signs a member in and sends a GET carrying the session cookie.
 * rows counts list items without header views, and row reads a name from a view built by the
 * adapter.
 */
package com.miverex.zhaopinpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.fragment.ZhaoPinPai_Fragement;
import com.miverex.im.ChatActivity;
import com.miverex.utils.Constants;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrandJobsTest extends AppTestBase {

	/**
	 * The phone is 1370000 plus n padded to four digits, so brand 1 belongs to 13700000001, which
	 * later updates it. Every brand gets one picture at the stub's /a.png, and the returned id is
	 * used in later paths.
	 */
	private String brand(int n, String type, String detail) {
		return publish("1370000" + String.format("%04d", n), "brand", "name=" + enc("品牌" + n) + "&yeTaiLeiXing=" + type
				+ "&xiangXiFenLei=" + detail + "&zongBuDiZhi=" + enc("总部" + n) + "&imageUrls[]=" + enc(server.url() + "/a.png"));
	}

	/**
	 * Both requests are GETs. Sign-in sends its fields in the query with the fixed password
	 * 123456, and only the cookie's name=value part goes with the second request, whose form is
	 * appended as its query.
	 */
	private String as(String phone, String path, String form) throws Exception {
		HttpURLConnection in = (HttpURLConnection) new URL(server.url() + "/member/signin?phone=" + phone
				+ "&password=123456&clientId=c").openConnection();
		in.getInputStream().readAllBytes();
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + "?" + form).openConnection();
		c.setRequestProperty("Cookie", in.getHeaderField("Set-Cookie").split(";")[0]);
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * Header views are items of the wrapping adapter, so they are subtracted to count brands only.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private MainActivity brandsTab() {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_fragment_zhaopinpai).performClick();
		return main;
	}

	@Test
	public void brandsTabListsNewestFiltersByTypeAndPages() throws Exception {
		// Twelve brands of type 1101: every third one (3, 6, 9, 12) gets detail 110102 and the
		// rest 110101, which is why the later 珠宝配饰 filter shows four. last ends as brand 12's id.
		String last = null;
		for (int n = 1; n <= 12; n++) {
			last = brand(n, "1101", n % 3 == 0 ? "110102" : "110101");
		}
		splash();
		beijingWithADistrict();
		member("13900000001", "123456", "4", "看客");
		// Only brand 12 is followed, over HTTP before signing in, so the followed view later holds
		// one row.
		as("13900000001", "/brand/" + last + "/favorite", "");
		signIn("13900000001", "123456");
		MainActivity main = brandsTab();
		ZhaoPinPai_Fragement tab = null;
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ZhaoPinPai_Fragement) {
				tab = (ZhaoPinPai_Fragement) f;
			}
		}
		View root = tab.getView();
		ListView list = root.findViewById(android.R.id.list);
		// The first page holds ten of the twelve, and the top three run from 品牌12 down to 品牌10,
		// newest first.
		waitFor("ten brands", () -> rows(list) == 10);
		waitFor("the newest three", () -> "品牌12".equals(((TextView) root.findViewById(R.id.tv_name_none)).getText().toString()));
		assertEquals("品牌10", ((TextView) root.findViewById(R.id.tv_name_nthree)).getText().toString());
		// Calling the footer refresh directly loads the remaining two, making twelve.
		tab.onFooterRefresh(null);
		waitFor("the second page", () -> rows(list) == 12);

		// type: 零售 > 珠宝配饰
		root.findViewById(R.id.rl_leixing).performClick();
		ExpandableListView elv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.elv);
		elv.expandGroup(0);
		// Group 0 is expanded first so that child 2 has a flat position to click; a blank View is
		// enough as the clicked view.
		elv.performItemClick(new View(main), elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		waitFor("the four jewellery brands", () -> rows(list) == 4);
		assertEquals("珠宝配饰", ((TextView) root.findViewById(R.id.tv_two)).getText().toString());

		// The first brand row sits right after the header views.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(ZhaoPinPai_Pinpai_Detail_Activity.class.getName(), nextStarted("the brand's detail").getComponent().getClassName());

		pickBeijingDistrict(root);

		// Followed brands, all brands, and followed again before all brands are in: the list stays the followed one.
		root.findViewById(R.id.rl_bg).performClick();
		View title = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		title.findViewById(R.id.tv_wodeguanzhu).performClick();
		waitFor("the followed brand", () -> rows(list) == 1);
		title.findViewById(R.id.tv_quanbuxiangmu).performClick();
		// The loading dialog shown for the all-brands request is kept, so the test can wait for
		// that request to end.
		Dialog loading = ShadowDialog.getLatestDialog();
		title.findViewById(R.id.tv_wodeguanzhu).performClick();
		waitFor("all brands answered", () -> !loading.isShowing());
		// The all-brands answer arrived after switching back to followed, yet the list must still
		// hold the one followed brand, not twelve.
		assertEquals(1, rows(list));

		// The ranking: after a pull-up that failed, the next one loads the page it missed.
		ZhaoPinPai_ReMenList_Activity ranking = open(ZhaoPinPai_ReMenList_Activity.class, new Intent());
		ListView ranked = ranking.findViewById(android.R.id.list);
		waitFor("the ranking's first page", () -> rows(ranked) == 10);
		String url = Constants.Server_Url;
		// Server_Url is a static read by every request, so it points away for this one pull-up
		// only and is restored before the retry.
		Constants.Server_Url = "http://127.0.0.1:1";// nothing listens there
		int toasts = ShadowToast.shownToastCount();
		ranking.onFooterRefresh(null);
		// The failure is detected by a new toast, compared against the count taken just before.
		waitFor("the failed pull-up", () -> ShadowToast.shownToastCount() > toasts);
		Constants.Server_Url = url;
		ranking.onFooterRefresh(null);
		// Reaching twelve rows shows that the page whose load failed is requested again rather
		// than skipped.
		waitFor("the ranking's second page", () -> rows(ranked) == 12);
	}

	@Test
	public void brandSearchRankingNewestUpdatesAndDetail() throws Exception {
		String first = brand(1, "1101", "110101");
		brand(2, "1102", "110201");
		splash();
		beijingWithADistrict();
		member("13900000002", "123456", "3", "粉丝");
		as("13900000002", "/brand/" + first + "/favorite", "");
		member("13900000001", "123456", "3", "看客");
		as("13900000001", "/brand/" + first + "/favorite", "");
		// Brand 1's owner (13700000001, from brand's numbering) renames it and gives it two
		// pictures, which later shows up as an update message and a new name.
		as("13700000001", "/brand/update", "id=" + first + "&name=" + enc("品牌1新") + "&imageUrls[]=" + enc(server.url() + "/a.png")
				+ "&imageUrls[]=" + enc(server.url() + "/b.png"));
		signIn("13900000001", "123456");
		MainActivity main = brandsTab();
		View brands = null;
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ZhaoPinPai_Fragement) {
				brands = ((ZhaoPinPai_Fragement) f).getView();
			}
		}
		assertEquals("the followed brand's update shows the red dot", View.VISIBLE, brands.findViewById(R.id.iv_hongdian).getVisibility());
		// A final copy of the view so the lambda below can capture it.
		View tab = brands;
		waitFor("the two newest on top", () -> ((TextView) tab.findViewById(R.id.tv_name_ntwo)).length() > 0);
		// performClick returns true only when a click listener is set, so these checks show that
		// the empty slot and the back button are wired.
		assertTrue("the empty third place takes a tap", brands.findViewById(R.id.iv_image_nthree).performClick());
		assertTrue(brands.findViewById(R.id.ivb_base_back).performClick());
		ZhaoPinPai_Search_Activity search = open(ZhaoPinPai_Search_Activity.class, nextStarted("search"));
		type(search, R.id.edt_search, "品牌2");
		ListView found = search.findViewById(android.R.id.list);
		waitFor("the one match", () -> found.getAdapter().getCount() == 1 && "品牌2".equals(row(found, 0)));

		ListView ranked = open(ZhaoPinPai_ReMenList_Activity.class, new Intent()).findViewById(android.R.id.list);
		waitFor("the ranking", () -> rows(ranked) == 2);
		assertEquals("品牌1新", row(ranked, ranked.getHeaderViewsCount()));

		brands.findViewById(R.id.rl_newshanghu).performClick();
		ZhaoPinPai_NewShangHu_Activity newest = open(ZhaoPinPai_NewShangHu_Activity.class, nextStarted("newest"));
		ListView fresh = newest.findViewById(android.R.id.list);
		waitFor("the newest", () -> rows(fresh) == 2);
		// On the newest list, brand 2, published second, comes first.
		assertEquals("品牌2", row(fresh, fresh.getHeaderViewsCount()));
		pickBeijingDistrict(newest.getWindow().getDecorView());

		assertTrue(brands.findViewById(R.id.ivb_base_right).performClick());
		ZhaoPinPai_GengXinList_Activity updates = open(ZhaoPinPai_GengXinList_Activity.class, nextStarted("updates"));
		// Leaving the tab and coming back re-shows the brands tab, and by then the dot must be
		// cleared because the update list has been opened.
		main.findViewById(R.id.rb_fragment_zixun).performClick();
		main.findViewById(R.id.rb_fragment_zhaopinpai).performClick();
		assertEquals("back on the brands tab, the red dot is gone", View.GONE, brands.findViewById(R.id.iv_hongdian).getVisibility());
		ListView messages = updates.findViewById(android.R.id.list);
		waitFor("the update message", () -> messages.getAdapter().getCount() == 1);
		messages.performItemClick(null, 0, 0);
		Intent detail = nextStarted("the updated brand");
		// The detail intent carries the brand's id under Constants.Id and is reused below to open
		// the detail.
		assertEquals(first, detail.getStringExtra(Constants.Id));
		// The long-click listener is called directly; the delete button on the dialog it shows
		// removes the message.
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		waitFor("the message removed", () -> messages.getAdapter().getCount() == 0);

		ZhaoPinPai_Pinpai_Detail_Activity d = open(ZhaoPinPai_Pinpai_Detail_Activity.class, detail);
		waitFor("the brand's fields", () -> "品牌1新".equals(((TextView) d.findViewById(R.id.tv_name)).getText().toString()));
		// Type 1101 with detail 110101, as sent by brand, shows here as 零售-服装服饰.
		assertEquals("零售-服装服饰", ((TextView) d.findViewById(R.id.tv_yetaileixing)).getText().toString());
		assertEquals("总部1", ((TextView) d.findViewById(R.id.tv_zongbudizhi)).getText().toString());
		TextView followers = d.findViewById(R.id.tv_guanzhu_cnt);
		// Two members followed the brand before the screen opened, and each tap on the follow icon
		// moves the count between 2 and 1.
		assertEquals("2人已关注", followers.getText().toString());
		click(d, R.id.iv_guanzhu);
		waitFor("unfollowed", () -> "1人已关注".equals(followers.getText().toString()));
		click(d, R.id.iv_guanzhu);
		waitFor("followed", () -> "2人已关注".equals(followers.getText().toString()));
		// The same button sends and then takes back the intention; the two outcomes are told apart
		// only by the toast text.
		click(d, R.id.tv_kaochayixiang);
		waitFor("intention sent", () -> "考察意向已发送".equals(ShadowToast.getTextOfLatestToast()));
		click(d, R.id.tv_kaochayixiang);
		waitFor("intention taken back", () -> "考察意向已取消".equals(ShadowToast.getTextOfLatestToast()));
		click(d, R.id.tv_lianxifangshi);
		assertEquals(Wode_TadeJiBenXinxi_Activity.class.getName(), nextStarted("the contact").getComponent().getClassName());
		click(d, R.id.tv_liaotian);
		assertEquals(ChatActivity.class.getName(), nextStarted("the chat").getComponent().getClassName());
		click(d, R.id.tv_guanzhu);
		// Once the friend request is sent, the button's text colour becomes R.color.qianhuise,
		// read from resources here for the comparison.
		int sent = d.getResources().getColor(R.color.qianhuise);
		waitFor("the friend request", () -> ((TextView) d.findViewById(R.id.tv_guanzhu)).getCurrentTextColor() == sent);
		click(d, R.id.ivb_base_right);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Once the screen is gone, its picture carousel stops.
		ActivityController<ZhaoPinPai_Pinpai_Detail_Activity> again = Robolectric.buildActivity(ZhaoPinPai_Pinpai_Detail_Activity.class, detail).setup();
		ViewPager pictures = again.get().findViewById(R.id.vp);
		waitFor("the pictures", () -> pictures.getAdapter() != null);
		int picture = pictures.getCurrentItem();
		again.destroy();
		// Twenty half-second steps give ten seconds of looper time, and the pager's current item
		// must not move at any step after destroy.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(picture, pictures.getCurrentItem());
		}
	}
}
