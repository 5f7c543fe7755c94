/*
 * Downloads an update APK from the "apkUrl" extra, shows percent progress in an ongoing
 * notification, then launches the installer. A client binds or starts the service to supply the
 * URL, then calls DownloadBinder.start. start uses an app-wide flag to refuse a second concurrent
 * download, posts the first notification and runs the transfer on a new thread. Success ends in
 * downloadOver and failure in the catch block; both reset the flag, turn the notification
 * dismissible and stop the service.
 */
package com.miverex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.miverex.utils.AppUtils;
import com.miverex.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk
 * 进度显示在通知栏，下载完成后打开安装界面
 */
public class DownloadService extends Service {

	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL_ID = "download";

	/**
	 * Set by whichever of onStartCommand or onBind saw an intent last; the download thread reads
	 * it.
	 */
	private String apkUrl;
	private File apkFile;
	private NotificationManager notificationManager;
	/**
	 * Created in setNotification before the thread starts, so the progress updates and both final
	 * states edit this same builder.
	 */
	private NotificationCompat.Builder builder;
	private DownloadBinder binder = new DownloadBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			apkUrl = intent.getStringExtra("apkUrl");
		}
		// The system does not restart the service if it is killed, so an interrupted download is
		// not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		apkUrl = intent.getStringExtra("apkUrl");
		return binder;
	}

	public class DownloadBinder extends Binder {
		/**
		 * 开始下载，正在下载时不重复下载
		 */
		public void start() {
			if (AppUtils.getContext().isDownload()) {
				return;
			}
			// The flag is set before the thread starts, so a second start during the download
			// returns early.
			AppUtils.getContext().setDownload(true);
			setNotification();
			new Thread(downloadRun).start();
		}
	}

	private void setNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// Low importance keeps the frequent progress updates silent.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"版本更新", NotificationManager.IMPORTANCE_LOW));
		}
		builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle("正在下载新版本")
				.setContentText("0%")
				.setProgress(100, 0, false)
				.setOngoing(true);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	private Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			// Fixed name, so each download overwrites the previous file.
			apkFile = new File(dir, "update.apk");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				// -1 when the server sends no length; the bar then stays at 0% until the final
				// state.
				int total = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[8192];
				int len;
				long count = 0;
				int lastProgress = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					count += len;
					// 进度变化时才刷新通知，避免刷新过于频繁
					if (total > 0) {
						// count is a long, so count*100 cannot overflow for large files. Example:
						// 3,145,728 of 12,582,912 bytes gives 25.
						int progress = (int) (count * 100 / total);
						// Updates only when the percent changes, so there are at most about 100
						// notification updates per download.
						if (progress != lastProgress) {
							lastProgress = progress;
							builder.setProgress(100, progress, false).setContentText(progress + "%");
							notificationManager.notify(NOTIFY_ID, builder.build());
						}
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				downloadOver();
			} catch (Exception e) {
				e.printStackTrace();
				L.d("下载失败" + e.toString());
				builder.setContentTitle("下载失败").setContentText("请稍后重试")
						.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
				notificationManager.notify(NOTIFY_ID, builder.build());
				AppUtils.getContext().setDownload(false);
				stopSelf();
			}
		}
	};

	/**
	 * 下载完成，点击通知或直接打开安装界面
	 */
	private void downloadOver() {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification tap repeats the installer launch, in case the user leaves the one
		// started below.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle("下载完成").setContentText("点击安装")
				.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true)
				.setContentIntent(pendingIntent);
		notificationManager.notify(NOTIFY_ID, builder.build());
		// Reset before stopping, so a later start can download again.
		AppUtils.getContext().setDownload(false);
		startActivity(installIntent);
		stopSelf();
	}
}
