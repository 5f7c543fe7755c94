/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob.chat), which no package
 * registry serves. Messages pass through the stub server's chat relay at Constants.Server_Url:
 * POST /chat/login, POST /chat/send, and GET /chat/poll, asked about once a second after login.
 * Conversations are held in memory and rebuilt from the relay at login.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.miverex.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	/** The code passed to EMCallBack.onError; the message tells what went wrong. */
	private static final int ERROR = -1;

	private static final EMChatManager instance = new EMChatManager();

	boolean debugMode;
	private Context context;
	private String currentUser;
	/** Seq of the last relay message taken in. */
	private long lastSeq;
	private volatile Thread poller;
	/** Hands sent messages to the relay one at a time, in the order they were sent. */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	/** Ids of the messages already in a conversation, so the relay's copy of a sent one is skipped. */
	private final Set<String> msgIds = Collections.synchronizedSet(new HashSet<String>());
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Logs in again, without asking, the user who was logged in when the app last ran. */
	void init(Context context) {
		this.context = context.getApplicationContext();
		String user = prefs().getString("user", null);
		if (user != null) {
			reset(user);
			startPolling(user, true);
		}
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject answer = request("/chat/login", "user=" + encode(username) + "&password=" + encode(password));
					if (answer.optInt("status") != 1) {
						callback.onError(ERROR, answer.optString("message"));
						return;
					}
					reset(username);
					fetch(username, true);
					prefs().edit().putString("user", username).putString("password", password).apply();
					startPolling(username, false);
					callback.onSuccess();
				} catch (Exception e) {
					log("login", e);
					callback.onError(ERROR, String.valueOf(e));
				}
			}
		}.start();
	}

	public void logout(EMCallBack callback) {
		reset(null);
		prefs().edit().remove("user").remove("password").apply();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The conversations were filled from the relay at login and are kept up to date since. */
	public void loadAllConversations() {
	}

	/** A copy keyed by the other user's name. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username);
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	/** Adds the message to its conversation at once, then hands it to the relay in the background. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = currentUser;
		if (user == null) {
			callback.onError(ERROR, "not logged in");
			return;
		}
		message.from = user;
		msgIds.add(message.msgId);
		getConversation(message.to).addMessage(message);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = request("/chat/send", "from=" + encode(user) + "&to=" + encode(message.to)
							+ "&msgId=" + encode(message.msgId) + "&type=txt"
							+ "&body=" + encode(((TextMessageBody) message.getBody()).getMessage())
							+ "&time=" + message.msgTime);
					if (answer.optInt("status") == 1) {
						message.seq = answer.getLong("data");
						callback.onSuccess();
					} else {
						callback.onError(ERROR, answer.optString("message"));
					}
				} catch (Exception e) {
					log("send", e);
					callback.onError(ERROR, String.valueOf(e));
				}
			}
		});
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (listeners) {
			listeners.put(listener, Arrays.asList(events));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	void saveReadSeq(String username, long seq) {
		if (currentUser != null) {
			prefs().edit().putLong("read/" + currentUser + "/" + username, seq).apply();
		}
	}

	private synchronized void reset(String user) {
		currentUser = user;
		poller = null;
		lastSeq = 0;
		conversations.clear();
		msgIds.clear();
	}

	/** The first round after an automatic login rebuilds the conversations, as login does. */
	private void startPolling(final String user, final boolean rebuild) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean first = rebuild;
				while (poller == this) {
					try {
						fetch(user, first);
						first = false;
					} catch (Exception e) {
						log("poll", e);
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		poller = thread;
		thread.start();
	}

	/**
	 * Takes in the relay's messages to or from user after lastSeq. Received ones found while
	 * rebuilding come as one EventOfflineMessage, later ones each as an EventNewMessage; command
	 * messages each as an EventNewCMDMessage.
	 */
	private synchronized void fetch(String user, boolean rebuild) throws Exception {
		if (!user.equals(currentUser)) {
			return;
		}
		JSONArray data = request("/chat/poll?user=" + encode(user) + "&after=" + lastSeq, null).getJSONArray("data");
		List<EMMessage> received = new ArrayList<EMMessage>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			long seq = item.getLong("seq");
			if (seq <= lastSeq) {
				continue;
			}
			lastSeq = seq;
			if (!msgIds.add(item.getString("msgId"))) {
				continue;
			}
			boolean command = "cmd".equals(item.optString("type"));
			EMMessage message = new EMMessage(command ? EMMessage.Type.CMD : EMMessage.Type.TXT);
			message.msgId = item.getString("msgId");
			message.from = item.getString("from");
			message.to = item.getString("to");
			message.msgTime = item.getLong("time");
			message.seq = seq;
			if (command) {
				// A command message stays out of the conversations and goes to the listeners once.
				if (seq > prefs().getLong("cmd/" + user, 0)) {
					prefs().edit().putLong("cmd/" + user, seq).apply();
					message.addBody(new CmdMessageBody(item.getString("body")));
					fire(EMNotifierEvent.Event.EventNewCMDMessage, message);
				}
				continue;
			}
			message.addBody(new TextMessageBody(item.getString("body")));
			message.direct = user.equals(message.from) ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE;
			String peer = message.direct == EMMessage.Direct.SEND ? message.to : message.from;
			message.unread = message.direct == EMMessage.Direct.RECEIVE
					&& seq > prefs().getLong("read/" + user + "/" + peer, 0);
			getConversation(peer).addMessage(message);
			if (message.unread) {
				received.add(message);
			}
		}
		if (rebuild) {
			if (!received.isEmpty()) {
				fire(EMNotifierEvent.Event.EventOfflineMessage, received);
			}
		} else {
			for (EMMessage message : received) {
				fire(EMNotifierEvent.Event.EventNewMessage, message);
			}
		}
	}

	private void fire(EMNotifierEvent.Event event, Object data) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (listeners) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
				if (entry.getValue().contains(event)) {
					targets.add(entry.getKey());
				}
			}
		}
		EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
		for (EMEventListener target : targets) {
			target.onEvent(notifierEvent);
		}
	}

	/** POSTs the form when there is one, else GETs; answers the relay's envelope. */
	private JSONObject request(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.Server_Url + path).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			if (form != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String answer = bytes.toString("UTF-8");
			if (debugMode) {
				Log.d(TAG, path + " -> " + answer);
			}
			return new JSONObject(answer);
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("easemob_chat", Context.MODE_PRIVATE);
	}

	private void log(String what, Exception e) {
		if (debugMode) {
			Log.d(TAG, what + " failed", e);
		}
	}
}
