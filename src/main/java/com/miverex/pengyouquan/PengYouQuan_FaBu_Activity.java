/*
 * Lets the user write a text post, attach up to six pictures and send it. Picked images arrive in
 * onActivityResult and go into two parallel lists: file paths for upload and scaled bitmaps for
 * the grid. ImageGridAdapter renders the bitmaps plus a trailing add tile. Send either uploads the
 * pictures through HttpUtils.upImage and builds the imageUrls fields into buffer, or reuses a
 * still-valid buffer, then posts through publishData. Replies arrive on worker threads and setData
 * handles them on the UI thread.
 */
package com.miverex.pengyouquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miverex.R;
import com.miverex.base.BaseActivity;
import com.miverex.utils.Constants;
import com.miverex.utils.DensityUtils;
import com.miverex.utils.HttpUtils;
import com.miverex.utils.ImageUtil;
import com.miverex.utils.T;
import com.miverex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.fireking.app.imagelib.entity.ImageBean;
import org.fireking.app.imagelib.widget.PicSelectActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PengYouQuan_FaBu_Activity extends BaseActivity {

	/**
	 * Paths sent by upLoadImage. Index i matches picList index i, because both lists are appended
	 * together in onActivityResult and removed together by the cancel button.
	 */
	private List<String> picturesList = new ArrayList<String>();
	private List<Bitmap> picList = new ArrayList<Bitmap>();
	private EditText et_content;
	private GridView gv_pictures;
	private ImageGridAdapter gridAdapter;
	protected String dynamics;
	protected Intent intent;
	private RelativeLayout.LayoutParams params;
	/**
	 * Cached form body of the picture URLs. When non-empty, the current pictures have already been
	 * uploaded and their URLs are in it. It is cleared whenever the picture set changes. The text
	 * is added on each send, so an edit after a failed send is what is published.
	 */
	private StringBuffer buffer;
	private int imageWid;
	@Override
	public void initView() {
		setRefresh(false,false);
		setContentView(R.layout.activity_pengyouquan_fabu);
		et_content = (EditText) findViewById(R.id.et_content);
		gv_pictures = (GridView) findViewById(R.id.gv_pictures);
	}

	@Override
	public void initData() {
		// Column width is the screen width less 20 dp, split in three. On a 1080-pixel screen
		// where 20 dp is 60 px and 5 dp is 15 px, (1080-60)/3 = 340, so each tile is 325 px
		// square.
		imageWid = (getWindowManager().getDefaultDisplay().getWidth()- DensityUtils.dp2px(this, 20))/3;
		params = new RelativeLayout.LayoutParams(imageWid-DensityUtils.dp2px(this, 5), imageWid-DensityUtils.dp2px(this, 5));
		params.rightMargin = DensityUtils.dp2px(this, 5);
		params.topMargin = DensityUtils.dp2px(this, 5);
		
		base_view_status.setBackgroundDrawable(new ColorDrawable(0xff434449));
		findViewById(R.id.rl_bg).setBackgroundDrawable(new ColorDrawable(0xff434449));
		gridAdapter = new ImageGridAdapter();
		gv_pictures.setAdapter(gridAdapter);
		gv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only the add tile, at index picturesList.size(), opens the picker. The picker
				// receives the current picture count under Constants.Limit and 6 under
				// Constants.Total.
				if (position == picturesList.size()) {
					startActivityForResult(new Intent(PengYouQuan_FaBu_Activity.this, PicSelectActivity.class).putExtra(Constants.Limit, picList.size()).putExtra(Constants.Total, 6), 1);
				}
			}
		});
		setShow();
	}
	
	@Override
	public void initHeadViewData() {
		base_tv_title.setVisibility(View.INVISIBLE);
		base_tv_right_bg.setVisibility(View.VISIBLE);
		base_tv_right_bg.setText("发送");
		base_tv_right_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
					base_loading.show();
					// The button stays disabled until setData runs, so a second send cannot start
					// while a request is in flight.
					base_tv_right_bg.setClickable(false);
					// Every run of eleven digits that starts with 1 and then 3, 4, 5, 7 or 8
					// becomes "****". For example, "call 13912345678" is sent as "call ****".
					dynamics = et_content.getText().toString().trim().replaceAll("[1][35874]\\d{9}", "****");
					if (picturesList.size()>0) {
						if (buffer != null && !TextUtils.isEmpty(buffer.toString())) {
							publishData();
						}else{
							upLoadImage();
						}
					}else{
						// With no pictures, the body is "&dynamics=...&type=1". doPost's split
						// then gives an empty first piece with no '=', which is dropped.
						buffer = new StringBuffer();
						publishData();
					}
				}else{
					T.showShort(getApplicationContext(), "内容不可为空");
				}
			}
		});
	}
	
	private void publishData() {
		// The body must be "k=v&k=v"; doPost splits it back into pairs and decodes the values, so
		// the text is encoded. The callback runs on a worker thread.
		HttpUtils.doPostAsyn(Constants.DynamicsUrl+Constants.PublishUrl, buffer.toString()+"&dynamics="+Uri.encode(dynamics)+"&type=1", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				setData(result);
			}
		});
	}

	/**
	 * Both callbacks arrive on worker threads, so the reply is handled on the UI thread. The
	 * button and loader are restored first, so the screen stays usable even if a reply lacking
	 * status or message throws into the empty catch. Success needs status to be the integer 1; the
	 * activity then returns RESULT_OK and closes.
	 */
	private void setData(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					base_tv_right_bg.setClickable(true);
					base_loading.dismiss();
					if(!TextUtils.isEmpty(result)){
						JSONObject object = new JSONObject(result);
						if(object.get("status").equals(1)){
							showNetError("发布成功");
							setResult(RESULT_OK);
							finish();
						}else{
							showNetError(object.getString("message"));
						}
					}else{
						showNetError(null);
					}
				} catch (Exception e) { }
			}
		});
	}

	/**
	 * Sends every path under the multipart field "files". Any status other than 1 is passed to
	 * setData, which shows its message. A reply that does not parse, or lacks status or data, ends
	 * in the catch, where setData("") shows the generic error and re-enables the button.
	 */
	private void upLoadImage() {
		HttpUtils.upImage("files", "/file/upload", picturesList, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if(object.get("status").equals(1)){
						JSONArray array = object.getJSONArray("data");
						// Two returned URLs give "imageUrls[]=a&imageUrls[]=b"; publishData
						// adds "&dynamics=...&type=1".
						buffer = new StringBuffer();
						for (int i = 0; i < array.length(); i++) {
							if (i==0) {
								buffer.append("imageUrls[]="+array.getString(i));
							}else{
								buffer.append("&imageUrls[]="+array.getString(i));
							}
						}
						publishData();
					}else{
						setData(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setData("");
				}
			}
		});
	}


	public class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra cell is the add tile. Two pictures give three cells, with the add tile at
			// position 2. At six pictures the count stays six, so the grid offers no add tile.
			return picList.size()>=6?picList.size():picList.size() + 1;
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			try {
				ViewHolderGrid holder;
				if (convertView == null) {
					holder = new ViewHolderGrid();
					try {
						convertView = View.inflate(PengYouQuan_FaBu_Activity.this, R.layout.item_pengyouquan_img, null);
						holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
						holder.iv_image.setLayoutParams(params);
						holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
						holder.cancel = (ImageView) convertView.findViewById(R.id.cancel);
						convertView.setTag(holder);
					} catch (Exception e) { return convertView; }
				} else {
					holder = (ViewHolderGrid) convertView.getTag();
				}
				if (position == picturesList.size()) {
					holder.iv_image.setImageResource(R.drawable.icon_pengyouquan_add_photo);
					holder.cancel.setVisibility(View.GONE);
				} else {
					holder.cancel.setVisibility(View.VISIBLE);
					holder.iv_image.setImageBitmap(picList.get(position));
				}
				
				// The listener is set on every bind because a recycled cell may now stand for
				// another position.
				holder.cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						picturesList.remove(position);
						picList.remove(position);
						// cached upload result no longer matches the selected images
						if (buffer != null) {
							buffer.delete(0, buffer.length());
						}
						notifyDataSetChanged();
					}
				});
			} catch (Exception e) { }
			return convertView;
		}

		public class ViewHolderGrid {
			public ImageView cancel,iv_image;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only with RESULT_OK is the "images" extra read.
		if (resultCode == RESULT_OK) {
			// Each image adds a compressed copy's path, or the original path when
			// compressAndGenImage returns null. It also adds a bitmap scaled by ImageUtil.ratio
			// with 480 and 640 for the grid.
			List<ImageBean> images = (List<ImageBean>) data
					.getSerializableExtra("images");
			for (int i = 0; i < images.size(); i++) {
				picturesList.add((String) ObjectUtils.defaultIfNull(ImageUtil.compressAndGenImage(images.get(i).path, 100), images.get(i).path));
				picList.add(ImageUtil.ratio(images.get(i).path, 480, 640));
				if (buffer != null) {
					buffer.delete(0, buffer.length());
				}
			}
			gridAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}
}
