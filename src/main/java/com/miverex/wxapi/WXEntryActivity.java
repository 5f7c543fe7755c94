/*
 * Routes WeChat callbacks entirely through the inherited Umeng WXCallbackActivity behaviour.
 */
package com.miverex.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
