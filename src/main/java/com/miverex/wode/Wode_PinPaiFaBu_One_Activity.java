/*
 * Collects the first step of a brand publication: name, logo, up to six pictures, four dictionary
 * picks and a headquarters address, which it hands to Wode_PinPaiFaBu_Two_Activity as extras.
 * initData reads the saved user JSON, reads ableEdit from the intent, and fills the form when the
 * data has a publishedMyself entry. Taps on picker fields set tagClick and open one shared
 * two-wheel pop-up; 完成 then calls setPopSelect, which uses tagClick to decide which id and label
 * to store. The logo and the pictures return from PicSelectActivity in onActivityResult, and
 * ImageGridAdapter draws imageUrl plus an add tile.
 */
package com.miverex.wode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miverex.R;
import com.miverex.adapter.wheeladapter.ListWheelAdapter;
import com.miverex.base.BaseActivity;
import com.miverex.bean.BaseDictBean;
import com.miverex.bean.UserInfoBean;
import com.miverex.utils.Constants;
import com.miverex.utils.ImageUtil;
import com.miverex.utils.SPUtils;
import com.miverex.utils.T;
import com.miverex.utils.Utils;
import com.miverex.view.PullToRefreshView;
import com.miverex.view.wheel.OnWheelChangedListener;
import com.miverex.view.wheel.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.fireking.app.imagelib.entity.ImageBean;
import org.fireking.app.imagelib.widget.PicSelectActivity;

/**
 * 品牌发布第一步
 */
