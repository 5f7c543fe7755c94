/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob.chat), which no package
 * registry serves. The body of a command message: the action it asks for.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
