/*
 * One-to-one chat screen over the chat SDK conversation named by the toUserId extra. initData
 * reads the extras, gets the conversation and wires the send button. Each refresh takes the
 * conversation's current messages, marks them read, redraws and scrolls to the end. Refresh runs
 * on resume, after each send, and on new or offline message events, which are listened for from
 * onResume until onStop and posted to the UI thread.
 */
package com.miverex.im;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.utils.T;
import com.miverex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 单聊页面. Extras: toUserId (对方的会员id, 即聊天账号), toUserName, toHeadImage, and headImage
 * (自己的头像).
 */
public class ChatActivity extends BaseActivityNoRefresh implements EMEventListener {

	private ListView lv_chat;
	private EditText et_content;
	private TextView tv_send;

	/**
	 * Filled in initData. initHeadViewData shows toUserName, so the title is right only if it runs
	 * after initData.
	 */
	private String toUserId, toUserName, toHeadImage, headImage;

	private EMConversation conversation;

	/** The conversation's messages as last shown; taken again on each refresh. */
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	private ChatAdapter adapter;

	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	@Override
	public void initView() {
		setContentView(R.layout.activity_chat);

		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_send = (TextView) findViewById(R.id.tv_send);
	}

	@Override
	public void initData() {
		toUserId = getIntent().getStringExtra("toUserId");
		toUserName = getIntent().getStringExtra("toUserName");
		toHeadImage = getIntent().getStringExtra("toHeadImage");
		headImage = getIntent().getStringExtra("headImage");

		// The conversation is keyed by the other member's id. Every refresh reads from it, so
		// refresh needs initData to have run.
		conversation = EMChatManager.getInstance().getConversation(toUserId);

		adapter = new ChatAdapter();
		lv_chat.setAdapter(adapter);

		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString();
				// Whitespace-only input is ignored; otherwise the untrimmed text is sent.
				if (TextUtils.isEmpty(content.trim())) {
					return;
				}
				sendText(content);
				// The box is cleared as soon as the message is handed to the SDK, before any
				// success or error callback.
				et_content.setText("");
			}
		});
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText(toUserName);
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// The recipient is the other member's id.
		message.setReceipt(toUserId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				// The toast is posted to the UI thread, since it must be shown there.
				runOnUiThread(new Runnable() {
					public void run() {
						T.showShort(getApplicationContext(), "发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Refreshes right away without waiting for onSuccess, and a failure shows only as the
		// toast.
		refresh();
	}

	/**
	 * Shows the conversation as it is now, scrolled to the newest message, and marks it read.
	 */
	private void refresh() {
		// Takes the SDK's list for the conversation; the adapter reads it until the next refresh.
		messages = conversation.getAllMessages();
		conversation.markAllMessagesAsRead();
		adapter.notifyDataSetChanged();
		// Selects the last row, so the list opens at the newest message; for example, 12 messages
		// select position 11.
		lv_chat.setSelection(messages.size() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only new and offline message events are requested. The refresh that follows picks up
		// whatever arrived while the screen was stopped.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
		refresh();
	}

	@Override
	protected void onStop() {
		// Removed in onStop, so a screen that is not visible no longer refreshes on incoming
		// messages.
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// The event is posted to the UI thread, because refresh touches the adapter and the
		// ListView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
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
				convertView = View.inflate(ChatActivity.this, R.layout.item_chat_message, null);
				holder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);
				holder.ll_left = convertView.findViewById(R.id.ll_left);
				holder.iv_left_image = (ImageView) convertView.findViewById(R.id.iv_left_image);
				holder.tv_left_content = (TextView) convertView.findViewById(R.id.tv_left_content);
				holder.ll_right = convertView.findViewById(R.id.ll_right);
				holder.iv_right_image = (ImageView) convertView.findViewById(R.id.iv_right_image);
				holder.tv_right_content = (TextView) convertView.findViewById(R.id.tv_right_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = messages.get(position);
			// The body is read as text, both for the bubble and for the timestamp row.
			String text = ((TextMessageBody) message.getBody()).getMessage();
			holder.tv_shijian.setText(format.format(new Date(message.getMsgTime())));
			// 自己发的在右边, 对方发的在左边
			if (message.direct == EMMessage.Direct.SEND) {
				// Both halves are set on every bind because rows are recycled; a row reused across
				// directions would otherwise show both bubbles.
				holder.ll_left.setVisibility(View.GONE);
				holder.ll_right.setVisibility(View.VISIBLE);
				holder.tv_right_content.setText(text);
				ImageLoader.getInstance().displayImage(headImage, holder.iv_right_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));
			} else {
				holder.ll_right.setVisibility(View.GONE);
				holder.ll_left.setVisibility(View.VISIBLE);
				holder.tv_left_content.setText(text);
				ImageLoader.getInstance().displayImage(toHeadImage, holder.iv_left_image, Utils.getDisplayImageOptions(R.drawable.default_avatar));
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_shijian, tv_left_content, tv_right_content;
		View ll_left, ll_right;
		ImageView iv_left_image, iv_right_image;
	}
}
