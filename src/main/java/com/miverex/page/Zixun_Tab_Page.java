/*
 * Shows one category's article list, chosen by the tag passed in, with an auto-rotating ad banner
 * as the list header, pull-down refresh and pull-up load-more. getData sends tag, referId, page
 * and limit, and its callback runs on the UI thread: it parses the JSON into viewBean, either
 * replacing it or appending articles, then calls setData. setData feeds the list adapter and
 * rebuilds the banner, its dots and a 3-second rotation loop that runs between InternalHandler and
 * AutoSwitchPagerRunnable. TopNewsItemTouchListener pauses the loop while a banner image is
 * touched and treats short, small touches as taps. initView must run before initData, because
 * initData uses the list and adapter it creates.
 */
package com.miverex.page;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.adapter.ZiXun_List_Adapter;
import com.miverex.base.BasePager;
import com.miverex.bean.CategoryViewBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.L;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;
import com.miverex.zhaopinpai.ZhaoPinPai_ReMenList_Activity;
import com.miverex.zhaoxiangmu.ZhaoXiangMu_ReMenList_Activity;
import com.miverex.zixun.ZiXun_Detail_Activity;

import org.json.JSONObject;

/**
 * 标签切换页
 */
public class Zixun_Tab_Page extends BasePager implements ViewPager.OnPageChangeListener {
	/**
	 * Ranking block, shown only for the category whose tag is "1".
	 */
	private LinearLayout ll_paihangbang;
	
	private ZiXun_List_Adapter xun_Adapter;
	private ViewPager zixun_viewpage;
	private LinearLayout ll_point_group,ll_remenxiangmu,ll_remenpinpai;
	private PullToRefreshView pull_refresh_view;
	private View zixun_viewpage_head;
	private ListView list;
	/**
	 * Index of the dot that is currently enabled; it is reset to 0 whenever the dots are rebuilt
	 * and updated in onPageSelected.
	 */
	private int previousEnabledPosition = 0;
	private InternalHandler mHandler = new InternalHandler();
	/**
	 * page and referId are reset to the first page on pull-down, and set from the loaded articles
	 * on pull-up.
	 */
	private int page = 0;
	private String referId = "";
	private int limit = 10;
	/**
	 * Last parsed response; on load-more its article list grows in place.
	 */
	private CategoryViewBean viewBean;

