package com.miverex.adapter.wheeladapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮选器数据接口.
 */
public interface WheelViewAdapter {
    /**
     * 滚轮视图显示的Item实例.
     *
     * @param index       Item位置
     * @param convertView 返回视图
     * @param parent      视图要依附的父级视图
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取滚轮下面的Item数量
     *
     * @return 长度
     */
    int getItemsCount();

    /**
     * 滚轴当前的空的视图
     *
     * @param convertView 旧新视图
     * @param parent      父视图
     * @return 空轴视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据观察者
     *
     * @param observer 观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 反注册数据观察者
     *
     * @param observer 观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
