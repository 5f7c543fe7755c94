/*
 * Drives the membership, settings and invitation screens against the test server. The membership
 * tests go from the privileges screen to the plan pages, pay with both methods and check no
 * membership results, and rebuild the renewal screen from saved state. The settings tests run the
 * update download through a real DownloadService and check that feedback is refused when empty.
 * The invite test checks the share text and the code on three screens.
 */
package com.miverex.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.R;
import com.miverex.fragment.Wode_KaitongHuiyuan_Fragment;
import com.miverex.service.DownloadService;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Membership (privileges, plans, paying), settings (version, feedback, terms) and inviting friends. */
public class MembershipSettingsTest extends AppTestBase {

	@Test
	public void plansFromThePayIndexAndBothPaymentsEndUnpaid() {
		member("13900000001", "pw1234", "3", "会员甲");
		signIn("13900000001", "pw1234");
		Wode_HuiYuanNo_Activity privileges = open(Wode_HuiYuanNo_Activity.class, new Intent());
		click(privileges, R.id.tv_lianxikefu);
		Wode_KaitongHuiyuan buy = open(Wode_KaitongHuiyuan.class, nextStarted("the plans"));
		// Both plan pages must be present before the first one's view is read.
		waitFor("the plan pages", () -> buy.getSupportFragmentManager().getFragments().size() == 2);
		assertEquals("开通会员", buy.base_tv_title.getText().toString());
		assertEquals("VIP会员", ((TextView) buy.findViewById(R.id.tv_putong)).getText().toString());
		View plan = buy.getSupportFragmentManager().getFragments().get(0).getView();
		// The first page shows the price the server's pay index gives.
		assertEquals("100", ((TextView) plan.findViewById(R.id.tv_all_money)).getText().toString());

		plan.findViewById(R.id.tv_zhifu).performClick();// WeChat, chosen first
		// The next payment is tried only after the pay button is clickable again, which marks the
		// WeChat attempt as handled.
		waitFor("the WeChat order", () -> plan.findViewById(R.id.tv_zhifu).isClickable());
		plan.findViewById(R.id.ll_zhifubao).performClick();
		plan.findViewById(R.id.tv_zhifu).performClick();
		waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// After both attempts the member's sign-in answer still carries "vip":"0", so neither
		// payment raised the membership.
		assertTrue(post("/member/signin", "phone=13900000001&password=pw1234&clientId=c").contains("\"vip\":\"0\""));
	}

	@Test
	public void myMembershipOffersRenewal() {
		member("13900000002", "pw1234", "1", "会员乙");
		signIn("13900000002", "pw1234");
		Wode_HuiYuan_Activity mine = open(Wode_HuiYuan_Activity.class, new Intent());
		assertEquals("会员乙", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
		click(mine, R.id.tv_kaitonghuiyuan);
		Intent renew = nextStarted("the renewal screen");
		// A member of type "1" is sent to the purchase screen with type "2", which gives it the
		// renewal title.
		assertEquals("2", renew.getStringExtra("type"));
		ActivityController<Wode_KaitongHuiyuan> buy = Robolectric.buildActivity(Wode_KaitongHuiyuan.class, renew).setup();
		assertEquals("续费会员", buy.get().base_tv_title.getText().toString());
		// the screen restored from its saved state: the plan pages come back, each with its own plan
		waitFor("the plan pages", () -> buy.get().getSupportFragmentManager().getFragments().size() == 2);
		Bundle state = new Bundle();
		// The controller is kept so the first instance can be paused, stopped, saved and destroyed
		// like a screen the system recreates.
		buy.pause().stop().saveInstanceState(state).destroy();
		Wode_KaitongHuiyuan again = Robolectric.buildActivity(Wode_KaitongHuiyuan.class, renew).setup(state).get();
		waitFor("the plan pages again", () -> again.getSupportFragmentManager().getFragments().size() == 2);
		// The recreated second page shows its year selection row, so it got its own plan back.
		assertEquals(View.VISIBLE, again.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.rl_year_select).getVisibility());
	}

