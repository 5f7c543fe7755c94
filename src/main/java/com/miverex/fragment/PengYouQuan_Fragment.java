/*
 * Shows a paged feed of posts, each with a photo grid, a strip of liker avatars and a reply list,
 * and lets the user like, reply to and delete posts and replies. Every network call goes through
 * HttpUtils with a callback that hops back to the UI thread, edits the single shared
 * DynamicsListBean in place, and calls notifyDataSetChanged on the outer adapter. The outer
 * adapter binds each row and retargets three per-row inner adapters to that row's index, and those
 * adapters read straight from the shared bean. The reply bar at the bottom is shared by all rows:
 * a row's comment icon or reply item records the target indices in dynamicsPosition and
 * replyPosition, and the send button then passes them to publishData.
 */
package com.miverex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.activity.BigPhotoViewPagerActivity;
import com.miverex.base.BaseFragment;
import com.miverex.bean.DynamicsListBean;
import com.miverex.bean.LikedUser;
import com.miverex.bean.ReplyBean;
import com.miverex.pengyouquan.PengYouQuan_FaBu_Activity;
import com.miverex.pengyouquan.PengYouQuan_WoDeList_Activity;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.SPUtils;
import com.miverex.utils.Utils;
import com.miverex.view.HorizontalListView;
import com.miverex.view.MyDialogLoading;
import com.miverex.view.MyGridView;
import com.miverex.view.PullToRefreshView;
import com.miverex.wode.Wode_TadeJiBenXinxi_Activity;
import com.miverex.wode.Wode_TadeJiBenXinxi_TouZiRen_Activity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener: a header pull reloads the first page and a footer pull
 * loads the page after the last loaded post.
 */
