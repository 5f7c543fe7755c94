/*
 * Shows a list of update records as rows in the item_zhaoxiangmu_xiaoxi layout, each with a logo,
 * a name, an unread dot and a prefixed update time. notifyData supplies the list and triggers a
 * redraw. Recycled rows keep their child views in a ViewHolder tag.
 */
package com.miverex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.bean.UpdateBean;
import com.miverex.utils.Utils;

import java.util.List;

public class ZhaoXiangMu_XiangMuGengXin_List_Adapter extends BaseAdapter {
	private Activity mContext;
	private List<UpdateBean.UpdateDataBean> list;

	/**
	 * This label text is fixed at construction and prepended to each row's formatted time.
	 */
	private String tit;

	public ZhaoXiangMu_XiangMuGengXin_List_Adapter(Activity mContext,
			String tit) {
		this.mContext = mContext;
		this.tit = tit;
	}

	@Override
	public int getCount() {
		// Before notifyData, list is null. The resulting exception is caught, so the row count is
		// 0.
		int count = 0;
		try {
			count = this.list.size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its child views are cached in the tag. A recycled row reads
		// them back from the tag.
		if (v == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.item_zhaoxiangmu_xiaoxi, null);
			holder.iv_image = (ImageView) v.findViewById(R.id.iv_image);
			holder.iv_hongdian = (ImageView) v.findViewById(R.id.iv_hongdian);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_shijian = (TextView) v.findViewById(R.id.tv_shijian);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_name.setText(list.get(position).name);
		
		// Only an isRead of exactly "1" hides the dot. Null or any other value shows it. Both
		// branches set visibility because rows are reused.
		if ("1".equals(list.get(position).isRead)) {
			holder.iv_hongdian.setVisibility(View.GONE);
		}else {
			holder.iv_hongdian.setVisibility(View.VISIBLE);
		}
		ImageLoader
				.getInstance()
				.displayImage(
						list.get(position).logo,
						holder.iv_image,
						Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
		// The template passes five groups, giving date and time, for example a time shown after
		// the label as "$1/$2/$3 $4:$5".
		holder.tv_shijian.setText(tit
				+ Utils.getFormDataTime(list.get(position).updateTime,
						"$1/$2/$3 $4:$5"));
		return v;
	}

	/**
	 * Replaces the list by reference and redraws. Call this on the UI thread.
	 */
	public void notifyData(List<UpdateBean.UpdateDataBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_hongdian;
		public TextView tv_name;// 名字
		public TextView tv_shijian;// 更新时间
	}
}
