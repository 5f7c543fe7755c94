/*
 * Base for wheel adapters whose items are single lines of text. Subclasses supply the item count
 * and getItemText. getItem and getEmptyItem both go through getTextView, which reuses a TextView
 * passed back for recycling or builds a new one with fixed color, size, centering and padding.
 * Observer registration does nothing, because the items never change.
 */
package com.miverex.adapter.wheeladapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：每个条目是一个居中的TextView，文字由getItemText给出。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** 条目文字颜色 */
    private static final int TEXT_COLOR = 0xFF333333;
    /** 条目文字大小（sp） */
    private static final int TEXT_SIZE = 18;

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 条目的文字
     *
     * @param index 条目位置
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The valid indexes run from 0 to count - 1. For example, with 5 items it accepts 0 to 4
        // and returns null for 5 or -1.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = getTextView(convertView);
        textView.setText(getItemText(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        // The text is cleared so a recycled view does not show the item it held before.
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        // Any TextView passed in is reused without restyling, so its look comes from the call that
        // built it.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        // 8dp is converted for the screen density; for example, at density 3.0 that is 24px above
        // and below the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    /**
     * 条目在适配器创建后不再变化，没有数据变化要通知。
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
