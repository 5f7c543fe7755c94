/*
 * Gives a text wheel a fixed number of generated date labels, with the unit (year, month or day)
 * picked by type.
 */
package com.miverex.adapter.wheeladapter;

import android.content.Context;

public class TimeWheelAdapter extends AbstractWheelTextAdapter {
    /**
     * 循环长度.
     */
    private int cnt;
    private int type;

    public TimeWheelAdapter(Context context, int itemsCount, int type) {
        super(context);
        this.type = type;
        this.cnt = itemsCount;
    }

    @Override
    public int getItemsCount() {
        return cnt;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Type 1 counts years from 1901 (index 0 gives 1901年). Type 2 counts months from 1 (index
        // 11 gives 12月). Any other type counts days from 1.
        return type == 1 ? (index + 1901) + "年" : (type == 2 ? (index + 1) + "月" : (index + 1) + "日");
    }
}
