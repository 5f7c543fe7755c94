/*
 * Second step of a brand-publishing flow. It collects eight dictionary-coded choices and passes
 * them, with the first step's extras, on to Wode_PinPaiFaBu_Three_Activity. initView binds the
 * views. initData reads the stored user JSON and the intent extras, routes field taps to onClick,
 * prefills fields from publishedMyself and builds the picker popup once. A field tap calls
 * showSelectPop, which records tagClick and curList and opens the popup. The popup's finish button
 * calls setPopSelect, which uses tagClick to decide which field gets the id and name of wv_one's
 * current item. The next button runs setDate2Intent, which checks all eight ids and then starts
 * the third step.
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

/**
 * 品牌发布第二步
 */
public class Wode_PinPaiFaBu_Two_Activity extends BaseActivity
		implements View.OnClickListener, OnWheelChangedListener {
	// 下一步
	private TextView tv_next_two;
	/**
	 * List currently loaded into wv_one by the latest showSelectPop; setPopSelect indexes it with
	 * wv_one's current item, so it must be the same list the wheel shows.
	 */
	private List<BaseDictBean> curList;// 当前选中集合
	private PopupWindow popSelect;// popwindow选择框
	/**
	 * Code 2 to 9 set by showSelectPop and read by setPopSelect to pick the target field; it stays
	 * 0 until a picker opens, which setPopSelect's default case ignores.
	 */
	private int tagClick;// 判断是点击的哪个按钮
	private WheelView wv_one, wv_two;
	private View rootView;// 根布局
	// 编辑器
	private EditText edt_zhongdiankaolvchengshi, edt_kaidianfangshi, edt_wuyexuanze, edt_wuyeshiyongfangshi, edt_cenggao,
			edt_zhuju, edt_chengzhong, edt_tingchewei;
	// 用户信息bean
	private UserInfoBean userInfoBean;
	/**
	 * Selected dictionary ids, not display names. wuYeShiYongFangShi starts as "" and the rest
	 * start null, but TextUtils.isEmpty treats both as not chosen in setDate2Intent.
	 */
	private String zhongDianKaoLvChengShi,// 重点考虑城市
			kaiDianFangShi,// 开店方式
			wuYeXuanZe,// 物业选择
			wuYeShiYongFangShi = "",// 物业使用方式
			cengGao,// 层高
			zhuJu,// 柱距
			chengZhong,// 承重
			tingCheWei;// 停车位数
	// 传过来的数据
	private String name,// 品牌名称
			logo, yeTaiLeiXing, xiangXiFenLei, pinPaiDingWei, xuQiuMianJi, heZuoNianXian, // 品牌定位 要求面积 合作年限
			zongBuDiZhi;// 总部地址

	/**
	 * Overwritten in initData by the intent's list, which is null if the extra is absent; it is
	 * only forwarded, never read here.
	 */
	private ArrayList<String> imageUrl = new ArrayList<>();// 图片集合
	/**
	 * Defaults to true when the extra is missing; when false, field taps open no picker, but the
	 * next button still forwards the values.
	 */
	private boolean ableEdit;// 是否可编辑

	/**
	 * 界面初始化
	 *
	 * @see BaseActivity#initView()
	 */
	@Override
	public void initView() {
		setRefresh(false, false);
		// Kept in rootView because showSelectPop anchors the popup to it.
		rootView = View.inflate(this, R.layout.activity_wode_pinpaixinxi, null);
		setContentView(rootView);
		findViewById(R.id.ll_two).setVisibility(View.VISIBLE);
		tv_next_two = (TextView) findViewById(R.id.tv_next_two);
		edt_zhongdiankaolvchengshi = (EditText) findViewById(R.id.edt_zhongdiankaolvchengshi);
		edt_kaidianfangshi = (EditText) findViewById(R.id.edt_kaidianfangshi);
		edt_wuyexuanze = (EditText) findViewById(R.id.edt_wuyexuanze);
		edt_wuyeshiyongfangshi = (EditText) findViewById(R.id.edt_wuyeshiyongfangshi);
		edt_cenggao = (EditText) findViewById(R.id.edt_cenggao);
		edt_zhuju = (EditText) findViewById(R.id.edt_zhuju);
		edt_chengzhong = (EditText) findViewById(R.id.edt_chengzhong);
		edt_tingchewei = (EditText) findViewById(R.id.edt_tingchewei);
	}

	/**
	 * 数据初始化
	 *
	 * @see BaseActivity#initData()
	 */
	@Override
	public void initData() {
		String userInfo = (String) SPUtils.get(getApplicationContext(), Constants.UserInfo, "");
		userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
		name = getIntent().getStringExtra("name");
		logo = getIntent().getStringExtra("logo");
		yeTaiLeiXing = getIntent().getStringExtra("yeTaiLeiXing");
		xiangXiFenLei = getIntent().getStringExtra("xiangXiFenLei");
		pinPaiDingWei = getIntent().getStringExtra("pinPaiDingWei");
		xuQiuMianJi = getIntent().getStringExtra("xuQiuMianJi");
		heZuoNianXian = getIntent().getStringExtra("heZuoNianXian");
		zongBuDiZhi = getIntent().getStringExtra("zongBuDiZhi");
		// First-step values, held only so setDate2Intent can pass them on.
		imageUrl = getIntent().getStringArrayListExtra("imageUrls");
		ableEdit = getIntent().getBooleanExtra("ableEdit", true);
		
		tv_next_two.setOnClickListener(this);
		// Each field is made non-focusable so a tap produces no typing cursor and goes to onClick,
		// which offers a wheel picker instead.
		edt_zhongdiankaolvchengshi.setFocusable(false);
		edt_zhongdiankaolvchengshi.setOnClickListener(this);
		edt_kaidianfangshi.setFocusable(false);
		edt_kaidianfangshi.setOnClickListener(this);
		edt_wuyexuanze.setFocusable(false);
		edt_wuyexuanze.setOnClickListener(this);
		edt_wuyeshiyongfangshi.setFocusable(false);
		edt_wuyeshiyongfangshi.setOnClickListener(this);
		edt_cenggao.setFocusable(false);
		edt_cenggao.setOnClickListener(this);
		edt_zhuju.setFocusable(false);
		edt_zhuju.setOnClickListener(this);
		edt_chengzhong.setFocusable(false);
		edt_chengzhong.setOnClickListener(this);
		edt_tingchewei.setFocusable(false);
		edt_tingchewei.setOnClickListener(this);

		// Prefill only when the user already has a published brand record; otherwise every id
		// starts empty and must be picked.
		if (userInfoBean.data.publishedMyself != null) {
			setBrandData();// 显示品牌信息
		}
		// Must run before any field tap, since showSelectPop uses wv_one, wv_two and popSelect
		// created there.
		initPopSelect();// 选择框初始化
	}
	
	/**
	 * Copies the eight stored ids into the fields so validation passes without reselecting. Each
	 * shown name comes from Constants.getDictName with the key DictHead plus the id and "" as the
	 * default.
	 */
	private void setBrandData() {
		zhongDianKaoLvChengShi =  userInfoBean.data.publishedMyself.zhongDianKaoLvChengShi;
		kaiDianFangShi = userInfoBean.data.publishedMyself.kaiDianFangShi;
		wuYeXuanZe = userInfoBean.data.publishedMyself.wuYeXuanZe;
		wuYeShiYongFangShi = userInfoBean.data.publishedMyself.wuYeShiYongFangShi;
		cengGao = userInfoBean.data.publishedMyself.cengGao;
		zhuJu = userInfoBean.data.publishedMyself.zhuJu;
		chengZhong = userInfoBean.data.publishedMyself.chengZhong;
		tingCheWei = userInfoBean.data.publishedMyself.tingCheWei;
		edt_zhongdiankaolvchengshi.setText(Constants.getDictName(Constants.DictHead + zhongDianKaoLvChengShi, ""));
		edt_kaidianfangshi.setText(Constants.getDictName(Constants.DictHead + kaiDianFangShi, ""));
		edt_wuyexuanze.setText(Constants.getDictName(Constants.DictHead + wuYeXuanZe, ""));
		edt_wuyeshiyongfangshi.setText(Constants.getDictName(Constants.DictHead + wuYeShiYongFangShi, ""));
		edt_cenggao.setText(Constants.getDictName(Constants.DictHead + cengGao, ""));
		edt_zhuju.setText(Constants.getDictName(Constants.DictHead + zhuJu, ""));
		edt_chengzhong.setText(Constants.getDictName(Constants.DictHead + chengZhong, ""));
		edt_tingchewei.setText(Constants.getDictName(Constants.DictHead + tingCheWei, ""));
	}

	/**
	 * 标题栏数据初始化
	 *
	 * @see BaseActivity#initHeadViewData()
	 */
	@Override
	public void initHeadViewData() {
		base_tv_title.setText("发布品牌");
		base_tv_title_two.setVisibility(View.VISIBLE);
		base_tv_title_two.setText("品牌商");
	}

	/**
	 * 界面点击监听
	 *
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) {
		// Every field case opens a picker only when ableEdit is true, calls setHidden first, and
		// passes a tag from 2 to 9 that matches a case in setPopSelect.
		switch (v.getId()) {
		case R.id.edt_zhongdiankaolvchengshi:// 重点考虑城市
			if (ableEdit) {
				setHidden();
				// Key "128" of the dict map is used directly as the wheel list.
				showSelectPop(2, View.GONE, Constants.getDictMap().get("128"));
			}
			break;
		case R.id.edt_kaidianfangshi:// 开店方式
			if (ableEdit) {
				setHidden();
				showSelectPop(3, View.GONE, Constants.getDictMap().get("97"));
			}
			break;
		case R.id.edt_wuyexuanze:// 物业选择
			if (ableEdit) {
				setHidden();
				// This picker uses the childs of the entry whose id is "70" in list "66"; if no
				// entry matches, the loop ends without opening a popup.
				for (int i = 0; i < Constants.getDictMap().get("66").size(); i++) {
					if ("70".equals(Constants.getDictMap().get("66").get(i).id)) {
						showSelectPop(4, View.GONE, Constants.getDictMap().get("66").get(i).childs);
						break;
					}
				}
			}
			break;
		case R.id.edt_wuyeshiyongfangshi:// 物业使用方式
			if (ableEdit) {
				setHidden();
				showSelectPop(5, View.GONE, Constants.getDictMap().get("102"));
			}
			break;
		case R.id.edt_cenggao:// 层高
			if (ableEdit) {
				setHidden();
				// The four measurement fields use the same lookup in list "107", with ids "108",
				// "109", "110" and "111" choosing the child list.
				for (int i = 0; i < Constants.getDictMap().get("107").size(); i++) {
					if ("108".equals(Constants.getDictMap().get("107").get(i).id)) {
						showSelectPop(6, View.GONE, Constants.getDictMap().get("107").get(i).childs);
						break;
					}
				}
			}
			break;
		case R.id.edt_zhuju:// 柱距
			if (ableEdit) {
				setHidden();
				for (int i = 0; i < Constants.getDictMap().get("107").size(); i++) {
					if ("109".equals(Constants.getDictMap().get("107").get(i).id)) {
						showSelectPop(7, View.GONE, Constants.getDictMap().get("107").get(i).childs);
						break;
					}
				}
			}
			break;
		case R.id.edt_chengzhong:// 承重
			if (ableEdit) {
				setHidden();
				for (int i = 0; i < Constants.getDictMap().get("107").size(); i++) {
					if ("110".equals(Constants.getDictMap().get("107").get(i).id)) {
						showSelectPop(8, View.GONE, Constants.getDictMap().get("107").get(i).childs);
						break;
					}
				}
			}
			break;
		case R.id.edt_tingchewei:// 停车位数
			if (ableEdit) {
				setHidden();
				for (int i = 0; i < Constants.getDictMap().get("107").size(); i++) {
					if ("111".equals(Constants.getDictMap().get("107").get(i).id)) {
						showSelectPop(9, View.GONE, Constants.getDictMap().get("107").get(i).childs);
						break;
					}
				}
			}
			break;

		case R.id.tv_next_two:// 下一步
			setDate2Intent();
			break;
		case R.id.pop_tv_cancel:// 取消
			// Cancel closes without writing anything; the dismiss listener restores full window
			// alpha.
			popSelect.dismiss();
			break;
		case R.id.pop_tv_finish:// 完成
			// The value is written before dismissing, while the wheel still holds the chosen
			// position.
			setPopSelect();
			popSelect.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the eight ids in a fixed order, toasts only the first missing one and stops. Only
	 * when all are non-empty does it forward the first-step extras, these ids and ableEdit to the
	 * third step. For example, an empty cengGao with earlier ids set shows the ceiling-height
	 * prompt and starts nothing.
	 */
	private void setDate2Intent() {
		Intent intent = new Intent(getApplicationContext(), Wode_PinPaiFaBu_Three_Activity.class);
		if (TextUtils.isEmpty(zhongDianKaoLvChengShi)) {
			T.showShort(getApplicationContext(), "请选择重点考虑城市");
		} else if (TextUtils.isEmpty(kaiDianFangShi)) {
			T.showShort(getApplicationContext(), "请选择开店方式");
		} else if (TextUtils.isEmpty(wuYeXuanZe)) {
			T.showShort(getApplicationContext(), "请选择物业选择");
		} else if (TextUtils.isEmpty(wuYeShiYongFangShi)) {
			T.showShort(getApplicationContext(), "请选择物业使用方式");
		} else if (TextUtils.isEmpty(cengGao)) {
			T.showShort(getApplicationContext(), "请选择层高");
		} else if (TextUtils.isEmpty(zhuJu)) {
			T.showShort(getApplicationContext(), "请选择柱距");
		} else if (TextUtils.isEmpty(chengZhong)) {
			T.showShort(getApplicationContext(), "请选择承重");
		} else if (TextUtils.isEmpty(tingCheWei)) {
			T.showShort(getApplicationContext(), "请选择停车位数量");
		} else {
			intent.putExtra("name", name);
			intent.putStringArrayListExtra("imageUrls", imageUrl);
			intent.putExtra("logo", logo);
			intent.putExtra("zongBuDiZhi", zongBuDiZhi);
			intent.putExtra("yeTaiLeiXing", yeTaiLeiXing);
			intent.putExtra("xiangXiFenLei", xiangXiFenLei);
			intent.putExtra("pinPaiDingWei", pinPaiDingWei);
			intent.putExtra("xuQiuMianJi", xuQiuMianJi);
			intent.putExtra("heZuoNianXian", heZuoNianXian);
			intent.putExtra("zhongDianKaoLvChengShi", zhongDianKaoLvChengShi);
			intent.putExtra("kaiDianFangShi", kaiDianFangShi);
			intent.putExtra("wuYeXuanZe", wuYeXuanZe);
			intent.putExtra("wuYeShiYongFangShi", wuYeShiYongFangShi);
			intent.putExtra("cengGao", cengGao);
			intent.putExtra("zhuJu", zhuJu);
			intent.putExtra("chengZhong", chengZhong);
			intent.putExtra("tingCheWei", tingCheWei);
			intent.putExtra("ableEdit", ableEdit);
			startActivity(intent);
		}
	}

	/**
	 * pop窗体选择设置值
	 * 
	 */
	private void setPopSelect() {
		// Only wv_one is read, because every caller hides wv_two. Each case stores the item's id
		// in the matching field and shows its name; for example, tag 6 with the wheel on item 2
		// sets cengGao to curList.get(2).id.
		switch (tagClick) {
		case 2:
			zhongDianKaoLvChengShi = curList.get(wv_one.getCurrentItem()).id;
			edt_zhongdiankaolvchengshi.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 3:
			kaiDianFangShi = curList.get(wv_one.getCurrentItem()).id;
			edt_kaidianfangshi.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 4:
			wuYeXuanZe = curList.get(wv_one.getCurrentItem()).id;
			edt_wuyexuanze.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 5:
			wuYeShiYongFangShi = curList.get(wv_one.getCurrentItem()).id;
			edt_wuyeshiyongfangshi.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 6:
			cengGao = curList.get(wv_one.getCurrentItem()).id;
			edt_cenggao.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 7:
			zhuJu = curList.get(wv_one.getCurrentItem()).id;
			edt_zhuju.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 8:
			chengZhong = curList.get(wv_one.getCurrentItem()).id;
			edt_chengzhong.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 9:
			tingCheWei = curList.get(wv_one.getCurrentItem()).id;
			edt_tingchewei.setText(curList.get(wv_one.getCurrentItem()).name);
			break;

		default:
			break;
		}
	}

	/**
	 * 刷新，重载父类的抽象方法 下拉刷新 refreshView
	 *
	 * @param view
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	/**
	 * 加载更多，重载父类的抽象方法 上拉加载 refreshView
	 *
	 * @param view
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	/**
	 * 滑动控件改变监听事件
	 *
	 * @see OnWheelChangedListener#onChanged(WheelView, int, int)
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	/**
	 * 弹出选择框
	 * 
	 * @param tag
	 *            点击的是哪个选项
	 * @param viewStatus
	 *            第二个滑轮的可见性
	 * @param listOne
	 *            第一个滑轮的数据
	 */
	private void showSelectPop(int tag, int viewStatus, List<BaseDictBean> listOne) {
		// Set before showing so that a later finish writes into the field that opened this popup.
		tagClick = tag;
		curList = listOne;
		// Every caller passes View.GONE, so the second wheel stays hidden here.
		wv_two.setVisibility(viewStatus);
		wv_one.setViewAdapter(new ListWheelAdapter<BaseDictBean>(Wode_PinPaiFaBu_Two_Activity.this, listOne));
		// Resets to the first item, so a position left from an earlier list is not carried over;
		// listOne must be non-null and non-empty or the next get fails.
		wv_one.setCurrentItem(0);
		// wv_two is filled with the first item's children when there are any, but it stays hidden
		// and onChanged does nothing, so it does not follow wv_one.
		if (listOne.get(wv_one.getCurrentItem()).childs != null
				&& listOne.get(wv_one.getCurrentItem()).childs.size() > 0) {
			wv_two.setViewAdapter(new ListWheelAdapter<BaseDictBean>(Wode_PinPaiFaBu_Two_Activity.this,
					listOne.get(wv_one.getCurrentItem()).childs));
			wv_two.setCurrentItem(0);
		}
		popSelect.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		// Dims the activity to 0.7 alpha while open; onDismiss sets it back to 1.
		backgroundAlpha(0.7f);
	}

	/**
	 * 初始化pop选择器
	 */
	private void initPopSelect() {
		// Builds the popup only once; later calls reuse the same window and wheels.
		if (popSelect == null) {
			View popwindow_select = View.inflate(Wode_PinPaiFaBu_Two_Activity.this, R.layout.pop_select, null);
			TextView pop_tv_cancel = (TextView) popwindow_select.findViewById(R.id.pop_tv_cancel);
			TextView pop_tv_finish = (TextView) popwindow_select.findViewById(R.id.pop_tv_finish);
			wv_one = (WheelView) popwindow_select.findViewById(R.id.wv_one);
			wv_two = (WheelView) popwindow_select.findViewById(R.id.wv_two);
			// Registers onChanged for wv_one, which is empty, so scrolling has no effect until
			// finish is tapped.
			wv_one.addChangingListener(this);
			pop_tv_cancel.setOnClickListener(this);
			pop_tv_finish.setOnClickListener(this);
			// Full-width, content-height, focusable window; setting a background drawable lets
			// PopupWindow handle outside touches and the back key.
			popSelect = new PopupWindow(popwindow_select, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popSelect.setAnimationStyle(R.style.popwindow_down2up2down);
			popSelect.setBackgroundDrawable(getResources().getDrawable(R.color.pagebg));
			popSelect.setFocusable(true);
			popSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

}
