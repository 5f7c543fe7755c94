/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves.
 * Holds the platform keys the app sets; nothing here talks to WeChat or QQ.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	static final Map<String, String[]> configs = new HashMap<String, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		configs.put("WEIXIN", new String[] { appId, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		configs.put("QQ", new String[] { appId, appKey });
	}
}
