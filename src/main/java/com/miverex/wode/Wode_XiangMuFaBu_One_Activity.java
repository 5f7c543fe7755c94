/*
 * Collects the first step's fields into member state and, after checking them in order, sends them
 * as extras of the intent for Wode_XiangMuFaBu_Two_Activity. When the cached user already has a
 * publishedMyself record, the form is prefilled from it. The logo and the picture grid start
 * PicSelectActivity, and results come back to onActivityResult under request codes 1 and 2. Both
 * dict fields share one wheel popup, told apart by tagClick, and the opening date uses a second
 * popup with three wheels. The ableEdit extra gates every picker and the delete icons, and for a
 * prefilled project also the typed fields; it is forwarded to the next step.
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
import com.miverex.adapter.wheeladapter.TimeWheelAdapter;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.fireking.app.imagelib.entity.ImageBean;
import org.fireking.app.imagelib.widget.PicSelectActivity;

/**
 * First step of publishing a project: name, logo, pictures and the property basics. It forwards
 * them to Wode_XiangMuFaBu_Two_Activity, which passes them on to step three for upload.
 */
public class Wode_XiangMuFaBu_One_Activity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Both popups are shown anchored to this root at the bottom of the screen.
	 */
	private View rootView;
	private TextView tv_next_one;
	private EditText edt_xiangmumingcheng;
	private ImageView iv_logo;
	private GridView gv_pictures;// 图片
	private ImageGridAdapter gridAdapter;
	private EditText edt_jianzhumianji;
	private EditText edt_shangyemianji;
	private EditText edt_ertongyetaimianji;
	private EditText edt_xiangmuzhuangtai;
	private EditText edt_kaiyeshijian;

	/**
	 * name, jianZhuMianJi and shangYeMianJi are read again from their EditTexts when Next is
	 * pressed. The other fields change only through the pickers or the prefill.
	 */
	private String name;
	private String logo;// 本地路径或已上传的链接
	private ArrayList<String> imageUrl = new ArrayList<String>();// 效果图：全部本地路径或全部链接
	private String jianZhuMianJi;
	private String shangYeMianJi;
	private String erTongYeTaiMianJi;// 字典id
	private String xiangMuZhuangTai;// 字典id
	private String openTime;// yyyyMMdd

	private UserInfoBean userInfoBean;
	private boolean ableEdit;// 是否可编辑

	// 字典选择
	private PopupWindow popSelect;
	/**
	 * The dict popup uses only wv_one; showSelectPop hides wv_two.
	 */
	private WheelView wv_one;
	private WheelView wv_two;
	/**
	 * This is the list shown on wv_one. The finish button reads curList at wv_one's current item,
	 * so it must be the same list that was given to the wheel's adapter.
	 */
	private List<BaseDictBean> curList;
	/**
	 * Which field the open dict popup fills: 1 erTongYeTaiMianJi, 2 xiangMuZhuangTai.
	 */
	private int tagClick;

	// 选择时间
	private PopupWindow popSelectTime;
	/**
	 * Reset to the current date each time the date popup opens, and used only to set the wheels'
	 * starting items.
	 */
	private Calendar calendar;
	private WheelView wv_one_time;
	private WheelView wv_two_time;
	private WheelView wv_three_time;

	@Override
	public void initView() {
		setRefresh(false, false);
		rootView = View.inflate(this, R.layout.activity_wode_xiangmuxinxi, null);
		setContentView(rootView);
		findViewById(R.id.ll_one).setVisibility(View.VISIBLE);
		tv_next_one = (TextView) findViewById(R.id.tv_next_one);

		edt_xiangmumingcheng = (EditText) findViewById(R.id.edt_xiangmumingcheng);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		gv_pictures = (GridView) findViewById(R.id.gv_pictures);
		edt_jianzhumianji = (EditText) findViewById(R.id.edt_jianzhumianji);
		edt_shangyemianji = (EditText) findViewById(R.id.edt_shangyemianji);
		edt_ertongyetaimianji = (EditText) findViewById(R.id.edt_ertongyetaimianji);
		edt_xiangmuzhuangtai = (EditText) findViewById(R.id.edt_xiangmuzhuangtai);
		edt_kaiyeshijian = (EditText) findViewById(R.id.edt_kaiyeshijian);
	}

	@Override
	public void initData() {
		// The signed-in user's record, cached as JSON under Constants.UserInfo. Its
		// data.publishedMyself decides whether the form is prefilled.
		userInfoBean = new Gson().fromJson((String) SPUtils.get(
				getApplicationContext(), Constants.UserInfo, ""), UserInfoBean.class);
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
					// Limit is 0 when the held pictures are links, because those are cleared when
					// the result arrives. Otherwise it is the count of local pictures held. Total
					// 6 matches the grid's cap.
					startActivityForResult(new Intent(getApplicationContext(), PicSelectActivity.class).putExtra(Constants.Limit,
							isLinks() ? 0 : imageUrl.size()).putExtra(Constants.Total, 6), 2);
				}
			}
		});
		// Picker fields take no focus, so a tap opens the popup instead of the keyboard.
		edt_ertongyetaimianji.setFocusable(false);
		edt_ertongyetaimianji.setOnClickListener(this);
		edt_xiangmuzhuangtai.setFocusable(false);
		edt_xiangmuzhuangtai.setOnClickListener(this);
		edt_kaiyeshijian.setFocusable(false);
		edt_kaiyeshijian.setOnClickListener(this);

		calendar = Calendar.getInstance();

		// setAbleEdit runs before setProjectData, so a read-only prefilled form never takes focus
		// in its typed fields.
		if (userInfoBean.data.publishedMyself != null) {
			setAbleEdit();
			setProjectData();
		}

		// Each popup is built once here; the null guard inside makes a second call do nothing.
		initPopSelect();
		initPopSelectTime();
	}

	/**
	 * 自己发布的项目 数据处理
	 */
	private void setProjectData() {
		name = userInfoBean.data.publishedMyself.name;
		logo = userInfoBean.data.publishedMyself.logo;
		if (userInfoBean.data.publishedMyself.imageList != null) {
			// Copying the list lets later additions and removals in the grid leave the cached
			// bean's list untouched.
			imageUrl = new ArrayList<String>(userInfoBean.data.publishedMyself.imageList);
		}
		jianZhuMianJi = userInfoBean.data.publishedMyself.jianZhuMianJi;
		shangYeMianJi = userInfoBean.data.publishedMyself.shangYeMianJi;
		erTongYeTaiMianJi = userInfoBean.data.publishedMyself.erTongYeTaiMianJi;
		xiangMuZhuangTai = userInfoBean.data.publishedMyself.xiangMuZhuangTai;
		openTime = userInfoBean.data.publishedMyself.openTime;

		edt_xiangmumingcheng.setText(name);
		ImageLoader.getInstance().displayImage(logo, iv_logo, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
		gridAdapter.notifyDataSetChanged();
		edt_jianzhumianji.setText(jianZhuMianJi);
		edt_shangyemianji.setText(shangYeMianJi);
		// The dict fields hold ids. The shown name is looked up under Constants.DictHead plus the
		// id, with "" as the fallback.
		edt_ertongyetaimianji.setText(Constants.getDictName(Constants.DictHead + erTongYeTaiMianJi, ""));
		edt_xiangmuzhuangtai.setText(Constants.getDictName(Constants.DictHead + xiangMuZhuangTai, ""));
		if (!TextUtils.isEmpty(openTime)) {
			// For example, "20240305" is shown as "2024/03/05". A value without eight digits in a
			// row is shown unchanged.
			edt_kaiyeshijian.setText(openTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1/$2/$3"));
		}
	}

	/**
	 * 设置能否编辑
	 */
	private void setAbleEdit() {
		// With both focus flags off, the typed fields can no longer be edited by touch. The picker
		// fields are already unfocusable from initData.
		edt_xiangmumingcheng.setFocusable(ableEdit);
		edt_jianzhumianji.setFocusable(ableEdit);
		edt_shangyemianji.setFocusable(ableEdit);
		edt_xiangmumingcheng.setFocusableInTouchMode(ableEdit);
		edt_jianzhumianji.setFocusableInTouchMode(ableEdit);
		edt_shangyemianji.setFocusableInTouchMode(ableEdit);
	}

	@Override
	public void initHeadViewData() {
		base_tv_title.setText("发布项目");
		base_tv_title_two.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// One handler serves the form and the buttons of both popups, because the popups register
		// this activity as their listener.
		switch (v.getId()) {
		case R.id.tv_next_one:
			setDate2Intent();
			break;
		case R.id.iv_logo:
			if (ableEdit) {
				// Request code 1 asks for a single picture, which becomes the logo.
				startActivityForResult(new Intent(this, PicSelectActivity.class).putExtra(Constants.Limit, 0).putExtra(Constants.Total, 1), 1);
			}
			break;
		case R.id.edt_ertongyetaimianji:
			if (ableEdit) {
				setHidden();
				// Each dict field opens the same popup with its own list and tag. The finish case
				// uses the tag to decide which id and text to set.
				showSelectPop(1, Constants.getDictMap().get("267"));
			}
			break;
		case R.id.edt_xiangmuzhuangtai:
			if (ableEdit) {
				setHidden();
				showSelectPop(2, Constants.getDictMap().get("1"));
			}
			break;
		case R.id.edt_kaiyeshijian:
			if (ableEdit) {
				setHidden();
				// The wheels start at today on every open, not at the last chosen date.
				calendar.setTime(new Date());
				showSelectPopTime();
			}
			break;
		case R.id.pop_tv_cancel:
			popSelect.dismiss();
			break;
		case R.id.pop_tv_finish:
			// The dict id is stored and sent on, while the entry's name is what the field shows.
			if (tagClick == 1) {
				erTongYeTaiMianJi = curList.get(wv_one.getCurrentItem()).id;
				edt_ertongyetaimianji.setText(curList.get(wv_one.getCurrentItem()).name);
			} else if (tagClick == 2) {
				xiangMuZhuangTai = curList.get(wv_one.getCurrentItem()).id;
				edt_xiangmuzhuangtai.setText(curList.get(wv_one.getCurrentItem()).name);
			}
			popSelect.dismiss();
			break;
		case R.id.pop_tv_cancel_time:
			popSelectTime.dismiss();
			break;
		case R.id.pop_tv_finish_time:
			// yyyyMMdd from the zero-based wheel items, two digits each for month and day.
			openTime = ""
					+ (wv_one_time.getCurrentItem() + 1901)
					+ (wv_two_time.getCurrentItem() + 1 < 10 ? ("0" + (wv_two_time.getCurrentItem() + 1))
							: (wv_two_time.getCurrentItem() + 1))
					+ (wv_three_time.getCurrentItem() + 1 < 10 ? ("0" + (wv_three_time.getCurrentItem() + 1))
							: (wv_three_time.getCurrentItem() + 1));
			// For example, wheel items 123, 2 and 4 give "20240305", shown as "2024/03/05".
			edt_kaiyeshijian.setText(openTime.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1/$2/$3"));
			popSelectTime.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order, and only the first missing field is reported.
	 */
	private void setDate2Intent() {
		Intent intent = new Intent(getApplicationContext(), Wode_XiangMuFaBu_Two_Activity.class);
		// Values are trimmed, so a field holding only spaces counts as empty.
		name = edt_xiangmumingcheng.getText().toString().trim();
		jianZhuMianJi = edt_jianzhumianji.getText().toString().trim();
		shangYeMianJi = edt_shangyemianji.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			T.showShort(getApplicationContext(), "请填写项目名称");
		} else if (TextUtils.isEmpty(logo)) {
			T.showShort(getApplicationContext(), "请选择项目logo");
		} else if (imageUrl.size() == 0) {
			T.showShort(getApplicationContext(), "请选择项目效果图");
		} else if (TextUtils.isEmpty(jianZhuMianJi)) {
			T.showShort(getApplicationContext(), "请填写建筑面积");
		} else if (TextUtils.isEmpty(shangYeMianJi)) {
			T.showShort(getApplicationContext(), "请填写商业面积");
		} else if (TextUtils.isEmpty(erTongYeTaiMianJi)) {
			T.showShort(getApplicationContext(), "请选择儿童业态面积");
		} else if (TextUtils.isEmpty(xiangMuZhuangTai)) {
			T.showShort(getApplicationContext(), "请选择项目状态");
		} else if (TextUtils.isEmpty(openTime)) {
			T.showShort(getApplicationContext(), "请选择开业时间");
		} else {
			// The imageUrls list holds either all local paths or all links. ableEdit is passed on
			// so the next step can follow it.
			intent.putExtra("name", name);
			intent.putExtra("logo", logo);
			intent.putStringArrayListExtra("imageUrls", imageUrl);
			intent.putExtra("jianZhuMianJi", jianZhuMianJi);
			intent.putExtra("shangYeMianJi", shangYeMianJi);
			intent.putExtra("erTongYeTaiMianJi", erTongYeTaiMianJi);
			intent.putExtra("xiangMuZhuangTai", xiangMuZhuangTai);
			intent.putExtra("openTime", openTime);
			intent.putExtra("ableEdit", ableEdit);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only on RESULT_OK is the "images" extra read; pictures are compressed as the
		// moments screen does, falling back to the original file.
		if (resultCode == RESULT_OK) {
			// The picker returns a serializable list of ImageBean; each bean's path is a local
			// file path.
			List<ImageBean> images = (List<ImageBean>) data.getSerializableExtra("images");
			switch (requestCode) {
			case 1:
				if (images.size() > 0) {
					logo = (String) ObjectUtils.defaultIfNull(ImageUtil.compressAndGenImage(images.get(0).path, 100), images.get(0).path);
					ImageLoader.getInstance().displayImage("file://" + logo, iv_logo, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
				}
				break;
			case 2:
				// If the held pictures are links, they are dropped so the list never mixes the two
				// kinds. Local picks are appended instead: two held plus three picked gives five.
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	/**
	 * Only the year and month wheels are listened to: a change rebuilds the day wheel for the
	 * chosen month and resets it to day 1.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wv_one_time || wheel == wv_two_time) {
			// The year wheel's item is offset by 1901, while the month wheel's item is passed as
			// is because it is zero-based. For example, items 123 and 1 give
			// getDaysByYearMonth(2024, 1), which is 29 days.
			wv_three_time.setViewAdapter(new TimeWheelAdapter(getApplicationContext(),
					getDaysByYearMonth(wv_one_time.getCurrentItem() + 1901, wv_two_time.getCurrentItem()), 3));
			wv_three_time.setCurrentItem(0);
		}
	}

	/**
	 * 显示选择弹窗，列表只用第一个滚轮
	 */
	private void showSelectPop(int tag, List<BaseDictBean> listOne) {
		// tagClick and curList are set before the popup shows, because the finish button reads
		// both of them.
		tagClick = tag;
		curList = listOne;
		wv_two.setVisibility(View.GONE);
		wv_one.setViewAdapter(new ListWheelAdapter<BaseDictBean>(this, listOne));
		// The wheel starts at the first entry on every open, whatever value the field currently
		// holds.
		wv_one.setCurrentItem(0);
		popSelect.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		// The dismiss listener set in initPopSelect brings the alpha back to 1f.
		backgroundAlpha(0.7f);
	}

	private void initPopSelect() {
		// The views are found once, and the wheels are kept in fields so that showSelectPop and
		// the finish button can reach them.
		if (popSelect == null) {
			View popwindow_select = View.inflate(this, R.layout.pop_select, null);
			TextView pop_tv_cancel = (TextView) popwindow_select.findViewById(R.id.pop_tv_cancel);
			TextView pop_tv_finish = (TextView) popwindow_select.findViewById(R.id.pop_tv_finish);
			wv_one = (WheelView) popwindow_select.findViewById(R.id.wv_one);
			wv_two = (WheelView) popwindow_select.findViewById(R.id.wv_two);
			pop_tv_cancel.setOnClickListener(this);
			pop_tv_finish.setOnClickListener(this);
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

	private void initPopSelectTime() {
		if (popSelectTime == null) {
			View popwindow_select = View.inflate(this, R.layout.pop_select_time, null);
			TextView pop_tv_cancel_time = (TextView) popwindow_select.findViewById(R.id.pop_tv_cancel_time);
			TextView pop_tv_finish_time = (TextView) popwindow_select.findViewById(R.id.pop_tv_finish_time);
			wv_one_time = (WheelView) popwindow_select.findViewById(R.id.wv_one_time);
			wv_two_time = (WheelView) popwindow_select.findViewById(R.id.wv_two_time);
			wv_three_time = (WheelView) popwindow_select.findViewById(R.id.wv_three_time);
			// Only the year and month wheels are listened to, because a change to either one
			// changes the number of days.
			wv_one_time.addChangingListener(this);
			wv_two_time.addChangingListener(this);
			pop_tv_cancel_time.setOnClickListener(this);
			pop_tv_finish_time.setOnClickListener(this);
			popSelectTime = new PopupWindow(popwindow_select, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popSelectTime.setAnimationStyle(R.style.popwindow_down2up2down);
			popSelectTime.setBackgroundDrawable(getResources().getDrawable(R.color.pagebg));
			popSelectTime.setFocusable(true);
			popSelectTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

	private void showSelectPopTime() {
		// Year item i is year 1901 + i, 1901 to 2100. The wheels start at today.
		wv_one_time.setViewAdapter(new TimeWheelAdapter(this, 200, 1));
		// For example, the year 2024 is item 123.
		wv_one_time.setCurrentItem(calendar.get(Calendar.YEAR) - 1901);
		wv_two_time.setViewAdapter(new TimeWheelAdapter(this, 12, 2));
		wv_two_time.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day wheel is sized for the current month, and its item is the day minus one.
		wv_three_time.setViewAdapter(new TimeWheelAdapter(this, getDaysByYearMonth(calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), 3));
		wv_three_time.setCurrentItem(calendar.get(Calendar.DATE) - 1);

		popSelectTime.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * month is zero-based, as in Calendar.MONTH.
	 */
	private int getDaysByYearMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1);
		// Rolling DATE back from day 1 wraps to the last day of the same month without changing
		// the month. For example, (2024, 1) gives 29 and (2023, 1) gives 28.
		cal.roll(Calendar.DATE, -1);
		return cal.get(Calendar.DATE);
	}

	/**
	 * 图片是否为已上传的链接
	 */
	private boolean isLinks() {
		// Only the first entry is checked, since the list is kept all links or all local paths. An
		// empty list counts as not links.
		return imageUrl.size() > 0 && imageUrl.get(0).startsWith("http");
	}

	public class ImageGridAdapter extends BaseAdapter {

		/**
		 * For example, three pictures make four cells, with the add tile at position 3. Six
		 * pictures make six cells and no add tile.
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
			if (convertView == null) {
				holder = new ViewHolderGrid();
				convertView = View.inflate(Wode_XiangMuFaBu_One_Activity.this, R.layout.item_pengyouquan_img, null);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.cancel = (ImageView) convertView.findViewById(R.id.cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGrid) convertView.getTag();
			}
			if (position == imageUrl.size()) {
				// The cancel call stops a pending load on a reused cell, so it cannot replace the
				// add icon.
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_image);
				holder.iv_image.setImageResource(R.drawable.icon_pengyouquan_add_photo);
				holder.cancel.setVisibility(View.GONE);
			} else {
				// Links load from the server, local pictures from their file.
				ImageLoader.getInstance().displayImage(imageUrl.get(position).startsWith("http") ? imageUrl.get(position)
						: "file://" + imageUrl.get(position), holder.iv_image, Utils.getDisplayImageOptions(R.drawable.default_listview_zhanwei));
				// The delete icon shows only when editing is allowed.
				holder.cancel.setVisibility(ableEdit ? View.VISIBLE : View.GONE);
			}
			// Removing by position and refreshing rebuilds the grid. Removing index 1 from [a, b,
			// c] leaves [a, c], and a grid that was at six pictures gets its add tile back.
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
	 * The holder is kept in the cell's tag, so reused cells skip findViewById.
	 */
	class ViewHolderGrid {
		ImageView iv_image;
		ImageView cancel;
	}

}
