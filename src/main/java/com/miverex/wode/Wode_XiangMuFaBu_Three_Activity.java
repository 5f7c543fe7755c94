/*
 * Third step of a project-publishing form. It collects the address, parking count, end date, four
 * long texts (edited on EditContent_Activity) and map data (from BaiDuMap_Activity), then uploads
 * and posts the whole project. Earlier steps' values arrive as Intent extras. The user info saved
 * in SPUtils decides the mode: publish a new project when publishedMyself is null, otherwise
 * modify it. Submission runs as validate, then upload the effect images, then upload the logo,
 * then setZiDuanData builds the form body, then publishData or motifyData. setData or
 * setMotifyData then saves the new PublishedMyselfBean back to preferences and opens MainActivity.
 */
package com.miverex.wode;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.MainActivity;
import com.miverex.R;
import com.miverex.adapter.wheeladapter.TimeWheelAdapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.PublishedMyselfBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.map.BaiDuMap_Activity;
import com.miverex.utils.Constants;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.HttpUtils.CallBack;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;
import com.miverex.view.wheel.OnWheelChangedListener;
import com.miverex.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的-项目信息
 */
public class Wode_XiangMuFaBu_Three_Activity extends BaseActivity implements View.OnClickListener,
		OnWheelChangedListener {

	/**
	 * Confirm button. Its click runs publishProject or modifyProject; it is made unclickable while
	 * a submission is in flight and hidden in edit mode when ableEdit is false.
	 */
	private TextView tv_next_three;
	/**
	 * Read from the "ableEdit" extra with default true; every click branch except the popup
	 * buttons returns early when it is false.
	 */
	private boolean ableEdit;// 是否可编辑
	// 选择时间
	private PopupWindow popSelectTime;
	private Calendar calendar;
	private WheelView wv_one_time;
	private WheelView wv_two_time;
	private WheelView wv_three_time;
	/**
	 * Set by showSelectPopTime; onChanged only reacts when it is 3, the only value this class
	 * passes.
	 */
	private int tagClick;
	/**
	 * True until the first year-wheel change after opening the picker; that change restores the
	 * calendar's month and day instead of January and day 1.
	 */
	private boolean isCurTime = true;
	// 基本信息
	private String name;
	private String logoPath;
	/**
	 * Effect-image paths from the previous step, either local files or http links; the upload
	 * methods read the first entry, so at least one is required.
	 */
	private ArrayList<String> imageUrl;// 效果图
	// 物业信息
	private String jianZhuMianJi;
	private String shangYeMianJi;
	private String erTongYeTaiMianJi;
	private String xiangMuZhuangTai;
	private String openTime;
	private String cengGao;
	private String zhuJu;
	private String chengZhong;
	private String erTongYeTaiLouCeng;
	private String xiangMuZongLouCeng;
	private String wuYeLeiXing;
	// 招商信息
	private String heZuoMoShi;
	private String zhaoShangXuQiu;
	private String suoZaiChengShi;

	private String cityId;
	private String provinceId;

	// 项目信息
	private EditText edt_xiangmudizhi;
	private EditText edt_tingcheweishuliang;
	private EditText edt_jiezhishijian;
	private EditText edt_xiangmujianjie;
	private EditText edt_xiangmugeloucengyetaiguihua;
	private EditText edt_suozaishangquan;
	private EditText edt_kaifashangjianjie;
	private EditText edt_xiangmuditu;
	private String xiangMuDiZhi;
	private String tingCheWeiShuLiang;
	/**
	 * Kept as eight digits, year then two-digit month then two-digit day; slashes are added only
	 * for display.
	 */
	private String finishTime;
	private String xiangMuJianJie;
	private String xiangMuGeLouCengGuiHua;
	private String suoZaiShangQuanJieShao;
	private String kaiFaShangJianJie;
	private String id;// 项目id
	private String xiangMuDiTu;
	/**
	 * Server-side image paths after upload; stored in the saved PublishedMyselfBean and joined
	 * into the request body.
	 */
	private List<String> imageHttpPath = new ArrayList<String>();// 上传后的效果图

	/**
	 * Server-side logo path, filled by upLoadLogoImage before setZiDuanData reads it.
	 */
	private String logo;

	private View rootView;
	/**
	 * Request body. A non-empty value after a failed attempt means the images were already
	 * uploaded, so the next confirm starts at the logo upload.
	 */
	private StringBuffer buffer;
	private UserInfoBean userInfoBean;
	/**
	 * Reused for every screen this activity starts.
	 */
	private Intent intent;

	@Override
	public void initView() {
		setRefresh(false, false);

		rootView = View.inflate(this, R.layout.activity_wode_xiangmuxinxi, null);
		setContentView(rootView);

		// This screen only uses the ll_three section of the layout and its confirm button.
		findViewById(R.id.ll_three).setVisibility(View.VISIBLE);
		tv_next_three = (TextView) findViewById(R.id.tv_next_three);

		edt_xiangmudizhi = (EditText) findViewById(R.id.edt_xiangmudizhi);
		edt_tingcheweishuliang = (EditText) findViewById(R.id.edt_tingcheweishuliang);
		edt_jiezhishijian = (EditText) findViewById(R.id.edt_jiezhishijian);
		edt_xiangmujianjie = (EditText) findViewById(R.id.edt_xiangmujianjie);
		edt_xiangmugeloucengyetaiguihua = (EditText) findViewById(R.id.edt_xiangmugeloucengyetaiguihua);
		edt_suozaishangquan = (EditText) findViewById(R.id.edt_suozaishangquan);
		edt_kaifashangjianjie = (EditText) findViewById(R.id.edt_kaifashangjianjie);
		edt_xiangmuditu = (EditText) findViewById(R.id.edt_xiangmuditu);
	}

	@Override
	public void initData() {
		// Needs a saved user-info JSON: if the stored string is empty, Gson yields null, and
		// userInfoBean.data is dereferenced below without a check.
		userInfoBean = new Gson().fromJson(
				(String) SPUtils.get(getApplicationContext(), Constants.UserInfo,
						""), UserInfoBean.class);
		name = getIntent().getStringExtra("name");
		imageUrl = getIntent().getStringArrayListExtra("imageUrls");
		logoPath = getIntent().getStringExtra("logo");
		jianZhuMianJi = getIntent().getStringExtra("jianZhuMianJi");
		shangYeMianJi = getIntent().getStringExtra("shangYeMianJi");
		erTongYeTaiMianJi = getIntent().getStringExtra("erTongYeTaiMianJi");
		xiangMuZhuangTai = getIntent().getStringExtra("xiangMuZhuangTai");
		openTime = getIntent().getStringExtra("openTime");
		cengGao = getIntent().getStringExtra("cengGao");
		zhuJu = getIntent().getStringExtra("zhuJu");
		chengZhong = getIntent().getStringExtra("chengZhong");
		erTongYeTaiLouCeng = getIntent().getStringExtra("erTongYeTaiLouCeng");
		xiangMuZongLouCeng = getIntent().getStringExtra("xiangMuZongLouCeng");
		wuYeLeiXing = getIntent().getStringExtra("wuYeLeiXing");
		heZuoMoShi = getIntent().getStringExtra("heZuoMoShi");
		zhaoShangXuQiu = getIntent().getStringExtra("zhaoShangXuQiu");
		suoZaiChengShi = getIntent().getStringExtra("suoZaiChengShi");
		cityId = getIntent().getStringExtra("cityId");
		provinceId = getIntent().getStringExtra("provinceId");
		ableEdit = getIntent().getBooleanExtra("ableEdit", true);

		tv_next_three.setOnClickListener(this);

		// Shared by the date picker; onClick resets it to now before each opening.
		calendar = Calendar.getInstance();

		// Built before any click so the wheels and popup exist when the end-date field is tapped.
		initPopSelectTime();
		// These fields are made non-focusable so a tap reaches onClick, which opens a picker or
		// editor instead of the keyboard.
		edt_jiezhishijian.setFocusable(false);
		edt_jiezhishijian.setOnClickListener(this);
		edt_xiangmugeloucengyetaiguihua.setFocusable(false);
		edt_xiangmugeloucengyetaiguihua.setOnClickListener(this);
		edt_suozaishangquan.setFocusable(false);
		edt_suozaishangquan.setOnClickListener(this);
		edt_kaifashangjianjie.setFocusable(false);
		edt_kaifashangjianjie.setOnClickListener(this);
		edt_xiangmuditu.setFocusable(false);
		edt_xiangmuditu.setOnClickListener(this);
		edt_xiangmujianjie.setFocusable(false);
		edt_xiangmujianjie.setOnClickListener(this);

		// Edit mode: a published project exists, so its values are loaded and the free-text fields
		// follow ableEdit.
		if (userInfoBean.data.publishedMyself != null) {
			setAbleEdit();
			setProjectData();
		}
	}

	// 给项目信息设置数据
	private void setProjectData() {
		// The long texts are held in these fields and passed to the editor; the EditTexts only
		// show a placeholder.
		xiangMuDiZhi = userInfoBean.data.publishedMyself.xiangMuDiZhi;
		tingCheWeiShuLiang = userInfoBean.data.publishedMyself.tingCheWeiShuLiang;
		finishTime = userInfoBean.data.publishedMyself.finishTime;
		xiangMuJianJie = userInfoBean.data.publishedMyself.xiangMuJianJie;
		xiangMuGeLouCengGuiHua = userInfoBean.data.publishedMyself.xiangMuGeLouCengGuiHua;
		suoZaiShangQuanJieShao = userInfoBean.data.publishedMyself.suoZaiShangQuanJieShao;
		kaiFaShangJianJie = userInfoBean.data.publishedMyself.kaiFaShangJianJie;
		id = userInfoBean.data.publishedMyself.id;
		xiangMuDiTu = userInfoBean.data.publishedMyself.xiangMuDiTu;

		edt_xiangmudizhi.setText(xiangMuDiZhi);
		edt_tingcheweishuliang.setText(tingCheWeiShuLiang);
		// Turns eight digits into year/month/day, e.g. digits 1901, 05 and 09 become "1901/05/09";
		// a null stored finishTime would throw here.
		edt_jiezhishijian.setText(finishTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1/$2/$3"));
		edt_xiangmujianjie.setText("已填写");
		edt_xiangmugeloucengyetaiguihua.setText("已填写");
		edt_suozaishangquan.setText("已填写");
		edt_kaifashangjianjie.setText("已填写");
		if (TextUtils.isEmpty(xiangMuDiTu)) {
			edt_xiangmuditu.setText("");
		} else {
			edt_xiangmuditu.setText("已完成");
		}

		// Without editing rights the confirm button is removed, and the click guards in onClick
		// block the pickers.
		if (ableEdit) {
			tv_next_three.setVisibility(View.VISIBLE);
		} else {
			tv_next_three.setVisibility(View.GONE);
		}

	}

	private void setAbleEdit() {
		// Only the two typed fields are toggled; the others stay non-focusable from initData in
		// every mode.
		edt_xiangmudizhi.setFocusable(ableEdit);
		edt_tingcheweishuliang.setFocusable(ableEdit);
		edt_xiangmudizhi.setFocusableInTouchMode(ableEdit);
		edt_tingcheweishuliang.setFocusableInTouchMode(ableEdit);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("发布项目");
		base_tv_title_two.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next_three:// 确认

			if (!ableEdit)
				return;

			// The presence of a saved project chooses the action; a successful publish stores one,
			// so a later confirm modifies it.
			if (userInfoBean.data.publishedMyself == null) { // 发布项目
				publishProject();
			} else { // 修改项目
				modifyProject();
			}

			break;
		case R.id.edt_xiangmuditu: // 项目地图
			if (!ableEdit)
				return;

			// The map screen needs the typed address as its starting point, so the map field does
			// nothing until the address is filled.
			if (!TextUtils.isEmpty(edt_xiangmudizhi.getText().toString())) {
				intent = new Intent(getApplicationContext(), BaiDuMap_Activity.class);
				intent.putExtra("dizhi", edt_xiangmudizhi.getText().toString());
				intent.putExtra("ditu", TextUtils.isEmpty(xiangMuDiTu) ? "" : xiangMuDiTu);
				// Request code 5 is matched in onActivityResult, which reads the map data back
				// from "content".
				startActivityForResult(intent, 5);
			} else {
				T.showShort(getApplicationContext(), "请先输入项目地址");
			}
			break;
		case R.id.edt_jiezhishijian: // 截止时间
			if (!ableEdit)
				return;

			setHidden();
			// The picker always opens on today's date, not on a previously chosen finishTime.
			calendar.setTime(new Date());
			isCurTime = true;
			showSelectPopTime(3);
			break;
		case R.id.edt_xiangmujianjie: // 项目简介
			if (!ableEdit)
				return;

			// Request codes 1 to 4 identify which long text comes back in onActivityResult; "text"
			// pre-fills the editor with the current value, or "" when none.
			intent = new Intent(getApplicationContext(), EditContent_Activity.class);
			intent.putExtra("tishi", "项目简介");
			intent.putExtra("text",
					(String) ObjectUtils.defaultIfNull(xiangMuJianJie, ""));
			startActivityForResult(intent, 1);
			break;
		case R.id.edt_xiangmugeloucengyetaiguihua: // 项目各楼层业态规划
			if (!ableEdit)
				return;

			intent = new Intent(getApplicationContext(), EditContent_Activity.class);
			intent.putExtra("tishi", "项目各楼层业态规划");
			intent.putExtra("text",
					(String) ObjectUtils.defaultIfNull(xiangMuGeLouCengGuiHua, ""));
			startActivityForResult(intent, 2);
			break;
		case R.id.edt_suozaishangquan: // 所在商圈简介
			if (!ableEdit)
				return;

			intent = new Intent(getApplicationContext(), EditContent_Activity.class);
			intent.putExtra("tishi", "所在商圈简介");
			intent.putExtra("text",
					(String) ObjectUtils.defaultIfNull(suoZaiShangQuanJieShao, ""));
			startActivityForResult(intent, 3);
			break;
		case R.id.edt_kaifashangjianjie: // 开发商简介
			if (!ableEdit)
				return;

			intent = new Intent(getApplicationContext(), EditContent_Activity.class);
			intent.putExtra("tishi", "开发商简介");
			intent.putExtra("text",
					(String) ObjectUtils.defaultIfNull(kaiFaShangJianJie, ""));
			startActivityForResult(intent, 4);
			break;
		// The popup's buttons use this activity as their listener, so their ids land in this
		// switch.
		case R.id.pop_tv_cancel_time:
			popSelectTime.dismiss();
			break;
		case R.id.pop_tv_finish_time:
			// Builds finishTime from wheel indices: year index + 1901, month and day index + 1,
			// zero-padded to two digits. Month index 4 gives "05", and index 10 gives "11".
			finishTime = ""
					+ (wv_one_time.getCurrentItem() + 1901)
					+ (wv_two_time.getCurrentItem() + 1 < 10 ? ("0" + (wv_two_time.getCurrentItem() + 1))
							: (wv_two_time.getCurrentItem() + 1))
					+ (wv_three_time.getCurrentItem() + 1 < 10 ? ("0" + (wv_three_time
							.getCurrentItem() + 1)) : (wv_three_time.getCurrentItem() + 1));
			edt_jiezhishijian.setText(finishTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1/$2/$3"));
			popSelectTime.dismiss();
			break;
		default:
			break;
		}
	}

	// 修改项目
	private void modifyProject() {
		xiangMuDiZhi = edt_xiangmudizhi.getText().toString().trim();
		tingCheWeiShuLiang = edt_tingcheweishuliang.getText().toString().trim();
		// Fields are checked in a fixed order, and only the first empty one is reported; nothing
		// is sent until all are present.
		if (TextUtils.isEmpty(xiangMuDiZhi)) {
			T.showShort(getApplicationContext(), "请填写项目地址");
		} else if (TextUtils.isEmpty(xiangMuDiTu)) {
			T.showShort(getApplicationContext(), "请完善地图信息");
		} else if (TextUtils.isEmpty(tingCheWeiShuLiang)) {
			T.showShort(getApplicationContext(), "请填写停车位数量");
		} else if (TextUtils.isEmpty(finishTime)) {
			T.showShort(getApplicationContext(), "请选择截止时间");
		} else if (TextUtils.isEmpty(xiangMuJianJie)) {
			T.showShort(getApplicationContext(), "请填写项目简介");
		} else if (TextUtils.isEmpty(xiangMuGeLouCengGuiHua)) {
			T.showShort(getApplicationContext(), "请填写项目各楼层业态规划");
		} else if (TextUtils.isEmpty(suoZaiShangQuanJieShao)) {
			T.showShort(getApplicationContext(), "请填写所在商圈介绍");
		} else if (TextUtils.isEmpty(kaiFaShangJianJie)) {
			T.showShort(getApplicationContext(), "请填写开发商简介");
		} else {
			// Blocks a second submit until setMotifyData re-enables the button.
			tv_next_three.setClickable(false);
			// Uploaded images are kept; the logo and the fields as now filled in are added anew
			if (buffer != null && !TextUtils.isEmpty(buffer.toString())) {
				base_loading.show();
				upLoadLogoImage();
			} else {
				base_loading.show();
				// The modify path may reuse images that are already links; see upLoadXiaoGuoImage.
				upLoadXiaoGuoImage();
			}
		}
	}

	// 发布项目
	private void publishProject() {
		xiangMuDiZhi = edt_xiangmudizhi.getText().toString().trim();
		tingCheWeiShuLiang = edt_tingcheweishuliang.getText().toString().trim();
		if (TextUtils.isEmpty(xiangMuDiZhi)) {
			T.showShort(getApplicationContext(), "请填写项目地址");
		} else if (TextUtils.isEmpty(xiangMuDiTu)) {
			T.showShort(getApplicationContext(), "请完善地图信息");
		} else if (TextUtils.isEmpty(tingCheWeiShuLiang)) {
			T.showShort(getApplicationContext(), "请填写停车位数量");
		} else if (TextUtils.isEmpty(finishTime)) {
			T.showShort(getApplicationContext(), "请选择截止时间");
		} else if (TextUtils.isEmpty(xiangMuJianJie)) {
			T.showShort(getApplicationContext(), "请填写项目简介");
		} else if (TextUtils.isEmpty(xiangMuGeLouCengGuiHua)) {
			T.showShort(getApplicationContext(), "请填写项目各楼层业态规划");
		} else if (TextUtils.isEmpty(suoZaiShangQuanJieShao)) {
			T.showShort(getApplicationContext(), "请填写所在商圈介绍");
		} else if (TextUtils.isEmpty(kaiFaShangJianJie)) {
			T.showShort(getApplicationContext(), "请填写开发商简介");
		} else {
			// Blocks a second submit until setData, or setMotifyData on a logo failure, re-enables
			// the button.
			tv_next_three.setClickable(false);
			// Uploaded images are kept; the logo and the fields as now filled in are added anew
			if (buffer != null && !TextUtils.isEmpty(buffer.toString())) {
				base_loading.show();
				upLoadLogoImage();
			} else {
				base_loading.show();
				// The publish path uploads every image without checking for existing links.
				upLoadImage();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored. A null data, for example after pressing back, leaves the field
		// unchanged, while an empty "content" clears the placeholder, and validation then rejects
		// it.
		switch (requestCode) {
		case 1:
			if (data != null) {
				xiangMuJianJie = data.getStringExtra("content");
				if (TextUtils.isEmpty(xiangMuJianJie)) {
					edt_xiangmujianjie.setText("");
				} else {
					edt_xiangmujianjie.setText("已填写");
				}
			}
			break;
		case 2:
			if (data != null) {
				xiangMuGeLouCengGuiHua = data.getStringExtra("content");
				if (TextUtils.isEmpty(xiangMuGeLouCengGuiHua)) {
					edt_xiangmugeloucengyetaiguihua.setText("");
				} else {
					edt_xiangmugeloucengyetaiguihua.setText("已填写");
				}
			}
			break;
		case 3:
			if (data != null) {
				suoZaiShangQuanJieShao = data.getStringExtra("content");
				if (TextUtils.isEmpty(suoZaiShangQuanJieShao)) {
					edt_suozaishangquan.setText("");
				} else {
					edt_suozaishangquan.setText("已填写");
				}
			}
			break;
		case 4:
			if (data != null) {
				kaiFaShangJianJie = data.getStringExtra("content");
				if (TextUtils.isEmpty(kaiFaShangJianJie)) {
					edt_kaifashangjianjie.setText("");
				} else {
					edt_kaifashangjianjie.setText("已填写");
				}
			}
			break;
		case 5:
			if (data != null) {
				xiangMuDiTu = data.getStringExtra("content");
				if (TextUtils.isEmpty(xiangMuDiTu)) {
					edt_xiangmuditu.setText("");
				} else {
					edt_xiangmuditu.setText("已完成");
				}
			}
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	/**
	 * Acts only when tagClick is 3, the end-date picker. A year change resets the month to January,
	 * and any change rebuilds the day wheel for the chosen month and resets it to day 1.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (tagClick == 3) {
			if (wheel == wv_one_time) {
				wv_two_time.setCurrentItem(0);
			}
			// The month passed is the 0-based wheel index, which matches Calendar.MONTH in
			// getDaysByYearMonth.
			wv_three_time.setViewAdapter(new TimeWheelAdapter(getApplicationContext(),
					getDaysByYearMonth(wv_one_time.getCurrentItem() + 1901,
							wv_two_time.getCurrentItem()), 3));
			wv_three_time.setCurrentItem(0);
			// Because of this flag, the first year change after opening keeps the month and day
			// taken from calendar rather than the resets above.
			if (isCurTime && wheel == wv_one_time) {
				wv_two_time.setCurrentItem(calendar.get(Calendar.MONTH));
				wv_three_time.setCurrentItem(calendar.get(Calendar.DATE) - 1);
				isCurTime = false;
			}
		}
	}

	private void initPopSelectTime() {
		if (popSelectTime == null) {
			View popwindow_select = View.inflate(this, R.layout.pop_select_time, null);
			TextView pop_tv_cancel_time = (TextView) popwindow_select
					.findViewById(R.id.pop_tv_cancel_time);
			TextView pop_tv_finish_time = (TextView) popwindow_select
					.findViewById(R.id.pop_tv_finish_time);

			wv_one_time = (WheelView) popwindow_select.findViewById(R.id.wv_one_time);
			wv_two_time = (WheelView) popwindow_select.findViewById(R.id.wv_two_time);
			wv_three_time = (WheelView) popwindow_select.findViewById(R.id.wv_three_time);
			// The day wheel has no listener, so choosing a day never rebuilds any wheel.
			wv_one_time.addChangingListener(this);
			wv_two_time.addChangingListener(this);

			// 设置按钮监听
			pop_tv_cancel_time.setOnClickListener(this);
			pop_tv_finish_time.setOnClickListener(this);

			// 实例化一个PopupWindow
			popSelectTime = new PopupWindow(popwindow_select, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popSelectTime.setAnimationStyle(R.style.popwindow_down2up2down);
			popSelectTime.setBackgroundDrawable(getResources().getDrawable(R.color.pagebg));
			popSelectTime.setFocusable(true);
			// Every dismissal, by cancel, finish or otherwise, restores the background alpha that
			// showSelectPopTime dimmed to 0.7.
			popSelectTime.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

	private void showSelectPopTime(int tag) {
		tagClick = tag;
		// Year index = year - 1901, so 200 items cover 1901 to 2100; a calendar year outside that
		// range has no matching item.
		wv_one_time.setViewAdapter(new TimeWheelAdapter(this, 200, 1));// 1901-2100

		wv_one_time.setCurrentItem(calendar.get(Calendar.YEAR) - 1901);
		wv_two_time.setViewAdapter(new TimeWheelAdapter(this, 12, 2));
		// The day count comes from calendar's current year and month, so the day wheel matches
		// that month's length from the start.
		wv_three_time.setViewAdapter(new TimeWheelAdapter(this, getDaysByYearMonth(calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), 3));
		wv_two_time.setCurrentItem(calendar.get(Calendar.MONTH));
		wv_three_time.setCurrentItem(calendar.get(Calendar.DATE) - 1);

		popSelectTime.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.7f);
	}

	private int getDaysByYearMonth(int year, int month) {
		// Starts from the current time, but YEAR, MONTH and DATE are all set before any field is
		// read, so today's day number cannot spill into the next month. Month 1 (February) gives
		// 29 in a leap year and 28 otherwise.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1);
		// roll changes only DATE and wraps within the month, so going back from day 1 lands on the
		// month's last day.
		cal.roll(Calendar.DATE, -1);
		return cal.get(Calendar.DATE);
	}

	// 上传项目效果图
	private void upLoadXiaoGuoImage() {
		// 已是链接无需上传，直接赋值
		if (imageUrl.get(0).startsWith("http")) {
			buffer = new StringBuffer();
			imageHttpPath.clear();
			for (int i = 0; i < imageUrl.size(); i++) {
				if (i == 0) {
					buffer.append("imageUrls[]=" + imageUrl.get(i));
				} else {
					buffer.append("&imageUrls[]=" + imageUrl.get(i));
				}
				imageHttpPath.add(imageUrl.get(i));
			}
			upLoadLogoImage();
		} else {
			// Uploads all local images in one request; the response's data array holds the server
			// paths in order.
			HttpUtils.upImage("files", "/file/upload", imageUrl, new CallBack() {
				@Override
				public void onRequestComplete(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Success requires status to be the JSON number 1; equals(1) compares
						// against an Integer, so a string "1" counts as failure.
						if (object.get("status").equals(1)) {
							JSONArray jsonArray = object.getJSONArray("data");
							buffer = new StringBuffer();
							imageHttpPath.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								if (i == 0) {
									buffer.append("imageUrls[]=" + jsonArray.getString(i));
								} else {
									buffer.append("&imageUrls[]=" + jsonArray.getString(i));
								}
								imageHttpPath.add(jsonArray.getString(i));
							}
							upLoadLogoImage();// 所有图片上传完成后才调接口
						} else {
							// Failure is reported through setMotifyData, which re-enables the
							// button and shows the server message.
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

	// 上传logo图
	private void upLoadLogoImage() {
		// 已是链接无需上传，直接赋值
		if (logoPath.startsWith("http")) {
			logo = logoPath;
			setZiDuanData();
			// An empty id means nothing is published yet, so publish; otherwise update. Error
			// responses from the logo upload below go to setMotifyData on either path.
			if (TextUtils.isEmpty(id)) publishData(); else motifyData();
		} else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(logoPath);
			HttpUtils.upImage("files", "/file/upload", list, new CallBack() {

				@Override
				public void onRequestComplete(String result) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.get("status").equals(1)) {
							// Only one file is sent, so the first data entry is the logo path.
							logo = object.getJSONArray("data").getString(0);
							setZiDuanData();
							if (TextUtils.isEmpty(id)) publishData(); else motifyData();
						} else {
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

	// 上传项目效果图
	private void upLoadImage() {
		// The logo is uploaded next, then the project is published.
		HttpUtils.upImage("files", "/file/upload", imageUrl, new CallBack() {
			@Override
			public void onRequestComplete(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Same status rule as in upLoadXiaoGuoImage; failures here go to setData.
					if (object.get("status").equals(1)) {
						JSONArray jsonArray = object.getJSONArray("data");
						buffer = new StringBuffer();
						imageHttpPath.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							imageHttpPath.add(jsonArray.getString(i));
							if (i == 0) {
								buffer.append("imageUrls[]=" + jsonArray.getString(i));
							} else {
								buffer.append("&imageUrls[]=" + jsonArray.getString(i));
							}
						}
						// buffer is now non-empty, so a retry after a logo or publish failure
						// skips this image upload.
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

	private void setData(final String result) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// These run before the parsing so that, even if an exception is swallowed
					// below, the button works again and the loading dialog is closed.
					tv_next_three.setClickable(true);
					base_loading.dismiss();
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						if (object.get("status").equals(1)) {
							// The new project's id from the server; the saved bean carries it so
							// later confirms take the modify path.
							id = object.getString("data");
							userInfoBean.data.publishedMyself = new PublishedMyselfBean(
									imageHttpPath, logo, name, jianZhuMianJi, shangYeMianJi,
									erTongYeTaiMianJi, xiangMuZhuangTai, openTime, cengGao, zhuJu,
									chengZhong, erTongYeTaiLouCeng, xiangMuZongLouCeng, wuYeLeiXing,
									heZuoMoShi, zhaoShangXuQiu, suoZaiChengShi, xiangMuDiZhi,
									tingCheWeiShuLiang, finishTime, xiangMuJianJie,
									xiangMuGeLouCengGuiHua, suoZaiShangQuanJieShao,
									kaiFaShangJianJie, id, xiangMuDiTu, cityId, provinceId);

							// Persisting the updated user info makes the next opening of this
							// screen enter edit mode with these values.
							SPUtils.put(getApplicationContext(), Constants.UserInfo,
									Utils.Object2Json(userInfoBean));
							showNetError("发布成功");
							intent = new Intent(getApplicationContext(), MainActivity.class);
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

	private void publishData() {
		// buffer must already be rebuilt by setZiDuanData; the response goes to setData.
		HttpUtils.doPostAsyn(Constants.Project + Constants.PublishUrl, buffer.toString(),
				new CallBack() {
					@Override
					public void onRequestComplete(String result) {
						setData(result);
					}
				});
	}

	private void motifyData() {
		// Same body as publishing, including the existing id, sent to the update URL; the response
		// goes to setMotifyData.
		HttpUtils.doPostAsyn(Constants.Project + Constants.UpdateUrl, buffer.toString(),
				new CallBack() {
					@Override
					public void onRequestComplete(String result) {
						setMotifyData(result);
					}
				});
	}

	private void setMotifyData(final String result) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					tv_next_three.setClickable(true);
					base_loading.dismiss();
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						// Unlike setData, this keeps the current id instead of reading one from
						// the response.
						if (object.get("status").equals(1)) {
							userInfoBean.data.publishedMyself = new PublishedMyselfBean(
									imageHttpPath, logo, name, jianZhuMianJi, shangYeMianJi,
									erTongYeTaiMianJi, xiangMuZhuangTai, openTime, cengGao, zhuJu,
									chengZhong, erTongYeTaiLouCeng, xiangMuZongLouCeng, wuYeLeiXing,
									heZuoMoShi, zhaoShangXuQiu, suoZaiChengShi, xiangMuDiZhi,
									tingCheWeiShuLiang, finishTime, xiangMuJianJie,
									xiangMuGeLouCengGuiHua, suoZaiShangQuanJieShao,
									kaiFaShangJianJie, id, xiangMuDiTu, cityId, provinceId);
							SPUtils.put(getApplicationContext(), Constants.UserInfo,
									Utils.Object2Json(userInfoBean));
							showNetError("修改成功");
							intent = new Intent(getApplicationContext(), MainActivity.class);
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
	 * Builds the buffer afresh: the imageUrls entries of imageHttpPath, then every field, so each
	 * attempt sends the current text. The typed values are URL-encoded (doPost decodes each
	 * value), the rest are concatenated as they are; a null field is sent as the text "null"
	 * (Uri.encode keeps null); only id is defaulted to "".
	 */
	private void setZiDuanData() {
		// Two paths a and b give "imageUrls[]=a&imageUrls[]=b"; an empty list gives one
		// "imageUrls[]=" with no value.
		buffer = new StringBuffer("imageUrls[]=" + TextUtils.join("&imageUrls[]=", imageHttpPath));
		buffer.append("&openTime=" + openTime);
		buffer.append("&name=" + Uri.encode(name));
		buffer.append("&logo=" + logo);
		buffer.append("&wuYeLeiXing=" + wuYeLeiXing);
		buffer.append("&jianZhuMianJi=" + Uri.encode(jianZhuMianJi));
		buffer.append("&shangYeMianJi=" + Uri.encode(shangYeMianJi));
		buffer.append("&erTongYeTaiMianJi=" + erTongYeTaiMianJi);
		buffer.append("&xiangMuZhuangTai=" + xiangMuZhuangTai);
		buffer.append("&cengGao=" + Uri.encode(cengGao));
		buffer.append("&zhuJu=" + Uri.encode(zhuJu));
		buffer.append("&chengZhong=" + Uri.encode(chengZhong));
		buffer.append("&erTongYeTaiLouCeng=" + Uri.encode(erTongYeTaiLouCeng));
		buffer.append("&xiangMuZongLouCeng=" + Uri.encode(xiangMuZongLouCeng));

		buffer.append("&heZuoMoShi=" + heZuoMoShi);
		buffer.append("&zhaoShangXuQiu=" + zhaoShangXuQiu);
		buffer.append("&suoZaiChengShi=" + suoZaiChengShi);

		buffer.append("&xiangMuDiZhi=" + Uri.encode(xiangMuDiZhi));
		buffer.append("&tingCheWeiShuLiang=" + Uri.encode(tingCheWeiShuLiang));
		buffer.append("&xiangMuJianJie=" + Uri.encode(xiangMuJianJie));
		buffer.append("&xiangMuGeLouCengGuiHua=" + Uri.encode(xiangMuGeLouCengGuiHua));
		buffer.append("&suoZaiShangQuanJieShao=" + Uri.encode(suoZaiShangQuanJieShao));
		buffer.append("&kaiFaShangJianJie=" + Uri.encode(kaiFaShangJianJie));
		// Sent in its compact eight-digit form, not the slash form shown on screen.
		buffer.append("&finishTime=" + finishTime);
		// With an empty id the body carries "id=", which matches the publish case chosen in
		// upLoadLogoImage.
		buffer.append("&id=" + ObjectUtils.defaultIfNull(id, ""));
		buffer.append("&xiangMuDiTu=" + xiangMuDiTu);
		buffer.append("&cityId=" + cityId);
		buffer.append("&provinceId=" + provinceId);
	}

}
