/*
 * Binds news articles to ListView rows showing the first image, the title, the source, the publish
 * time and the view count. notifyDataChanged supplies the list by replacing the reference and
 * redrawing. Rows reuse their inflated views through a ViewHolder kept as the view's tag.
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
import com.miverex.bean.CategoryViewBean;
import com.miverex.utils.Utils;

import java.util.List;

/**
 * 资讯列表
 * 每行显示文章的图片、标题、来源、发布时间和浏览量
 */
public class ZiXun_List_Adapter extends BaseAdapter {
	private Activity mContext;
	private List<CategoryViewBean.ArticlesBean> list;

	public ZiXun_List_Adapter(Activity mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list, before notifyDataChanged, makes size() throw; the exception is swallowed
		// and the count is 0.
		int count = 0;
		try {
			count = this.list.size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Neither item nor id is exposed, so click handlers must map positions to their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void notifyDataChanged(List<CategoryViewBean.ArticlesBean> list) {
		// The caller's list is kept by reference. Passing the same list again simply redraws it.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled view. A recycled one already carries its holder
		// as the tag.
		if (v == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.item_zixun_list, null);
			holder.iv_image = (ImageView) v.findViewById(R.id.iv_image);
			holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
			holder.tv_resource = (TextView) v.findViewById(R.id.tv_resource);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.tv_viewcnt = (TextView) v.findViewById(R.id.tv_viewcnt);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_title.setText(list.get(position).title);
		holder.tv_resource.setText(list.get(position).source);
		holder.tv_time.setText(Utils.getFormDataTime(list.get(position).publishTime, "$2-$3 $4:$5"));
		// viewCnt is concatenated as is, so a missing value shows as the text null.
		holder.tv_viewcnt.setText("浏览量  " + list.get(position).viewCnt);
		// 没有图片时显示占位图
		String imageUrl = null;
		// A null or empty imageList leaves the URL null; otherwise only its first entry is shown.
		if (list.get(position).imageList != null && list.get(position).imageList.size() > 0) {
			imageUrl = list.get(position).imageList.get(0);
		}
		ImageLoader.getInstance().displayImage(imageUrl, holder.iv_image,
				Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
		return v;
	}

	public class ViewHolder {
		public ImageView iv_image;
		public TextView tv_title;// 标题
		public TextView tv_resource;// 来源
		public TextView tv_time;// 发布时间
		public TextView tv_viewcnt;// 浏览量
	}
}
