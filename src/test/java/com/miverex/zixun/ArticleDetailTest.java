/*
 * Opens article 104 as a signed-in member and checks its title, view count and content page, then
 * the favourite toggle, the related project link, the picture gallery and the share popup. The
 * screen loads asynchronously, so each check on server data waits with waitFor.
 */
package com.miverex.zixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.R;
import com.miverex.activity.BigPhotoViewPagerActivity;
import com.miverex.utils.Constants;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_Xiangmu_Detail_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ArticleDetailTest extends AppTestBase {

	private static String text(ZiXun_Detail_Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void articleShowsContentCountsViewTogglesFavoriteAndLeadsOn() throws Exception {
		member("13800000003", "pw123456", "1", "王五");
		signIn("13800000003", "pw123456");
		ZiXun_Detail_Activity detail = open(ZiXun_Detail_Activity.class,
				new Intent().putExtra(Constants.Id, "104"));
		waitFor("the article", () -> text(detail, R.id.tv_name).equals("商业街区改造项目"));
		// The open above is expected to count as the article's first view.
		assertEquals("浏览量  1", text(detail, R.id.tv_viewcnt));
		String page = server.url() + "/article/content.html?id=104";
		// The shadow WebView only records the URL it was told to load.
		assertEquals(page, shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadedUrl());
		// The content is checked by fetching that same URL over HTTP.
		assertTrue(new String(new java.net.URL(page).openStream().readAllBytes(), "UTF-8").contains("老街区改造后引入特色"));

		// Each tap toggles the favourite, and the label reports which way it went.
		click(detail, R.id.iv_shoucang);
		waitFor("favorite on", () -> text(detail, R.id.tv_shoucang).equals("收藏成功"));
		click(detail, R.id.iv_shoucang);
		waitFor("favorite off", () -> text(detail, R.id.tv_shoucang).equals("取消收藏成功"));

		assertEquals("项目详情", text(detail, R.id.tv_base_right_two));
		click(detail, R.id.tv_base_right_two);
		Intent project = nextStarted("the related project");
		assertTrue(project.getComponent().getClassName().endsWith("ZhaoXiangMu_Xiangmu_Detail_Activity"));
		// The related project's id comes from the article, so article 104 leads to project p104.
		assertEquals("p104", project.getStringExtra(Constants.Id));
		ZhaoXiangMu_Xiangmu_Detail_Activity related = open(ZhaoXiangMu_Xiangmu_Detail_Activity.class, project);
		waitFor("the related project", () -> "老街商业街区".equals(((TextView) related.findViewById(R.id.tv_name)).getText().toString()));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_tuji).getVisibility());
		click(detail, R.id.tv_tuji);
		BigPhotoViewPagerActivity gallery = open(BigPhotoViewPagerActivity.class, nextStarted("the gallery"));
		// The gallery opens at its first of two pictures.
		assertEquals("1/2", ((TextView) gallery.findViewById(R.id.tv_count)).getText().toString());

		click(detail, R.id.iv_fenxiang);
		// The share popup is read from the activity's field, since it is not looked up by id.
		PopupWindow share = detail.base_popShare;
		assertTrue(share.isShowing());
		assertTrue(share.getContentView().findViewById(R.id.linear_weixin).performClick());
		waitFor("share reported", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
