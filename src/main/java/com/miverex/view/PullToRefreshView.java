/*
 * Adds pull-down refresh and pull-up loading around one AdapterView or ScrollView child by
 * changing the hidden header's top margin, so the header, content and footer shift together in
 * this vertical layout. A gesture is taken over when isRefreshViewScroll finds the content at the
 * matching edge with a listener set. That call sets mPullState, and each move adds the drag,
 * scaled by RESISTANCE, to the margin. Releasing past the threshold enters REFRESHING and calls
 * the listener, and no new pull starts until the matching onXRefreshComplete puts the margin back
 * at minus the header height.
 */
package com.miverex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miverex.utils.DensityUtils;

/**
 * 下拉刷新、上拉加载更多。Holds, as direct children, a ListView (or another AdapterView) or a
 * ScrollView; a header is put above it and a footer below it. Pulling down at the top calls the
 * OnHeaderRefreshListener, pulling up at the end the OnFooterRefreshListener; each pull needs its
 * listener set, and stays shown until onHeaderRefreshComplete()/onFooterRefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * These are the values of mPullState, which isRefreshViewScroll sets each time it accepts a
	 * pull; before the first pull the field holds 0, which is PULL_UP_STATE.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	/** 拉动距离与手指移动距离之比 */
	private static final float RESISTANCE = 0.3f;

	/**
	 * Raw screen Y of the last handled touch; each move applies the change since that point.
	 */
	private int mLastMotionY;
	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	/** 这次触摸是否在拉动头部或尾部 */
	private boolean mPulling;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// The height is 50 dp and is shared by the footer; both release thresholds are built from
		// these heights.
		mHeaderViewHeight = DensityUtils.dp2px(getContext(), 50);
		mFooterViewHeight = mHeaderViewHeight;
		mHeaderProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mHeaderTextView = new TextView(getContext());
		mHeaderView = createBar(mHeaderProgressBar, mHeaderTextView, "下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// 头部藏在上方
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	private View createBar(ProgressBar progressBar, TextView textView, String text) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		progressBar.setVisibility(View.GONE);
		bar.addView(progressBar);
		textView.setText(text);
		textView.setTextColor(0xff666666);
		textView.setPadding(DensityUtils.dp2px(getContext(), 8), 0, 0, 0);
		bar.addView(textView);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			// The last AdapterView or ScrollView child found is the one checked for edges.
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
		// 尾部在内容下方，内容占满后在控件之外，上拉时露出
		mFooterTextView = new TextView(getContext());
		mFooterProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mFooterView = createBar(mFooterProgressBar, mFooterTextView, "上拉加载更多");
		// Added after the inflated children, so it sits below the content.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY is not updated here, so the distance counts from the down point until a
			// pull starts; returning true takes the rest of the gesture from the child.
			mPulling = isRefreshViewScroll(y - mLastMotionY);
			return mPulling;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 内容不处理的触摸（如空白处）也由这里跟踪拉动
			mLastMotionY = y;
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// The assignment inside the test starts a pull; once started, it lasts for the whole
			// gesture even if the content leaves the edge.
			if (!mPulling && !(mPulling = isRefreshViewScroll(deltaY))) {
				return true;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			// Reset on each move so the next step adds only the new distance.
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				return true;
			}
			mPulling = false;
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// A margin of 0 means the header is fully shown.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					// Not pulled far enough, so the header hides again without a refresh.
					setHeaderTopMargin(-mHeaderViewHeight);
					mHeaderState = PULL_TO_REFRESH;
				}
			} else if (mPullState == PULL_UP_STATE) {
				// Pulling up drives the margin below minus the header height; with a 150 px header
				// and footer, the load threshold is a margin of -300.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
					mFooterState = PULL_TO_REFRESH;
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 是否由本控件处理这次拉动：内容在顶部下拉，或在底部上拉，且设置了对应的监听
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is refreshing, and a zero delta has no direction.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || deltaY == 0) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0 && mOnHeaderRefreshListener != null) {
				View child = mAdapterView.getChildAt(0);
				// 空列表也可以下拉刷新
				if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0 && mOnFooterRefreshListener != null) {
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				// The list is at the end when the last position is visible and its bottom is
				// within the list's height.
				if (lastChild != null && lastChild.getBottom() <= mAdapterView.getHeight()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mOnHeaderRefreshListener != null && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && mOnFooterRefreshListener != null && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开刷新");
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开加载");
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText("上拉加载更多");
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按拉动距离移动头部（整体随之移动），返回新的topMargin
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// A 100 px finger move changes the margin by 30 px.
		float newTopMargin = params.topMargin + deltaY * RESISTANCE;
		// 下拉时不越过隐藏位置往上，上拉时不越过隐藏位置往下
		if (mPullState == PULL_DOWN_STATE) {
			newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
		} else {
			newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
		}
		// The cast drops the fraction toward zero, so each move can lose less than 1 px.
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		return params.topMargin;
	}

	private void headerRefreshing() {
		// Set before the listener is called, so an onHeaderRefreshComplete call from inside it is
		// not undone.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("正在刷新…");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// This margin lifts the content by one footer height so that the footer stays in view
		// while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText("正在加载…");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 头部刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText("下拉刷新");
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 尾部加载结束，收起尾部
	 */
	public void onFooterRefreshComplete() {
		// Resetting the header margin is what lowers the content and hides the footer again; the
		// header state is left alone.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText("上拉加载更多");
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
