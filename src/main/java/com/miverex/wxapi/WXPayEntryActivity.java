/*
 * Lets the WeChat SDK parse the intent that started or re-entered this screen, and rebroadcasts a
 * pay response as an intent with action Constants.Zhifu carrying its errCode under
 * Constants.ZhifuErrCode.
 */
package com.miverex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.miverex.utils.Constants;

/**
 * 微信支付结果回调，WeChat sends pay results to this exact class name.
 * 把结果码广播给开通会员页面（Wode_KaitongHuiyuan）后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// 不是微信的回调时没有结果，直接关闭
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent from now on.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode: 0 成功，-1 失败，-2 取消
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(Constants.Zhifu);
			intent.putExtra(Constants.ZhifuErrCode, resp.errCode);
			sendBroadcast(intent);
		}
		// The screen closes after every response, whether or not it is a pay response.
		finish();
	}
}
