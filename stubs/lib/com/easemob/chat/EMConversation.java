/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob.chat), which no package
 * registry serves. The messages exchanged with one user, in the order they came, held in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** The other user's name. */
	public String getUserName() {
		return username;
	}

	/** A copy, so that the chat thread may go on adding while the caller reads it. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The mark is kept, so these messages stay read when the conversation is rebuilt. */
	public void markAllMessagesAsRead() {
		long readSeq = 0;
		synchronized (this) {
			for (EMMessage message : messages) {
				message.unread = false;
				readSeq = Math.max(readSeq, message.seq);
			}
		}
		EMChatManager.getInstance().saveReadSeq(username, readSeq);
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
