/*
 * Screen for editing one text value. The caller passes a hint label in "tishi" and the starting
 * text in "text". The header's 完成 button returns the trimmed text under "content" with result code
 * 1, or shows a toast if the text is blank.
 */
package com.miverex.wode;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.miverex.R;
import com.miverex.base.BaseActivityNoRefresh;
import com.miverex.utils.T;

/**
 * 编辑内容界面
 */
public class EditContent_Activity extends BaseActivityNoRefresh {

	private EditText et_content;

	@Override
	public void initView() {
		setContentView(R.layout.activity_edit_content);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void initData() {
		String tishi = getIntent().getStringExtra("tishi");
		String text = getIntent().getStringExtra("text");
		et_content.setHint("请填写" + tishi);
		et_content.setText(text);
		// The status view and the rl_bg layout get the same color int, so the two areas match.
		base_view_status.setBackgroundDrawable(new ColorDrawable(-12368823));
		findViewById(R.id.rl_bg).setBackgroundDrawable(new ColorDrawable(-12368823));
		setShow();
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setVisibility(View.INVISIBLE);
		base_tv_right_bg.setVisibility(View.VISIBLE);
		base_tv_right_bg.setText("完成");
		base_tv_right_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setHidden runs before validation, so it also happens when the empty-content
				// toast is shown.
				setHidden();
				if (!TextUtils.isEmpty(et_content.getText().toString().trim())) { // 内容不为空
					Intent intent = new Intent();
					intent.putExtra("content", et_content.getText().toString().trim());
					// Result code 1 is not RESULT_OK (-1), so the caller must check for 1.
					setResult(1, intent);
					finish();
				} else {
					T.showShort(getApplicationContext(), "内容不可为空");
				}
			}
		});
	}

}
