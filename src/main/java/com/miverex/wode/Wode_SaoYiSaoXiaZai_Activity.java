/*
 * Scan-to-download screen. It only shows the string the caller passes under Constants.Id in
 * tv_code, with a fixed title. Its refresh callbacks are empty.
 */
package com.miverex.wode;

import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.view.PullToRefreshView;

/**
 * 扫码下载
 */
public class Wode_SaoYiSaoXiaZai_Activity extends BaseActivity {
	private TextView tv_code;
	private String inviteCode;

	/**
	 * 界面初始化
	 *
	 * @see BaseActivity#initView()
	 */
	@Override
	public void initView() {
		setRefresh(false, false);
		setContentView(R.layout.activity_wode_saoyisaoxiazai);
		tv_code = (TextView) findViewById(R.id.tv_code);
	}

	/**
	 * 数据初始化
	 *
	 * @see BaseActivity#initData()
	 */
	@Override
	public void initData() {
		// If the extra is missing this is null, and the TextView shows nothing.
		inviteCode = getIntent().getStringExtra(Constants.Id);
		tv_code.setText(inviteCode);
	}

	/**
	 * 标题栏数据初始化
	 *
	 * @see BaseActivity#initHeadViewData()
	 */
	@Override
	public void initHeadViewData() {
		base_tv_title.setText("扫一扫下载");

	}

	/**
	 * 刷新，重载父类的抽象方法 下拉刷新 refreshView
	 *
	 * @param view
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	/**
	 * 加载更多，重载父类的抽象方法 上拉加载 refreshView
	 *
	 * @param view
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}


}
