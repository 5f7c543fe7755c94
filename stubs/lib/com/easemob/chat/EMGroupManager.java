/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob.chat), which no package
 * registry serves. The relay carries one-to-one chats only, so there are no groups to load.
 */
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