public class Wode_PinPaiFaBu_One_Activity extends BaseActivity
		implements View.OnClickListener, OnWheelChangedListener {
	// 下一步
	private TextView tv_next_one;
	private List<BaseDictBean> curList;// 当前选中集合
	private PopupWindow popSelect;// popwindow选择框
	/**
	 * Value 1 means the two-level 业态类型/详细分类 pick. Values 2, 3 and 4 mean the single-level 品牌定位,
	 * 需求面积 and 合作年限 picks.
	 */
	private int tagClick;// 判断是点击的哪个按钮
	private WheelView wv_one, wv_two;
	private View rootView;// 根布局
	// 编辑器
	private EditText edt_pinpaimingcheng, edt_yetaileixing, edt_xiangxifenlei, edt_pinpaidingwei, edt_xuqiumianji, edt_hezuonianxian, edt_zongbudizhi;
	private ImageView iv_logo;// logo
	private GridView gv_pictures;// 图片
	private ImageGridAdapter gridAdapter;
	// 用户信息bean
	private UserInfoBean userInfoBean;
	private String name,// 品牌名称
			logo,// 本地路径或已上传的链接
			yeTaiLeiXing,// 业态类型：字典"11"的二级id
			xiangXiFenLei,// 详细分类：字典"11"的一级id
			pinPaiDingWei, xuQiuMianJi, heZuoNianXian, // 品牌定位 要求面积 合作年限
			zongBuDiZhi;// 总部地址

	private ArrayList<String> imageUrl = new ArrayList<String>();// 图片集合：全部本地路径或全部链接
	/**
	 * When false, the pickers, the logo and the add tile ignore taps, and the delete marks are
	 * hidden. Name and address are locked only through setAbleEdit, which runs only when a brand
	 * is loaded.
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
		rootView = View.inflate(this, R.layout.activity_wode_pinpaixinxi, null);
		setContentView(rootView);
		findViewById(R.id.ll_one).setVisibility(View.VISIBLE);
		tv_next_one = (TextView) findViewById(R.id.tv_next_one);
		edt_pinpaimingcheng = (EditText) findViewById(R.id.edt_pinpaimingcheng);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		gv_pictures = (GridView) findViewById(R.id.gv_pictures);
		edt_yetaileixing = (EditText) findViewById(R.id.edt_yetaileixing);
		edt_xiangxifenlei = (EditText) findViewById(R.id.edt_xiangxifenlei);
		edt_pinpaidingwei = (EditText) findViewById(R.id.edt_pinpaidingwei);
		edt_xuqiumianji = (EditText) findViewById(R.id.edt_xuqiumianji);
		edt_hezuonianxian = (EditText) findViewById(R.id.edt_hezuonianxian);
		edt_zongbudizhi = (EditText) findViewById(R.id.edt_zongbudizhi);
	}

	/**
	 * 数据初始化
	 *
	 * @see BaseActivity#initData()
	 */
	@Override
	public void initData() {
		// The user record comes from the JSON saved under Constants.UserInfo, not from the intent.
		String userInfo = (String) SPUtils.get(getApplicationContext(), Constants.UserInfo, "");
		userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
		// Defaults to true when the extra is absent, as in the later steps.
		ableEdit = getIntent().getBooleanExtra("ableEdit", true);

		tv_next_one.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
		gridAdapter = new ImageGridAdapter();
		gv_pictures.setAdapter(gridAdapter);
		gv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last picture is the add tile; it exists while there are fewer
				// than 6 pictures. Pictures already uploaded (links) are replaced by a new pick, so
				// the list is never a mix of links and local files: step three uploads it only
				// when its first entry is not a link.
				if (ableEdit && position == imageUrl.size()) {
					// Constants.Limit gets 0 when the list holds links; otherwise it gets the
					// current count, so 4 local pictures send 4. Constants.Total is fixed at 6,
					// and the result returns with request code 2.
					startActivityForResult(new Intent(getApplicationContext(), PicSelectActivity.class).putExtra(Constants.Limit,
							isLinks() ? 0 : imageUrl.size()).putExtra(Constants.Total, 6), 2);
				}
			}
		});
		// Picker fields take no focus, so a tap opens the popup instead of the keyboard.
		edt_yetaileixing.setFocusable(false);
		edt_yetaileixing.setOnClickListener(this);
		edt_xiangxifenlei.setFocusable(false);
		edt_xiangxifenlei.setOnClickListener(this);
		edt_pinpaidingwei.setFocusable(false);
		edt_pinpaidingwei.setOnClickListener(this);
		edt_xuqiumianji.setFocusable(false);
		edt_xuqiumianji.setOnClickListener(this);
		edt_hezuonianxian.setFocusable(false);
		edt_hezuonianxian.setOnClickListener(this);

		// Without a loaded brand, the string fields stay null and the form starts empty.
		// setDate2Intent's isEmpty checks treat null as missing.
		if (userInfoBean.data.publishedMyself != null) {
			setAbleEdit();
			setBrandData();// 显示品牌信息
		}
		// This must run before any picker tap, because showSelectPop uses the wheels and the
		// window it builds.
		initPopSelect();// 选择框初始化
	}

	private void setBrandData() {
		// Values are copied as they are, with no null defaulting.
		name = userInfoBean.data.publishedMyself.name;
		logo = userInfoBean.data.publishedMyself.logo;
		if (userInfoBean.data.publishedMyself.imageList != null) {
			// The list is copied into a new ArrayList, so adding or deleting pictures in the grid
			// leaves the bean's own list untouched.
			imageUrl = new ArrayList<String>(userInfoBean.data.publishedMyself.imageList);
		}
		yeTaiLeiXing = userInfoBean.data.publishedMyself.yeTaiLeiXing;
		xiangXiFenLei = userInfoBean.data.publishedMyself.xiangXiFenLei;
		pinPaiDingWei = userInfoBean.data.publishedMyself.pinPaiDingWei;
		xuQiuMianJi = userInfoBean.data.publishedMyself.xuQiuMianJi;
		heZuoNianXian = userInfoBean.data.publishedMyself.heZuoNianXian;
		zongBuDiZhi = userInfoBean.data.publishedMyself.zongBuDiZhi;

		edt_pinpaimingcheng.setText(name);
		ImageLoader.getInstance().displayImage(logo, iv_logo, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
		gridAdapter.notifyDataSetChanged();
		// Fields hold dictionary ids, and the boxes show the matching names.
		edt_yetaileixing.setText(Constants.getDictName(Constants.DictHead + yeTaiLeiXing, ""));
		edt_xiangxifenlei.setText(Constants.getDictName(Constants.DictHead + xiangXiFenLei, ""));
		edt_pinpaidingwei.setText(Constants.getDictName(Constants.DictHead + pinPaiDingWei, ""));
		edt_xuqiumianji.setText(Constants.getDictName(Constants.DictHead + xuQiuMianJi, ""));
		edt_hezuonianxian.setText(Constants.getDictName(Constants.DictHead + heZuoNianXian, ""));
		edt_zongbudizhi.setText(zongBuDiZhi);
	}

	/**
	 * 设置能否编辑
	 */
	private void setAbleEdit() {
		edt_pinpaimingcheng.setFocusable(ableEdit);
		edt_zongbudizhi.setFocusable(ableEdit);
		edt_pinpaimingcheng.setFocusableInTouchMode(ableEdit);
		edt_zongbudizhi.setFocusableInTouchMode(ableEdit);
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
		switch (v.getId()) {
		case R.id.iv_logo:// logo
			if (ableEdit) {
				// Limit 0 and Total 1 allow a single picture, which returns with request code 1.
				startActivityForResult(new Intent(this, PicSelectActivity.class).putExtra(Constants.Limit, 0).putExtra(Constants.Total, 1), 1);
			}
			break;
		case R.id.edt_yetaileixing:// 业态类型
		case R.id.edt_xiangxifenlei:// 详细分类
			// One two-level pick over group "11" fills both fields.
			if (ableEdit) {
				setHidden();
				// The first wheel shows group "11" and the second wheel stays visible for its
				// children.
				showSelectPop(1, View.VISIBLE, Constants.getDictMap().get("11"));
			}
			break;
		case R.id.edt_pinpaidingwei:// 品牌定位
			if (ableEdit) {
				setHidden();
				// Tags 2 to 4 pass View.GONE, so only a first-level id is stored.
				showChildSelectPop(2, "67");
			}
			break;
		case R.id.edt_xuqiumianji:// 需求面积
			if (ableEdit) {
				setHidden();
				showChildSelectPop(3, "68");
			}
			break;
		case R.id.edt_hezuonianxian:// 合作年限
			if (ableEdit) {
				setHidden();
				showChildSelectPop(4, "69");
			}
			break;
		case R.id.tv_next_one:// 下一步
			setDate2Intent();
			break;
		case R.id.pop_tv_cancel:// 取消
			popSelect.dismiss();
			break;
		case R.id.pop_tv_finish:// 完成
			// The wheel positions are read before the window closes.
			setPopSelect();
			popSelect.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * The brand options are children of group "66", one entry per option (67 品牌定位, 68 需求面积,
	 * 69 合作年限), as the brand filters read them.
	 */
	private void showChildSelectPop(int tag, String childId) {
		// The dictionary map is scanned linearly for the child id. If no entry matches, no pop-up
		// opens.
		for (int i = 0; i < Constants.getDictMap().get("66").size(); i++) {
			if (childId.equals(Constants.getDictMap().get("66").get(i).id)) {
				showSelectPop(tag, View.GONE, Constants.getDictMap().get("66").get(i).childs);
				break;
			}
		}
	}

	/**
	 * Fields are checked in screen order, and only the first missing one is reported.
	 */
	private void setDate2Intent() {
		Intent intent = new Intent(getApplicationContext(), Wode_PinPaiFaBu_Two_Activity.class);
		// Only name and address are typed. Every other value comes from a picker or a returned
		// result.
		name = edt_pinpaimingcheng.getText().toString().trim();
		zongBuDiZhi = edt_zongbudizhi.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			T.showShort(getApplicationContext(), "请填写品牌名称");
		} else if (TextUtils.isEmpty(logo)) {
			T.showShort(getApplicationContext(), "请选择品牌logo");
		} else if (imageUrl.size() == 0) {
			T.showShort(getApplicationContext(), "请选择品牌图片");
		} else if (TextUtils.isEmpty(yeTaiLeiXing)) {
			T.showShort(getApplicationContext(), "请选择业态类型");
		} else if (TextUtils.isEmpty(pinPaiDingWei)) {
			T.showShort(getApplicationContext(), "请选择品牌定位");
		} else if (TextUtils.isEmpty(xuQiuMianJi)) {
			T.showShort(getApplicationContext(), "请选择需求面积");
		} else if (TextUtils.isEmpty(heZuoNianXian)) {
			T.showShort(getApplicationContext(), "请选择合作年限");
		} else if (TextUtils.isEmpty(zongBuDiZhi)) {
			T.showShort(getApplicationContext(), "请填写总部地址");
		} else {
			intent.putExtra("name", name);
			intent.putExtra("logo", logo);
			intent.putStringArrayListExtra("imageUrls", imageUrl);
			intent.putExtra("yeTaiLeiXing", yeTaiLeiXing);
			intent.putExtra("xiangXiFenLei", xiangXiFenLei);
			intent.putExtra("pinPaiDingWei", pinPaiDingWei);
			intent.putExtra("xuQiuMianJi", xuQiuMianJi);
			intent.putExtra("heZuoNianXian", heZuoNianXian);
			intent.putExtra("zongBuDiZhi", zongBuDiZhi);
			// ableEdit is passed on, so the next step keeps the same edit mode.
			intent.putExtra("ableEdit", ableEdit);
			startActivity(intent);
		}
	}

	/**
	 * pop窗体选择设置值
	 */
	private void setPopSelect() {
		// tagClick selects which field receives the wheel values. An unknown tag stores nothing.
		switch (tagClick) {
		case 1:
			// The first level is the 详细分类 and the second the 业态类型, as the brand filters
			// send them (a group row as xiangXiFenLei, a child row as yeTaiLeiXing).
			xiangXiFenLei = curList.get(wv_one.getCurrentItem()).id;
			yeTaiLeiXing = curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).id;
			edt_xiangxifenlei.setText(curList.get(wv_one.getCurrentItem()).name);
			edt_yetaileixing.setText(curList.get(wv_one.getCurrentItem()).childs.get(wv_two.getCurrentItem()).name);
			break;
		case 2:
			// For tags 2 to 4 only the first wheel matters. For example, wheel one at 1 stores the
			// second option's id and shows its name.
			pinPaiDingWei = curList.get(wv_one.getCurrentItem()).id;
			edt_pinpaidingwei.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 3:
			xuQiuMianJi = curList.get(wv_one.getCurrentItem()).id;
			edt_xuqiumianji.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		case 4:
			heZuoNianXian = curList.get(wv_one.getCurrentItem()).id;
			edt_hezuonianxian.setText(curList.get(wv_one.getCurrentItem()).name);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only on RESULT_OK is the "images" extra read; pictures are compressed as the
		// moments screen does, falling back to the original file.
		if (resultCode == RESULT_OK) {
			// The extra is cast unchecked to a list of ImageBean, and each entry's path is used.
			List<ImageBean> images = (List<ImageBean>) data.getSerializableExtra("images");
			switch (requestCode) {
			case 1:
				// An empty pick leaves the previous logo in place.
				if (images.size() > 0) {
					logo = (String) ObjectUtils.defaultIfNull(ImageUtil.compressAndGenImage(images.get(0).path, 100), images.get(0).path);
					ImageLoader.getInstance().displayImage("file://" + logo, iv_logo, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
				}
				break;
			case 2:
				// Links are cleared first, so the list stays all local after a new pick. Local
				// paths are appended after the existing ones.
				if (isLinks()) {
					imageUrl.clear();
				}
				for (int i = 0; i < images.size(); i++) {
					imageUrl.add((String) ObjectUtils.defaultIfNull(ImageUtil.compressAndGenImage(images.get(i).path, 100), images.get(i).path));
				}
				gridAdapter.notifyDataSetChanged();
				break;
			}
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
	 * 滑动控件改变监听事件：第一个滚轮换成所选一级的二级列表
	 *
	 * @see OnWheelChangedListener#onChanged(WheelView, int, int)
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the two-level pick refills the second wheel. For tags 2 to 4 the wheel is hidden
		// and left as it is.
		if (wheel == wv_one && wv_two.getVisibility() == View.VISIBLE) {
			if (curList.get(wheel.getCurrentItem()).childs != null) {
				wv_two.setViewAdapter(new ListWheelAdapter<BaseDictBean>(this, curList.get(wheel.getCurrentItem()).childs));
			} else {
				wv_two.setViewAdapter(new ListWheelAdapter<BaseDictBean>(this, new ArrayList<BaseDictBean>()));
			}
			wv_two.setCurrentItem(0);
		}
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
		tagClick = tag;
		curList = listOne;
		// The caller decides the second wheel's visibility: VISIBLE for tag 1 and GONE for tags 2
		// to 4.
		wv_two.setVisibility(viewStatus);
		wv_one.setViewAdapter(new ListWheelAdapter<BaseDictBean>(Wode_PinPaiFaBu_One_Activity.this, listOne));
		wv_one.setCurrentItem(0);
		// The second wheel is refilled only when the first entry has children. Otherwise it keeps
		// its previous adapter.
		if (listOne.get(wv_one.getCurrentItem()).childs != null
				&& listOne.get(wv_one.getCurrentItem()).childs.size() > 0) {
			wv_two.setViewAdapter(new ListWheelAdapter<BaseDictBean>(Wode_PinPaiFaBu_One_Activity.this,
					listOne.get(wv_one.getCurrentItem()).childs));
			wv_two.setCurrentItem(0);
		}
		popSelect.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * 初始化pop选择器
	 */
	private void initPopSelect() {
		// The guard builds the window a single time. Later shows only refill the wheels.
		if (popSelect == null) {
			View popwindow_select = View.inflate(Wode_PinPaiFaBu_One_Activity.this, R.layout.pop_select, null);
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
			// Every dismiss undoes the 0.7 dimming that showSelectPop applies.
			popSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

	/**
	 * 图片是否为已上传的链接
	 */
	private boolean isLinks() {
		// A first entry starting with "http" counts as links. An empty list never counts as links.
		return imageUrl.size() > 0 && imageUrl.get(0).startsWith("http");
	}

	/**
	 * Draws the grid straight from the outer imageUrl list and keeps no data of its own, so every
	 * change to imageUrl must be followed by notifyDataSetChanged.
	 */
	public class ImageGridAdapter extends BaseAdapter {

		/**
		 * For example, 5 pictures give 6 cells with the add tile last, and 6 pictures give 6 cells
		 * with no add tile.
		 */
		@Override
		public int getCount() {
			// Pictures plus the add tile, capped at 6 cells.
			return imageUrl.size() >= 6 ? imageUrl.size() : imageUrl.size() + 1;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderGrid holder;
			// A recycled row reuses its holder, so the views are looked up only once per row.
			if (convertView == null) {
				holder = new ViewHolderGrid();
				convertView = View.inflate(Wode_PinPaiFaBu_One_Activity.this, R.layout.item_pengyouquan_img, null);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.cancel = (ImageView) convertView.findViewById(R.id.cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGrid) convertView.getTag();
			}
			// A recycled view may still have a load pending, so the load is cancelled before the
			// add icon is set.
			if (position == imageUrl.size()) {
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_image);
				holder.iv_image.setImageResource(R.drawable.icon_pengyouquan_add_photo);
				holder.cancel.setVisibility(View.GONE);
			} else {
				// Links load from the server, local pictures from their file.
				ImageLoader.getInstance().displayImage(imageUrl.get(position).startsWith("http") ? imageUrl.get(position)
						: "file://" + imageUrl.get(position), holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
				holder.cancel.setVisibility(ableEdit ? View.VISIBLE : View.GONE);
			}
			// The listener captures this position. Removing an entry shifts the later pictures
			// left, and the redraw binds the new positions.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageUrl.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the picture and its delete mark for one grid cell.
	 */
	class ViewHolderGrid {
		ImageView iv_image;
		ImageView cancel;
	}

}
