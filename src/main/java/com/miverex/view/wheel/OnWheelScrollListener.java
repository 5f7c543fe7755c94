package com.miverex.view.wheel;

/**
 * Wheel的滚动监听
 */
public interface OnWheelScrollListener {
    
    /**
     * 当滚动开始的时候回调
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 当滚动停止的时候回调
     */
    void onScrollingFinished(WheelView wheel);
}
