/*
 * Binds user records into rows showing avatar, name, VIP badge, a shared content line and a
 * formatted creation time. How much of the name is shown depends on the current user's IsVip value
 * read from SPUtils on each bind. Data arrives through notifyData, and getItem and getItemId
 * return fixed values rather than list entries.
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
import com.miverex.bean.MyIntentListBean;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class Wode_KaoChaYiXiang_List_Adapter extends BaseAdapter {
	private Activity mContext;
	private List<MyIntentListBean.MyIntentListDataBean> list;
	private String content;

	public Wode_KaoChaYiXiang_List_Adapter(Activity mContext,String content) {
		this.mContext = mContext;
		this.content=content;
	}

	@Override
	public int getCount() {
		try {
			// Before notifyData is first called the list is null, so size() throws
			// NullPointerException; it is caught and zero rows are reported.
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
					R.layout.item_wode_kaochayixiang_list, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(list.get(position).avatar,
				holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));

		// Only a stored IsVip of "1" or "2" reveals full names. Any other value, including the ""
		// default, masks them.
		if (((String) SPUtils.get(mContext, Constants.IsVip, "")).equals("1")
				|| ((String) SPUtils.get(mContext, Constants.IsVip, "")).equals("2")) {
			// defaultIfNull replaces only null with "未填写", so an empty name shows as empty text.
			holder.tv_name.setText((String) ObjectUtils.defaultIfNull(list.get(position).realName, "未填写"));

		} else {
			// Masked form is the first character plus "**": "Zhang" becomes "Z**". A null or empty
			// name shows "未填写".
			holder.tv_name.setText(TextUtils.isEmpty(list.get(position).realName)?"未填写":list.get(position).realName.subSequence(0, 1) + "**");
		}
		//添加会员标识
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
		// When Constants.showVip is set the badge is forced visible whatever the vip code, keeping
		// whichever image the ImageView already holds.
		if(Constants.showVip){
			holder.iv_vip.setVisibility(View.VISIBLE);
		}
		
		
		// Every row shows the same content string given to the constructor.
		holder.tv_content.setText(content);
		holder.tv_time.setText(Utils.getFormDataTime(
				list.get(position).createTime, "$1/$2/$3 $4:$5"));

		return convertView;
	}

	public void notifyData(List<MyIntentListBean.MyIntentListDataBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_vip;
		public TextView tv_name;
		public TextView tv_content;
		public TextView tv_time;
	}

}
