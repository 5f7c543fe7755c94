/*
 * Favourites article 102 from its detail screen, then reaches it from the Mine tab's favourites
 * list. Opening that row is expected to start the article's detail again with the same id.
 */
package com.miverex.zixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.fragment.WoDe_Fragment;
import com.miverex.utils.Constants;
import com.miverex.wode.Wode_ShouCang_List_Activity;

import org.junit.Test;

public class FavoritesTest extends AppTestBase {

	@Test
	public void favoritesFromMineListAndOpenTheArticle() {
		member("13800000005", "pw123456", "1", "孙七");
		signIn("13800000005", "pw123456");
		ZiXun_Detail_Activity detail = open(ZiXun_Detail_Activity.class, new Intent().putExtra(Constants.Id, "102"));
		// Waits for a title first, so the favourite is set on a loaded article.
		waitFor("the article", () -> ((TextView) detail.findViewById(R.id.tv_name)).getText().length() > 0);
		click(detail, R.id.iv_shoucang);
		waitFor("favorite on", () -> "收藏成功".equals(((TextView) detail.findViewById(R.id.tv_shoucang)).getText().toString()));

		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_fragment_wode).performClick();
		WoDe_Fragment mine = null;
		// The last WoDe_Fragment in the manager's list wins.
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof WoDe_Fragment) {
				mine = (WoDe_Fragment) f;
			}
		}
		// performClick returns true only when the view has a click listener.
		assertTrue(mine.getView().findViewById(R.id.tv_shoucang).performClick());
		Intent started = nextStarted("my favorites");
		assertTrue(started.getComponent().getClassName().endsWith("Wode_ShouCang_List_Activity"));
		Wode_ShouCang_List_Activity favorites = open(Wode_ShouCang_List_Activity.class, started);
		ListView list = favorites.findViewById(android.R.id.list);
		// Only article 102 was favourited, so the list holds one row.
		waitFor("the favorite", () -> list.getAdapter().getCount() == 1);
		TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title);
		// The row shows article 102's title.
		assertEquals("社区商业的机会", title.getText().toString());

		list.performItemClick(null, 0, 0);
		Intent article = nextStarted("the article");
		assertTrue(article.getComponent().getClassName().endsWith("ZiXun_Detail_Activity"));
		assertEquals("102", article.getStringExtra(Constants.Id));
	}
}
