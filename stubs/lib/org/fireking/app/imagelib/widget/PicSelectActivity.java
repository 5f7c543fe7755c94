/*
 * Stand-in for the image picker library org.fireking.app.imagelib, which no package registry
 * serves. A small working replacement: it lists the images on the device (the media store, or,
 * if that has none, the image files under the Pictures and DCIM folders) in a grid, lets the user
 * tick up to "total" minus "limit" of them (the caller's limit is how many it already holds), and
 * on 确定 returns RESULT_OK with extra "images" = ArrayList<ImageBean>. Built in code, as it cannot
 * use the app's resources.
 */
package org.fireking.app.imagelib.widget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.fireking.app.imagelib.entity.ImageBean;

/**
 * Image paths are collected once in onCreate, before the grid exists. A grid cell with no cached
 * thumbnail queues a decode on one background thread. The result is cached by path on the main
 * thread but shown only if the cell's tag still names that path, since a recycled cell may by then
 * show another image.
 */
public class PicSelectActivity extends Activity {

	private final List<String> paths = new ArrayList<String>();
	private final ArrayList<String> chosen = new ArrayList<String>();
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	// Thumbnails kept in memory, up to an eighth of the heap.
	private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private int max;
	private int cell;
	private TextView tv_count;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra("total", 0) - getIntent().getIntExtra("limit", 0);
		cell = getResources().getDisplayMetrics().widthPixels / 3;
		findImages();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF434449);
		tv_count = new TextView(this);
		tv_count.setTextColor(0xFFFFFFFF);
		tv_count.setPadding(cell / 8, 0, 0, 0);
		bar.addView(tv_count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ImageBean> images = new ArrayList<ImageBean>();
				for (String p : chosen) {
					images.add(new ImageBean(p));
				}
				setResult(RESULT_OK, new Intent().putExtra("images", images));
				finish();
			}
		});
		bar.addView(ok);
		root.addView(bar);

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String p = paths.get(position);
				if (chosen.contains(p)) {
					chosen.remove(p);
				} else if (chosen.size() < max) {
					chosen.add(p);
				} else {
					Toast.makeText(PicSelectActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		if (paths.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("没有图片");
			empty.setGravity(Gravity.CENTER);
			grid.setEmptyView(empty);
			root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		setContentView(root);
		showCount();
	}

	@Override
	protected void onDestroy() {
		loader.shutdownNow();
		super.onDestroy();
	}

	private void showCount() {
		tv_count.setText("已选 " + chosen.size() + "/" + Math.max(max, 0));
	}

	private void findImages() {
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				String p = c.getString(0);
				if (p != null && new File(p).isFile()) {
					paths.add(p);
				}
			}
			c.close();
		}
		if (paths.isEmpty()) {
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		}
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				scan(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
				paths.add(f.getAbsolutePath());
			}
		}
	}

	// Decodes the picture at about the cell size, off the main thread.
	private Bitmap decode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= cell && o.outHeight / (o.inSampleSize * 2) >= cell) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout item = (FrameLayout) convertView;
			if (item == null) {
				item = new FrameLayout(PicSelectActivity.this);
				item.setLayoutParams(new AdapterView.LayoutParams(cell, cell));
				ImageView iv = new ImageView(PicSelectActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setBackgroundColor(0xFFCCCCCC);
				item.addView(iv, new FrameLayout.LayoutParams(cell - 4, cell - 4, Gravity.CENTER));
				CheckBox cb = new CheckBox(PicSelectActivity.this);
				cb.setClickable(false);
				cb.setFocusable(false);
				item.addView(cb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			final ImageView iv = (ImageView) item.getChildAt(0);
			final String path = paths.get(position);
			((CheckBox) item.getChildAt(1)).setChecked(chosen.contains(path));
			iv.setTag(path);
			Bitmap b = thumbs.get(path);
			iv.setImageBitmap(b);
			if (b == null) {
				loader.execute(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = decode(path);
						if (bitmap == null) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								thumbs.put(path, bitmap);
								if (path.equals(iv.getTag())) {
									iv.setImageBitmap(bitmap);
								}
							}
						});
					}
				});
			}
			return item;
		}
	}
}
