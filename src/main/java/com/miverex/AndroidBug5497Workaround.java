/*
 * Keeps an activity's content above the soft keyboard when adjustResize has no effect.
 * assistActivity attaches a global-layout listener to the first child of the content frame. On
 * each layout pass, possiblyResizeChildOfContent compares the bottom of the visible window frame
 * with the last value it saw. When that value changes, it sets the child's height to the bottom or
 * back to MATCH_PARENT and requests a new layout. The content frame must already hold a child view
 * when this is called.
 */
package com.miverex;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 状态栏透明时adjustResize不再生效（Android issue 5497）：软键盘弹出时由这里把内容的高度
 * 缩到键盘之上，收起时还原。
 */
public class AndroidBug5497Workaround {

	public static void assistActivity(Activity activity) {
		// The instance is not kept by the caller; the layout listener holds the only reference to
		// it.
		new AndroidBug5497Workaround(activity);
	}

	private View mChildOfContent;
	/**
	 * Starts at 0, so the first layout pass always sets the height.
	 */
	private int usableHeightPrevious;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// The bottom edge is used rather than the frame height, so the area under the translucent
		// status bar still counts as usable.
		int usableHeightNow = r.bottom;
		if (usableHeightNow != usableHeightPrevious) {
			int rootHeight = mChildOfContent.getRootView().getHeight();
			ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
			// 可见区域比窗口少了四分之一以上，即软键盘弹出
			if (rootHeight - usableHeightNow > rootHeight / 4) {
				// For example, with a root of 1920 and a visible bottom of 1100, 820 is more than
				// 480, so the height becomes 1100. With a bottom of 1800, 120 is not more than
				// 480, so the height returns to MATCH_PARENT.
				params.height = usableHeightNow;
			} else {
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