	@Test
	public void versionCheckOffersTheNewerApkAndDownloadsItWithANotification() {
		Wode_SheZhi_Activity settings = open(Wode_SheZhi_Activity.class, new Intent());
		click(settings, R.id.rl_banbenxinxi);
		Wode_BanBenXinXi_Activity version = open(Wode_BanBenXinXi_Activity.class, nextStarted("version info"));
		waitFor("the update offer", () -> version.base_dialog != null && version.base_dialog.isShowing());
		assertEquals("发现新版本，是否更新？", version.base_tv_dialog_title.getText().toString());
		// The host runs the service the app starts and binds (Robolectric only records both).
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(new Intent()));
		// Binding to DownloadService now hands back the created service's binder, so tapping
		// confirm reaches that instance.
		version.base_tv_dialog_sure.performClick();
		// The start request carries the APK address under "apkUrl"; the test then runs
		// onStartCommand itself with start id 1.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(server.url() + "/apk/miverex.apk", start.getStringExtra("apkUrl"));
		service.onStartCommand(start, 0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Done means one notification with the finished title and an activity launched, which the
		// next assertion expects to carry the Android package archive type.
		waitFor("the download done", () -> shadowOf(nm).getAllNotifications().size() == 1
				&& "下载完成".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle())
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

		click(version, R.id.tv_app_tiaokuan);
		Intent terms = nextStarted("the terms");
		// The terms link passes the fixed terms text as the "content" extra.
		assertEquals(Constants.FuWuTiaoKuan, terms.getStringExtra("content"));
	}

	@Test
	public void feedbackIsRefusedEmptyAndSentOtherwise() {
		member("13900000003", "pw1234", "2", "吐槽者");
		signIn("13900000003", "pw1234");
		Wode_SheZhi_Activity settings = open(Wode_SheZhi_Activity.class, new Intent());
		click(settings, R.id.rl_tucaowomen);
		Wode_TuCaoWoMen_Activity feedback = open(Wode_TuCaoWoMen_Activity.class, nextStarted("feedback"));
		click(feedback, R.id.tv_base_right);
		// An empty submission only shows a toast and leaves the screen open.
		assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!feedback.isFinishing());
		type(feedback, R.id.edt_tucao, "希望多些项目&活动");
		click(feedback, R.id.tv_base_right);
		waitFor("the feedback sent", feedback::isFinishing);
		assertEquals("吐槽成功", ShadowToast.getTextOfLatestToast());
		// The text contains '&', so it arrives whole only if the form value is URL-encoded; a bare
		// '&' would split the field.
		assertEquals("希望多些项目&活动", server.lastFeedback());
	}

	@Test
	public void inviteSharesTheCodeAndLinkShareAndScanShowIt() {
		member("13900000004", "pw1234", "4", "邀请人");
		signIn("13900000004", "pw1234");
		String code = (String) SPUtils.get(RuntimeEnvironment.getApplication(), Constants.shareCode, "");
		// Signing in stores the member's share code, which each invite screen then shows.
		assertTrue(code.length() > 0);
		Wode_YaoQingHaoYou_Activity invite = open(Wode_YaoQingHaoYou_Activity.class, new Intent().putExtra(Constants.Id, code));
		click(invite, R.id.rl_lianjiefenxiang);
		assertTrue(invite.base_popShare.isShowing());
		// The share text embeds the code between "[ " and " ]".
		assertTrue(invite.base_shareContext.contains("[ " + code + " ]"));
		invite.base_popShare.getContentView().findViewById(R.id.linear_weixin).performClick();
		// The test expects the WeChat share to end with the failure toast.
		waitFor("the share's answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

		click(invite, R.id.rl_saoyisao);
		Wode_SaoYiSaoXiaZai_Activity scan = open(Wode_SaoYiSaoXiaZai_Activity.class, nextStarted("scan to download"));
		assertEquals(code, ((TextView) scan.findViewById(R.id.tv_code)).getText().toString());

		Wode_LianJieFenXiamg_Activity link = open(Wode_LianJieFenXiamg_Activity.class, new Intent().putExtra(Constants.Id, code));
		// On the link-share screen the header's right button opens the same share popup.
		link.base_ivb_right.performClick();
		assertTrue(link.base_popShare.isShowing());
		assertTrue(link.base_shareContext.contains("[ " + code + " ]"));
	}
}
