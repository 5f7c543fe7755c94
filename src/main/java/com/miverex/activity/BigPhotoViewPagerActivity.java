/*
 * Shows a swipeable, zoomable gallery of image URLs passed in the Intent, starting at the given
 * index, with an "n/total" counter when there is more than one image. The optional save button
 * downloads the current page's URL on a worker thread and hands the decoded bitmap to
 * connectHanlder on the main thread. That handler starts a second thread, which writes the bitmap
 * as JPEG and asks the media scanner to index it; messageHandler then toasts the result. The steps
 * pass state through the fields mBitmap, whichPosition and mSaveMessage.
 */
package com.miverex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miverex.R;
import com.miverex.base.BaseActivityOnlyStatusView;
import com.miverex.utils.Constants;
import com.miverex.utils.Utils;
import com.miverex.view.BigPhotoViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class BigPhotoViewPagerActivity extends BaseActivityOnlyStatusView {

	private int currentPosition;
	private BigPhotoViewPager vp;
	private MyViewPagerAdapter adapter;
	private List<String> mPhotoUrls;
	private TextView mTvCount;
	private ImageView iv_save;
	private Bitmap mBitmap;
	/**
	 * Index of the page now shown; connectNet saves the URL at this index.
	 */
	private int whichPosition;
	private String mSaveMessage;

	@Override
	public void initView() {
		setContentView(R.layout.activity_bigpicture_viewpager);
		vp = (BigPhotoViewPager) findViewById(R.id.vp_photo);
		mTvCount = (TextView) findViewById(R.id.tv_count);
		iv_save = (ImageView) findViewById(R.id.iv_save);
	}

	@Override
	public void initData() {
		// 得到传过来的数据
		currentPosition = getIntent().getIntExtra(Constants.Id, 0);
		// The ImageUrls list is required: getCount and the counter call size() on it.
		mPhotoUrls = getIntent().getStringArrayListExtra(Constants.ImageUrls);

		// The save button appears only when the caller passes save=true.
		boolean isShow = getIntent().getBooleanExtra("save", false);
		if (isShow) {
			iv_save.setVisibility(View.VISIBLE);
		} else {
			iv_save.setVisibility(View.GONE);
		}

		adapter = new MyViewPagerAdapter();
		vp.setAdapter(adapter);
		vp.setCurrentItem(currentPosition);
		whichPosition = currentPosition;

		iv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 把图片保存到本地指定路径;
				new Thread(connectNet).start();
			}
		});

		// Example: opening index 2 of five URLs shows 3/5; a single image shows no counter.
		if (mPhotoUrls.size() > 1) {
			mTvCount.setText((currentPosition + 1) + "/" + mPhotoUrls.size());
		}

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				whichPosition = position;
				if (mPhotoUrls.size() > 1) {
					mTvCount.setText((position + 1) + "/" + mPhotoUrls.size());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * 子线程：实现网络的链接；
	 */
	private Runnable connectNet = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on a worker thread and reads the page index at the time the thread runs.
				String filePath = mPhotoUrls.get(whichPosition);
				InputStream in = getImageStream(filePath);
				// A non-200 response gives a null stream, decodeStream returns null, and
				// connectHanlder then skips saving with no message.
				mBitmap = BitmapFactory.decodeStream(in);
				if (in != null) {
					in.close();
				}
				connectHanlder.sendEmptyMessage(0);
			} catch (Exception e) {
				// Network or decode errors reach the user as a toast posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BigPhotoViewPagerActivity.this, "无法链接网络！", Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
			}
		}
	};

	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The 5000 ms limit covers only connecting; only a 200 response yields a stream.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 连接网络成功后，保存图片
	 */
	private Handler connectHanlder = new Handler() {
		public void handleMessage(Message msg) {
			// Created along with the activity, so it runs on the main thread; it starts a second
			// thread so the file write stays off the main thread.
			if (mBitmap != null) {
				new Thread(saveFileRunnable).start();
			}
		};
	};

	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The result text is stored in mSaveMessage before the message is sent, so
				// messageHandler reads the final value.
				saveImageToGallery(BigPhotoViewPagerActivity.this, mBitmap);
				mSaveMessage = "图片保存成功！";
			} catch (Exception e) {
				mSaveMessage = "图片保存失败！";
				e.printStackTrace();
			}
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};

	/**
	 * Handler:跟新ui
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(BigPhotoViewPagerActivity.this, mSaveMessage, Toast.LENGTH_SHORT).show();
		}
	};

	// 适配器
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotoUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the view itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new PhotoView per page; ImageLoader fills it asynchronously and shows the
			// placeholder until the image arrives.
			PhotoView photoView = new PhotoView(BigPhotoViewPagerActivity.this);
			ImageLoader.getInstance().displayImage(mPhotoUrls.get(position), photoView,
					Utils.getDisplayImageOptions(R.drawable.default_zixun_detail_zhanwei));
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void initHeadViewData() {

	}

	/**
	 * 保存图片为JPEG
	 * 
	 * @param bmp
	 * @throws IOException when the file cannot be created or written, so the caller says so
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) throws IOException {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(), Constants.ImageSave);
		if (!appDir.exists()) {
			// mkdirs creates the parent folders of the path too.
			appDir.mkdirs();
		}
		// Files are named by the current time in milliseconds with a .jpg suffix, inside
		// Constants.ImageSave under external storage.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the top JPEG setting; the stream is flushed and closed before the
			// compress result is checked, and a false result becomes an IOException.
			boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			if (!written) {
				throw new IOException("not written: " + file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		// 其次通知系统图库扫描
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default transition: no enter animation for the screen shown next and
		// photo_exit for this one.
		overridePendingTransition(0, R.anim.photo_exit);
	}

}
