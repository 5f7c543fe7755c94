/*
 * Covers the Mine tab and the screens its rows open. Tests prepare data the way another of the
 * member's devices would, signing in over plain HTTP with cookie and posting forms with as, then
 * sign in within the app, reach a screen through mineRow, drive it, and read the saved result back
 * with profile. The intention list screen is also rebuilt from saved state to check that its data
 * returns.
 */
package com.miverex.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab and the screens it opens: basic info, friends, intentions, review status. */
public class MineTest extends AppTestBase {

	@Test
	public void mineTabShowsTheMemberAndOpensEachRow() {
		member("13800000001", "pw1234", "1", "王开发");
		signIn("13800000001", "pw1234");
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_fragment_wode).performClick();
		waitFor("the name in the header", () -> "王开发".equals(text(main, R.id.tv_name)));
		// This member's header keeps the VIP badge hidden.
		assertEquals(View.GONE, main.findViewById(R.id.iv_vip).getVisibility());
		// Rows and expected screens are paired by index; each tap must start the screen at the
		// same position.
		int[] rows = {R.id.tv_jibenxinxi, R.id.tv_huiyuan, R.id.tv_haoyou, R.id.tv_kaochayixiang, R.id.rl_shenhe, R.id.tv_yaoqing, R.id.tv_shezhi};
		String[] screens = {"Wode_JiBenXinXi_Activity", "Wode_HuiYuanNo_Activity", "Wode_GuanZhu_List_Activity",
				"Wode_KaoChaYiXiang_List_Activity", "Wode_ShenHe_Status_Activity", "Wode_YaoQingHaoYou_Activity", "Wode_SheZhi_Activity"};
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertTrue(screens[i], nextStarted(screens[i]).getComponent().getClassName().endsWith(screens[i]));
		}
	}

	@Test
	public void basicInfoOfADeveloperIsEditedWithTheLongTextAndSaved() {
		member("13800000002", "pw1234", "1", "李开发");
		// The profile is filled on the server before sign-in so the screen opens with it.
		as(cookie("13800000002"), "/member/profiles/update", "sex=男&provinceId=p1&cityId=c1&companyName=甲公司&post=经理"
				+ "&qq=10001&email=a@b.cn&area6=华北&responsibleCategory=儿童乐园");
		signIn("13800000002", "pw1234");
		Wode_JiBenXinXi_Activity info = open(Wode_JiBenXinXi_Activity.class, mineRow(R.id.tv_jibenxinxi));
		assertEquals("甲公司", text(info, R.id.edt_qiyemingcheng));
		// The first tap on the right button enters edit mode; the second saves, and the label
		// returning to "编辑" marks the save done.
		click(info, R.id.tv_base_right);
		type(info, R.id.edt_qq, "20002");
		click(info, R.id.edt_jianjie);
		// The introduction is entered in the long-text editor, and its '&' must survive the save.
		String intro = editLongText(info, "我们做儿童商业&乐园");
		click(info, R.id.tv_base_right);
		waitFor("the save", () -> "编辑".equals(text(info, R.id.tv_base_right)));
		JsonObject p = profile("13800000002");
		assertEquals("20002", p.get("qq").getAsString());
		assertEquals(intro, p.get("description").getAsString());
	}

	@Test
	public void basicInfoOfAnInvestorIsEditedWithTheLongTextAndSaved() throws Exception {
		member("13800000003", "pw1234", "4", "赵投资");
		as(cookie("13800000003"), "/member/profiles/update", "sex=女&provinceId=p1&cityId=c1&organizationName=乙&post=合伙人"
				+ "&qq=10003&email=c@d.cn&zuoJi=010-1&chuanZhen=010-2&tongXunDiZhi=北京&area5=华东&investAmount=100万"
				+ "&investFormal=债权投资&xiangXiFenLei=长期");
		splash();
		signIn("13800000003", "pw1234");
		Wode_JiBenXinXi_Touzi_Activity info = open(Wode_JiBenXinXi_Touzi_Activity.class, mineRow(R.id.tv_jibenxinxi));
		click(info, R.id.tv_base_right);
		click(info, R.id.edt_gerenzichanmiaoshu);
		String assets = editLongText(info, "房产两套&存款");
		// the detailed category offered is one of the saved investment form's
		click(info, R.id.edt_xiangxifenlei);
		// The popup's finish button accepts the category it offers.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_tv_finish).performClick();
		click(info, R.id.tv_base_right);
		waitFor("the save", () -> "编辑".equals(text(info, R.id.tv_base_right)));
		assertEquals(assets, profile("13800000003").get("geRenZiChanMiaoShu").getAsString());
		// The saved category differs from the one set on the server, so the picker's choice
		// replaced it.
		assertEquals("短期", profile("13800000003").get("xiangXiFenLei").getAsString());
	}

	@Test
	public void anotherMembersInfoShowsForBothKinds() {
		member("13800000004", "pw1234", "2", "钱品牌");
		member("13800000005", "pw1234", "3", "孙机构");
		as(cookie("13800000005"), "/member/profiles/update", "organizationCode=ORG12345&investAmount=100-500万");
		member("13800000006", "pw1234", "1", "周看客");
		signIn("13800000006", "pw1234");
		Wode_TadeJiBenXinxi_Activity brand = open(Wode_TadeJiBenXinxi_Activity.class, new Intent()
				.putExtra(Constants.Id, id("13800000004")).putExtra("type", "2").putExtra("show", false));
		// not a friend: the name is masked
		waitFor("the brand member's name", () -> "钱**".equals(text(brand, R.id.tv_name)));
		Wode_TadeJiBenXinxi_TouZiRen_Activity investor = open(Wode_TadeJiBenXinxi_TouZiRen_Activity.class, new Intent()
				.putExtra(Constants.Id, id("13800000005")).putExtra("type", "3").putExtra("show", false));
		// Only the first character is checked, as for a non-friend the rest of the name is masked.
		waitFor("the investor's name", () -> investor.findViewById(R.id.tv_name) != null && text(investor, R.id.tv_name).startsWith("孙"));
		ExpandableListView elv = investor.findViewById(R.id.elv);
		// The first child row is built straight from the adapter and shows the investment amount
		// posted for this member.
		View info = elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv);
		assertEquals("100-500万", ((TextView) info.findViewById(R.id.tv_yutouzijin_jigou)).getText().toString());
	}

	@Test
	public void friendsListIsSortedWithTheSideBarAndAFriendIsRemoved() {
		member("13800000007", "pw1234", "1", "张三");
		member("13800000008", "pw1234", "2", "阿里");
		member("13800000009", "pw1234", "3", "吴九");
		member("13800000013", "pw1234", "4", "");// no real name
		for (String other : new String[] {"13800000008", "13800000009", "13800000013"}) {
			// Three members apply to befriend the first; the first then agrees to each request
			// listed in its dynamics, using each entry's referId as the record id.
			as(cookie(other), "/member/friends/apply", "userId=" + id("13800000007"));
		}
		String me = cookie("13800000007");
		for (Object rec : JsonParser.parseString(as(me, "/member/follow/dynamics", "referId=")).getAsJsonObject().getAsJsonArray("data")) {
			as(me, "/member/friends/agree", "recordId=" + ((JsonObject) rec).get("referId").getAsString());
		}
		signIn("13800000007", "pw1234");
		Wode_GuanZhu_List_Activity friends = open(Wode_GuanZhu_List_Activity.class, mineRow(R.id.tv_haoyou));
		ListView list = friends.findViewById(android.R.id.list);
		// The member without a real name still counts, giving three rows.
		waitFor("three friends", () -> list.getAdapter().getCount() == 3);
		assertEquals("阿里", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
		// Rows come in initial-letter order.
		assertEquals("吴九", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_guanzhu).performClick();
		// Removing asks for confirmation first; the dialog's confirm button sends the removal.
		friends.base_tv_dialog_sure.performClick();
		waitFor("the friend removed", () -> list.getAdapter().getCount() == 2);
		// The server's followed list agrees with the two rows left.
		assertEquals(2, JsonParser.parseString(as(me, "/member/myself/followed", "referId=")).getAsJsonObject().getAsJsonArray("data").size());
	}

	@Test
	public void intentionsSentAndReceivedAreListedAndRemoved() {
		member("13800000010", "pw1234", "1", "开发甲");
		String project = JsonParser.parseString(as(cookie("13800000010"), "/project/publish", "name=" + enc("乐园项目")))
				.getAsJsonObject().get("data").getAsString();
		member("13800000011", "pw1234", "4", "投资乙");
		// The investor posts an intention to the project whose id publishing returned as "data".
		as(cookie("13800000011"), "/project/" + project + "/intente", "");

		signIn("13800000010", "pw1234");
		Intent row = mineRow(R.id.tv_kaochayixiang);
		ActivityController<Wode_KaoChaYiXiang_List_Activity> received = Robolectric.buildActivity(
				Wode_KaoChaYiXiang_List_Activity.class, row).setup();
		// receivedCount yields -1 until both list pages exist, so the wait keeps going instead of
		// failing early.
		waitFor("the intention received", () -> receivedCount(received.get()) == 1);
		// the screen restored from its saved state: the received list comes back
		Bundle state = new Bundle();
		received.pause().stop().saveInstanceState(state).destroy();
		Wode_KaoChaYiXiang_List_Activity again = Robolectric.buildActivity(Wode_KaoChaYiXiang_List_Activity.class, row).setup(state).get();
		waitFor("the intention received again", () -> receivedCount(again) == 1);

		signIn("13800000011", "pw1234");
		Wode_KaoChaYiXiang_List_Activity sent = open(Wode_KaoChaYiXiang_List_Activity.class, mineRow(R.id.tv_kaochayixiang));
		// The investor's intention screen holds one page, the sent list.
		waitFor("the sent list", () -> sent.getSupportFragmentManager().getFragments().size() == 1);
		com.miverex.fragment.Wode_KaoChaYiXiang_FaChu_Fragment faChu =
				(com.miverex.fragment.Wode_KaoChaYiXiang_FaChu_Fragment) sent.getSupportFragmentManager().getFragments().get(0);
		ListView list = faChu.getView().findViewById(android.R.id.list);
		waitFor("the intention sent", () -> list.getAdapter().getCount() == 1);
		// A long press on the first row shows the delete control used next.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		faChu.base_tv_delete.performClick();
		waitFor("the intention removed", () -> list.getAdapter().getCount() == 0);
		// The server keeps no published intention once the row is removed.
		assertEquals(0, JsonParser.parseString(as(cookie("13800000011"), "/member/intentes/published", "referId="))
				.getAsJsonObject().getAsJsonArray("data").size());
	}

	@Test
	public void reviewStatusShowsTheResultAndIsMarkedSeen() {
		member("13800000012", "pw1234", "2", "品牌丙");
		as(cookie("13800000012"), "/member/profiles/update", "companyName=丙");
		signIn("13800000012", "pw1234");
		Wode_ShenHe_Status_Activity status = open(Wode_ShenHe_Status_Activity.class, mineRow(R.id.rl_shenhe));
		assertEquals("审核成功", text(status, R.id.tv_shenhe_status));
		click(status, R.id.tv_base_right);
		assertTrue(nextStarted("basic info").getComponent().getClassName().endsWith("Wode_JiBenXinXi_Activity"));
		// Viewing the status stores true under the member's phone followed by "_isseek".
		assertTrue((Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "13800000012_isseek", false));
	}

	/**
	 * Counts rows on the first page, the received list, once the screen holds at least two pages;
	 * before that it returns -1 so callers can wait instead of failing on a fragment not yet
	 * added.
	 */
	private static int receivedCount(Wode_KaoChaYiXiang_List_Activity a) {
		return a.getSupportFragmentManager().getFragments().size() < 2 ? -1
				: ((ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list)).getAdapter().getCount();
	}

	/** Opens the Mine tab of a new main screen, taps a row and returns the intent it starts. */
	private Intent mineRow(int row) {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_fragment_wode).performClick();
		// A non-empty name shows the tab has loaded the member before a row is tapped.
		waitFor("the Mine tab", () -> text(main, R.id.tv_name).length() > 0);
		click(main, row);
		return nextStarted("the row's screen");
	}

	/** Follows the tap that opened the long-text editor: types, finishes, and hands the result back. */
	private String editLongText(android.app.Activity from, String text) {
		Intent edit = nextStarted("the long-text editor");
		EditContent_Activity editor = open(EditContent_Activity.class, edit);
		type(editor, R.id.et_content, text);
		click(editor, R.id.tv_base_right_bg);
		assertTrue(editor.isFinishing());
		// Robolectric does not route the finished editor's result to the opener, so its result
		// code and intent are handed to the opener here.
		shadowOf(from).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return text;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JsonObject profile(String phone) {
		// Reads the profile as the member sees it, under data.profiles of the server's answer.
		return JsonParser.parseString(as(cookie(phone), "/member/profiles", "")).getAsJsonObject()
				.getAsJsonObject("data").getAsJsonObject("profiles");
	}

	private String id(String phone) {
		// The member's server id, by which other screens and requests refer to them.
		return profile(phone).get("id").getAsString();
	}

	/** Signs a member in on the stub directly and returns the session cookie. */
	private String cookie(String phone) {
		try {
			// Every member in this file is registered with the same password this request sends.
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/member/signin?phone=" + phone
					+ "&password=pw1234&clientId=c").openConnection();
			c.getInputStream().readAllBytes();
			// Keeps only the name=value pair before the first ';', as a Cookie header needs; for
			// example "s=abc; Path=/" gives "s=abc".
			return c.getHeaderField("Set-Cookie").split(";")[0];
		} catch (Exception e) {
			// Any network or parsing failure fails the test rather than returning no cookie.
			throw new AssertionError(e);
		}
	}

	/** A request as the member of the cookie, as another device of theirs would send it. */
	private String as(String cookie, String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// The cookie makes the server treat the request as that member's.
			c.setRequestProperty("Cookie", cookie);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				// The body is written and closed before the response is read, which completes the
				// request.
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// The answer is decoded as UTF-8 for the JSON parsing the callers do.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
