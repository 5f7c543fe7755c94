/*
 * Builds the news home screen as one page per category in a ViewPager under a tab indicator.
 * Categories come from cached JSON; if none are parsed, pages are made for each title in
 * R.array.zixun_tab instead. The pager adapter takes titles from the same source as the pages, so
 * tab names and page ids stay aligned. Pages are built once and reused, and onDestroy passes
 * destruction on to each page.
 */
package com.miverex.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.miverex.R;
import com.miverex.base.BaseFragment;
import com.miverex.base.BasePager;
import com.miverex.bean.CategoryListBean;
import com.miverex.page.Zixun_Tab_Page;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯首页
 * 
 */
public class ZiXun_Fragment extends BaseFragment {

	private TextView tv_title_name;

	private CategoryListBean categoryListObject;

	/**
	 * Public and kept across view rebuilds; initView and initPage only rebuild it while it is null
	 * or empty.
	 */
	public List<Zixun_Tab_Page> pageList;

	private ViewPager pager;

	private TabPageIndicator indicator;
	
	private String[] zixun_tabs;

	private ZiXun_Page_Adapter adapter;
	
	private String categoryStr;
	

	@Override
	public View initView() {
		View rootView = View.inflate(mActivity, R.layout.fragment_zixun, null);
		// 沉浸式状态栏 begin
		tv_title_name = (TextView) rootView.findViewById(R.id.tv_base_title);
		v_status = rootView.findViewById(R.id.view_status);
		// end
		
		rootView.findViewById(R.id.ivb_base_back).setVisibility(View.GONE);

		// Categories are cached as JSON under the Constants.CategoryUrl key and parsed only while
		// no pages are built, so titles and page ids come from the same source. A parse error
		// leaves categoryListObject null.
		categoryStr = (String)SPUtils.get(mActivity, Constants.CategoryUrl, "");

		try{
			if(!TextUtils.isEmpty(categoryStr)&&(pageList==null||pageList.size()==0)){
				categoryListObject = new Gson().fromJson(categoryStr, CategoryListBean.class);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Loaded even when categories parsed, since getPageTitle and initPage use it whenever
		// categoryListObject is null.
		zixun_tabs = mActivity.getResources().getStringArray(R.array.zixun_tab);

		// Must run before the adapter is attached, because getCount and instantiateItem read
		// pageList.
		initPage();

		adapter = new ZiXun_Page_Adapter();

		pager = (ViewPager) rootView.findViewById(R.id.pager);

		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);

		// The indicator takes its tab titles from the pager's adapter, so the adapter is set
		// first.
		indicator.setViewPager(pager);

		return rootView;
	}

	@Override
	public void initData() {
		tv_title_name.setText("资讯");
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(pager.getCurrentItem());
	}

	@Override
	public void onDestroy() {
		// Each page's ad auto-switch loop would else keep running and hold the activity.
		if(pageList!=null){
			for (Zixun_Tab_Page page : pageList) {
				page.onDestroy();
			}
		}
		super.onDestroy();
	}

	private void initPage() {
		if(pageList==null||pageList.size()==0){
			pageList = new ArrayList<Zixun_Tab_Page>();
			
			if(categoryListObject==null){
				for (int i = 0; i < zixun_tabs.length; i++) {
					// Fallback page ids are 1-based strings: three titles give "1", "2", "3".
					pageList.add(new Zixun_Tab_Page(mActivity,(i+1)+""));
				}
			}else{
				for (int i = 0; i < categoryListObject.data.size(); i++) {
					// Each category's id becomes its page id, in the same order getPageTitle uses
					// for names.
					pageList.add(new Zixun_Tab_Page(mActivity,categoryListObject.data.get(i).id));
				}
			}
		}
	}

	public class ZiXun_Page_Adapter extends PagerAdapter {
		@Override
		public int getCount() {
			int len = 0;
			try{
				// A null pageList throws here and the count stays 0.
				len = pageList.size();
			}catch(Exception e){
			}
			return len;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String name = "";
			try{
				// An index past the end of either source throws and yields an empty title.
				name = categoryListObject==null?zixun_tabs[position]:categoryListObject.data.get(position).name;
			}catch(Exception e){
			}
			return name;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the page object stays in pageList and its view is
			// re-added later.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt page's view is reused rather than inflated, and returning that view
			// makes isViewFromObject match it.
			BasePager tabBasePager = pageList.get(position);
			View rootView = tabBasePager.rootView;
			container.addView(rootView);
			
			// initData runs on every instantiation, and its exceptions are swallowed so the page
			// view is still returned.
			try{
				// 初始化数据
				tabBasePager.initData();
			}catch(Exception e){
			}
			return rootView;
		}
	}
}
