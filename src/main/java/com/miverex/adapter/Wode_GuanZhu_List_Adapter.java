/*
 * Binds a list of followed users to rows of an alphabetically indexed ListView, showing a letter
 * header on the first row of each initial. The constructor receives a title layout and a SideBar,
 * and getCount sets their visibility whenever the list is sized, so the SideBar is visible only
 * while there are rows. Data arrives through updateListView. getView pairs getSectionForPosition
 * with getPositionForSection to find group starts, and forwards taps on the follow icon to the
 * registered AdapterOnclickListner.
 */
package com.miverex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.bean.MyFollowBean;
import com.miverex.utils.Utils;
import com.miverex.view.SideBar;

import java.util.List;

public class Wode_GuanZhu_List_Adapter extends BaseAdapter implements
		SectionIndexer {
	private List<MyFollowBean.MyFollowDataBean> list = null;
	private Context mContext;
	/**
	 * Callback for taps on a row's follow icon; it receives the row position and the tapped view.
	 */
	public interface AdapterOnclickListner {
		public void onClick(int position, View v);
	}

	private AdapterOnclickListner listner;
	public void setAdapterOnclickListner(AdapterOnclickListner listner) {
		this.listner = listner;
	}
	private LinearLayout titleLayout;
	private SideBar sideBar;

	/**
	 * objects[0] must be a LinearLayout and objects[1] a SideBar; fewer than two arguments throws
	 * ArrayIndexOutOfBoundsException. Either may be null, because getCount checks both before use.
	 */
	public Wode_GuanZhu_List_Adapter(Context mContext,Object...objects) {
		this.mContext = mContext;
		this.titleLayout= (LinearLayout) objects[0];
		this.sideBar=(SideBar) objects[1];
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param list
	 */
	public void updateListView(List<MyFollowBean.MyFollowDataBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null or empty list reports zero rows and hides the SideBar, while the title layout is
		// set invisible in both branches. getPositionForSection calls getCount on every loop step,
		// so these visibility calls also run while rows are bound.
		if(list!=null &&list.size()!=0){
			if(titleLayout!=null)
				titleLayout.setVisibility(View.INVISIBLE);
			if(sideBar!=null)
				sideBar.setVisibility(View.VISIBLE);
			return this.list.size();
		}else{
			if(titleLayout!=null)
				titleLayout.setVisibility(View.INVISIBLE);
			if(sideBar!=null)
				sideBar.setVisibility(View.INVISIBLE);
			return 0;
		}

	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final MyFollowBean.MyFollowDataBean mContent =list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_wode_guanzhu_list, null);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);
			viewHolder.iv_image= (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.iv_vip= (ImageView) convertView
					.findViewById(R.id.iv_vip);
			viewHolder.iv_guanzhu= (ImageView) convertView
					.findViewById(R.id.iv_guanzhu);
			viewHolder.tv_name= (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_shenfen= (TextView) convertView
					.findViewById(R.id.tv_shenfen);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: with initials A, A, B the sections are 'A', 'A', 'B', and
			// getPositionForSection('A') returns 0. Only rows 0 and 2 show a header, and row 1
			// hides it.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.FristLetters);
			// Returning true consumes touches on the header so they do not reach the row
			// underneath.
			viewHolder.tvLetter.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(list.get(position).avatar, viewHolder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));
		viewHolder.tv_name.setText(list.get(position).realName);

		// A type of "1" to "4" picks a role label. Any other value, including null, clears the
		// text so a recycled row drops its old label.
		if("1".equals(list.get(position).type)){
			viewHolder.tv_shenfen.setText("开发商");
		}else if("2".equals(list.get(position).type)){
			viewHolder.tv_shenfen.setText("品牌商");
		}else if("3".equals(list.get(position).type)){
			viewHolder.tv_shenfen.setText("投资机构");
		}else if("4".equals(list.get(position).type)){
			viewHolder.tv_shenfen.setText("投资人");
		}else{
			viewHolder.tv_shenfen.setText("");
		}

		if("0".equals(list.get(position).vip)){
			viewHolder.iv_vip.setVisibility(View.GONE);
		}else if ("1".equals(list.get(position).vip)||"3".equals(list.get(position).vip)) {
			viewHolder.iv_vip.setVisibility(View.VISIBLE);
			viewHolder.iv_vip.setImageResource(R.drawable.icon_vip);
		}else if ("2".equals(list.get(position).vip)||"4".equals(list.get(position).vip)) {
			viewHolder.iv_vip.setVisibility(View.VISIBLE);
			viewHolder.iv_vip.setImageResource(R.drawable.icon_svip);
		} else {
			viewHolder.iv_vip.setVisibility(View.GONE);
		}
			// The listener is replaced on every bind so its captured position matches the row now
			// shown in a recycled view.
			viewHolder.iv_guanzhu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listner != null) {
						listner.onClick(position, v);
					}
				}
			});
		
		return convertView;

	}

	final static class ViewHolder {
		TextView tvLetter;
		public TextView tv_name;
		public TextView tv_shenfen;
		public ImageView iv_guanzhu;
		public ImageView iv_image;
		public ImageView iv_vip;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// The section is the char code of the first character of FristLetters, not upper-cased. An
		// empty string throws StringIndexOutOfBoundsException.
		return list.get(position).FristLetters.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top for the first row whose upper-cased initial equals section, and
		// returns -1 when none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).FristLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#
	 *
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
