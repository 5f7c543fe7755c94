/*
 * Project screen whose header button opens the first step of the publish form,
 * Wode_XiangMuFaBu_One_Activity. The layout is inflated into rootView, and initData loads nothing.
 * A header pull-to-refresh is enabled but only ends the gesture.
 */
package com.miverex.wode;

import android.content.Intent;
import android.view.View;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.view.PullToRefreshView;

public class Wode_XiangMuXinXi_Activity extends BaseActivity {

	private View rootView;

	@Override
	public void initView() {
		setRefresh(true, false);
		rootView = View.inflate(this, R.layout.activity_listview, null);
		setContentView(rootView);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("发布项目");
		base_tv_right.setVisibility(View.VISIBLE);
		base_tv_right.setText("发布");
		base_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), Wode_XiangMuFaBu_One_Activity.class));
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Nothing is loaded on refresh. Completing at once stops the header indicator from staying
		// in its refreshing state.
		view.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}
}
