/*
 * Binds article comment records into rows of the item_zixun_pinglun layout, each showing an
 * avatar, a name, a vip badge, the comment text and a time. The host supplies data through
 * notifyData, which triggers a redraw. The list view then pulls getCount and getView. Recycled
 * rows keep their child views in a ViewHolder tag, so each bind sets every view again.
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
import com.miverex.bean.ArticleCommentListDataBean;
import com.miverex.utils.Constants;
import com.miverex.utils.Utils;

import java.util.List;

public class ZiXun_Pinglun_Adapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * This is null until notifyData stores the caller's list by reference.
	 */
	private List<ArticleCommentListDataBean> list;

	public ZiXun_Pinglun_Adapter(Activity mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list throws from size(). The exception is caught, so the count is 0 and getView
		// is never reached before data is set.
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

	/**
	 * Replaces the data set as a whole and asks the list view to redraw. It must run on the UI
	 * thread.
	 */
	public void notifyData(List<ArticleCommentListDataBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their child views cached. Reused rows take the cached
		// ViewHolder from the tag.
		if (v == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.item_zixun_pinglun, null);
			holder.iv_image = (ImageView) v.findViewById(R.id.iv_image);
			holder.iv_vip = (ImageView) v.findViewById(R.id.iv_vip);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The time is formatted with a five-group template, so the row shows date and hour:minute.
		holder.tv_time.setText(Utils.getFormDataTime(list.get(position).createTime,"$1/$2/$3 $4:$5"));
		holder.tv_name.setText(list.get(position).realName);
		holder.tv_content.setText(list.get(position).content);
		// "1" or "3" selects icon_vip, and "2" or "4" selects icon_svip. "0", null and any other
		// code hide the badge. Every branch sets visibility so recycled rows drop stale badges.
		if ("0".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.GONE);
		} else if ("1".equals(list.get(position).vip)
				|| "3".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.VISIBLE);
			holder.iv_vip.setImageResource(R.drawable.icon_vip);
		} else if ("2".equals(list.get(position).vip)
				|| "4".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.VISIBLE);
			holder.iv_vip.setImageResource(R.drawable.icon_svip);
		} else {
			holder.iv_vip.setVisibility(View.GONE);
		}
		// The global flag is applied after the code check so it overrides it. Hidden-code rows
		// then show the view's last image.
		if (Constants.showVip) {
			holder.iv_vip.setVisibility(View.VISIBLE);
		}
		// The avatar image is loaded with default_avater in the options rather than the list
		// placeholder. It is called on every bind so recycled rows switch images.
		ImageLoader
				.getInstance()
				.displayImage(
						list.get(position).avatar,
						holder.iv_image,
						Utils.getDisplayImageOptions(R.drawable.default_avater));
		return v;
	}

	public class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_vip;
		public TextView tv_name;// 名字
		public TextView tv_time;// 发布时间
		public TextView tv_content;
	}
}
