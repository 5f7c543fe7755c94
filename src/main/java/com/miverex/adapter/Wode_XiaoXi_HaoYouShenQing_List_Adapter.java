/*
 * Binds friend-request records to rows that show either a result label or a pair of accept and
 * decline buttons, chosen by each record's status. Names are masked to the first character plus
 * "**", both in the name field and in the request sentence. Both buttons report to one
 * AdapterOnclickListner with the row position, so the passed view is what tells them apart. Data
 * arrives through notifyData, and getCount reports zero until then.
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
import com.miverex.bean.MyFollowDynamicsBean;
import com.miverex.utils.Constants;
import com.miverex.utils.Utils;

import java.util.List;

public class Wode_XiaoXi_HaoYouShenQing_List_Adapter extends BaseAdapter {
	private Activity mContext;
	private List<MyFollowDynamicsBean.MyFollowDynamicsDataBean> list;

	public Wode_XiaoXi_HaoYouShenQing_List_Adapter(Activity mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		try {
			// A null list throws on size(); the exception is caught so the adapter shows no rows
			// before notifyData.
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
					R.layout.item_wode_haoyoushenqing_list, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
			holder.tv_jieguo = (TextView) convertView.findViewById(R.id.tv_jieguo);
			
			holder.rl_jieguo = convertView.findViewById(R.id.rl_jieguo);
			holder.rl_tongyi = convertView.findViewById(R.id.rl_tongyi);
			holder.rl_jvjue = convertView.findViewById(R.id.rl_jvjue);
			
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// "Wang" shows as "W**"; a null or empty name shows as empty text.
		holder.tv_name.setText(TextUtils.isEmpty(list.get(position).realName)?"":list.get(position).realName.substring(0, 1)+"**");
		holder.tv_shijian.setText(Utils.getFormDataTime(list.get(position).createTime, "$1/$2/$3 $4:$5"));
		
		// Status "1" shows 已同意 and "-1" shows 已拒绝, both hiding the buttons. Any other value,
		// including null, hides the result area and shows both buttons. Each branch sets all three
		// views because rows are recycled.
		if("1".equals(list.get(position).status)){
			holder.tv_jieguo.setText("已同意");
			holder.rl_jieguo.setVisibility(View.VISIBLE);
			holder.rl_tongyi.setVisibility(View.GONE);
			holder.rl_jvjue.setVisibility(View.GONE);
		}else if("-1".equals(list.get(position).status)){
			holder.tv_jieguo.setText("已拒绝");
			holder.rl_jieguo.setVisibility(View.VISIBLE);
			holder.rl_tongyi.setVisibility(View.GONE);
			holder.rl_jvjue.setVisibility(View.GONE);
		}else{
			holder.rl_jieguo.setVisibility(View.GONE);
			holder.rl_tongyi.setVisibility(View.VISIBLE);
			holder.rl_jvjue.setVisibility(View.VISIBLE);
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
		// Constants.showVip forces the badge visible whatever the vip code, without changing its
		// image.
		if(Constants.showVip){
			holder.iv_vip.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(list.get(position).avatar,
				holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));
		
		// Example: realName "Li" yields "L**发来了好友申请，您是否同意？". An empty name still yields the
		// sentence starting with "**".
		holder.tv_content.setText((TextUtils.isEmpty(list.get(position).realName) ? "":list.get(position).realName.subSequence(0, 1))+"**发来了好友申请，您是否同意？");

		// Each bind installs fresh listeners so the captured position matches the row currently
		// shown.
		holder.rl_tongyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listner!=null){
					listner.onClick(position, v);
				}
			}
		});
		holder.rl_jvjue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listner!=null){
					listner.onClick(position, v);
				}
			}
		});

		return convertView;
	}

	/**
	 * Stays null until setAdapterOnclickListner is called; button taps before that are ignored.
	 */
	private AdapterOnclickListner listner;

	public interface AdapterOnclickListner {
		public void onClick(int position, View v);
	}

	public void setAdapterOnclickListner(AdapterOnclickListner listner) {
		this.listner = listner;
	}

	public void notifyData(List<MyFollowDynamicsBean.MyFollowDynamicsDataBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_vip;
		public TextView tv_name;
		public TextView tv_shijian;
		public TextView tv_content;
		public TextView tv_jieguo;
		public View rl_jieguo;
		public View rl_tongyi;
		public View rl_jvjue;

		
		
	}

}
