/*
 * Shows the comment list for one article and lets a signed-in user post a new comment. initData
 * reads the article id from the intent and starts the first fetch, and both pull gestures reuse
 * getData, with the referId field choosing between replacing the list and appending the page after
 * the last loaded comment. sendPingLun posts the text and, on success, inserts a locally built
 * entry at the top instead of fetching again. onResume loads the cached profile that sendPingLun
 * later reads for the entry's name and avatar.
 */
package com.miverex.zixun;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.activity.Login_Activity;
import com.miverex.adapter.ZiXun_Pinglun_Adapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.ArticleCommentListBean;
import com.miverex.bean.ArticleCommentListDataBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.AppUtils;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ZiXun_Pinglun_List_Activity extends BaseActivity implements
		OnClickListener {

	private ListView list;
	private ZiXun_Pinglun_Adapter zixunPinglun_Adapter;
	private String id;
	/**
	 * Empty means fetch from the top; otherwise it holds the id of the last loaded comment and is
	 * sent as the paging cursor.
	 */
	private String referId = "";
	private ImageView iv_vip;
	private ImageView iv_image;
	private EditText edt_content;
	private Button btn_send;
	/**
	 * Accumulated list shown by the adapter; null until the first successful load, after which
	 * appended pages are merged into its data list.
	 */
	private ArticleCommentListBean commentListBean;
	/**
	 * Parsed from the cached profile in onResume; stays null when no cookie is present or nothing
	 * is cached.
	 */
	private UserInfoBean userInfoBean;

	@Override
	public void initView() {
		setContentView(R.layout.activity_zixun_pinglun_list);
		list = (ListView) findViewById(android.R.id.list);
		iv_vip = (ImageView) findViewById(R.id.iv_vip);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		edt_content = (EditText) findViewById(R.id.edt_content);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	public void initData() {
		id = getIntent().getStringExtra(Constants.Id);
		zixunPinglun_Adapter = new ZiXun_Pinglun_Adapter(this);
		list.setAdapter(zixunPinglun_Adapter);
		base_loading.show();
		getData();
		btn_send.setOnClickListener(this);
	}

	private void getData() {
		// The URL is the article base, "/", the article id, then the comment and list suffixes;
		// referId goes in the query, and the reply is handled on the UI thread.
		HttpUtils.doGetAsyn(Constants.Category_ArticleUrl + "/" + id
				+ Constants.Category_Article_CommentUrl + Constants.ListUrl,
				"referId=" + referId, new CallBack() {

					@Override
					public void onRequestComplete(final String result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								base_loading.dismiss();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject json = new JSONObject(result);
										// JSONObject.get returns an Integer for a bare numeric 1,
										// so only that matches here; a quoted "1" would not.
										if (json.get("status").equals(1)) {
											// An empty cursor replaces the whole bean, while a set
											// cursor appends the new page to the existing list,
											// which onFooterRefresh only sets after a load has
											// filled it.
											if (TextUtils.isEmpty(referId)) {
												commentListBean = new Gson()
														.fromJson(
																result,
																ArticleCommentListBean.class);
											} else {
												ArticleCommentListBean bean = new Gson()
														.fromJson(
																result,
																ArticleCommentListBean.class);
												commentListBean.data
														.addAll(bean.data);
											}
											// Both header and footer completions run on every
											// outcome, so whichever gesture started the load stops
											// its indicator.
											base_pull_refresh_view
													.onHeaderRefreshComplete();
											base_pull_refresh_view
													.onFooterRefreshComplete();
											zixunPinglun_Adapter
													.notifyData(commentListBean.data);
										} else {
											base_pull_refresh_view
													.onHeaderRefreshComplete();
											base_pull_refresh_view
													.onFooterRefreshComplete();
										}
									} catch (Exception e) {
										e.printStackTrace();
										base_pull_refresh_view
												.onHeaderRefreshComplete();
										base_pull_refresh_view
												.onFooterRefreshComplete();
									}
								} else {
									// An empty answer (no network) ends the pull as well.
									base_pull_refresh_view.onHeaderRefreshComplete();
									base_pull_refresh_view.onFooterRefreshComplete();
								}

							}
						});
					}
				});
	}

	private void sendPingLun(final String content) {
		HttpUtils.doPostAsyn(Constants.DoCommentUrl,
				"articleId=" + id + "&content=" + Uri.encode(content), new CallBack() {

					@Override
					public void onRequestComplete(final String result) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Re-enables the button that onClick disabled; the finally below
								// only runs for a non-empty reply, so this line is what covers an
								// empty one.
								btn_send.setClickable(true);
								base_loading.dismiss();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject json = new JSONObject(result);
										if (json.get("status").equals(1)) {
											ArticleCommentListDataBean sendBean = new ArticleCommentListDataBean();
											// Builds the new entry from the cached profile, so
											// userInfoBean must have been loaded in onResume.
											sendBean.avatar = userInfoBean.data.profiles.avatar;
											sendBean.content = content;
											sendBean.realName = userInfoBean.data.profiles.realName;
											sendBean.userId = userInfoBean.data.profiles.id;
											// Local time written as 14 digits, year first down to
											// seconds.
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
													"yyyyMMddHHmmss");
											String date = simpleDateFormat
													.format(new Date());
											sendBean.createTime = date;
											edt_content.setText("");
											// Index 0 puts the new comment at the top without
											// another request.
											commentListBean.data.add(0,
													sendBean);
											zixunPinglun_Adapter
													.notifyData(commentListBean.data);
										} else {
											base_pull_refresh_view
													.onHeaderRefreshComplete();
											base_pull_refresh_view
													.onFooterRefreshComplete();
										}
									} catch (Exception e) {
										e.printStackTrace();
										base_pull_refresh_view
												.onHeaderRefreshComplete();
										base_pull_refresh_view
												.onFooterRefreshComplete();
									} finally {
										btn_send.setClickable(true);
									}
								}

							}
						});
					}
				});
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("评论");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing the cursor makes getData replace the list rather than append.
		referId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With no loaded comments the cursor keeps its previous value.
		if (commentListBean != null) {
			int size = commentListBean.data.size();
			if (size > 0) {
				referId = commentListBean.data.get(size - 1).id;
			}
		}
		getData();
	}

	@Override
	protected void onResume() {
		if (AppUtils.getContext().cookie != null) {
			String userInfoString = (String) SPUtils.get(this,
					Constants.UserInfo, "");
			// Parsing happens only while userInfoBean is null, so later resumes reuse the first
			// parsed object.
			if (!TextUtils.isEmpty(userInfoString) && userInfoBean == null) {
				userInfoBean = new Gson().fromJson(userInfoString,
						UserInfoBean.class);
			}
			if (userInfoBean != null) {
				// Code "0" hides the badge, "1" or "3" shows one icon, "2" or "4" the other; any
				// other value leaves the view unchanged.
				if ("0".equals(userInfoBean.data.profiles.vip)) {
					iv_vip.setVisibility(View.GONE);
				} else if ("1".equals(userInfoBean.data.profiles.vip)
						|| "3".equals(userInfoBean.data.profiles.vip)) {
					iv_vip.setVisibility(View.VISIBLE);
					iv_vip.setImageResource(R.drawable.icon_vip);
				} else if ("2".equals(userInfoBean.data.profiles.vip)
						|| "4".equals(userInfoBean.data.profiles.vip)) {
					iv_vip.setVisibility(View.VISIBLE);
					iv_vip.setImageResource(R.drawable.icon_svip);
				}
				// This flag forces the badge visible, overriding the hide for "0".
				if (Constants.showVip) {
					iv_vip.setVisibility(View.VISIBLE);
				}
				ImageLoader.getInstance().displayImage(
						userInfoBean.data.profiles.avatar, iv_image,
						Utils.getDisplayImageOptions(R.drawable.default_avater));

			}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			if (AppUtils.getContext().cookie != null) {
				// Whitespace-only text counts as empty; otherwise the button is disabled to block
				// repeat sends until the callback re-enables it.
				if (!TextUtils.isEmpty(edt_content.getText().toString().trim())) {
					btn_send.setClickable(false);
					base_loading.show();
					sendPingLun(edt_content.getText().toString().trim());
				} else {
					T.showShort(getApplicationContext(), "请输入评论内容");
				}
			} else {
				// The first listener only closes the dialog; the second closes it and opens the
				// login screen.
				showDialog("用户未登录，请先登录。", new OnClickListener() {
					@Override
					public void onClick(View v) {
						base_dialog.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						base_dialog.dismiss();
						startActivity(new Intent(getApplicationContext(),
								Login_Activity.class));
					}
				});
			}

			break;
		default:
			break;
		}
	}

}
