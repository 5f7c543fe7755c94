/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob), which no package registry
 * serves. An event with its data: an EMMessage for EventNewMessage, a List<EMMessage> for
 * EventOfflineMessage, an EMMessage of type CMD for EventNewCMDMessage.
 */
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventNewCMDMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
