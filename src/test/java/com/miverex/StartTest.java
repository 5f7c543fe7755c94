/*
 * Drives the launcher path against the stub server. The splash fills four preference caches and
 * shows its boot advert, then its countdown starts the guide. Paging the guide to its last page
 * and pressing its start button opens login and stores false under Constants.FirstOpen.
 */
package com.miverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.miverex.activity.Login_Activity;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The splash from the launcher, then the guide on a first open and login. */
public class StartTest extends AppTestBase {

	@Test
	public void firstOpenFillsCachesShowsAdvertThenGuideThenLogin() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		WelcomeActivity splash = open(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, "com.miverex.WelcomeActivity"));
		waitFor("the caches", () -> cached(Constants.CategoryUrl) && cached(Constants.CityListUrl)
				&& cached(Constants.DictListUrl) && cached(Constants.PayIndex));
		View close = splash.findViewById(R.id.iv_close);
		waitFor("the boot advert", () -> close.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_welcome_root_advert).getVisibility());
		assertFalse("the countdown ends the splash, not the advert's showing", splash.isFinishing());

		Intent guide = nextStarted("the guide after the countdown");
		assertEquals(Guide_Activity.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Guide_Activity guideScreen = open(Guide_Activity.class, guide);
		ViewPager pager = guideScreen.findViewById(R.id.vp_guide);
		// The jump to the last page is made without animation. The idle that follows lets the
		// pager lay out that page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The pager keeps neighbouring pages as children too, so only a start button that is
		// visible gets clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.btn_guide_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		assertEquals(Login_Activity.class.getName(), nextStarted("login after the guide").getComponent().getClassName());
		assertEquals(false, SPUtils.get(app, Constants.FirstOpen, true));
	}

	/**
	 * True when a non-empty string is stored under the key. A missing key yields the default "".
	 */
	private static boolean cached(String key) {
		return !TextUtils.isEmpty((String) SPUtils.get(RuntimeEnvironment.getApplication(), key, ""));
	}
}
