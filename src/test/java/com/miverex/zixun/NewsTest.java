/*
 * Tests for the news tab. The start screen caches the article categories, then the main screen
 * builds one page per category and loads its articles and banner adverts. The tests pull the list
 * through the listeners the page gave its pull view and read the private banner Handler by
 * reflection. Checked: which screens taps open, view counts after a refresh, and that the banner
 * loop stops when no adverts come and when the main screen is destroyed. A second local HttpServer
 * answering with empty lists stands in as the server for one refresh, and Server_Url is restored
 * after.
 */
package com.miverex.zixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.WelcomeActivity;
import com.miverex.fragment.ZiXun_Fragment;
import com.miverex.page.Zixun_Tab_Page;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.view.PullToRefreshView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NewsTest extends AppTestBase {

	/**
	 * The list wraps its adapter with header and footer rows, so the inner adapter gives counts
	 * and positions of the articles alone.
	 */
	private static ListAdapter rows(Zixun_Tab_Page page) {
		ListView list = page.rootView.findViewById(android.R.id.list);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Joins the title and the view-count text with a space, e.g. "商业地产招商新趋势 浏览量  0".
	 */
	private static String title(ListAdapter rows, int i) {
		View row = rows.getView(i, null, null);
		return ((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_viewcnt)).getText();
	}

	/** Pulls the page's list as a finger would end a pull: the listener the page gave its PullToRefreshView. */
	private static void pull(Zixun_Tab_Page page, String listener) throws Exception {
		// The listener is read from the named private field. Any field that is not a header
		// listener is taken to be a footer listener.
		PullToRefreshView view = page.rootView.findViewById(R.id.pull_refresh_view);
		Field f = PullToRefreshView.class.getDeclaredField(listener);
		f.setAccessible(true);
		Object l = f.get(view);
		if (l instanceof PullToRefreshView.OnHeaderRefreshListener) {
			((PullToRefreshView.OnHeaderRefreshListener) l).onHeaderRefresh(view);
		} else {
			((PullToRefreshView.OnFooterRefreshListener) l).onFooterRefresh(view);
		}
	}

	/** The banner's auto-switch loop: a message pending while it runs. */
	private static Handler loop(Zixun_Tab_Page page) throws Exception {
		// hasMessages(0) on this handler tells whether a banner switch is still queued.
		Field f = Zixun_Tab_Page.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		return (Handler) f.get(page);
	}

	@Test
	public void newsTabShowsCategoriesArticlesBannerAndRanking() throws Exception {
		member("13800000002", "pw123456", "1", "李四");
		// The start screen caches the categories the news tab is built from.
		ActivityController<WelcomeActivity> start = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// MainActivity builds the news pages from this cache, so it must be filled before the main
		// screen is created.
		waitFor("categories cached", () -> !"".equals(SPUtils.get(RuntimeEnvironment.getApplication(), Constants.CategoryUrl, "")));
		start.pause().stop().destroy();
		signIn("13800000002", "pw123456");
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = shown.get();
		// The news fragment is the first one the main screen adds.
		ZiXun_Fragment news = (ZiXun_Fragment) main.getSupportFragmentManager().getFragments().get(0);
		ViewPager pager = news.getView().findViewById(R.id.pager);
		// Three categories give three pages.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("项目推荐", pager.getAdapter().getPageTitle(1));

		Zixun_Tab_Page first = news.pageList.get(0);
		waitFor("first tab's articles", () -> rows(first).getCount() == 2);
		assertEquals("商业地产招商新趋势 浏览量  0", title(rows(first), 0));
		ViewPager banner = first.rootView.findViewById(R.id.zixun_viewpage);
		// The first tab's answer holds one advert.
		assertEquals(1, banner.getAdapter().getCount());
		// The ranking row is shown only on the first tab.
		assertEquals(View.VISIBLE, first.rootView.findViewById(R.id.ll_paihangbang).getVisibility());
		assertTrue(first.rootView.findViewById(R.id.ll_remenxiangmu).performClick());
		assertTrue(nextStarted("hot projects").getComponent().getClassName().endsWith("ZhaoXiangMu_ReMenList_Activity"));
		assertTrue(first.rootView.findViewById(R.id.ll_remenpinpai).performClick());
		assertTrue(nextStarted("hot brands").getComponent().getClassName().endsWith("ZhaoPinPai_ReMenList_Activity"));

		// A tap on the banner opens its article as text, a row opens its article.
		View ad = banner.getChildAt(0);
		// A down and an up 50 ms apart at (5, 5) act as a tap on the banner page.
		long t = SystemClock.uptimeMillis();
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent detail = nextStarted("the advert's article");
		assertEquals("101", detail.getStringExtra(Constants.Id));
		assertTrue(detail.getBooleanExtra("showText", false));
		ListView list = first.rootView.findViewById(android.R.id.list);
		// Positions 0 and 2 of the whole list, headers included, are clicked. The intent read
		// carries 102.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 0);
		assertEquals("102", nextStarted("a row's article").getStringExtra(Constants.Id));

		// Pull to refresh shows the views counted since; load more adds nothing past the end.
		get("/article/101/detail");
		pull(first, "mOnHeaderRefreshListener");
		waitFor("refreshed view count", () -> title(rows(first), 0).endsWith("浏览量  1"));
		pull(first, "mOnFooterRefreshListener");
		// An empty next page gives no signal, so the test waits a second of wall time and then
		// expects the count to be unchanged.
		long until = System.currentTimeMillis() + 1000;
		waitFor("load more", () -> System.currentTimeMillis() > until);
		assertEquals(2, rows(first).getCount());

		// A refresh that brings no ads ends the banner's loop.
		HttpServer noAds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noAds.createContext("/", x -> {
			byte[] b = "{\"status\":1,\"data\":{\"adverts\":[],\"articles\":[]}}".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		noAds.start();
		Constants.Server_Url = "http://127.0.0.1:" + noAds.getAddress().getPort();
		pull(first, "mOnHeaderRefreshListener");
		waitFor("the list without ads", () -> rows(first).getCount() == 0);
		// Four seconds of looper time would run any banner switch that was still queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(loop(first).hasMessages(0));
		noAds.stop(0);
		Constants.Server_Url = server.url();

		// Turning to the second page makes it load its own articles.
		pager.setCurrentItem(1);
		Zixun_Tab_Page second = news.pageList.get(1);
		waitFor("second tab's articles", () -> rows(second).getCount() == 2);
		assertEquals("城市综合体项目招商启动 浏览量  0", title(rows(second), 0));
		assertEquals(View.GONE, second.rootView.findViewById(R.id.ll_paihangbang).getVisibility());

		// Leaving the main screen ends the banner loops.
		assertTrue(loop(second).hasMessages(0));
		shown.pause().stop().destroy();
		assertFalse(loop(second).hasMessages(0));
	}

	/**
	 * Reads a whole response body from the stub server as UTF-8.
	 */
	private String get(String path) throws Exception {
		return new String(new java.net.URL(server.url() + path).openStream().readAllBytes(), "UTF-8");
	}
}
