package com.miverex.view.wheel;

/**
 * Wheel点击的监听
 */
public interface OnWheelClickedListener {
    
    /**
     * 当item被点击的时候被回调
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
