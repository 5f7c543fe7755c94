/*
 * Shows a plain list screen titled in the header. initView finds the ListView by the framework id
 * android.R.id.list, and initData attaches a Wode_ShouCang_List_Adapter built from the context
 * alone. The pull-to-refresh callbacks do nothing.
 */
package com.miverex.wode;

import android.widget.ListView;

import com.miverex.R;
import com.miverex.adapter.Wode_ShouCang_List_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.view.PullToRefreshView;

public class Wode_XiangMuList_Activity extends BaseActivity {

	private ListView list;
	private Wode_ShouCang_List_Adapter list_Adapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_listview);
		list = (ListView) findViewById(android.R.id.list);
	}

	@Override
	public void initData() {
		// No data is handed to the adapter here. Whatever the list shows comes from the adapter
		// itself.
		list_Adapter = new Wode_ShouCang_List_Adapter(this);
		list.setAdapter(list_Adapter);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("项目信息");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}
}
