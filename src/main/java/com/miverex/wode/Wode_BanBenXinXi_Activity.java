/*
 * About screen that shows the installed versionName, links to the service-terms text screen, and
 * on load fetches the latest version info from App_detailUrl. If the server's apkCode is greater
 * than the installed versionCode, a dialog offers an update that starts and binds DownloadService
 * with the download URL. Otherwise the dialog says the app is current. The ServiceConnection
 * tracks binding in isBinded and starts the download through the binder, and onDestroy unbinds
 * only when that flag is set.
 */
package com.miverex.wode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.service.DownloadService;
import com.miverex.utils.Constants;
import com.miverex.utils.L;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

/**
 * 版本信息界面
 */
public class Wode_BanBenXinXi_Activity extends BaseActivity implements View.OnClickListener {

	private View tv_app_tiaokuan;
	private TextView tv_version;
	/**
	 * Set when the service connects; used only to call start().
	 */
	protected DownloadService.DownloadBinder binder;
	/**
	 * True from connect until disconnect. It guards unbindService in onDestroy, because unbinding
	 * a connection that is not bound throws.
	 */
	protected boolean isBinded;

	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			binder = (DownloadService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			isBinded = true;
			// The download begins here, when the bind completes, not when startService is called.
			binder.start();

		}
	};
	
	@Override
	public void initView() {
		setRefresh(false, false);
		setContentView(R.layout.activity_wode_guanyuapp);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_app_tiaokuan = findViewById(R.id.tv_app_tiaokuan);
	}

	@Override
	public void initData() {
		tv_app_tiaokuan.setOnClickListener(this);
		try {
			// If the package lookup fails, the label keeps the text from its layout.
			tv_version.setText("当前版本  V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		getServerVersion();
	}

	private void getServerVersion() {

		new HttpUtils().send(HttpRequest.HttpMethod.GET, Constants.App_detailUrl,
				new RequestCallBack<String>() {

					// A failed request is ignored: no dialog and no error message is shown.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						setVersionData(response);

					}

				});
	}

	private void setVersionData(ResponseInfo<String> response) {
		try {
			L.d(response.result);
			if (!TextUtils.isEmpty(response.result)) {
				JSONObject jsonObject = new JSONObject(response.result);
				// getInt and getString throw if apkCode or downUrl is missing. The outer catch
				// swallows that, so no dialog appears.
				final int version = jsonObject.getInt("apkCode");
				final String apkUrl = jsonObject.getString("downUrl").trim();
				L.d(version + "====" + apkUrl);
				if (!TextUtils.isEmpty(version+"") && !TextUtils.isEmpty(apkUrl) 
						&& getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < version) {
					showDialog("发现新版本，是否更新？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							base_dialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) { // 更新
							Intent it = new Intent(Wode_BanBenXinXi_Activity.this, DownloadService.class);
							it.putExtra("apkUrl", apkUrl);
							// Both started and bound. startService lets the service outlive the
							// unbind in onDestroy, and bindService delivers the binder to conn,
							// whose onServiceConnected calls start().
							startService(it);
							bindService(it, conn, Context.BIND_AUTO_CREATE);
							base_dialog.dismiss();
						}

					});
					// Relabels the confirm button after showDialog has set up the dialog.
					base_tv_dialog_sure.setText("更新");
				} else {
					showDialog("当前已是最新版本!", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							base_dialog.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							base_dialog.dismiss();
						}
					});
					// Hides the dismiss button, so only confirm remains on the up-to-date dialog.
					base_tv_dialog_dimiss.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("版本信息");
	}

	@Override
	protected void onDestroy() {
		if (isBinded) {
			unbindService(conn);
		}
		super.onDestroy();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_app_tiaokuan:
			// Opens the text screen with a title and the terms text from Constants.FuWuTiaoKuan.
			startActivity(new Intent(Wode_BanBenXinXi_Activity.this, Wode_Text_Activity.class)
					.putExtra("title", "App用户服务条款").putExtra("content", Constants.FuWuTiaoKuan));
			break;

		default:
			break;
		}
	}

}
