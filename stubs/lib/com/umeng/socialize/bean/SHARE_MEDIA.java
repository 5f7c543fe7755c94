/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves.
 * The share targets the app uses.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE
}
