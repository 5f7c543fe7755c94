/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob), which no package registry
 * serves. Receives the events it was registered for, on the chat's background thread.
 */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
