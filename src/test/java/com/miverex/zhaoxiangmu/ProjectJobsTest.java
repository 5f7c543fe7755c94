/*
 * Robolectric tests that publish projects to the AppTestBase stub server over HTTP and then drive
 * the project tab and the detail, search, ranking, newest and update screens, checking list
 * counts, texts, toasts, dialogs and started intents. Each test seeds its data first, then runs
 * splash or creates members, signs in, and only then opens screens. waitFor polls because the
 * server answers arrive asynchronously. Constants.Server_Url is static and shared by every screen,
 * so a step that points it at a closed port to force a failure sets it back to server.url() right
 * after.
 */
package com.miverex.zhaoxiangmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.fragment.ZhaoXiangMu_Fragment;
import com.miverex.im.ChatActivity;
import com.miverex.map.BaiDuMapShow_Activity;
import com.miverex.utils.Constants;
import com.miverex.wode.Wode_KaitongHuiyuan;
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

public class ProjectJobsTest extends AppTestBase {

	/**
	 * Publishes project n as the account "1380000" plus n padded to four digits, so n=1 gives
	 * 13800000001 and n=12 gives 13800000012. Its commercial area is 1000+n and it carries two
	 * image URLs on the stub server. The returned string is used as the project's id in later
	 * paths and extras.
	 */
	private String project(int n, String cityId, String type) {
		return publish("1380000" + String.format("%04d", n), "project", "name=" + enc("项目" + n) + "&cityId=" + cityId
				+ "&wuYeLeiXing=" + type + "&shangYeMianJi=" + (1000 + n) + "&xiangMuDiZhi=" + enc("人民路" + n + "号")
				+ "&xiangMuDiTu=116.40,39.90&imageUrls[]=" + enc(server.url() + "/a.png") + "&imageUrls[]="
				+ enc(server.url() + "/b.png"));
	}


