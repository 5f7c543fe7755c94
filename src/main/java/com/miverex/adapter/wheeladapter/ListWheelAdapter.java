/*
 * Shows a list of BaseDictBean entries in a text wheel, using each entry's name as the label at
 * its position. The type parameter T is not used by any member.
 */
package com.miverex.adapter.wheeladapter;

import android.content.Context;

import com.miverex.bean.BaseDictBean;

import java.util.List;

/**
 * 滚轮适配器
 **/
public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private List<BaseDictBean> items;

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   取值
     */
    public ListWheelAdapter(Context context, List<BaseDictBean> items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence text = null;
        try {
            // An index outside 0..size-1 gives null text instead of an exception. A null list is
            // caught the same way and also returns null.
            if (index >= 0 && index < items.size()) {
                BaseDictBean item = items.get(index);
                text = item.name;
            }
        } catch (Exception e) {
        }
        return text;
    }

    @Override
    public int getItemsCount() {
        int count = 0;
        try {
            // If the list is null, the exception is caught and count stays 0, so the wheel shows
            // no items.
            count = items.size();
        } catch (Exception e) {
        }
        return count;
    }
}
