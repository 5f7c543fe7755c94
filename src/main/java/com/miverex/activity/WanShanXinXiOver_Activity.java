/*
 * Shows the result of a finished registration. The user name and the password, masked, come from
 * intent extras, and the phone comes from the preference stored under Constants.Phone. Both the
 * next button and the header back button go through onBackPressed. That runs the default back
 * handling and then opens Login_Activity.
 */
package com.miverex.activity;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;

public class WanShanXinXiOver_Activity extends BaseActivityNoRefresh {

	private TextView tv_yonghuming, tv_phone, tv_passwd,tv_next;

	@Override
	public void initView() {
		setContentView(R.layout.activity_wanshanxinxi_over);
		tv_yonghuming = (TextView) findViewById(R.id.tv_yonghuming);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_passwd = (TextView) findViewById(R.id.tv_passwd);
		tv_next = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	public void initData() {
		tv_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_phone.setText((String) SPUtils.get(getApplicationContext(),
				Constants.Phone, ""));
		// The transformation only masks how the text is drawn; the view still holds the plain
		// password.
		tv_passwd.setText(getIntent().getStringExtra("password"));
		tv_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Concatenating with "" turns a missing extra into the text "null" instead of passing
		// null.
		tv_yonghuming.setText(""+getIntent().getStringExtra("name"));
	}

	@Override
	public void onBackPressed() {
		// Login_Activity is started after the default back handling, not instead of it.
		super.onBackPressed();
		startActivity(new Intent(getApplicationContext(),
				Login_Activity.class));
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("注册完成");
		base_ivb_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

}
