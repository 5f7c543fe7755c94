/*
 * Posts comments to article 101 from its comment list as a signed-in member. Checked here: an
 * empty list, the refusal of a blank comment, the time shown in the local zone, the text kept
 * through the server, and the end of a pull that gets no answer.
 */
package com.miverex.zixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.AppTestBase;
import com.miverex.R;
import com.miverex.utils.Constants;
import com.miverex.view.PullToRefreshView;

import java.lang.reflect.Method;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTestBase {

	private static int count(ZiXun_Pinglun_List_Activity a) {
		return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	@Test
	public void commentIsPostedAndListedAndAnEmptyOneRefused() throws Exception {
		member("13800000004", "pw123456", "1", "赵六");
		signIn("13800000004", "pw123456");
		Intent intent = new Intent().putExtra(Constants.Id, "101");
		ZiXun_Pinglun_List_Activity comments = open(ZiXun_Pinglun_List_Activity.class, intent);
		// No change signals an empty answer, so the test waits half a second of wall time before
		// reading zero.
		long until = System.currentTimeMillis() + 500;
		waitFor("the empty list", () -> System.currentTimeMillis() > until);
		assertEquals(0, count(comments));

		// Only spaces count as empty: the toast shows and nothing is posted.
		type(comments, R.id.edt_content, "   ");
		click(comments, R.id.btn_send);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		// Posted where it is now 18 o'clock, the comment shows 18, not 06.
		TimeZone zone = TimeZone.getDefault();
		// Picks a zone where the hour is 18 now. If the UTC hour is 10, (18 - 10 + 24) % 24 = 8,
		// giving UTC+8. If it is 20 the result is 22, which is folded to -2, giving UTC-2, since
		// offsets above 14 are outside the usual range.
		int offset = (18 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
		try {
			// '&', '=' and '%' would break an unencoded form, and the text is read back unchanged
			// from the server below.
			type(comments, R.id.edt_content, "写得好 & 赞=100%");
			click(comments, R.id.btn_send);
			waitFor("the posted comment", () -> count(comments) == 1);
		} finally {
			TimeZone.setDefault(zone);
		}
		ListView list = comments.findViewById(android.R.id.list);
		String time = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time)).getText().toString();
		// A 12-hour format would show 06 here.
		assertTrue(time, time.contains(" 18:"));
		assertEquals("", ((android.widget.EditText) comments.findViewById(R.id.edt_content)).getText().toString());

		ZiXun_Pinglun_List_Activity again = open(ZiXun_Pinglun_List_Activity.class, intent);
		waitFor("the comment from the server", () -> count(again) == 1);
		ListView listed = again.findViewById(android.R.id.list);
		assertEquals("写得好 & 赞=100%", ((TextView) listed.getAdapter().getView(0, null, listed).findViewById(R.id.tv_content)).getText().toString());

		// A pull that gets no answer (no network) ends: its spinner goes.
		PullToRefreshView pull = again.base_pull_refresh_view;
		// The spinner is the first child of the pull view's first child.
		View spinner = ((ViewGroup) pull.getChildAt(0)).getChildAt(0);
		// headerRefreshing is private, so it is called by reflection, with the server URL pointing
		// at a closed port.
		Method release = PullToRefreshView.class.getDeclaredMethod("headerRefreshing");
		release.setAccessible(true);
		Constants.Server_Url = "http://127.0.0.1:1";
		release.invoke(pull);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor("the pull ended", () -> spinner.getVisibility() == View.GONE);
		Constants.Server_Url = server.url();
		// The server itself also refuses an empty comment.
		assertTrue(post("/doComment", "articleId=101&content=").contains("\"status\":0"));
	}
}