	/*
	 * tabItem 标记        必须，到时候根据这个标记再重新请求数据
	 */
	public Zixun_Tab_Page(Context context,String tag) {
		super(context,tag);
	}

	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.activity_listview, null);
		pull_refresh_view= (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		list = (ListView) view.findViewById(android.R.id.list);
		zixun_viewpage_head = View.inflate(mActivity, R.layout.vp_zixun_listhead, null);
		
		zixun_viewpage = (ViewPager) zixun_viewpage_head.findViewById(R.id.zixun_viewpage);
		ll_point_group = (LinearLayout) zixun_viewpage_head.findViewById(R.id.ll_point_group);
		
		view.findViewById(R.id.base_head).setVisibility(View.GONE);
		
		list.addHeaderView(zixun_viewpage_head);
		
		pull_refresh_view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// An empty referId makes the response callback replace viewBean instead of
				// appending to it.
				referId = "";
				page = 0;
				getData();
			}
		});
		pull_refresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				try{
					// Example: with 23 articles loaded, referId becomes the 23rd article's id and
					// page becomes ceil(2.3) = 3. If nothing is loaded yet, the exception path
					// reloads the first page instead.
					referId = viewBean.data.articles.get(viewBean.data.articles.size()-1).id;
					page = (int) Math.ceil(viewBean.data.articles.size()/10.0);
				}catch (Exception e) {
					referId = "";
					page = 0;
				}
				getData();
			}
		});
		
		ll_paihangbang = (LinearLayout) view.findViewById(R.id.ll_paihangbang);
		ll_remenxiangmu = (LinearLayout) view.findViewById(R.id.ll_remenxiangmu);
		ll_remenpinpai = (LinearLayout) view.findViewById(R.id.ll_remenpinpai);
		
		ll_remenxiangmu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, ZhaoXiangMu_ReMenList_Activity.class));
			}
		});
		
		ll_remenpinpai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, ZhaoPinPai_ReMenList_Activity.class));
			}
		});
		
		xun_Adapter = new ZiXun_List_Adapter(mActivity);
		list.setAdapter(xun_Adapter);
		
		return view;
	}

	@Override
	public void initData() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the ad pager header added to the list, so list positions are
				// shifted by one against the article list, and a tap on the header opens nothing.
				if(position >= list.getHeaderViewsCount()){
					mActivity.startActivity(new Intent(mActivity, ZiXun_Detail_Activity.class).putExtra(Constants.Id, viewBean.data.articles.get(position-1).id));
				}
			}
		});
		// When the page is shown again after data has loaded, the stored response is reused
		// without a new request.
		if(viewBean == null){
			getData();
		}else{
			setData();
		}
		
	}

	private void getData() {
		
		// For the first page the query reads "referId=&limit=10&page=0".
		HttpUtils.doGetAsyn(Constants.CategoryUrl + "/" + tag + Constants.Category_ArticleUrl +  Constants.ListUrl, "referId="+referId+"&limit="+limit+"&page="+page, new HttpUtils.CallBack() {
			
			@Override
			public void onRequestComplete(final String result) {
				// The callback may arrive off the UI thread, and views are touched below, so the
				// work is posted to it.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Both refresh indicators are cleared whichever one triggered, also when
						// the result is empty or fails to parse.
						pull_refresh_view.onHeaderRefreshComplete();
						pull_refresh_view.onFooterRefreshComplete();
						
						boolean empty = TextUtils.isEmpty(result);
						try {
							if(!empty){
								JSONObject jsonObject = new JSONObject(result);
								// JSONObject.get returns the parsed object, so this matches only
								// when the status parsed as the Integer 1.
								if(jsonObject.get("status").equals(1)){
									// No referId means a first-page load, which replaces the whole
									// bean; otherwise only the new articles are appended.
									if(TextUtils.isEmpty(referId)){
										viewBean = new Gson().fromJson(result, CategoryViewBean.class);
									}else{
										CategoryViewBean fromJson = new Gson().fromJson(result, CategoryViewBean.class);
										viewBean.data.articles.addAll(fromJson.data.articles);
									}
									setData();
								}else{
									// A non-success status shows the server's message; an empty
									// result or a parse error just ends the refresh.
									showNetError(jsonObject.getString("message"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	protected void setData() {
		
		// The adapter gets the whole accumulated list each time, not only the newly loaded page.
		xun_Adapter.notifyDataChanged(viewBean.data.articles);
		
		// The banner is rebuilt only when ads are present; with none, the handler stops rotating
		// at its next tick.
		if(viewBean.data.adverts.size() > 0){
			initViewPage();
		}
		if("1".equals(tag)){
			ll_paihangbang.setVisibility(View.VISIBLE);
		}else{
			ll_paihangbang.setVisibility(View.GONE);
		}
	}


	private TopAdapter topAdapter;
	private void initViewPage() {
		// The adapter and page listener are installed once; later refreshes only notify the
		// adapter, which reads viewBean directly.
		if(topAdapter == null){
			topAdapter = new TopAdapter();
			zixun_viewpage.setAdapter(topAdapter);
			zixun_viewpage.setOnPageChangeListener(this);
		}else{
			topAdapter.notifyDataSetChanged();
		}
		
		//点
		ll_point_group.removeAllViews();
		// One 10x10 dot per ad, spaced 10 px apart except the first; all start disabled, then dot
		// 0 is enabled below.
		for(int i = 0;i < viewBean.data.adverts.size();i++){
			View view = new View(mActivity);
			view.setBackgroundResource(R.drawable.viewpage_point_bg);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
			if(i != 0){
				layoutParams.leftMargin = 10;
			}
			view.setLayoutParams(layoutParams);
			view.setEnabled(false);
			ll_point_group.addView(view);
		}
		
		previousEnabledPosition = 0;
		//设置当前位置
		zixun_viewpage.setCurrentItem(previousEnabledPosition);
		
		ll_point_group.getChildAt(previousEnabledPosition).setEnabled(true);
		
		if(mHandler == null){
			mHandler = new InternalHandler();
		}
		// Pending ticks are cleared first so that repeated refreshes don't start a second rotation
		// loop.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(run, 3000);
	}

	class TopAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// The count follows the current viewBean, so it is 0 before any data exists.
			int size = 0;
			try{
				size = viewBean.data.adverts.size();
			}catch (Exception e) {
				
			}
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageview = null;
			try{
				imageview = new ImageView(mActivity);
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				// The image loads asynchronously and shows the placeholder drawable until then.
				ImageLoader.getInstance().displayImage(viewBean.data.adverts.get(position).imageUrl, imageview, Utils.getDisplayImageOptions(R.drawable.default_viewpage_zhanwei));
				
				// The view id holds the ad's position, so topNewItemClick can map a tap back to
				// its ad.
				imageview.setId(position);
				// The touch listener consumes every event, so taps are detected there rather than
				// through the click listener.
				imageview.setOnTouchListener(new TopNewsItemTouchListener());
				imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				container.addView(imageview);
			}catch (Exception e) {
				
			}
			
			return imageview;
		}
		
	}
	
	/**
	 * The runnable only sends an empty message; the handler switches the page and reposts the
	 * runnable, which forms the 3-second loop.
	 */
	AutoSwitchPagerRunnable run = new AutoSwitchPagerRunnable();
	class AutoSwitchPagerRunnable  implements Runnable{
		@Override
		public void run() {
			mHandler.obtainMessage().sendToTarget();
		}
	}
	
	class InternalHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// A refresh that brought no ads ends the loop; initViewPage starts it again with ads.
			if(viewBean.data.adverts.size() == 0){
				return;
			}
			// Example: with 3 ads and page 2 showing, (2 + 1) % 3 = 0 wraps back to the first ad.
			int currentItem = (zixun_viewpage.getCurrentItem()+1)%viewBean.data.adverts.size();
			zixun_viewpage.setCurrentItem(currentItem);
			postDelayed(run, 3000);
		}
	}
	
	/**
	 * Ends the ad auto-switch loop; the owning fragment calls it when it is destroyed.
	 */
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		//改变红点
		ll_point_group.getChildAt(previousEnabledPosition).setEnabled(false);
		ll_point_group.getChildAt(position).setEnabled(true);
		previousEnabledPosition = position;
	}
	
	class TopNewsItemTouchListener implements View.OnTouchListener{
		
		private int downY;
		private int downX;
		private long downTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				L.d("\u505c\u6b62\u64ad\u653e");
				// Rotation pauses while a finger is down so the banner doesn't move under it.
				mHandler.removeCallbacks(run);
				
				//记录坐标和时间
				downX = (int) event.getX();
				downY = (int) event.getY();
				downTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				L.d("\u5f00\u59cb\u64ad\u653e");
				// Rotation resumes 3 seconds after the finger lifts, or after a cancel below.
				mHandler.postDelayed(run, 3000);
				//1.判断坐标是否在一个小的范围内,就视为一个点击事件
				int upX = (int) event.getX();
				int upY = (int) event.getY();
				int offSetX = Math.abs(downX-upX);
				int offSetY = Math.abs(downY-upY);
				
				// A tap needs at most 10 px of movement on each axis and under 500 ms. Example:
				// down at (100,50), up at (106,47) after 200 ms gives offsets 6 and 3, so it
				// counts.
				if(offSetX <= 10 && offSetY <= 10){
					//2.判断时间,小于500毫秒视为点击事件
					long upTime = System.currentTimeMillis();
					long offSetTime = upTime - downTime;
					if(offSetTime < 500){
						//3.是一个点击事件
						topNewItemClick(v);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				L.d("\u5f00\u59cb\u64ad\u653e");
				mHandler.postDelayed(run, 3000);
				break;

			}
			return true;    //如果没有消费触摸事件,不响应 move,up事件
		}
		
	}
	
	public void topNewItemClick(View v) {
		// Ad taps also pass showText=true, which list taps don't set, and use the ad's id rather
		// than an article's.
		mActivity.startActivity(new Intent(mActivity,ZiXun_Detail_Activity.class).putExtra(Constants.Id, viewBean.data.adverts.get(v.getId()).id).putExtra("showText", true));
	}
}
