/*
 * Binds brand listing records into rows showing logo, name, VIP badge, city, three
 * dictionary-coded fields, a publish date and two counters. City and coded fields are resolved
 * through Constants.getDictName, with keys built by prefixing CityHead or DictHead to the record's
 * value and "未填写" as the fallback. Data arrives through notifyData, getCount reports zero until
 * then, and getItem and getItemId return fixed values.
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

/**招品adapter
 * 
 * */
public class ZhaoPinPai_List_Adapter extends BaseAdapter {
	private Activity mContext;
	private List<BrandListBean.BrandListDataBean> list;

	public ZhaoPinPai_List_Adapter(Activity mContext) {
		this.mContext = mContext;

	}

	@Override
	public int getCount() {
		try {
			// A null list makes size() throw; the catch turns that into zero rows.
			return list.size();
		} catch (Exception e) {
			return 0;
		}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_zhaoxiangmu_list, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_pingfangmi = (TextView) convertView.findViewById(R.id.tv_pingfangmi);
			holder.tv_chengshi = (TextView) convertView.findViewById(R.id.tv_chengshi);
			holder.tv_leixing = (TextView) convertView.findViewById(R.id.tv_leixing);
			holder.tv_hezuofangshi = (TextView) convertView.findViewById(R.id.tv_hezuofangshi);
			holder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);
			holder.tv_guanzhu_cnt = (TextView) convertView.findViewById(R.id.tv_guanzhu_cnt);
			holder.tv_kaocha_cnt = (TextView) convertView.findViewById(R.id.tv_kaocha_cnt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A vip of "1" or "3" shows icon_vip, "2" or "4" shows icon_svip, and "0", null or any
		// other value hides the badge.
		if ("0".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.GONE);
		}else if ("1".equals(list.get(position).vip)||"3".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.VISIBLE);
			holder.iv_vip.setImageResource(R.drawable.icon_vip);
		}else if ("2".equals(list.get(position).vip)||"4".equals(list.get(position).vip)) {
			holder.iv_vip.setVisibility(View.VISIBLE);
			holder.iv_vip.setImageResource(R.drawable.icon_svip);
		} else {
			holder.iv_vip.setVisibility(View.GONE);
		}
		
		// Constants.showVip forces the badge visible even for codes that hid it above, leaving its
		// image unchanged.
		if(Constants.showVip){
			holder.iv_vip.setVisibility(View.VISIBLE);
		}
		holder.tv_name.setText(list.get(position).name);
		// Key is CityHead followed by cityId; a null cityId is concatenated as the text "null".
		holder.tv_chengshi.setText("城市："+Constants.getDictName(Constants.CityHead+list.get(position).cityId, "未填写"));
		holder.tv_kaocha_cnt.setText("考察意向："+list.get(position).cnt2);
		// Uses a three-group pattern, so only the date part is shown, unlike the five-group
		// pattern used for times elsewhere.
		holder.tv_shijian.setText("发布时间："+Utils.getFormDataTime(list.get(position).createTime, "$1/$2/$3"));
		
		
		// xiangXiFenLei, xuQiuMianJi and kaiDianFangShi are looked up as DictHead-prefixed keys,
		// each falling back to "未填写".
		holder.tv_leixing.setText(Constants.getDictName(Constants.DictHead+list.get(position).xiangXiFenLei,"未填写"));
		holder.tv_pingfangmi.setText(Constants.getDictName(Constants.DictHead+list.get(position).xuQiuMianJi,"未填写"));
		holder.tv_hezuofangshi.setText(Constants.getDictName(Constants.DictHead+list.get(position).kaiDianFangShi,"未填写"));
		holder.tv_guanzhu_cnt.setText("关注 "+list.get(position).cnt1);
		
		// Loads the record's logo rather than an avatar, with default_listview_zhanwei passed to
		// the display options.
		ImageLoader.getInstance().displayImage(list.get(position).logo,
				holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));

		return convertView;
	}

	/**
	 * Keeps the caller's list by reference and redraws; passing null empties the view through
	 * getCount's catch.
	 */
	public void notifyData(List<BrandListBean.BrandListDataBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_vip;
		public TextView tv_name;
		public TextView tv_leixing;
		public TextView tv_pingfangmi;
		public TextView tv_chengshi;
		public TextView tv_hezuofangshi;
		public TextView tv_shijian;
		public TextView tv_guanzhu_cnt;
		public TextView tv_kaocha_cnt;
		
		
	}
}
