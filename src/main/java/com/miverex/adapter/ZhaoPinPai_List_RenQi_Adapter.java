/*
 * Binds a list of brand records into rows of the item_zhaoxiangmu_list layout for a ListView, and
 * puts a rank badge on the first three rows. The host passes the whole list to notifyData, which
 * stores it and asks the list view to redraw. The list view then calls getCount, and calls getView
 * for each visible row. Rows are recycled through a ViewHolder kept in the view tag, so getView
 * must reset every child view it touches on each call. Until notifyData runs, the adapter reports
 * no rows.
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
import com.miverex.bean.BrandListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.Utils;

import java.util.List;

public class ZhaoPinPai_List_RenQi_Adapter extends BaseAdapter {
	/**
	 * Used only as the context for inflating row layouts.
	 */
	private Activity mContext;
	/**
	 * Holds the caller's list by reference and is never copied. It stays null until notifyData is
	 * called.
	 */
	private List<BrandListBean.BrandListDataBean> list;
	public ZhaoPinPai_List_RenQi_Adapter(Activity mContext) {
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		// While list is null, size() throws. The exception is caught and the count stays 0, so
		// getView is never asked for a row before notifyData.
		int count = 0;
		try {
			count = this.list.size();
		} catch (Exception e) {}
		return count;
	}
	@Override
	public Object getItem(int position) {
		// Rows are read straight from list in getView, so no item object is exposed here.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A null v means no recycled row is available. In that case a row is inflated, its child
		// views are looked up once, and they are cached in a ViewHolder stored as the tag. A
		// non-null v was built by this same branch earlier, so its tag is always a ViewHolder.
		if (v == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.item_zhaoxiangmu_list, null);
			holder.iv_image = (ImageView) v.findViewById(R.id.iv_image);
			holder.iv_nem = (ImageView) v.findViewById(R.id.iv_nem);
			holder.iv_vip = (ImageView) v.findViewById(R.id.iv_vip);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_pingfangmi = (TextView) v.findViewById(R.id.tv_pingfangmi);
			holder.tv_chengshi = (TextView) v.findViewById(R.id.tv_chengshi);
			holder.tv_leixing = (TextView) v.findViewById(R.id.tv_leixing);
			holder.tv_hezuofangshi = (TextView) v.findViewById(R.id.tv_hezuofangshi);
			holder.tv_shijian = (TextView) v.findViewById(R.id.tv_shijian);
			holder.tv_guanzhu_cnt = (TextView) v.findViewById(R.id.tv_guanzhu_cnt);
			holder.tv_kaocha_cnt = (TextView) v.findViewById(R.id.tv_kaocha_cnt);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		// The vip codes map as follows: "0" hides the badge, "1" or "3" shows icon_vip, and "2" or
		// "4" shows icon_svip. Any other value, including null, hides it. Every branch sets
		// visibility because a recycled row may still carry the previous row's badge.
		if ("0".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.GONE);
		}else if ("1".equals(list.get(position).vip)||"3".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.VISIBLE);
			holder.iv_vip.setImageResource(R.drawable.icon_vip);
		}else if ("2".equals(list.get(position).vip) || "4".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.VISIBLE);
			holder.iv_vip.setImageResource(R.drawable.icon_svip);
		} else {
			holder.iv_vip.setVisibility(View.GONE);
		}
		// This runs after the code-based choice so the global flag wins. For a row whose code hid
		// the badge, the forced icon is whatever image that view last held.
		if (Constants.showVip) {
			holder.iv_vip.setVisibility(View.VISIBLE);
		}
		// Positions 0, 1 and 2 get nem_1, nem_2 and nem_3, so the caller's list order decides the
		// badges. Later rows use INVISIBLE, which keeps the badge's layout space, unlike GONE.
		switch (position) {
		case 0:
			holder.iv_nem.setVisibility(View.VISIBLE);
			holder.iv_nem.setImageResource(R.drawable.nem_1);
			break;
		case 1:
			holder.iv_nem.setVisibility(View.VISIBLE);
			holder.iv_nem.setImageResource(R.drawable.nem_2);
			break;
		case 2:
			holder.iv_nem.setVisibility(View.VISIBLE);
			holder.iv_nem.setImageResource(R.drawable.nem_3);
			break;

		default:
			holder.iv_nem.setVisibility(View.INVISIBLE);
			break;
		}
		holder.tv_name.setText(list.get(position).name);
		// The city and the three dictionary fields are looked up by Constants.getDictName. Each
		// key is a prefix joined to the raw id, and "未填写" is passed as the fallback text.
		holder.tv_chengshi.setText("城市："+ Constants.getDictName((Constants.CityHead+list.get(position).cityId), "未填写"));
		holder.tv_kaocha_cnt.setText("考察意向："+list.get(position).cnt2);
		holder.tv_shijian.setText("发布时间："+Utils.getFormDataTime(list.get(position).createTime, "$1/$2/$3"));
		holder.tv_leixing.setText(Constants.getDictName((Constants.DictHead+list.get(position).xiangXiFenLei), "未填写"));
		holder.tv_pingfangmi.setText(Constants.getDictName((Constants.DictHead+list.get(position).xuQiuMianJi), "未填写"));
		holder.tv_hezuofangshi.setText(Constants.getDictName((Constants.DictHead+list.get(position).kaiDianFangShi), "未填写"));
		holder.tv_guanzhu_cnt.setText("关注 "+list.get(position).cnt1);
		// This is called on every bind, so a recycled ImageView is pointed at this row's logo.
		ImageLoader.getInstance().displayImage(list.get(position).logo, holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
		return v;
	}

	/**
	 * This replaces the data set as a whole. Because notifyDataSetChanged makes the list view
	 * redraw, call it on the UI thread.
	 */
	public void notifyData(List<BrandListBean.BrandListDataBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public class ViewHolder{
		public ImageView iv_image;
		public ImageView iv_vip;
		public ImageView iv_nem;
		public TextView tv_name;//名字
		public TextView tv_pingfangmi;//需求面积
		public TextView tv_chengshi;//城市
		public TextView tv_leixing;//详细分类
		public TextView tv_hezuofangshi;//开店方式
		public TextView tv_shijian;//发布时间
		public TextView tv_guanzhu_cnt;
		public TextView tv_kaocha_cnt;
	}
}
