/*
 * Shrinks a picture for upload. ratio decodes it subsampled to roughly 720×1280.
 * compressAndGenImage then lowers JPEG quality in steps of 10 until the bytes fit maxKB or quality
 * reaches 10, and writes them to a new file.
 */
package com.miverex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class ImageUtil {

	/**
	 * 压缩图片到maxKB以内（质量最低到10），存到Constants.ImageCropSave（WelcomeActivity启动时清空）。
	 * The picture is first read at most 720×1280, as ratio reads it. Returns the path of the
	 * compressed copy, or null when it cannot be read or written.
	 */
	public static String compressAndGenImage(String path, int maxKB) {
		Bitmap bitmap = ratio(path, 720, 1280);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// os.size()/1024 rounds down. Quality goes 100, 90, … down to 10, so there are at most 9
		// retries, and the output may still exceed maxKB at quality 10.
		while (os.size() / 1024 > maxKB && quality > 10) {
			os.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		try {
			File dir = new File(Constants.ImageCropSave);
			dir.mkdirs();
			// createTempFile adds random characters after the time prefix, so two calls in the
			// same millisecond still get different files.
			File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", dir);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(os.toByteArray());
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按比例缩小读取图片：取整的缩小倍数使宽不超过约ww、高不超过约hh。无法读取时返回null。
	 */
	public static Bitmap ratio(String path, float ww, float hh) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: 2400×3200 gives max(3.33, 2.5) = 3 after truncation; the decoder may round
		// inSampleSize down to a power of two.
		int be = (int) Math.max(options.outWidth / ww, options.outHeight / hh);
		// Pictures already within the bounds (be 0 or 1) are decoded at full size.
		options.inSampleSize = be > 1 ? be : 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
