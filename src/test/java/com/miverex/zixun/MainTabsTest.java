/*
 * Clicks through the main screen's five tabs and checks that one fragment is shown at a time. Each
 * tab creates its page once; going back to the news tab shows the same instance again.
 */
package com.miverex.zixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.fragment.PengYouQuan_Fragment;
import com.miverex.fragment.WoDe_Fragment;
import com.miverex.fragment.ZhaoPinPai_Fragement;
import com.miverex.fragment.ZhaoXiangMu_Fragment;
import com.miverex.fragment.ZiXun_Fragment;

import java.util.List;

import org.junit.Test;

public class MainTabsTest extends AppTestBase {

	/**
	 * Returns the only fragment that is not hidden, fails if there are two, and returns null if
	 * all are hidden.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertTrue("two pages shown", shown == null);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void fiveTabsSwitchAndKeepTheirPages() {
		member("13800000001", "pw123456", "1", "张三");
		signIn("13800000001", "pw123456");
		MainActivity main = open(MainActivity.class, new Intent());
		// The news page is shown first.
		assertTrue(shown(main) instanceof ZiXun_Fragment);
		Fragment zixun = shown(main);

		int[] tabs = {R.id.rb_fragment_zhaoxiangmu, R.id.rb_fragment_zhaopinpai, R.id.rb_fragment_pengyouquan,
				R.id.rb_fragment_wode};
		Class<?>[] pages = {ZhaoXiangMu_Fragment.class, ZhaoPinPai_Fragement.class, PengYouQuan_Fragment.class,
				WoDe_Fragment.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(pages[i], shown(main).getClass());
		}
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		// Five fragments after visiting every tab: one per tab, none created twice.
		assertEquals(5, all.size());

		main.findViewById(R.id.rb_fragment_zixun).performClick();
		// The same instance comes back, with the count still five.
		assertSame(zixun, shown(main));
		assertEquals(5, main.getSupportFragmentManager().getFragments().size());
		assertFalse(zixun.isHidden());
	}
}
