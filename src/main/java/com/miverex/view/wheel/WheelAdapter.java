package com.miverex.view.wheel;

/**
 * Wheel的适配器接口
 */
public interface WheelAdapter {

	/**
	 * 获取该Wheel中条目的数量
	 * 
	 * @return
	 */
	public int getItemsCount();

	/**
	 * 获取该Wheel中的某个条目
	 * 
	 * @param index
	 *            条目索引 (0 to {@link #getItemsCount()})
	 * @return 代表item内容的文本
	 */
	public String getItem(int index);

	/**
	 * 最长的文本长度
	 * 
	 * @return the maximum length of item texts
	 */
	public int getMaximumLength();
}