	@Test
	public void projectsTabListsNewestFiltersAndPages() throws Exception {
		// Keeps the id of the last one published (n=12), which the member follows below.
		String last = null;
		// Even n go to 440300 and odd n to 110100, six each. n up to 6 get type 1001 and the rest
		// 1002, so 440300 with 1002 is n=8, 10 and 12: three projects.
		for (int n = 1; n <= 12; n++) {
			last = project(n, n % 2 == 0 ? "440300" : "110100", n <= 6 ? "1001" : "1002");
		}
		splash();
		beijingWithADistrict();
		member("13900000001", "123456", "3", "看客");
		// The follow is made over HTTP before the app signs in, so the followed tab already has
		// one row.
		as("13900000001", "/project/" + last + "/favorite", "");
		signIn("13900000001", "123456");
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_fragment_zhaoxiangmu).performClick();
		// The last fragment of this type in the manager's list wins.
		ZhaoXiangMu_Fragment tab = null;
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ZhaoXiangMu_Fragment) {
				tab = (ZhaoXiangMu_Fragment) f;
			}
		}
		View root = tab.getView();
		// Nothing followed has been updated yet; the update test expects the dot to show once that
		// happens.
		assertEquals("no update, no red dot", View.GONE, root.findViewById(R.id.iv_hongdian).getVisibility());
		ListView list = root.findViewById(android.R.id.list);
		// The adapter counts header rows too, so they are subtracted to get the data rows; the
		// first page holds ten.
		waitFor("ten projects", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 10);
		// The header shows the newest first: project 12 in the first slot and project 10 in the
		// third.
		waitFor("the newest three", () -> "项目12".equals(((TextView) root.findViewById(R.id.tv_name_none)).getText().toString()));
		assertEquals("项目10", ((TextView) root.findViewById(R.id.tv_name_nthree)).getText().toString());

		tab.onFooterRefresh(null);
		// the twelve and the seed's project that article 104 links
		waitFor("the second page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 13);
		tab.onHeaderRefresh(null);
		// Waits only for the count to leave 13, then asserts 10, so a wrong count fails on the
		// assertion instead of timing out.
		waitFor("a pull-down's answer", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() != 13);
		assertEquals("the first page again", 10, list.getAdapter().getCount() - list.getHeaderViewsCount());

		pickBeijingDistrict(root);
		waitFor("no project in 朝阳区", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 0);

		// city: 广东省 > 深圳市
		root.findViewById(R.id.rl_quyu).performClick();
		// The region picker is the popup the click just opened; the shadow application tracks the
		// latest one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView elv = pop.getContentView().findViewById(R.id.elv);
		elv.expandGroup(2);
		// performItemClick takes flat positions, which count the expanded group rows, so child 2
		// of group 2 is converted through its packed position.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2));
		elv.performItemClick(new View(main), flat, 0);
		// Only the even-numbered projects (2, 4 up to 12) have 440300.
		waitFor("Shenzhen's six", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 6);
		assertEquals("深圳市", ((TextView) root.findViewById(R.id.tv_one)).getText().toString());

		// type: 商业街区
		root.findViewById(R.id.rl_leixing).performClick();
		ExpandableListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.elv);
		// Expanding group 1 is all the step does; the test expects that alone to narrow Shenzhen's
		// six to the three with type 1002.
		types.expandGroup(1);
		waitFor("Shenzhen's street projects", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
		assertEquals("商业街区", ((TextView) root.findViewById(R.id.tv_two)).getText().toString());

		// The first data row sits after the header views, so its position equals the header count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = nextStarted("the project's detail");
		assertEquals(ZhaoXiangMu_Xiangmu_Detail_Activity.class.getName(), detail.getComponent().getClassName());

		// The followed tab keeps its row when the all-projects answer comes in after it was chosen.
		chooseTab(root, R.id.tv_wodeguanzhu);
		// Only project 12 is followed.
		waitFor("the followed project", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
		// Going to all projects and straight back without waiting lets the all-projects answer
		// arrive while the followed tab is chosen.
		chooseTab(root, R.id.tv_quanbuxiangmu);
		chooseTab(root, R.id.tv_wodeguanzhu);
		// The loading dialog closes once that answer is handled, so the count below is read after
		// it.
		waitFor("the all-projects answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());

		// The ranking: after a pull-up that failed, the next one loads the page it missed.
		ZhaoXiangMu_ReMenList_Activity ranking = open(ZhaoXiangMu_ReMenList_Activity.class, new Intent());
		ListView ranked = ranking.findViewById(android.R.id.list);
		// This list is read without subtracting headers; ten is the first page.
		waitFor("the ranking's first page", () -> ranked.getAdapter().getCount() == 10);
		Constants.Server_Url = "http://127.0.0.1:1";// nothing listens there
		// The failure is seen as a new toast, so the count before the pull is kept.
		int toasts = ShadowToast.shownToastCount();
		ranking.onFooterRefresh(null);
		waitFor("the failed pull-up", () -> ShadowToast.shownToastCount() > toasts);
		Constants.Server_Url = server.url();
		ranking.onFooterRefresh(null);
		// 13 is the ten already shown plus the remaining three (twelve published and the seed's
		// one), so the failed page was asked for again and not skipped.
		waitFor("the ranking's second page", () -> ranked.getAdapter().getCount() == 13);
	}

	/**
	 * Opens the popup behind rl_bg and clicks the given view inside it; the click on rl_bg must
	 * have shown that popup, since the latest popup window is the one read.
	 */
	private static void chooseTab(View root, int tab) {
		root.findViewById(R.id.rl_bg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(tab).performClick();
	}

	@Test
	public void projectDetailShowsFieldsMapAndTogglesFollowIntentionContactChatFriendShare() throws Exception {
		// With 440300 and 1001 the detail below is expected to show 深圳市 and 购物中心.
		String id = project(1, "440300", "1001");
		splash();
		member("13900000001", "123456", "3", "看客");
		signIn("13900000001", "123456");
		// A project that can't be loaded: its contact row and its map ask for a refresh.
		ZhaoXiangMu_Xiangmu_Detail_Activity none = open(ZhaoXiangMu_Xiangmu_Detail_Activity.class,
				new Intent().putExtra(Constants.Id, "0"));
		waitFor("the refusal", () -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
		ExpandableListView groups = none.findViewById(R.id.elv);
		// Taps the sixth item after the headers, which the comment above calls the contact row.
		groups.performItemClick(null, groups.getHeaderViewsCount() + 5, 0);
		assertEquals("请刷新数据", ShadowToast.getTextOfLatestToast());
		// Cleared so the assertion after the map tap reads a toast the tap itself showed, not the
		// one from the contact row.
		ShadowToast.reset();
		tap(none.findViewById(R.id.bmapView));
		assertEquals("请刷新数据", ShadowToast.getTextOfLatestToast());

		// The controller is kept so the activity can be paused, stopped and destroyed at the end.
		ActivityController<ZhaoXiangMu_Xiangmu_Detail_Activity> shown = Robolectric.buildActivity(
				ZhaoXiangMu_Xiangmu_Detail_Activity.class, new Intent().putExtra(Constants.Id, id)).setup();
		ZhaoXiangMu_Xiangmu_Detail_Activity d = shown.get();
		waitFor("the project's fields", () -> "项目1".equals(((TextView) d.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("深圳市", ((TextView) d.findViewById(R.id.tv_suozaichengshi)).getText().toString());
		assertEquals("购物中心", ((TextView) d.findViewById(R.id.tv_xiangmuwuyeleixing)).getText().toString());
		assertEquals("人民路1号", ((TextView) d.findViewById(R.id.tv_xiangmudizhi)).getText().toString());
		// project() gives every project two image URLs, hence two pages.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.vp)).getAdapter().getCount());

		tap(d.findViewById(R.id.bmapView));
		Intent place = nextStarted("the map");
		assertEquals(BaiDuMapShow_Activity.class.getName(), place.getComponent().getClassName());
		// The map extra carries the xiangMuDiTu value sent when publishing, unchanged.
		assertEquals("116.40,39.90", place.getStringExtra("ditu"));
		open(BaiDuMapShow_Activity.class, place);

		TextView followers = d.findViewById(R.id.tv_guanzhu_cnt);
		// Each tap toggles the follow, so the count goes 0, 1, 0.
		click(d, R.id.iv_guanzhu);
		waitFor("followed", () -> "1人已关注".equals(followers.getText().toString()));
		click(d, R.id.iv_guanzhu);
		waitFor("unfollowed", () -> "0人已关注".equals(followers.getText().toString()));
		// The intention button also toggles: the first tap sends, the second takes it back.
		click(d, R.id.tv_kaochayixiang);
		waitFor("intention sent", () -> "考察意向已发送".equals(ShadowToast.getTextOfLatestToast()));
		click(d, R.id.tv_kaochayixiang);
		waitFor("intention taken back", () -> "考察意向已取消".equals(ShadowToast.getTextOfLatestToast()));

		click(d, R.id.tv_lianxifangshi);
		Intent contact = nextStarted("the publisher's contact details");
		assertEquals(Wode_TadeJiBenXinxi_Activity.class.getName(), contact.getComponent().getClassName());
		open(Wode_TadeJiBenXinxi_Activity.class, contact);

		click(d, R.id.tv_liaotian);
		Intent chat = nextStarted("the chat");
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

		// A sent friend request is shown by the text colour changing to qianhuise.
		click(d, R.id.tv_guanzhu);
		int sent = d.getResources().getColor(R.color.qianhuise);
		waitFor("the friend request", () -> ((TextView) d.findViewById(R.id.tv_guanzhu)).getCurrentTextColor() == sent);

		click(d, R.id.ivb_base_right);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Left, its pictures stop turning.
		ViewPager pictures = d.findViewById(R.id.vp);
		// The pager is held before the activity is destroyed so its page can still be read.
		shown.pause().stop().destroy();
		int at = pictures.getCurrentItem();
		// Eight steps of 500 ms move the main looper 4 s ahead; a picture switch still queued
		// would change the page at some step.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(at, pictures.getCurrentItem());
		}
	}

	/**
	 * Sends a down and an up 10 ms later at (5, 5) through dispatchTouchEvent, for views that
	 * react to touches rather than to performClick.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Uses up n of a daily counter as the member, through the stub's counter as the app calls it. */
	private void used(String phone, String kind, int n) throws Exception {
		// Signs in the same way the app does and keeps only the cookie's name=value part, before
		// the first ';'.
		HttpURLConnection in = (HttpURLConnection) new URL(server.url() + "/member/signin?phone=" + phone
				+ "&password=123456&clientId=c").openConnection();
		in.getInputStream().readAllBytes();
		String cookie = in.getHeaderField("Set-Cookie").split(";")[0];
		// Each call passes a different userId, u0 up to u(n-1), so n calls add n to the counter
		// named by kind.
		for (int i = 0; i < n; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/counter/" + kind + "/inc?userId=u" + i).openConnection();
			c.setRequestProperty("Cookie", cookie);
			c.getInputStream().readAllBytes();
		}
	}

	/**
	 * Returns the title of the latest dialog only while it is showing, otherwise "" (no dialog, a
	 * dismissed one, or no tv_title view), so waitFor keeps polling until a limit dialog is really
	 * up.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.tv_title) : null;
		return title != null ? title.getText().toString() : "";
	}

	@Test
	public void pastEachDailyLimitTheMessageShowsAndMembershipIsOffered() throws Exception {
		// Uses 10 project views, 5 chats, 3 contact lookups and 5 friend requests before signing
		// in, so every check below meets a spent counter.
		String id = project(1, "440300", "1001");
		splash();
		member("13900000001", "123456", "3", "看客");
		used("13900000001", "projectCnt", 10);
		used("13900000001", "chatCnt", 5);
		used("13900000001", "phoneCnt", 3);
		used("13900000001", "followCnt", 5);
		signIn("13900000001", "123456");

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		main.findViewById(R.id.rb_fragment_zhaoxiangmu).performClick();
		View newest = main.findViewById(R.id.iv_image_none);
		// Header images with no project, before the newest are in or past the two there are, do nothing.
		newest.performClick();
		waitFor("the newest project", () -> "项目1".equals(((TextView) main.findViewById(R.id.tv_name_none)).getText().toString()));
		// Only one project exists, so the third header slot is empty.
		main.findViewById(R.id.iv_image_nthree).performClick();
		// Now there is a project, but the project counter is spent, so the limit dialog shows and
		// no activity starts.
		newest.performClick();
		waitFor("the project limit's message", () -> "今日查看项目次数已用完，开通会员可查看更多".equals(dialogText()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ZhaoXiangMu_Xiangmu_Detail_Activity d = open(ZhaoXiangMu_Xiangmu_Detail_Activity.class,
				new Intent().putExtra(Constants.Id, id));
		waitFor("the project", () -> "项目1".equals(((TextView) d.findViewById(R.id.tv_name)).getText().toString()));
		click(d, R.id.tv_liaotian);
		waitFor("the chat limit's message", () -> "今日发起聊天次数已用完，开通会员可聊更多".equals(dialogText()));
		// Dismissed so dialogText reads the next limit's dialog and not this one.
		ShadowDialog.getLatestDialog().dismiss();
		click(d, R.id.tv_guanzhu);
		waitFor("the follow limit's message", () -> "今日好友申请次数已用完，开通会员可申请更多".equals(dialogText()));
		ShadowDialog.getLatestDialog().dismiss();
		click(d, R.id.tv_lianxifangshi);
		waitFor("membership offered", () -> "开通会员可查看，是否开通会员？".equals(dialogText()));
		// Confirming the offer starts the membership screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
		Intent vip = nextStarted("membership");
		assertEquals(Wode_KaitongHuiyuan.class.getName(), vip.getComponent().getClassName());
	}

	/** Signs in over HTTP as a member and sends one request with that session (a precondition). */
	private String as(String phone, String path, String form) throws Exception {
		// The path and form are appended as given, so form values must already be encoded, as the
		// update call below does with enc.
		HttpURLConnection in = (HttpURLConnection) new URL(server.url() + "/member/signin?phone=" + phone
				+ "&password=123456&clientId=c").openConnection();
		in.getInputStream().readAllBytes();
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path + "?" + form).openConnection();
		c.setRequestProperty("Cookie", in.getHeaderField("Set-Cookie").split(";")[0]);
		// Returns the response body read as UTF-8.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Builds the row at adapter position i with no view to reuse and reads its name.
	 */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void projectSearchHotRankingNewestAndUpdateMessages() throws Exception {
		// Project 1 is published by 13800000001 ("1380000" plus 0001), the account that updates it
		// below.
		String first = project(1, "440300", "1001");
		project(2, "110100", "1001");
		project(3, "110100", "1002");
		splash();
		beijingWithADistrict();
		member("13900000002", "123456", "3", "粉丝");
		as("13900000002", "/project/" + first + "/favorite", "");
		member("13900000001", "123456", "3", "看客");
		as("13900000001", "/project/" + first + "/favorite", "");
		// The update comes from project 1's publisher and renames it 项目1新, which gives both
		// followers an update message.
		as("13800000001", "/project/update", "id=" + first + "&name=" + enc("项目1新"));
		signIn("13900000001", "123456");

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		main.findViewById(R.id.rb_fragment_zhaoxiangmu).performClick();
		View projects = null;
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ZhaoXiangMu_Fragment) {
				projects = ((ZhaoXiangMu_Fragment) f).getView();
			}
		}
		// The signed-in member follows project 1 and it was updated, unlike the first test where
		// the dot stays hidden.
		assertEquals("the followed project's update shows the red dot", View.VISIBLE, projects.findViewById(R.id.iv_hongdian).getVisibility());
		// The header's left button opens the search screen.
		assertTrue(projects.findViewById(R.id.ivb_base_back).performClick());
		ZhaoXiangMu_Search_Activity search = open(ZhaoXiangMu_Search_Activity.class, nextStarted("search"));
		ListView found = search.findViewById(android.R.id.list);
		type(search, R.id.edt_search, "项目");
		// All three names contain 项目, including the renamed 项目1新.
		waitFor("the three matches", () -> found.getAdapter().getCount() == 3);
		// A next page asked for before the answer for the new text is shown.
		type(search, R.id.edt_search, "项目2");
		// Asked before the answer for 项目2 arrives, the next page must not add rows, so only the
		// single match is left.
		search.onFooterRefresh(null);
		waitFor("the one match", () -> found.getAdapter().getCount() == 1 && "项目2".equals(row(found, 0)));

		ZhaoXiangMu_ReMenList_Activity hot = open(ZhaoXiangMu_ReMenList_Activity.class, new Intent());
		ListView ranked = hot.findViewById(android.R.id.list);
		// Three published plus the seed's project.
		waitFor("the ranking, the seed's project too", () -> ranked.getAdapter().getCount() == 4);
		// Project 1 has two followers and the others none, and it is expected first under its new
		// name.
		assertEquals("项目1新", row(ranked, 0));

		main.findViewById(R.id.rl_newshanghu).performClick();
		ZhaoXiangMu_NewShangHu_Activity newest = open(ZhaoXiangMu_NewShangHu_Activity.class, nextStarted("newest"));
		ListView fresh = newest.findViewById(android.R.id.list);
		waitFor("the newest, the seed's project too", () -> fresh.getAdapter().getCount() == 4);
		// The newest list starts with project 3, the last one published.
		assertEquals("项目3", row(fresh, 0));
		pickBeijingDistrict(newest.getWindow().getDecorView());

		assertTrue(projects.findViewById(R.id.ivb_base_right).performClick());
		ZhaoXiangMu_GengXinList_Activity updates = open(ZhaoXiangMu_GengXinList_Activity.class, nextStarted("updates"));
		// Pausing and resuming the home screen is what makes it hide the red dot once the updates
		// screen has been opened.
		home.pause().resume();
		assertEquals("back from the updates, the red dot is gone", View.GONE, projects.findViewById(R.id.iv_hongdian).getVisibility());
		ListView messages = updates.findViewById(android.R.id.list);
		waitFor("the update message", () -> messages.getAdapter().getCount() == 1);
		// Tapping the message opens the updated project by its id.
		messages.performItemClick(null, 0, 0);
		Intent read = nextStarted("the updated project");
		assertEquals(first, read.getStringExtra(Constants.Id));
		// The long click is sent through the list's listener with no view, then the dialog's
		// delete is pressed.
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		waitFor("the message removed", () -> messages.getAdapter().getCount() == 0);
		// Checked over HTTP as well, so the deletion reached the server and not just the adapter.
		assertTrue(as("13900000001", "/project/update/list", "").contains("\"data\":[]"));
	}
}
