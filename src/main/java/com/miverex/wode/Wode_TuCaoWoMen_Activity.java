/*
 * Sends the trimmed text of one edit box to the MemberDoSuggestUrl endpoint when the header's
 * right button is tapped. The click handler stores the text in content, and tuCaoPublish rejects
 * empty input, locks the button, shows the loading dialog and posts it asynchronously. setData
 * then handles the reply on the UI thread. On success it finishes the screen, and otherwise it
 * reports the error through showNetError.
 */
package com.miverex.wode;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.T;
import com.miverex.view.PullToRefreshView;

import org.json.JSONObject;

public class Wode_TuCaoWoMen_Activity extends BaseActivity {

	private EditText edt_tucao;
	private TextView tv_cnt;
	private String content;

	@Override
	public void initView() {
		setRefresh(false, false);
		setContentView(R.layout.activity_wode_tucaowomen);
		edt_tucao = (EditText) findViewById(R.id.edt_tucao);
		tv_cnt = (TextView) findViewById(R.id.tv_cnt);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("吐槽我们");
		base_tv_right.setVisibility(View.VISIBLE);
		base_tv_right.setText("发送");
		base_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read here, not in tuCaoPublish, so content always holds what the box
				// showed at the moment of the tap.
				content = edt_tucao.getText().toString().trim();
				tuCaoPublish();
			}
		});
	}

	public void tuCaoPublish() {
		if (TextUtils.isEmpty(content)) {
			T.showShort(getApplicationContext(), "内容不可为空");
		} else {
			// Disabling the button stops a second tap from posting the same text twice while the
			// request is in flight. setData turns it back on for every outcome.
			base_tv_right.setClickable(false);
			base_loading.show();
			// Uri.encode escapes characters such as & and =, so text like "a&b=c" stays a single
			// content parameter in the form body.
			HttpUtils.doPostAsyn(Constants.MemberDoSuggestUrl, "content=" + Uri.encode(content), new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(final String result) {
					setData(result);
				}
			});
		}
	}

	private void setData(final String result){
		// The HTTP callback may arrive off the main thread, so all view changes are posted with
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					base_tv_right.setClickable(true);
					base_loading.dismiss();
					JSONObject jsonObject = new JSONObject(result);
					// get returns the parsed JSON value and equals(1) compares it with a boxed
					// Integer. A numeric 1 passes, but a status sent as the string "1" goes to the
					// else branch.
					if (jsonObject.get("status").equals(1)) {
						T.showShort(getApplicationContext(), "吐槽成功");
						finish();
					} else {
						showNetError(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showNetError(null);
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}
}
