/*
 * Lists chat conversations from the chat SDK and opens ChatActivity for the tapped one. refresh
 * rebuilds the list from every conversation that has a last message, sorts it by that message's
 * time and redraws. It then asks the server for the profile of each member not yet in profiles.
 * Replies arrive in a callback and are posted to the UI thread before they touch the map or the
 * adapter. The adapter and the click handler read conversations and profiles directly.
 */
package com.miverex.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.base.BaseFragment;
import com.miverex.bean.MemberProfilesBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.im.ChatActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the chats, newest first, with the other member's name, the last message and the unread
 * count. A tap opens the chat. Names and avatars come from each member's public profile.
 */
public class Wode_XiaoXi_LiaoTian_Fragment extends BaseFragment {
	private View rootView;

	private ListView list;

	private LiaoTian_Adapter adapter;

	/**
	 * Replaced by a new list on each refresh rather than cleared, so clicks and rows always index
	 * the list last sorted.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();

	/** Profiles by member id, fetched once per member. */
	private Map<String, UserInfoBean.ProfilesBean> profiles = new HashMap<String, UserInfoBean.ProfilesBean>();

	/**
	 * Shows month, day, hours and minutes; the year is left out.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	@Override
	public View initView() {
		rootView = View.inflate(mActivity, R.layout.fragment_wode_xiaoxi_liaotian, null);

		list = (ListView) rootView.findViewById(android.R.id.list);
		// The ListView shows this view instead of the list whenever the adapter count is 0.
		list.setEmptyView(rootView.findViewById(android.R.id.empty));

		adapter = new LiaoTian_Adapter();

		return rootView;
	}

	@Override
	public void initData() {
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// pos indexes the sorted conversations, whose user name is the other member's id.
				String toUserId = conversations.get(pos).getUserName();
				// Null while the profile is missing, pending or failed; the member id then stands
				// in for the name and the avatar is empty.
				UserInfoBean.ProfilesBean profile = profiles.get(toUserId);
				startActivity(new Intent(mActivity, ChatActivity.class)
						// 聊天类型
						.putExtra("chatType", 1)
						// 关于自己的相关信息
						.putExtra("userId", (String) SPUtils.get(mActivity, Constants.UserId, ""))
						.putExtra("headImage", (String) SPUtils.get(mActivity, Constants.Avatar, ""))
						.putExtra("userName", (String) SPUtils.get(mActivity, Constants.NickName, ""))
						// 关于好友的相关信息
						.putExtra("toHeadImage", profile == null ? "" : profile.avatar)
						.putExtra("toUserName", profile == null ? toUserId : profile.realName)
						.putExtra("toUserId", toUserId));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 刷新会话列表. May come before the view exists; onResume shows the list then.
	 */
	public void refresh() {
		// The adapter is made in initView. A call before that does nothing, and onResume refreshes
		// later.
		if (adapter == null) {
			return;
		}
		// Conversations without a last message are skipped, which also keeps the comparator below
		// from reading a null message.
		conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// A chat opened without any message yet is not listed.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		// The order is descending: a last message at time 2000 sorts before one at time 1000.
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
		for (EMConversation conversation : conversations) {
			// containsKey is also true for the null marker. A pending or failed request is
			// therefore not repeated by this fragment instance.
			if (!profiles.containsKey(conversation.getUserName())) {
				getProfile(conversation.getUserName());
			}
		}
	}

	private void getProfile(final String id) {
		// Marks the id as asked for, so each refresh does not ask again.
		profiles.put(id, null);
		HttpUtils.doPostAsyn(Constants.MemberUrl + "/" + id + Constants.ProfilesUrl, "", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(final String result) {
				// The reply is posted to the UI thread before it changes profiles and redraws the
				// adapter.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject profilesObject = new JSONObject(result);
								// The status must be the number 1. A string "1" or any other value
								// leaves the null marker in place.
								if (profilesObject.get("status").equals(1)) {
									profiles.put(id, new Gson().fromJson(result, MemberProfilesBean.class).data);
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
	}

	private class LiaoTian_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_liaotian_list, null);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_weidu = (TextView) convertView.findViewById(R.id.tv_weidu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMConversation conversation = conversations.get(position);
			EMMessage last = conversation.getLastMessage();
			// Looked up on every bind, so a profile that arrives later shows on the next redraw.
			UserInfoBean.ProfilesBean profile = profiles.get(conversation.getUserName());

			// Until the profile has come, the member id stands for the name.
			holder.tv_name.setText(profile == null ? conversation.getUserName() : profile.realName);
			ImageLoader.getInstance().displayImage(profile == null ? null : profile.avatar,
					holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));
			holder.tv_shijian.setText(format.format(new Date(last.getMsgTime())));
			holder.tv_content.setText(((TextMessageBody) last.getBody()).getMessage());
			int unread = conversation.getUnreadMsgCount();
			// The badge is hidden at 0, so a recycled row does not keep another row's count.
			if (unread > 0) {
				holder.tv_weidu.setText(String.valueOf(unread));
				holder.tv_weidu.setVisibility(View.VISIBLE);
			} else {
				holder.tv_weidu.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name, tv_shijian, tv_content, tv_weidu;
	}
}