public class PengYouQuan_Fragment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private View rootView;
	private PullToRefreshView pull_refresh_view;

	private ListView list;
	private PengYouQuan_List_Adapter list_Adapter;

	private TextView tv_title_name;

	private ImageButton ivb_base_back, ivb_base_right;

	/**
	 * The whole feed model is null until the first successful response. Every adapter indexes into
	 * its data list, so any change to that list must be followed by notifyDataSetChanged on
	 * list_Adapter.
	 */
	private DynamicsListBean dynamicsListBean;

	/**
	 * One LayoutParams instance, sized in initData, that is assigned to every grid image cell, so
	 * all thumbnails share one size and margin.
	 */
	private RelativeLayout.LayoutParams params;
	private int imageWid;

	/**
	 * Paging cursor sent as referId. The empty string asks for the first page; otherwise it holds
	 * the referId of the last loaded post.
	 */
	private String refrenceId = "";
	private int limit = 10;

	private MyDialogLoading loading;

	/**
	 * The reply input bar, shared by all rows; it is shown only by the comment icon or by a tap on
	 * a reply.
	 */
	public LinearLayout ll;
	public EditText edt_content;
	private Button btn_send;

	/**
	 * Target of the next reply. dynamicsPosition is a row index into dynamicsListBean.data, and
	 * replyPosition is an index into that post's replyList, or -1 to reply to the post itself.
	 */
	protected int dynamicsPosition = -1, replyPosition = -1;

	@Override
	public View initView() {
		rootView = View.inflate(mActivity, R.layout.activity_zixun_pinglun_list,
				null);
		pull_refresh_view = (PullToRefreshView) rootView
				.findViewById(R.id.pull_refresh_view);
		list = (ListView) rootView.findViewById(android.R.id.list);
		tv_title_name = (TextView) rootView.findViewById(R.id.tv_base_title);
		v_status = rootView.findViewById(R.id.view_status);
		ivb_base_back = (ImageButton) rootView.findViewById(R.id.ivb_base_back);
		ivb_base_right = (ImageButton) rootView
				.findViewById(R.id.ivb_base_right);
		loading = new MyDialogLoading(mActivity);
		ll = (LinearLayout) rootView.findViewById(R.id.ll);

		// The inflated layout carries avatar and VIP image views that this screen does not use, so
		// they are hidden.
		rootView.findViewById(R.id.iv_image).setVisibility(View.GONE);
		rootView.findViewById(R.id.iv_vip).setVisibility(View.GONE);

		edt_content = (EditText) rootView.findViewById(R.id.edt_content);
		btn_send = (Button) rootView.findViewById(R.id.btn_send);
		return rootView;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void initData() {
		// Splits the screen width, minus 60dp, into three columns. For example, with a 1080px
		// width and dp2px(60) giving 180, imageWid is (1080 - 180) / 3 = 300, and if dp2px(5)
		// gives 15, each cell is 285px square.
		imageWid = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtils
				.dp2px(mActivity, 60)) / 3;
		params = new RelativeLayout.LayoutParams(imageWid - DensityUtils.dp2px(mActivity, 5),
				imageWid - DensityUtils.dp2px(mActivity, 5));
		// The 5dp right and top margins take up the 5dp that was subtracted from each side, so
		// three cells still fit in a row.
		params.rightMargin = DensityUtils.dp2px(mActivity, 5);
		params.topMargin = DensityUtils.dp2px(mActivity, 5);
		tv_title_name.setText("朋友圈");
		pull_refresh_view.setOnHeaderRefreshListener(this);
		pull_refresh_view.setOnFooterRefreshListener(this);
		ivb_base_right.setVisibility(View.VISIBLE);
		ivb_base_right.setImageResource(R.drawable.icon_pengyouquan_fabu);
		ivb_base_back.setImageResource(R.drawable.icon_pengyouquan_info);
		// Request code 1 opens the publish screen; onActivityResult reloads the first page with
		// the spinner when it returns RESULT_OK.
		ivb_base_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivity,
						PengYouQuan_FaBu_Activity.class), 1);
			}
		});
		// The back button is repurposed to open the user's own list under request code 2, which
		// reloads the feed without the spinner on RESULT_OK.
		ivb_base_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivity,
						PengYouQuan_WoDeList_Activity.class), 2);
			}
		});
		// The adapter outlives repeated initData calls, so data already loaded is shown again
		// rather than fetched anew.
		if (list_Adapter == null) {
			list_Adapter = new PengYouQuan_List_Adapter();
		}
		list.setAdapter(list_Adapter);

		// Fetches only when nothing is loaded; a bean that is present but empty also triggers a
		// fetch.
		if (dynamicsListBean == null || dynamicsListBean.data.size() == 0) {
			loading.show();
			getData();
		} else {
			list_Adapter.notifyDataSetChanged();
		}

		// The reply bar stays hidden until a row's comment icon or reply item opens it.
		ll.setVisibility(View.GONE);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Masks digit runs before sending. An 11-digit run starting with 1 and then 3, 5,
				// 8 or 4 becomes "****", as in "call 13812345678" -> "call ****". Q, q or 扣
				// followed by 6 to 11 digits, the first non-zero, is masked too, as in "Q123456"
				// -> "****".
				String content = edt_content.getText().toString().trim()
						.replaceAll("[1][3584]\\d{9}", "****")
						.replaceAll("[Qq扣][1-9][0-9]{5,10}", "****");
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(mActivity, "内容不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					loading.show();
					// Send stays disabled until publishData's callback re-enables it, which blocks
					// double posting while the request is in flight.
					btn_send.setClickable(false);
					publishData(dynamicsPosition, replyPosition, content);
					setHidden();
				}
			}
		});
		// Any touch on the feed closes the reply bar and discards its draft text.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setHidden();
				ll.setVisibility(View.GONE);
				edt_content.setText("");
				// Returning false lets the ListView still handle the touch, so scrolling and item
				// clicks keep working.
				return false;
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refrenceId = "";
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Uses the last loaded post as the cursor. When the bean is null or its list is empty, the
		// exception sends the cursor back to "", and the footer pull reloads the first page
		// instead of appending.
		try {
			refrenceId = dynamicsListBean.data
					.get(dynamicsListBean.data.size() - 1).referId;
		} catch (Exception e) {
			refrenceId = "";
		}
		getData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the publish screen reloads the first page with the spinner.
		if (Activity.RESULT_OK == resultCode && requestCode == 1) {
			refrenceId = "";
			loading.show();
			getData();
		}
		// Unlike request code 1, this reload shows no loading dialog.
		if (Activity.RESULT_OK == resultCode && requestCode == 2) {
			refrenceId = "";
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getData() {
		final String sentReferId = refrenceId;
		// The query is referId plus the page size, for example "referId=&limit=10" for the first
		// page, or "referId=<last referId>&limit=10" for the next one.
		HttpUtils.doGetAsyn(Constants.DynamicsUrl + Constants.ListUrl,
				"referId=" + sentReferId + "&limit=" + limit,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						// Both refresh indicators are stopped whichever pull started the request,
						// and the loading dialog is dismissed before the response is checked, so
						// every outcome clears them.
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								loading.dismiss();
								pull_refresh_view.onHeaderRefreshComplete();
								pull_refresh_view.onFooterRefreshComplete();
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject json = new JSONObject(result);
										// org.json returns an integer status as Integer, so only a
										// numeric 1 matches here; a string "1" would go to the
										// error branch.
										if (json.get("status").equals(1)) {
											// The cursor this request was sent with decides, so a
											// refresh and a load-more in flight together each
											// replace or append as they were meant to.
											if (TextUtils.isEmpty(sentReferId)) {
												dynamicsListBean = new Gson()
														.fromJson(result,
																DynamicsListBean.class);
											} else {
												// A follow-up page is parsed as a full bean, and
												// only its data list is appended to the current
												// list.
												dynamicsListBean.data
														.addAll(new Gson()
																.fromJson(
																		result,
																		DynamicsListBean.class).data);
											}
											list_Adapter.notifyDataSetChanged();
										} else {
											showNetError(json
													.getString("message"));
										}
									} catch (Exception e) {
										// A parse failure is only logged, and the list keeps its
										// previous contents.
										e.printStackTrace();
									}
								} else {
									// An empty body is reported through showNetError with no
									// message.
									showNetError(null);
								}
							}
						});
					}
				});
	}

	/**
	 * Posts to DynamicsUrl/<dynamicId><RemoveUrl> for the post at dePosition. On success, the same
	 * index is removed locally instead of reloading the feed.
	 */
	private void deleteData(final int dePosition) {
		HttpUtils.doPostAsyn(Constants.DynamicsUrl
				+ "/"
				+ dynamicsListBean.data.get(dePosition).dynamicId
				+ Constants.RemoveUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (!TextUtils.isEmpty(result)) {
								JSONObject object = new JSONObject(result);
								if (object.get("status").equals(1)) {
									dynamicsListBean.data.remove(dePosition);
									list_Adapter.notifyDataSetChanged();
								} else {
									showNetError(object.getString("message"));
								}
							} else {
								showNetError(null);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

	/**
	 * Deletes one reply, identified by its id, via DynamicsreplyUrl/<id><RemoveUrl>. On success,
	 * the reply at deReplayPosition is removed from the post at dePosition in place.
	 */
	private void deleteReplayData(final int dePosition, final int deReplayPosition) {
		HttpUtils.doPostAsyn(Constants.DynamicsreplyUrl
				+ "/"
				+ dynamicsListBean.data.get(dePosition).replyList.get(deReplayPosition).id
				+ Constants.RemoveUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (!TextUtils.isEmpty(result)) {
								JSONObject object = new JSONObject(result);
								if (object.get("status").equals(1)) {
									dynamicsListBean.data.get(dePosition).replyList.remove(deReplayPosition);
									list_Adapter.notifyDataSetChanged();
								} else {
									showNetError(object.getString("message"));
								}
							} else {
								showNetError(null);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

	/**
	 * Empties the loaded feed; a null bean is ignored through the swallowed exception.
	 */
	public void clearData() {
		try {
			dynamicsListBean.data.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a reply to the post at dyPosition. When repPosition is -1, replyTo and fid are sent
	 * empty; otherwise they carry the target reply's publisherId and id. The send button is
	 * reachable only after the reply bar was opened, and opening it sets the indices used here.
	 */
	private void publishData(final int dyPosition, final int repPosition,
			final String cont) {
		final String dynamicsId = dynamicsListBean.data.get(dyPosition).dynamicId;
		final String replyTo;
		if (repPosition == -1) {
			replyTo = "";
		} else {
			replyTo = dynamicsListBean.data.get(dyPosition).replyList.get(repPosition).publisherId;
		}
		final String fid;
		if (repPosition == -1) {
			fid = "";
		} else {
			fid = dynamicsListBean.data.get(dyPosition).replyList.get(repPosition).id;
		}
		// Only the content is URI-encoded; the ids are inserted into the body as they are.
		HttpUtils.doPostAsyn(Constants.DynamicsUrl + Constants.ReplyUrl,
				"content=" + Uri.encode(cont) + "&dynamicsId=" + dynamicsId
						+ "&replyTo=" + replyTo + "&fid=" + fid,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(final String result) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									loading.dismiss();
									btn_send.setClickable(true);
									if (!TextUtils.isEmpty(result)) {
										JSONObject object = new JSONObject(
												result);
										// On success, the draft is cleared and the bar hidden
										// before the list is refreshed.
										if (object.get("status").equals(1)) {
											edt_content.setText("");
											ll.setVisibility(View.GONE);

											// The response carries the post's full reply list as
											// ReplyBean.data, so the local list is cleared and
											// refilled rather than appended to.
											dynamicsListBean.data.get(dyPosition).replyList
													.clear();
											dynamicsListBean.data.get(dyPosition).replyList
													.addAll(new Gson()
															.fromJson(
																	result,
																	ReplyBean.class).data);

											list_Adapter.notifyDataSetChanged();
										} else {
											showNetError(object
													.getString("message"));
										}
									} else {
										showNetError(null);
									}
								} catch (Exception e) {
								}
							}
						});
					}
				});
	}

	/**
	 * Toggles the current user's like on a post with a GET to DynamicsUrl/<dynamicId><LikeUrl>.
	 * The response's data field tells which way the toggle went, and the local state is updated to
	 * match.
	 */
	private void publishLikeData(final int dyPosition) {
		HttpUtils.doGetAsyn(Constants.DynamicsUrl
				+ "/"
				+ dynamicsListBean.data.get(dyPosition).dynamicId
				+ Constants.LikeUrl, "", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(final String result) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (!TextUtils.isEmpty(result)) {
								JSONObject object = new JSONObject(result);
								if (object.get("status").equals(1)) {
									// data == 1 means the post is now liked. A LikedUser is built
									// from the stored avatar and user id and appended, so the
									// avatar strip updates without a reload.
									if (object.get("data").equals(1)) {
										LikedUser likedUser = new LikedUser();
										likedUser.avatar = (String) SPUtils
												.get(mActivity,
														Constants.Avatar, "");
										likedUser.id = (String) SPUtils.get(
												mActivity, Constants.UserId,
												"");
										dynamicsListBean.data.get(dyPosition).liked = "true";
										dynamicsListBean.data.get(dyPosition).likedUserList
												.add(likedUser);
									} else {
										// Any other data value means unliked: the first liker
										// whose id equals the stored user id is removed, and liked
										// is set to "false". If no match is found, nothing
										// changes.
										for (int i = 0; i < dynamicsListBean.data
												.get(dyPosition).likedUserList
												.size(); i++) {
											if (((String) SPUtils.get(
													mActivity, Constants.UserId,
													"")).equals(dynamicsListBean.data
													.get(dyPosition).likedUserList
													.get(i).id)) {
												dynamicsListBean.data
														.get(dyPosition).liked = "false";
												dynamicsListBean.data
														.get(dyPosition).likedUserList
														.remove(i);
												break;
											}
										}
									}
									list_Adapter.notifyDataSetChanged();
								} else {
									showNetError(object.getString("message"));
								}
							} else {
								showNetError(null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Feed adapter. Each getView call rebinds every listener and value, because recycled row views
	 * keep whatever the previous row set.
	 */
	public class PengYouQuan_List_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 rows while the bean is still null.
			try {
				return dynamicsListBean.data.size();
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// The three inner adapters are created once per inflated row view and then retargeted
			// to the bound row through notifyData at the end of getView.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.item_pengyouquan_list, null);
				holder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				holder.iv_vip = (ImageView) convertView
						.findViewById(R.id.iv_vip);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.gv_pictures = (MyGridView) convertView
						.findViewById(R.id.gv_pictures);
				holder.gv_adapter = new ImageGridAdapter();
				holder.gv_pictures.setAdapter(holder.gv_adapter);
				holder.view_zhanwei = convertView
						.findViewById(R.id.view_zhanwei);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.iv_shoucang = (ImageView) convertView
						.findViewById(R.id.iv_shoucang);
				holder.iv_pinglun = (ImageView) convertView
						.findViewById(R.id.iv_pinglun);

				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder.list = (ListView) convertView
						.findViewById(android.R.id.list);
				holder.hlistview = (HorizontalListView) convertView
						.findViewById(R.id.hlistview);

				// The constructor index is only a start value; notifyData at the end of getView
				// overwrites it with the row being bound.
				holder.lv_adapter = new ListAdapter(position);
				holder.hlv_adapter = new HAdapter(position);

				holder.hlistview.setAdapter(holder.hlv_adapter);
				// Returning true marks every touch delivered to this listener as consumed.
				holder.hlistview.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				holder.list.setAdapter(holder.lv_adapter);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(
					dynamicsListBean.data.get(position).publisherAvatar,
					holder.iv_image,
					Utils.getDisplayImageOptions(R.drawable.default_avater));
			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// publisherType "1" or "2" opens Wode_TadeJiBenXinxi_Activity, and "3" or "4"
					// opens the TouZiRen variant, both with the publisher id and type. Any other
					// type makes the tap do nothing.
					if ("1".equals(dynamicsListBean.data.get(position).publisherType) || "2".equals(dynamicsListBean.data.get(position).publisherType)) {
						mActivity.startActivity(new Intent(mActivity,
								Wode_TadeJiBenXinxi_Activity.class)
										.putExtra(Constants.Id,
												dynamicsListBean.data
														.get(position).publisherId)
								.putExtra("type",dynamicsListBean.data.get(position).publisherType).putExtra("show", false));
					} else if ("3".equals(dynamicsListBean.data.get(position).publisherType) || "4".equals(dynamicsListBean.data.get(position).publisherType)) {
						mActivity.startActivity(new Intent(mActivity,
								Wode_TadeJiBenXinxi_TouZiRen_Activity.class)
										.putExtra(Constants.Id,
												dynamicsListBean.data
														.get(position).publisherId)
								.putExtra("type",dynamicsListBean.data.get(position).publisherType).putExtra("show", false));
					}
				}
			});
			// "0" hides the badge, "1" or "3" shows icon_vip, and "2" or "4" shows icon_svip. Any
			// other value leaves the badge as the recycled view had it, and Constants.showVip
			// forces it visible in every case.
			if ("0".equals(dynamicsListBean.data.get(position).publisherVip)) {
				holder.iv_vip.setVisibility(View.GONE);
			} else if ("1".equals(dynamicsListBean.data.get(position).publisherVip) || "3".equals(dynamicsListBean.data.get(position).publisherVip)) {
				holder.iv_vip.setVisibility(View.VISIBLE);
				holder.iv_vip.setImageResource(R.drawable.icon_vip);
			} else if ("2".equals(dynamicsListBean.data.get(position).publisherVip) || "4".equals(dynamicsListBean.data.get(position).publisherVip)) {
				holder.iv_vip.setVisibility(View.VISIBLE);
				holder.iv_vip.setImageResource(R.drawable.icon_svip);
			}
			if (Constants.showVip) {
				holder.iv_vip.setVisibility(View.VISIBLE);
			}
			
			holder.tv_name.setText(dynamicsListBean.data.get(position).publisherRealname);
			holder.tv_content.setText(dynamicsListBean.data.get(position).dynamics);
			holder.tv_time.setText(Utils.getFormDataTime(
					dynamicsListBean.data.get(position).createTime,"$1/$2/$3 $4:$5"));

			// The block for likes and replies is hidden when a post has neither; otherwise each
			// part is shown only when its own list is non-empty.
			if (dynamicsListBean.data.get(position).replyList.size() == 0 && dynamicsListBean.data.get(position).likedUserList.size() == 0) {
				holder.ll.setVisibility(View.GONE);
			} else {
				holder.ll.setVisibility(View.VISIBLE);
				if (dynamicsListBean.data.get(position).replyList.size() == 0) {
					holder.list.setVisibility(View.GONE);
				} else {
					holder.list.setVisibility(View.VISIBLE);
				}

				if (dynamicsListBean.data.get(position).likedUserList.size() == 0) {
					holder.hlistview.setVisibility(View.GONE);
				} else {
					holder.hlistview.setVisibility(View.VISIBLE);
				}
			}

			// Opens the shared reply bar aimed at the post itself; replyPosition -1 makes
			// publishData send empty replyTo and fid.
			holder.iv_pinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ll.setVisibility(View.VISIBLE);
					dynamicsPosition = position;
					replyPosition = -1;
					// The scroll is posted 100ms later, after the bar and keyboard have begun to
					// appear, so the row stays in view.
					base_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							list.setSelection(position);
						}
					}, 100);
					InputMethodManager inputMethodManager = (InputMethodManager) mActivity
							.getSystemService(mActivity.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard state rather than forcing it open.
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);

					edt_content.setHint("回复");
					edt_content.setText("");
					edt_content.setFocusable(true);
					edt_content.setFocusableInTouchMode(true);
					edt_content.requestFocus();
					edt_content.findFocus();
				}
			});

			// The delete action appears only on posts whose publisherId equals the user id stored
			// in SPUtils.
			if (((String) SPUtils.get(mActivity, Constants.UserId, ""))
					.equals(dynamicsListBean.data.get(position).publisherId)) {
				holder.tv_delete.setVisibility(View.VISIBLE);
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog("确定要删除该动态吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								base_dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								base_dialog.dismiss();
								deleteData(position);
							}
						});
					}
				});
			} else {
				holder.tv_delete.setVisibility(View.GONE);
			}

			holder.iv_shoucang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publishLikeData(position);
				}
			});
			// liked is compared as the string "true"; publishLikeData writes "true" or "false" to
			// match.
			if ("true".equals(dynamicsListBean.data.get(position).liked)) {
				holder.iv_shoucang
						.setImageResource(R.drawable.icon_pengyouquan_zan);
			} else {
				holder.iv_shoucang
						.setImageResource(R.drawable.icon_pengyouquan_zanno);
			}

			// 九宫格点击事件设置
			holder.gv_pictures
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {ArrayList<String> imageUrls=new ArrayList<String>();imageUrls.addAll(dynamicsListBean.data.get(position).imageList);
									startActivity(new Intent(mActivity,BigPhotoViewPagerActivity.class).putStringArrayListExtra(Constants.ImageUrls,imageUrls).putExtra(Constants.Id, index).putExtra("save", true));
						}
					});

			holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int rePposition, long id) {
					// Tapping a reply aims the bar at that reply; its publisher's name goes into
					// the hint, and its indices are later used to fill replyTo and fid.
					ll.setVisibility(View.VISIBLE);
					dynamicsPosition = position;
					replyPosition = rePposition;
					base_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							list.setSelection(position);
						}
					}, 100);
					InputMethodManager inputMethodManager = (InputMethodManager) mActivity
							.getSystemService(mActivity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);

					edt_content
							.setHint("回复"
									+ dynamicsListBean.data
											.get(position).replyList
											.get(rePposition).publisherRealname);
					edt_content.setText("");
					edt_content.setFocusable(true);
					edt_content.setFocusableInTouchMode(true);
					edt_content.requestFocus();
					edt_content.findFocus();
				}
			});

			// Retargets the recycled inner adapters to this row and refreshes them, so a reused
			// view never shows a previous row's pictures, replies or likes.
			holder.gv_adapter.notifyData(position);
			holder.hlv_adapter.notifyData(position);
			holder.lv_adapter.notifyData(position);
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name, tv_content, tv_time, tv_delete;
			public ImageView iv_image, iv_vip, iv_shoucang, iv_pinglun;
			public MyGridView gv_pictures;
			public ImageGridAdapter gv_adapter;
			public View view_zhanwei;

			public ListView list;
			public ListAdapter lv_adapter;

			public LinearLayout ll;
			public HorizontalListView hlistview;
			public HAdapter hlv_adapter;
		}
	}

	// 宫格的适配器
	public class ImageGridAdapter extends BaseAdapter {

		/**
		 * Index of the post whose images this grid shows; notifyData sets it on each bind.
		 */
		private int cntGrid = 0;

		public void notifyData(int position) {
			cntGrid = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			try {
				// Shows at most nine images: a post with 12 gives 9 cells, one with 4 gives 4, and
				// a null bean or list gives 0.
				return dynamicsListBean.data.get(cntGrid).imageList.size() >= 9 ? 9
						: dynamicsListBean.data.get(cntGrid).imageList.size();
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderGrid holder;
			if (convertView == null) {
				holder = new ViewHolderGrid();
				convertView = View.inflate(mActivity,
						R.layout.item_pengyouquan_img, null);
				holder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				// Every cell shares the params computed in initData, and FIT_XY stretches each
				// image to that square.
				holder.iv_image.setLayoutParams(params);
				holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGrid) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(dynamicsListBean.data
							.get(cntGrid).imageList.get((position)),
					holder.iv_image,
					Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
			return convertView;
		}

		public class ViewHolderGrid {
			public ImageView iv_image;
		}

	}

	public class ListAdapter extends BaseAdapter {

		/**
		 * Index of the post whose replies are listed; it is set by the constructor and then by
		 * each notifyData.
		 */
		private int cntList;

		public void notifyData(int position) {
			cntList = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			try {
				return dynamicsListBean.data.get(cntList).replyList.size();
			} catch (Exception e) {
			}
			return 0;
		}

		public ListAdapter(int cntList) {
			this.cntList = cntList;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolderList holder;
			if (convertView == null) {
				holder = new ViewHolderList();
				convertView = View.inflate(mActivity,
						R.layout.item_pengyouquan_huifu, null);
				holder.iv_pinglun = (ImageView) convertView
						.findViewById(R.id.iv_pinglun);
				holder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				holder.iv_vip = (ImageView) convertView
						.findViewById(R.id.iv_vip);
				holder.ll_to = (LinearLayout) convertView
						.findViewById(R.id.ll_to);
				holder.tv_to_name = (TextView) convertView
						.findViewById(R.id.tv_to_name);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderList) convertView.getTag();
			}

			// Only the first reply shows the comment icon; INVISIBLE keeps the space on the others
			// so all replies stay aligned.
			if (position == 0) {
				holder.iv_pinglun.setVisibility(View.VISIBLE);
			} else {
				holder.iv_pinglun.setVisibility(View.INVISIBLE);
			}

			// The "to" name is hidden for replies that answer the post itself, meaning those with
			// an empty replyToRealname.
			if (TextUtils.isEmpty(dynamicsListBean.data.get(cntList).replyList
					.get(position).replyToRealname)) {
				holder.ll_to.setVisibility(View.GONE);
			} else {
				holder.ll_to.setVisibility(View.VISIBLE);
				holder.tv_to_name
						.setText(dynamicsListBean.data.get(cntList).replyList
								.get(position).replyToRealname);
			}

			if (((String) SPUtils.get(mActivity, Constants.UserId, ""))
					.equals(dynamicsListBean.data.get(cntList).replyList.get(
							position).publisherId)) {
				holder.tv_delete.setVisibility(View.VISIBLE);
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog("确定要删除该回复吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								base_dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								base_dialog.dismiss();
								// cntList is read when the dialog is confirmed, so it is the row
								// this recycled adapter is bound to at that moment.
								deleteReplayData(cntList,position);
							}
						});
					}
				});
			} else {
				holder.tv_delete.setVisibility(View.GONE);
			}

			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same type mapping as the feed avatar: "1"/"2" opens the plain
					// profile and "3"/"4" opens the TouZiRen profile.
					if ("1".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType) || "2".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType)) {
						mActivity.startActivity(new Intent(mActivity,
								Wode_TadeJiBenXinxi_Activity.class).putExtra(
								Constants.Id,
								dynamicsListBean.data.get(cntList).replyList
										.get(position).publisherId).putExtra("type", dynamicsListBean.data.get(cntList).replyList.get(position).publisherType).putExtra("show", false));
					} else if ("3".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType) || "4".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherType)) {
						mActivity.startActivity(new Intent(mActivity,
								Wode_TadeJiBenXinxi_TouZiRen_Activity.class)
										.putExtra(
												Constants.Id,
												dynamicsListBean.data
														.get(cntList).replyList
														.get(position).publisherId).putExtra("type", dynamicsListBean.data.get(cntList).replyList.get(position).publisherType).putExtra("show", false));
					}
				}
			});
			// The badge mapping matches the feed row: "0" hides it, "1"/"3" shows VIP, "2"/"4"
			// shows SVIP, and showVip forces it visible.
			if ("0".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherVip)) {
				holder.iv_vip.setVisibility(View.GONE);
			} else if ("1".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherVip) || "3".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherVip)) {
				holder.iv_vip.setVisibility(View.VISIBLE);
				holder.iv_vip.setImageResource(R.drawable.icon_vip);
			} else if ("2".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherVip) || "4".equals(dynamicsListBean.data.get(cntList).replyList.get(position).publisherVip)) {
				holder.iv_vip.setVisibility(View.VISIBLE);
				holder.iv_vip.setImageResource(R.drawable.icon_svip);
			}
			if (Constants.showVip) {
				holder.iv_vip.setVisibility(View.VISIBLE);
			}
			holder.tv_to_name
					.setText(dynamicsListBean.data.get(cntList).replyList
							.get(position).replyToRealname);
			holder.tv_name.setText(dynamicsListBean.data.get(cntList).replyList
					.get(position).publisherRealname);
			ImageLoader.getInstance()
					.displayImage(
							dynamicsListBean.data.get(cntList).replyList
									.get(position).publisherAvatar,
							holder.iv_image,
							Utils.getDisplayImageOptions(R.drawable.default_avater));
			holder.tv_content.setText(dynamicsListBean.data.get(cntList).replyList
					.get(position).content);

			return convertView;
		}

		public class ViewHolderList {
			public LinearLayout ll_to;
			public TextView tv_to_name, tv_delete, tv_name, tv_content;
			public ImageView iv_image, iv_vip, iv_pinglun;
		}
	}

	/**
	 * Adapter for the liker avatar strip of the post at cntHList; notifyData retargets it on each
	 * feed row bind.
	 */
	public class HAdapter extends BaseAdapter {

		public HAdapter(int cntHList) {
			this.cntHList = cntHList;
		}

		private int cntHList;

		public void notifyData(int position) {
			cntHList = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			try {
				return dynamicsListBean.data.get(cntHList).likedUserList.size();
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.item_pengyouquan_zan, null);
				holder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				holder.iv_vip = (ImageView) convertView
						.findViewById(R.id.iv_vip);
				holder.iv_zan = (ImageView) convertView
						.findViewById(R.id.iv_zan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the first liker shows the like icon; GONE on the others removes its space
			// entirely, unlike the INVISIBLE used in the reply list.
			if (position == 0) {
				holder.iv_zan.setVisibility(View.VISIBLE);
			} else {
				holder.iv_zan.setVisibility(View.GONE);
			}

			ImageLoader
					.getInstance()
					.displayImage(
							dynamicsListBean.data.get(cntHList).likedUserList
									.get(position).avatar,
							holder.iv_image,
							Utils.getDisplayImageOptions(R.drawable.default_avater));
			
			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Likers use their type field with the same mapping: "1"/"2" opens the plain
					// profile, "3"/"4" opens the TouZiRen profile, and any other value does
					// nothing.
					if ("1".equals(dynamicsListBean.data.get(cntHList).likedUserList
							.get(position).type) || "2".equals(dynamicsListBean.data.get(cntHList).likedUserList
									.get(position).type)) {
						mActivity.startActivity(new Intent(mActivity,
								Wode_TadeJiBenXinxi_Activity.class).putExtra(
								Constants.Id,
								dynamicsListBean.data.get(cntHList).likedUserList
										.get(position).id).putExtra("type", dynamicsListBean.data.get(cntHList).likedUserList
												.get(position).type).putExtra("show", false));
					} else if ("3".equals(dynamicsListBean.data.get(cntHList).likedUserList
							.get(position).type) || "4".equals(dynamicsListBean.data.get(cntHList).likedUserList
									.get(position).type)) {
						mActivity.startActivity(new Intent(mActivity,
								Wode_TadeJiBenXinxi_TouZiRen_Activity.class)
										.putExtra(
												Constants.Id,
												dynamicsListBean.data.get(cntHList).likedUserList
												.get(position).id).putExtra("type", dynamicsListBean.data.get(cntHList).likedUserList
														.get(position).type).putExtra("show", false));
					}
				}
			});
			// Same badge mapping as the feed and replies, but read from the liker's vip field.
			if ("0".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).vip)) {
				holder.iv_vip.setVisibility(View.GONE);
			} else if ("1".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).vip) || "3".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).vip)) {
				holder.iv_vip.setVisibility(View.VISIBLE);
				holder.iv_vip.setImageResource(R.drawable.icon_vip);
			} else if ("2".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).vip) || "4".equals(dynamicsListBean.data.get(cntHList).likedUserList.get(position).vip)) {
				holder.iv_vip.setVisibility(View.VISIBLE);
				holder.iv_vip.setImageResource(R.drawable.icon_svip);
			}
			if (Constants.showVip) {
				holder.iv_vip.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_image, iv_vip, iv_zan;
		}
	}
}
