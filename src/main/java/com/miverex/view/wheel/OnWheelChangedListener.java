package com.miverex.view.wheel;

/**
 * wheel滚动监听
 */
public interface OnWheelChangedListener {
    
    /**
     * 当前的wheelView和新的
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
