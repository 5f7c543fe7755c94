/*
 * Small working replacement of the Easemob chat SDK v2 (com.easemob.chat), which no package
 * registry serves. The content of a message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
