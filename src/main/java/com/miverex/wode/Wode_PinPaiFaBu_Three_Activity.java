/*
 * Collects the last step of a brand publishing form and sends it to the server, either as a new
 * publish or as an update. The earlier steps' values arrive as intent extras in initData. The two
 * long texts are edited in a separate activity and come back through onActivityResult. A click on
 * the next button runs a chain of callbacks: upload the images unless they are already URLs,
 * upload the logo the same way, build the form body in setZiDuanData, then post it. setData and
 * setMotifyData end the chain on the UI thread and re-enable the button; on success they store the
 * brand in the cached user info and open MainActivity.
 */
package com.miverex.wode;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.bean.PublishedMyselfBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Wode_PinPaiFaBu_Three_Activity extends BaseActivity implements
		OnClickListener {
	private View rootView;
	/**
	 * Reused for each activity this screen launches.
	 */
	private Intent intent;
	private String name;
	private String logoPath;
	private String yeTaiLeiXing;
	private String xiangXiFenLei;
	private String pinPaiDingWei;
	private String xuQiuMianJi;
	private String heZuoNianXian;
	private String zongBuDiZhi;
	private EditText edt_pinpaijianjie;
	private EditText edt_pinpaixiangmutese;
	/**
	 * Image paths from the previous step; upLoadXiaoGuoImage treats the whole list as URLs when
	 * its first entry starts with "http", otherwise it uploads every entry.
	 */
	private ArrayList<String> imageUrl;
	private String zhongDianKaoLvChengShi;
	private String kaiDianFangShi;
	private String wuYeXuanZe;
	private String wuYeShiYongFangShi;
	private String cengGao;
	private String zhuJu;
	private String chengZhong;
	private String tingCheWei;

	protected String pinPaiJianJie;
	protected String teSeYouShi;
	private TextView tv_next_three;
	private UserInfoBean userInfoBean;
	/**
	 * Remote URLs of the images, filled from an upload response or copied from imageUrl;
	 * setZiDuanData joins them into the body and the saved brand bean keeps them.
	 */
	private List<String> imageHttpPath = new ArrayList<String>();
	private String logo;
	/**
	 * Holds the form body being built and also marks that images were handled, since a non-empty
	 * buffer makes a later click skip the image upload and go straight to the logo step.
	 */
	private StringBuffer buffer;
	/**
	 * Server id of the brand; null or empty means nothing has been published yet, which makes
	 * upLoadLogoImage choose the publish request over the update.
	 */
	private String id;
	/**
	 * Read from the intent with true as the default; when false, clicks on the button and on both
	 * text fields do nothing.
	 */
	private boolean ableEdit;

	/**
	 * Reuses the brand info layout and shows only its third section, holding the two text fields
	 * and the next button.
	 */
	@Override
	public void initView() {
		setRefresh(false, false);
		rootView = View.inflate(this, R.layout.activity_wode_pinpaixinxi, null);
		setContentView(rootView);
		rootView.findViewById(R.id.ll_three).setVisibility(View.VISIBLE);
		tv_next_three = (TextView) rootView.findViewById(R.id.tv_next_three);
		edt_pinpaijianjie = (EditText) rootView.findViewById(R.id.edt_pinpaijianjie);
		edt_pinpaixiangmutese = (EditText) rootView
				.findViewById(R.id.edt_pinpaixiangmutese);
	}

	@Override
	public void initData() {


		// The cached user info is JSON stored under Constants.UserInfo; it must parse to a bean
		// with data, since initData and onClick read userInfoBean.data without a check.
		userInfoBean = new Gson().fromJson((String) SPUtils.get(
				getApplicationContext(), Constants.UserInfo, ""),
				UserInfoBean.class);


		
		name = getIntent().getStringExtra("name");
		logoPath = getIntent().getStringExtra("logo");
		yeTaiLeiXing = getIntent().getStringExtra("yeTaiLeiXing");
		xiangXiFenLei = getIntent().getStringExtra("xiangXiFenLei");
		pinPaiDingWei = getIntent().getStringExtra("pinPaiDingWei");
		xuQiuMianJi = getIntent().getStringExtra("xuQiuMianJi");
		heZuoNianXian = getIntent().getStringExtra("heZuoNianXian");
		zongBuDiZhi = getIntent().getStringExtra("zongBuDiZhi");
		imageUrl = getIntent().getStringArrayListExtra("imageUrls");
		
		zhongDianKaoLvChengShi = getIntent().getStringExtra("zhongDianKaoLvChengShi");
		kaiDianFangShi = getIntent().getStringExtra("kaiDianFangShi");
		wuYeXuanZe = getIntent().getStringExtra("wuYeXuanZe");
		wuYeShiYongFangShi = getIntent().getStringExtra("wuYeShiYongFangShi");
		cengGao = getIntent().getStringExtra("cengGao");
		zhuJu = getIntent().getStringExtra("zhuJu");
		chengZhong = getIntent().getStringExtra("chengZhong");
		tingCheWei = getIntent().getStringExtra("tingCheWei");
		
		
		ableEdit = getIntent().getBooleanExtra("ableEdit", true);
		
		tv_next_three.setOnClickListener(this);
		// The text fields are not focusable, so a tap opens no keyboard and reaches onClick
		// instead, which opens the editor screen.
		edt_pinpaijianjie.setFocusable(false);
		edt_pinpaijianjie.setOnClickListener(this);

		edt_pinpaixiangmutese.setFocusable(false);
		edt_pinpaixiangmutese.setOnClickListener(this);
		
	
		// A brand already stored in the cached user info means this screen edits it, so its texts
		// and id are loaded.
		if (this.userInfoBean.data.publishedMyself != null) {
			setBrandData();
		}
	}

	/**
	 * Takes both texts and the id from the stored brand; the fields show only a fixed marker
	 * label, not the text itself. The next button is hidden when editing is off.
	 */
	private void setBrandData() {
		pinPaiJianJie = this.userInfoBean.data.publishedMyself.pinPaiJianJie;
		teSeYouShi = this.userInfoBean.data.publishedMyself.teSeYouShi;
		id = this.userInfoBean.data.publishedMyself.id;
		edt_pinpaijianjie.setText("已填写");
		edt_pinpaixiangmutese.setText("已填写");
		if(ableEdit){
			tv_next_three.setVisibility(View.VISIBLE);
		}else{
			tv_next_three.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("发布品牌");
		base_tv_title_two.setVisibility(View.VISIBLE);
		base_tv_title_two.setText("品牌商");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	/**
	 * Request codes 1 and 2 tie each editor launch to the field that onActivityResult fills.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next_three:
			if (ableEdit) {
				// A successful publish stores publishedMyself, so later clicks on the same screen
				// go to modifyBrand.
				if (this.userInfoBean.data.publishedMyself == null) {
					publishBrand();
				} else {
					modifyBrand();

				}
			}
			
			break;

		case R.id.edt_pinpaijianjie:
			if (ableEdit) {
				intent = new Intent(getApplicationContext(),
						EditContent_Activity.class);
				intent.putExtra("tishi", "品牌简介");
				// Passes the current text, or an empty string when none is set yet, so the editor
				// starts from it.
				intent.putExtra("text", (String) ObjectUtils.defaultIfNull(
						pinPaiJianJie, ""));
				startActivityForResult(intent, 1);
			}
			
			break;
		case R.id.edt_pinpaixiangmutese:
			if (ableEdit) {
				intent = new Intent(getApplicationContext(),
						EditContent_Activity.class);
				intent.putExtra("tishi", "品牌拓展计划");
				intent.putExtra("text", (String) ObjectUtils.defaultIfNull(teSeYouShi, ""));
				startActivityForResult(intent, 2);
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Both texts must be non-empty before anything is sent; the button stays unclickable until
	 * setData or setMotifyData ends the request.
	 */
	private void modifyBrand() {
		if (TextUtils.isEmpty(pinPaiJianJie)) {
			T.showShort(getApplicationContext(), "请填写品牌简介");
		} else if (TextUtils.isEmpty(teSeYouShi)) {
			T.showShort(getApplicationContext(), "请填写品牌拓展计划");
		} else {
			tv_next_three.setClickable(false);
			// A non-empty buffer means an earlier attempt already uploaded the images, so only the
			// logo and the current fields are taken again.
			if (buffer == null || TextUtils.isEmpty(buffer.toString())) {
				base_loading.show();
				upLoadXiaoGuoImage();
			} else {
				base_loading.show();
				upLoadLogoImage();
			}
		}
	}

	/**
	 * Same checks as modifyBrand; a first attempt goes through upLoadImage, which uploads every
	 * image and does not reuse URLs as upLoadXiaoGuoImage does.
	 */
	private void publishBrand() {
		if (TextUtils.isEmpty(pinPaiJianJie)) {
			T.showShort(getApplicationContext(), "请填写品牌简介");
		} else if (TextUtils.isEmpty(teSeYouShi)) {
			T.showShort(getApplicationContext(), "请填写品牌拓展计划");
		} else {
			tv_next_three.setClickable(false);
			if (buffer == null || TextUtils.isEmpty(buffer.toString())) {
				base_loading.show();
				upLoadImage();
			} else {
				base_loading.show();
				upLoadLogoImage();
			}
			
		}
	}

	private void upLoadXiaoGuoImage() {
		// Images that are already remote URLs are reused without uploading again
		if (imageUrl.get(0).startsWith("http")) {
			buffer = new StringBuffer();
			this.imageHttpPath.clear();
			// For example, imageUrl [u1, u2] gives buffer "imageUrls[]=u1&imageUrls[]=u2" and
			// imageHttpPath [u1, u2].
			for (int i = 0; i < imageUrl.size(); i++) {
				if (i == 0) {
					buffer.append("imageUrls[]=" + imageUrl.get(i));
				} else {
					buffer.append("&imageUrls[]=" + imageUrl.get(i));
				}
				this.imageHttpPath.add(imageUrl.get(i));
			}
			upLoadLogoImage();
		} else {
			HttpUtils.upImage("files", "/file/upload", imageUrl,
					new CallBack() {

						@Override
						public void onRequestComplete(String result) {
							try {
								JSONObject object = new JSONObject(result);
								// The status must be the JSON number 1; JSONObject.get returns an
								// Integer for it, so a string "1" counts as a failure.
								if (object.get("status").equals(1)) {
									JSONArray array = object
											.getJSONArray("data");
									buffer = new StringBuffer();
									imageHttpPath.clear();
									for (int i = 0; i < array.length(); i++) {
										imageHttpPath.add(array.getString(i));
										if (i == 0) {
											buffer.append("imageUrls[]="
													+ array.getString(i));
										} else {
											buffer.append("&imageUrls[]="
													+ array.getString(i));
										}
									}
									upLoadLogoImage();
								} else {
									// A failure goes to setMotifyData, which re-enables the button
									// and shows the server message, or passes null when given "".
									setMotifyData(result);
								}
							} catch (Exception e) {
								e.printStackTrace();
								setMotifyData("");
							}
						}
					});
		}
	}

	/**
	 * Takes the logo as-is when logoPath starts with "http", else uploads it alone and uses the
	 * first returned URL; either way it then builds the body and posts it.
	 */
	private void upLoadLogoImage() {
		if (logoPath.startsWith("http")) {
			logo = logoPath;
			setZiDuanData();
			// The choice between publish and update rests on id here, not on publishedMyself as in
			// onClick.
			if (TextUtils.isEmpty(id)) publishData(); else motifyData();
		} else {
			ArrayList<String> logoList = new ArrayList<String>();
			logoList.add(logoPath);
			HttpUtils.upImage("files", "/file/upload", logoList, new CallBack() {

				@Override
				public void onRequestComplete(String result) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.get("status").equals(1)) {
							JSONArray array = object.getJSONArray("data");
							logo = array.getString(0);
							setZiDuanData();
							if (TextUtils.isEmpty(id)) publishData(); else motifyData();
						} else {
							// setMotifyData also ends failed publishes, because for a failure it
							// does the same as setData; only the success branches differ.
							setMotifyData(result);
						}
					} catch (Exception e) {
						e.printStackTrace();
						setMotifyData("");
					}
				}
			});
		}

	}

	/**
	 * Builds the buffer afresh: the imageUrls entries of imageHttpPath, then the fields, so each
	 * attempt sends the current text and id. Typed text is encoded; other values are appended
	 * as-is, so a null field becomes the text "null". id is empty when nothing has been published
	 * yet.
	 */
	private void setZiDuanData() {
		// With imageHttpPath [a, b] the body starts "imageUrls[]=a&imageUrls[]=b"; an empty list
		// gives just "imageUrls[]=".
		buffer = new StringBuffer("imageUrls[]=" + TextUtils.join("&imageUrls[]=", imageHttpPath));
		buffer.append("&name=" + Uri.encode(name));
		buffer.append("&logo=" + logo);
		buffer.append("&yeTaiLeiXing=" + yeTaiLeiXing);
		buffer.append("&xiangXiFenLei=" + xiangXiFenLei);
		buffer.append("&pinPaiDingWei=" + pinPaiDingWei);
		buffer.append("&xuQiuMianJi=" + xuQiuMianJi);
		buffer.append("&heZuoNianXian=" + heZuoNianXian);
		buffer.append("&zhongDianKaoLvChengShi=" + zhongDianKaoLvChengShi);
		buffer.append("&kaiDianFangShi=" + kaiDianFangShi);
		buffer.append("&wuYeXuanZe=" + wuYeXuanZe);
		buffer.append("&wuYeShiYongFangShi=" + wuYeShiYongFangShi);
		buffer.append("&cengGao=" + cengGao);
		buffer.append("&zhuJu=" + zhuJu);
		buffer.append("&chengZhong=" + chengZhong);
		buffer.append("&tingCheWei=" + tingCheWei);
		buffer.append("&zongBuDiZhi=" + Uri.encode(zongBuDiZhi));
		buffer.append("&pinPaiJianJie=" + Uri.encode(pinPaiJianJie));
		buffer.append("&teSeYouShi=" + Uri.encode(teSeYouShi));
		buffer.append("&id=" + ObjectUtils.defaultIfNull(id, ""));
	}

	/**
	 * The publish path always uploads imageUrl, then the logo, before the brand is published.
	 */
	private void upLoadImage() {
		HttpUtils.upImage("files", "/file/upload", imageUrl, new CallBack() {

			@Override
			public void onRequestComplete(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.get("status").equals(1)) {
						JSONArray array = object.getJSONArray("data");
						buffer = new StringBuffer();
						imageHttpPath.clear();
						for (int i = 0; i < array.length(); i++) {
							imageHttpPath.add(array.getString(i));
							if (i == 0) {
								buffer.append("imageUrls[]="
										+ array.getString(i));
							} else {
								buffer.append("&imageUrls[]="
										+ array.getString(i));
							}
						}

						upLoadLogoImage();
					} else {
						setData(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setData("");
				}

			}
		});
	}

	/**
	 * Ends the publish chain on the UI thread. The button and loading dialog are reset first, so
	 * they recover even when parsing throws, as the catch ignores the exception. On status 1 the
	 * new id from data is kept and the brand is stored in userInfoBean and written back to the
	 * cache, so a later initData or click treats it as published.
	 */
	private void setData(final String result) {
		Wode_PinPaiFaBu_Three_Activity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					tv_next_three.setClickable(true);
					base_loading.dismiss();
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						if (object.get("status").equals(1)) {
							id = object.getString("data");
							Wode_PinPaiFaBu_Three_Activity.this.userInfoBean.data.publishedMyself = new PublishedMyselfBean(
									imageHttpPath, logo, name, zongBuDiZhi,
									yeTaiLeiXing, xiangXiFenLei, pinPaiDingWei,
									xuQiuMianJi, heZuoNianXian,
									zhongDianKaoLvChengShi, kaiDianFangShi,
									wuYeXuanZe, wuYeShiYongFangShi, cengGao,
									zhuJu, tingCheWei, pinPaiJianJie, teSeYouShi,
									id, chengZhong);
							SPUtils.put(getApplicationContext(),
									Constants.UserInfo, Utils.Object2Json(Wode_PinPaiFaBu_Three_Activity.this.userInfoBean));
							showNetError("发布成功");
							intent = new Intent(getApplicationContext(),
									MainActivity.class);
							startActivity(intent);
						} else {
							// A failure shows the server message; an empty result, as passed after
							// an exception, hands null to showNetError.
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

	/**
	 * Works like setData for the update reply, but keeps id as it was and shows a different
	 * success message.
	 */
	private void setMotifyData(final String result) {
		Wode_PinPaiFaBu_Three_Activity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					tv_next_three.setClickable(true);
					base_loading.dismiss();
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						if (object.get("status").equals(1)) {
							Wode_PinPaiFaBu_Three_Activity.this.userInfoBean.data.publishedMyself = new PublishedMyselfBean(
									imageHttpPath, logo, name, zongBuDiZhi,
									yeTaiLeiXing, xiangXiFenLei, pinPaiDingWei,
									xuQiuMianJi, heZuoNianXian,
									zhongDianKaoLvChengShi, kaiDianFangShi,
									wuYeXuanZe, wuYeShiYongFangShi, cengGao,
									zhuJu, tingCheWei, pinPaiJianJie, teSeYouShi,
									id, chengZhong);
							SPUtils.put(getApplicationContext(),
									Constants.UserInfo, Utils.Object2Json(Wode_PinPaiFaBu_Three_Activity.this.userInfoBean));
							showNetError("修改成功");
							intent = new Intent(getApplicationContext(),
									MainActivity.class);
							startActivity(intent);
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

	/**
	 * An empty returned text blanks the field label but leaves the stored text unchanged, so
	 * validation still sees the earlier value; null data changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				if (TextUtils.isEmpty(data.getStringExtra("content"))) {
					edt_pinpaijianjie.setText("");
				} else {
					pinPaiJianJie = data.getStringExtra("content");

					edt_pinpaijianjie.setText("已填写");
				}
			}
			break;
		case 2:
			if (data != null) {
				if (TextUtils.isEmpty(data.getStringExtra("content"))) {
					edt_pinpaixiangmutese.setText("");
				} else {
					teSeYouShi = data.getStringExtra("content");
					edt_pinpaixiangmutese.setText("已填写");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the body built by setZiDuanData to the publish URL; setData handles the reply.
	 */
	private void publishData() {
		HttpUtils.doPostAsyn(Constants.Brand + Constants.PublishUrl,
				buffer.toString(), new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						setData(result);
					}
				});
	}

	/**
	 * Posts the same body to the update URL; setMotifyData handles the reply.
	 */
	private void motifyData() {
		HttpUtils.doPostAsyn(Constants.Brand + Constants.UpdateUrl,
				buffer.toString(), new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						setMotifyData(result);
					}
				});
	}
}
