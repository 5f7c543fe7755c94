/*
 * A vertical picker drawn from a LinearLayout that is never added as a child. buildItems fills it
 * with item views around currentItem, using blank views past either end, and onDraw translates it
 * so that currentItem sits between two lines. Drags add up in scrollingOffset; doScroll turns each
 * half row of drag into a change of currentItem and takes that distance back off the offset.
 * changeCurrentItem is the only place currentItem changes; it flags a rebuild and calls every
 * listener.
 */
package com.miverex.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.miverex.adapter.wheeladapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：适配器的条目竖排显示，当前条目在中间（上下两条线之间），上下拖动选择。
 * 当前条目改变时（拖动或setCurrentItem）回调OnWheelChangedListener。
 */
public class WheelView extends View {

    /** 显示的条目数 */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /** 拖动的偏移，正数为向下拖 */
    private int scrollingOffset;
    private float lastTouchedY;
    /**
     * Measured height of the first built view, used as every row's height; touches are ignored
     * while it is 0.
     */
    private int itemHeight;
    /** 画出的条目（当前条目上下各VISIBLE_ITEMS / 2 + 1个），firstItem为第一个的位置 */
    private LinearLayout itemsLayout;
    private int firstItem;
    /**
     * Set by setViewAdapter and changeCurrentItem; onDraw rebuilds the items while it is true.
     */
    private boolean itemsChanged = true;
    private Paint linePaint = new Paint();
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        scrollingOffset = 0;
        itemsChanged = true;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前条目；位置改变时回调OnWheelChangedListener。没有适配器或位置越界时不变。
     */
    public void setCurrentItem(int index) {
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Returning early on the same index means listeners fire only for a real change.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        itemsChanged = true;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    /**
     * 重建要画的条目，位置越界的用空条目占位
     */
    private void buildItems(int width) {
        itemsLayout.removeAllViews();
        // Builds seven views, from currentItem - 3 to currentItem + 3: with currentItem 0,
        // firstItem is -3 and the first three are blank views.
        firstItem = currentItem - VISIBLE_ITEMS / 2 - 1;
        if (viewAdapter != null) {
            int count = viewAdapter.getItemsCount();
            for (int i = firstItem; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
                View view = i >= 0 && i < count ? viewAdapter.getItem(i, null, itemsLayout)
                        : viewAdapter.getEmptyItem(null, itemsLayout);
                itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        // A width of 0 means unknown, so the items are measured at their natural width.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The layout has no parent, so it must be laid out here before it can draw.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        itemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
        itemsChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        buildItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec));
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : itemsLayout.getMeasuredWidth();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The view is five rows tall: a 40 px item gives 200 px unless the parent fixes or caps
        // the height.
        int height = itemHeight * VISIBLE_ITEMS;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Also rebuilt when the final width differs from the one used during measuring.
        if (itemsChanged || itemsLayout.getMeasuredWidth() != getWidth()) {
            buildItems(getWidth());
        }
        // Top of the middle row: a 200 px high view with 40 px items gives 80.
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Row currentItem - firstItem, which is 3 after each rebuild, lands at centerTop: with the
        // numbers above, the layout moves 80 - 3 * 40 = -40 px, plus the drag offset.
        canvas.translate(0, centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || itemHeight == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                doScroll((int) (event.getY() - lastTouchedY));
                lastTouchedY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的条目上
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 拖动delta像素：拖过半个条目就换到相邻的条目；两端最多再拖半个条目。
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int count = viewAdapter.getItemsCount();
        // With 40 px items, an offset of +25 rounds to 1 step, so pos is currentItem - 1 and the
        // offset becomes 25 - 40 = -15.
        int steps = Math.round((float) scrollingOffset / itemHeight);
        int pos = Math.max(0, Math.min(count - 1, currentItem - steps));
        if (pos != currentItem) {
            scrollingOffset -= (currentItem - pos) * itemHeight;
            changeCurrentItem(pos);
        }
        if (currentItem == 0) {
            // At the first item a downward drag stops at half a row, for example 20 px for 40 px
            // items.
            scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
        }
        if (currentItem == count - 1) {
            // Likewise, an upward drag past the last item stops at minus half a row.
            scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
        }
        invalidate();
    }
}
