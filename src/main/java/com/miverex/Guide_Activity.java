/*
 * Shows a swipeable introduction, one page per entry of titles, with the text at the same index in
 * contents. onCreate inflates every page up front and keeps it in pageList. GuideAdapter then adds
 * and removes those same views as the pager moves. Only the last page has a working button: it
 * records that the guide was seen, opens login and closes the guide.
 */
package com.miverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miverex.activity.Login_Activity;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 第一次打开应用时展示，最后一页点击进入登录
 */
public class Guide_Activity extends Activity {

	private ViewPager vp_guide;

	/**
	 * The length of titles sets the page count, and contents is read by the same index, so it
	 * needs at least as many entries.
	 */
	private String[] titles = { "资讯", "找项目  找品牌", "朋友圈" };

	private String[] contents = { "行业资讯，每日更新", "项目品牌，精准对接", "结识同行，把握商机" };

	/**
	 * Filled once in onCreate. The adapter never inflates; it hands back these stored views.
	 */
	private List<View> pageList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);

		for (int i = 0; i < titles.length; i++) {
			View page = View.inflate(this, R.layout.item_guide, null);
			((TextView) page.findViewById(R.id.tv_guide_title)).setText(titles[i]);
			((TextView) page.findViewById(R.id.tv_guide_content)).setText(contents[i]);
			View btn_guide_start = page.findViewById(R.id.btn_guide_start);
			// 只有最后一页有进入按钮
			if (i == titles.length - 1) {
				btn_guide_start.setVisibility(View.VISIBLE);
				btn_guide_start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 看过引导页，下次打开不再展示
						SPUtils.put(getApplicationContext(), Constants.FirstOpen, false);
						startActivity(new Intent(Guide_Activity.this, Login_Activity.class));
						// Finishing removes the guide from the back stack, so Back from login does
						// not return here.
						finish();
					}
				});
			} else {
				btn_guide_start.setVisibility(View.GONE);
			}
			pageList.add(page);
		}
		vp_guide.setAdapter(new GuideAdapter());
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is returned as its own key, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view is added again each time its page is shown. Adding a view that still
			// has a parent throws, so this relies on destroyItem having removed it first.
			container.addView(pageList.get(position));
			return pageList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
