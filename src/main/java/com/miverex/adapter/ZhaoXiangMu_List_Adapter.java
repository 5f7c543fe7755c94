/*
 * Binds a list of project records into rows of the item_zhaoxiangmu_list layout for a ListView,
 * without any rank badge. The host passes the list to notifyData, and the list view then pulls
 * getCount and getView per visible row. Recycled rows keep their child views in a ViewHolder tag,
 * so each getView call resets everything it shows. Dates arrive as digit strings and are reshaped
 * with regex replacements.
 */
package com.miverex.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.bean.ProjectListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.Utils;

import java.util.List;

public class ZhaoXiangMu_List_Adapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * This is null until notifyData stores the caller's list by reference.
	 */
	private List<ProjectListBean.ProjectListDataBean> list;
	public ZhaoXiangMu_List_Adapter(Activity mContext) {
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		// The NullPointerException from a null list is swallowed, so the adapter shows 0 rows
		// before notifyData.
		int count = 0;
		try {
			count = this.list.size();
		} catch (Exception e) {}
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
		// Child views are found only when a fresh row is inflated. Reused rows take them from the
		// tag set below.
		if (v == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.item_zhaoxiangmu_list, null);
			holder.iv_image = (ImageView) v.findViewById(R.id.iv_image);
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
		
		// Any code other than "1" to "4" hides the badge, including null. Setting visibility in
		// every branch clears what a recycled row showed before.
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
		// This overrides the code-based choice. A row whose code hid the badge then shows whatever
		// image the view last held.
		if (Constants.showVip) {
			holder.iv_vip.setVisibility(View.VISIBLE);
		}
		
		holder.tv_pingfangmi.setText(list.get(position).shangYeMianJi);
		holder.tv_name.setText(list.get(position).name);
		// The city name is resolved from CityHead plus cityId, with "未填写" as the fallback
		// argument.
		holder.tv_chengshi.setText("城市："+ Constants.getDictName((Constants.CityHead+list.get(position).cityId), "未填写"));
		holder.tv_kaocha_cnt.setText("考察意向："+list.get(position).cnt2);
		// A null or empty finishTime shows just the label, which avoids calling replaceAll on
		// null. Otherwise each run of eight digits becomes year/month/day. For example, "12345678"
		// becomes "1234/56/78", and a string with no eight-digit run is left unchanged.
		holder.tv_shijian.setText("截止时间："+(TextUtils.isEmpty(list.get(position).finishTime)?"":list.get(position).finishTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1/$2/$3")));
		// This uses the same match, but the day group is dropped. For example, "12345678" becomes
		// "1234年56月开业".
		holder.tv_leixing.setText((TextUtils.isEmpty(list.get(position).openTime)?"":list.get(position).openTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1年$2月开业")));
		holder.tv_hezuofangshi.setText(Constants.getDictName((Constants.DictHead+list.get(position).wuYeLeiXing), "未填写"));
		holder.tv_guanzhu_cnt.setText("关注 "+list.get(position).cnt1);
		ImageLoader.getInstance().displayImage(list.get(position).logo, holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
		return v;
	}

	/**
	 * Swaps in the new list by reference and triggers a redraw. Since it touches the list view,
	 * call it on the UI thread.
	 */
	public void notifyData(List<ProjectListBean.ProjectListDataBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public class ViewHolder{
		public ImageView iv_image;
		public ImageView iv_vip;
		public TextView tv_name;//名字
		public TextView tv_pingfangmi;//商业面积
		public TextView tv_chengshi;//城市
		public TextView tv_leixing;//开业时间
		public TextView tv_hezuofangshi;//物业类型
		public TextView tv_shijian;//截止时间
		public TextView tv_guanzhu_cnt;
		public TextView tv_kaocha_cnt;
	}
}
