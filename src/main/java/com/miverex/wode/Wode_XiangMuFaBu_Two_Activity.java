/*
 * Second step of a multi-screen project form. It receives the first step's values as intent
 * extras, collects five typed fields and four picked values, validates them, and forwards
 * everything to Wode_XiangMuFaBu_Three_Activity. The four picked values come from dictionary lists
 * shown in one bottom popup with two wheels. showSelectPop records which field opened the popup in
 * tagClick and curList, onChanged keeps the second wheel in step with the first, and setPopSelect
 * writes the chosen name into the field and the chosen id into the matching String field. When the
 * stored user info holds a published project, its values prefill the form and ableEdit decides
 * whether they can be changed. initPopSelect must run before any picker is tapped, because it
 * creates the wheels.
 */
package com.miverex.wode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.wheeladapter.ListWheelAdapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.Constants;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.view.PullToRefreshView;
import com.miverex.view.wheel.OnWheelChangedListener;
import com.miverex.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class Wode_XiangMuFaBu_Two_Activity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener {

	private View rootView;
	private PopupWindow popSelect;

	private String name;
	private String logo;
	private String jianZhuMianJi;
	private String shangYeMianJi;
	private String erTongYeTaiMianJi;
	private String xiangMuZhuangTai;
	private String openTime;
	private ArrayList<String> imageUrl;

	private TextView tv_next_two;
	private EditText edt_cenggao;
	private EditText edt_zhujv;
	private EditText edt_chengzhong;
	private EditText edt_ertongyetailouceng;
	private EditText edt_xiangmuzonglouceng;// 项目总楼层
	private EditText edt_xiangmuwuyeleixing;
	private EditText edt_hezuomoshi;
	private EditText edt_zhaoshangxuqiu;
	private EditText edt_suozaichengshi;
	private String cengGao;
	private String zhuJu;
	private String chengZhong;
	private String erTongYeTaiLouCeng;
	private String xiangMuZongLouCeng;
	private String wuYeLeiXing;
	private String heZuoMoShi;
	private String zhaoShangXuQiu;
	private String suoZaiChengShi;

	private String cityId;// 城市id
	private String provinceId;// 省id

	/**
	 * Picker that opened the popup: 1 to 4, matching the cases in setPopSelect.
	 */
	private int tagClick;
	/**
	 * Dictionary list currently bound to wv_one. onChanged reads it to find the children of the
	 * selected entry.
	 */
	private List<BaseDictBean> curList;
	private WheelView wv_one;
	private WheelView wv_two;
	private UserInfoBean userInfoBean;
	private boolean ableEdit;

	@Override
	public void initView() {
		setRefresh(false, false);
		rootView = View.inflate(this, R.layout.activity_wode_xiangmuxinxi, null);
		setContentView(rootView);
		findViewById(R.id.ll_two).setVisibility(View.VISIBLE);
		tv_next_two = (TextView) findViewById(R.id.tv_next_two);

		edt_cenggao = (EditText) findViewById(R.id.edt_cenggao);
		edt_zhujv = (EditText) findViewById(R.id.edt_zhujv);
		edt_chengzhong = (EditText) findViewById(R.id.edt_chengzhong);
		edt_ertongyetailouceng = (EditText) findViewById(R.id.edt_ertongyetailouceng);
		edt_xiangmuzonglouceng = (EditText) findViewById(R.id.edt_xiangmuzonglouceng);
		edt_xiangmuwuyeleixing = (EditText) findViewById(R.id.edt_xiangmuwuyeleixing);
		edt_hezuomoshi = (EditText) findViewById(R.id.edt_hezuomoshi);
		edt_zhaoshangxuqiu = (EditText) findViewById(R.id.edt_zhaoshangxuqiu);
		edt_suozaichengshi = (EditText) findViewById(R.id.edt_suozaichengshi);
	}

	@Override
	public void initData() {

		// The user info is kept as a JSON string in preferences and parsed into UserInfoBean.
		userInfoBean = new Gson().fromJson((String) SPUtils.get(
				getApplicationContext(), Constants.UserInfo, ""), UserInfoBean.class);

		name = getIntent().getStringExtra("name");
		logo = getIntent().getStringExtra("logo");
		jianZhuMianJi = getIntent().getStringExtra("jianZhuMianJi");
		shangYeMianJi = getIntent().getStringExtra("shangYeMianJi");
		erTongYeTaiMianJi = getIntent().getStringExtra("erTongYeTaiMianJi");
		xiangMuZhuangTai = getIntent().getStringExtra("xiangMuZhuangTai");
		openTime = getIntent().getStringExtra("openTime");
		imageUrl = getIntent().getStringArrayListExtra("imageUrls");
		// When the caller passes no "ableEdit" extra, the form defaults to editable.
		ableEdit = getIntent().getBooleanExtra("ableEdit", true);

		tv_next_two.setOnClickListener(this);
		// The four picker fields cannot take focus, so a tap reaches onClick and opens the popup
		// instead of the keyboard. Their values can only come from setPopSelect or the prefill.
		edt_xiangmuwuyeleixing.setFocusable(false);
		edt_xiangmuwuyeleixing.setOnClickListener(this);
		edt_hezuomoshi.setFocusable(false);
		edt_hezuomoshi.setOnClickListener(this);
		edt_zhaoshangxuqiu.setFocusable(false);
		edt_zhaoshangxuqiu.setOnClickListener(this);
		edt_suozaichengshi.setFocusable(false);
		edt_suozaichengshi.setOnClickListener(this);

		// Prefill and the focus lock on the typed fields happen only for an already published
		// project. Otherwise the typed fields stay editable whatever ableEdit says, while the
		// pickers are still gated in onClick.
		if (userInfoBean.data.publishedMyself != null) {
			setAbleEdit();
			setProjectData();
		}

		initPopSelect();
	}

	/**
	 * 自己发布的项目 数据处理
	 */
	private void setProjectData() {
		// The raw ids are kept in the String fields because setDate2Intent forwards them. The edit
		// texts show only display names.
		cengGao = userInfoBean.data.publishedMyself.cengGao;
		zhuJu = userInfoBean.data.publishedMyself.zhuJu;
		chengZhong = userInfoBean.data.publishedMyself.chengZhong;
		erTongYeTaiLouCeng = userInfoBean.data.publishedMyself.erTongYeTaiLouCeng;
		xiangMuZongLouCeng = userInfoBean.data.publishedMyself.xiangMuZongLouCeng;
		wuYeLeiXing = userInfoBean.data.publishedMyself.wuYeLeiXing;
		heZuoMoShi = userInfoBean.data.publishedMyself.heZuoMoShi;
		zhaoShangXuQiu = userInfoBean.data.publishedMyself.zhaoShangXuQiu;
		suoZaiChengShi = userInfoBean.data.publishedMyself.suoZaiChengShi;
		cityId = userInfoBean.data.publishedMyself.cityId;
		provinceId = userInfoBean.data.publishedMyself.provinceId;

		edt_cenggao.setText(cengGao);
		edt_zhujv.setText(zhuJu);
		edt_chengzhong.setText(chengZhong);
		edt_ertongyetailouceng.setText(erTongYeTaiLouCeng);
		edt_xiangmuzonglouceng.setText(xiangMuZongLouCeng);
		// Display names are looked up by a prefix plus the stored id. The second argument is
		// passed when no name is found.
		edt_xiangmuwuyeleixing.setText(Constants.getDictName(Constants.DictHead + wuYeLeiXing, ""));
		edt_hezuomoshi.setText(Constants.getDictName(Constants.DictHead + heZuoMoShi, ""));
		edt_zhaoshangxuqiu.setText(Constants.getDictName(Constants.DictHead + zhaoShangXuQiu, ""));
		edt_suozaichengshi.setText(Constants.getDictName(Constants.CityHead + suoZaiChengShi, ""));
	}

	/**
	 * 设置能否编辑
	 */
	private void setAbleEdit() {
		// Both setFocusable and setFocusableInTouchMode are set, so the five typed fields are
		// locked or unlocked for touch and key focus alike. The picker fields are not touched
		// here.
		edt_cenggao.setFocusable(ableEdit);
		edt_zhujv.setFocusable(ableEdit);
		edt_chengzhong.setFocusable(ableEdit);
		edt_ertongyetailouceng.setFocusable(ableEdit);
		edt_xiangmuzonglouceng.setFocusable(ableEdit);
		edt_cenggao.setFocusableInTouchMode(ableEdit);
		edt_zhujv.setFocusableInTouchMode(ableEdit);
		edt_chengzhong.setFocusableInTouchMode(ableEdit);
		edt_ertongyetailouceng.setFocusableInTouchMode(ableEdit);
		edt_xiangmuzonglouceng.setFocusableInTouchMode(ableEdit);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("发布项目");
		base_tv_title_two.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each picker case passes its tag, the visibility of the second wheel (GONE for flat
		// lists, VISIBLE for two-level ones) and the dictionary list to show.
		case R.id.tv_next_two:
			setDate2Intent();
			break;
		case R.id.edt_xiangmuwuyeleixing:
			if (ableEdit) {
				setHidden();
				showSelectPop(1, View.GONE, Constants.getDictMap().get("10"));
			}
			break;
		case R.id.edt_hezuomoshi:
			if (ableEdit) {
				setHidden();
				showSelectPop(2, View.GONE, Constants.getDictMap().get("57"));

			}
			break;
		case R.id.edt_zhaoshangxuqiu:
			if (ableEdit) {
				setHidden();
				showSelectPop(3, View.VISIBLE, Constants.getDictMap().get("11"));

			}
			break;
		case R.id.edt_suozaichengshi:
			if (ableEdit) {
				setHidden();
				showSelectPop(4, View.VISIBLE, Constants.getDictMap().get("city"));
			}
			break;
		case R.id.pop_tv_cancel:
			popSelect.dismiss();
			break;
		// The selection is applied before dismissing. Cancel only dismisses, so the fields keep
		// their earlier values.
		case R.id.pop_tv_finish:
			setPopSelect();
			popSelect.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The typed fields are read again here, so edits made after the prefill win. The picked fields
	 * are checked through their stored ids, not the visible text.
	 */
	private void setDate2Intent() {
		Intent intent = new Intent(getApplicationContext(), Wode_XiangMuFaBu_Three_Activity.class);
		cengGao = edt_cenggao.getText().toString().trim();
		zhuJu = edt_zhujv.getText().toString().trim();
		chengZhong = edt_chengzhong.getText().toString().trim();
		erTongYeTaiLouCeng = edt_ertongyetailouceng.getText().toString().trim();
		xiangMuZongLouCeng = edt_xiangmuzonglouceng.getText().toString().trim();
		// Checks run in screen order. Only the first empty field gets a toast, and nothing is
		// forwarded until all nine are filled.
		if (TextUtils.isEmpty(cengGao)) {
			T.showShort(getApplicationContext(), "请填写层高");
		} else if (TextUtils.isEmpty(zhuJu)) {
			T.showShort(getApplicationContext(), "请填写柱距");
		} else if (TextUtils.isEmpty(chengZhong)) {
			T.showShort(getApplicationContext(), "请填写承重");
		} else if (TextUtils.isEmpty(erTongYeTaiLouCeng)) {
			T.showShort(getApplicationContext(), "请填写儿童业态楼层");
		} else if (TextUtils.isEmpty(xiangMuZongLouCeng)) {
			T.showShort(getApplicationContext(), "请填写项目总楼层");
		} else if (TextUtils.isEmpty(wuYeLeiXing)) {
			T.showShort(getApplicationContext(), "请选择项目物业类型");
		} else if (TextUtils.isEmpty(heZuoMoShi)) {
			T.showShort(getApplicationContext(), "请选择合作模式");
		} else if (TextUtils.isEmpty(zhaoShangXuQiu)) {
			T.showShort(getApplicationContext(), "请选择招商需求");
		} else if (TextUtils.isEmpty(suoZaiChengShi)) {
			T.showShort(getApplicationContext(), "请选择所在城市");
		} else {
			// Every first-step extra is passed on unchanged next to this step's values. The next
			// screen therefore receives the full form and the same ableEdit flag.
			intent.putExtra("name", name);
			intent.putStringArrayListExtra("imageUrls", imageUrl);
			intent.putExtra("logo", logo);
			intent.putExtra("jianZhuMianJi", jianZhuMianJi);
			intent.putExtra("shangYeMianJi", shangYeMianJi);
			intent.putExtra("erTongYeTaiMianJi", erTongYeTaiMianJi);
			intent.putExtra("xiangMuZhuangTai", xiangMuZhuangTai);
			intent.putExtra("openTime", openTime);
			intent.putExtra("cengGao", cengGao);
			intent.putExtra("zhuJu", zhuJu);
			intent.putExtra("chengZhong", chengZhong);
			intent.putExtra("erTongYeTaiLouCeng", erTongYeTaiLouCeng);
			intent.putExtra("xiangMuZongLouCeng", xiangMuZongLouCeng);
			intent.putExtra("wuYeLeiXing", wuYeLeiXing);
			intent.putExtra("heZuoMoShi", heZuoMoShi);
			intent.putExtra("zhaoShangXuQiu", zhaoShangXuQiu);
			intent.putExtra("suoZaiChengShi", suoZaiChengShi);
			intent.putExtra("cityId", cityId);
			intent.putExtra("provinceId", provinceId);
			intent.putExtra("ableEdit", ableEdit);
			// This screen is not finished, so going back from the third step returns here with the
			// entries still in place.
			startActivity(intent);
		}
	}

	/**
	 * The lists are read from the dictionary again by wheel index. For example, with wv_one at 2
	 * and wv_two at 0, case 3 takes list.get(2).childs.get(0) for both the name and the id.
	 */
	private void setPopSelect() {
		switch (tagClick) {
		case 1:
			edt_xiangmuwuyeleixing.setText(Constants.getDictMap().get("10").get(wv_one.getCurrentItem()).name);
			wuYeLeiXing = Constants.getDictMap().get("10").get(wv_one.getCurrentItem()).id;
			break;
		case 2:
			edt_hezuomoshi.setText(Constants.getDictMap().get("57").get(wv_one.getCurrentItem()).name);
			heZuoMoShi = Constants.getDictMap().get("57").get(wv_one.getCurrentItem()).id;
			break;
		case 3:
			edt_zhaoshangxuqiu.setText(Constants.getDictMap().get("11").get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);
			zhaoShangXuQiu = Constants.getDictMap().get("11").get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).id;
			break;
		case 4:
			edt_suozaichengshi.setText(Constants.getDictMap().get("city").get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);
			suoZaiChengShi = Constants.getDictMap().get("city").get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).id;
			// For the city picker the chosen child's id is stored both as suoZaiChengShi and as
			// cityId. provinceId comes from the parent entry.
			cityId = Constants.getDictMap().get("city").get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).id;
			provinceId = Constants.getDictMap().get("city").get(wv_one.getCurrentItem()).id;
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only wv_one registers this listener, so the check just guards against other wheels.
		if (wheel == wv_one) {
			if (curList.get(wheel.getCurrentItem()).childs != null) {
				// The second wheel is rebuilt from the children of the newly selected parent. A
				// parent with null children gets an empty list, so wv_two never shows a stale set.
				wv_two.setViewAdapter(new ListWheelAdapter<BaseDictBean>(this, curList.get(wheel.getCurrentItem()).childs));
			}else {
				wv_two.setViewAdapter(new ListWheelAdapter<BaseDictBean>(this,new ArrayList<BaseDictBean>()));
			}
			// Resetting to 0 keeps wv_two's index inside the new list. setPopSelect can then index
			// the children without going out of range, provided the list is not empty.
			wv_two.setCurrentItem(0);
		}
	}

	/**
	 * 显示选择弹窗，viewStatus 控制第二个滚轮是否显示
	 */
	private void showSelectPop(int tag, int viewStatus, List<BaseDictBean> listOne) {
		// tagClick and curList must be set before the wheels change, because onChanged and
		// setPopSelect read them.
		tagClick = tag;
		curList = listOne;
		wv_two.setVisibility(viewStatus);
		wv_one.setViewAdapter(new ListWheelAdapter<BaseDictBean>(this, listOne));
		// listOne must hold at least one entry, because entry 0 is read next.
		wv_one.setCurrentItem(0);
		// wv_two is filled only when the first entry has children. If it has none, this method
		// leaves wv_two's adapter as it was.
		if (listOne.get(wv_one.getCurrentItem()).childs != null && 0 < listOne.get(wv_one.getCurrentItem()).childs.size() ) {
			wv_two.setViewAdapter(new ListWheelAdapter<BaseDictBean>(this, listOne.get(wv_one.getCurrentItem()).childs));
			wv_two.setCurrentItem(0);
		}
		popSelect.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		// The page is dimmed while the popup is open. The dismiss listener restores full opacity.
		backgroundAlpha(0.7f);
	}

	private void initPopSelect() {
		// The popup and both wheels are built once and reused for all four pickers.
		if (popSelect == null) {
			View popwindow_select = View.inflate(this, R.layout.pop_select, null);
			TextView pop_tv_cancel = (TextView) popwindow_select.findViewById(R.id.pop_tv_cancel);
			TextView pop_tv_finish = (TextView) popwindow_select.findViewById(R.id.pop_tv_finish);
			wv_one = (WheelView) popwindow_select.findViewById(R.id.wv_one);
			wv_two = (WheelView) popwindow_select.findViewById(R.id.wv_two);
			wv_one.addChangingListener(this);
			pop_tv_cancel.setOnClickListener(this);
			pop_tv_finish.setOnClickListener(this);
			popSelect = new PopupWindow(popwindow_select, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popSelect.setAnimationStyle(R.style.popwindow_down2up2down);
			popSelect.setBackgroundDrawable(getResources().getDrawable(R.color.pagebg));
			popSelect.setFocusable(true);
			// The alpha is restored in the dismiss listener, not in the button handlers, so any
			// way of closing the popup undims the page.
			popSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

}
