/*
 * Checks three views and helpers without a server: the friend list's initial-letter sort, the
 * wheel's change callback, and the pull-to-refresh view's header and footer listeners. Each test
 * builds its objects in code on the Robolectric application or a set-up Activity. The pull test
 * shares the layout and drag helpers, which measure the view at a fixed 480 by 800 and feed it
 * synthetic touch streams.
 */
package com.miverex.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miverex.adapter.wheeladapter.TimeWheelAdapter;
import com.miverex.bean.MyFollowBean;
import com.miverex.view.wheel.OnWheelChangedListener;
import com.miverex.view.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportViewsTest {

	/**
	 * Application context for the view constructors; the wheel test needs no Activity.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void friendsSortByPinyinInitial() {
		MyFollowBean bean = new MyFollowBean();
		List<MyFollowBean.MyFollowDataBean> friends = new ArrayList<MyFollowBean.MyFollowDataBean>();
		for (String name : new String[] { "张三", "123", "王五", "bob", "李四", "阿明", "456" }) {
			// MyFollowDataBean is an inner class, so each instance is created through an outer
			// MyFollowBean.
			MyFollowBean.MyFollowDataBean friend = bean.new MyFollowDataBean();
			friend.realName = name;
			// as Wode_GuanZhu_List_Activity.filledData sets the letter
			String sortString = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			// Any first character outside A to Z, such as the digit of "123", becomes "#"; the
			// upper-casing lets a lower-case initial count as a letter.
			friend.FristLetters = sortString.matches("[A-Z]") ? sortString : "#";
			friends.add(friend);
		}
		Collections.sort(friends, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (MyFollowBean.MyFollowDataBean friend : friends) {
			names.add(friend.realName);
		}
		// Letter entries come first in alphabetical order and both "#" entries last, "123" ahead
		// of "456" as in the input, which Collections.sort keeps because it is stable when the
		// comparator ranks two elements equal.
		assertEquals(Arrays.asList("阿明", "bob", "李四", "王五", "张三", "123", "456"), names);
	}

	@Test
	public void wheelReportsSetCurrentItem() {
		WheelView wheel = new WheelView(context);
		wheel.setViewAdapter(new TimeWheelAdapter(context, 12, 2));
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				// Records old value, new value and the item the wheel reports during the callback,
				// so the expected "0>4@4" also shows the current item is already updated when
				// listeners run.
				changes.add(oldValue + ">" + newValue + "@" + w.getCurrentItem());
			}
		});
		wheel.setCurrentItem(4);
		assertEquals(Arrays.asList("0>4@4"), changes);
	}

	@Test
	public void pullsCallTheirListeners() {
		final List<String> calls = new ArrayList<String>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshView view = new PullToRefreshView(activity);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// as when inflated from a layout
		view.onFinishInflate();
		activity.setContentView(view);
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				calls.add("header");
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView v) {
				calls.add("footer");
			}
		});
		layout(view);

		drag(view, 100, 700);
		assertEquals(Arrays.asList("header"), calls);
		// Completes the header refresh before the opposite pull is tried.
		view.onHeaderRefreshComplete();
		layout(view);

		drag(view, 700, 100);
		assertEquals(Arrays.asList("header", "footer"), calls);
	}

	private void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			// Four equal steps; a pull from 100 to 700 moves to 250, 400, 550 and 700.
			int y = fromY + (toY - fromY) * i / 4;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
			// Laid out again after each move so position changes the view makes take effect before
			// the next event.
			layout(view);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
