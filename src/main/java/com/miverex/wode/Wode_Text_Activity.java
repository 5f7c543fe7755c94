/*
 * Displays a plain text page whose title and body come from the "title" and "content" intent
 * extras; both refresh callbacks do nothing.
 */
package com.miverex.wode;

import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.view.PullToRefreshView;

public class Wode_Text_Activity extends BaseActivity {
	private String	title;
	private String	content;
	private TextView	tv_content;

	@Override
	public void initView()
	{
		setRefresh(false, false);
		setContentView(R.layout.activity_wode_gongsijianjie);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initData()
	{
		// The title is kept in a field because initHeadViewData reads it from there rather than
		// from the intent.
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		tv_content.setText(content);
	}

	@Override
	public void initHeadViewData()
	{
		base_tv_title.setText(title);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
	}
}
