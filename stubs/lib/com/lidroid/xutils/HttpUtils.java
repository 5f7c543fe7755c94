/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
 * A small working replacement over HttpURLConnection: send() runs the request on a background
 * thread and hands the body (as text) or the failure to the callback on the main thread.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Each request gets a new thread and one attempt; the UTF-8 body or the failure is posted to the
 * main thread.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					try {
						final int code = conn.getResponseCode();
						if (code >= 300) {
							final String reason = conn.getResponseMessage();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The status lives only in the message text, unlike xUtils,
									// whose HttpException also carries it as a code.
									callBack.onFailure(new HttpException(code + " " + reason), reason);
								}
							});
							return;
						}
						final String body = read(conn.getInputStream());
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
