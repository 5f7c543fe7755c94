/*
 * Runs HTTP requests against Constants.Server_Url with a fresh DefaultHttpClient per call. The
 * async methods each start a new thread, run the blocking request, and pass the result to the
 * callback on that same worker thread. The result is null after a failure, so callers must switch
 * threads for UI work and handle null. doGet and doPost attach the held cookie, then copy any
 * returned stockUserCookie into the app context and persist it.
 */
package com.miverex.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.miverex.utils.cookie.Cookie_SaveUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络数据类
 * 
 */
public class HttpUtils {

	/**
	 * Used as both connect and socket timeout by doGet and doPost. Uploads use 30000 ms instead.
	 */
	private static final int TIMEOUT_IN_MILLIONS = 5000;

	public interface CallBack {
		public void onRequestComplete(String result);
	}

	/**
	 * 异步的上传图片文件
	 * 
	 * @param key
	 * @param url
	 * @param fileList 文件路径
	 * @param callBack
	 */
	public static void upImage(final String key,final String url,final List<String> fileList, final CallBack callBack) {
		// Exceptions thrown by the callback itself are caught and printed here, so they do not
		// reach the caller.
		new Thread() {
			@Override
			public void run() {
				try {
					String result = FileImageUpUtils.upload(key, url, fileList);
					if (callBack != null) {
						callBack.onRequestComplete(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void doGetAsyn(final String urlStr, final String params, final CallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					// "?" is always appended and params are not encoded here. doGetAsyn("/x",
					// "id=3") requests Server_Url + "/x?id=3", and empty params still leave a
					// trailing "?".
					String result = doGet(urlStr + "?" + params);
					if (callBack != null) {
						callBack.onRequestComplete(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void doPostAsyn(final String urlStr, final String params,final CallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					L.d(params);
					String result = doPost(urlStr, params);
					if (callBack != null) {
						callBack.onRequestComplete(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static String doGet(String urlStr) {
		HttpGet httpGet = new HttpGet(Constants.Server_Url + urlStr);
		String retSrc = null;
		L.d("请求路径===" + Constants.Server_Url + urlStr);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// The store starts empty for each new client, so the held cookie is the only one sent.
			if (AppUtils.getContext()!=null&&AppUtils.getContext().cookie != null) {
				httpClient.getCookieStore().addCookie(AppUtils.getContext().cookie);
			}
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_IN_MILLIONS);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_IN_MILLIONS);
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpResponse response = httpClient.execute(httpGet);
			retSrc = EntityUtils.toString(response.getEntity());
			
			// If no session cookie is left in the client's store after the response (the server
			// expired it), login status is reset.
			if (AppUtils.getContext().cookie != null&&!hasSessionCookie(httpClient)) {
				Utils.notLoginStatus();
			}
			//保存cookies
			for (int i = 0; i < httpClient.getCookieStore().getCookies().size(); i++) {
				if (("stockUserCookie").equals(httpClient.getCookieStore().getCookies().get(i).getName())) {
					AppUtils.getContext().cookie = httpClient.getCookieStore().getCookies().get(i);
					Cookie_SaveUtils.getCookie_SaveUtils().addCookie(AppUtils.getContext().cookie);
					SPUtils.put(AppUtils.getContext(), Constants.Cookie_Name, AppUtils.getContext().cookie.getName());
					SPUtils.put(AppUtils.getContext(), Constants.Cookie_Domain, AppUtils.getContext().cookie.getDomain());
				}
			}
			
			L.d("请求结果===" + retSrc);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the per-call client releases its connections. Nothing is reused
			// between calls.
			httpClient.getConnectionManager().shutdown();
		}
		return retSrc;
	}

	/**
	 * Splits on '&' then '='. A pair that does not split into exactly two parts is dropped:
	 * "type=" and "a=b=c" both vanish, and a value containing '&' is cut apart.
	 * "dynamics=hi&type=1" gives two pairs. Each value is then URL-decoded, so a caller passes text
	 * that may hold '&', '=', '+' or '%' through Uri.encode.
	 */
	private static String doPost(String url, String param) {
		String retSrc = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null or empty param gives an empty form body.
		if(!TextUtils.isEmpty(param)){
			String[] para = param.split("&");
			for (int i = 0; i < para.length; i++) {
				if (para[i].split("=").length == 2) {
					params.add(new BasicNameValuePair(para[i].split("=")[0],Uri.decode(para[i].split("=")[1])));
				}
			}
		}
		HttpPost httpPost = new HttpPost(Constants.Server_Url + url);
		L.d("请求路径="+ Constants.Server_Url + url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// Values are URL-encoded as UTF-8 here again, after the decoding above.
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
			// Without a held cookie, the session-loss check below is skipped, so a logged-out
			// request never triggers notLoginStatus.
			if (AppUtils.getContext() != null && AppUtils.getContext().cookie != null) {
				httpClient.getCookieStore().addCookie(AppUtils.getContext().cookie);
			}
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_IN_MILLIONS);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_IN_MILLIONS);
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpResponse response = httpClient.execute(httpPost);
			retSrc = EntityUtils.toString(response.getEntity());
			
			if (AppUtils.getContext().cookie != null&&!hasSessionCookie(httpClient)) {
				Utils.notLoginStatus();
			}
			//保存cookies
			for (int i = 0; i < httpClient.getCookieStore().getCookies().size(); i++) {
				if (("stockUserCookie").equals(httpClient.getCookieStore().getCookies().get(i).getName())) {
					AppUtils.getContext().cookie = httpClient.getCookieStore().getCookies().get(i);
					Cookie_SaveUtils.getCookie_SaveUtils().addCookie(AppUtils.getContext().cookie);
					SPUtils.put(AppUtils.getContext(), Constants.Cookie_Name, AppUtils.getContext().cookie.getName());
					SPUtils.put(AppUtils.getContext(), Constants.Cookie_Domain, AppUtils.getContext().cookie.getDomain());
				}
			}
			L.d("请求结果=" + retSrc);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return retSrc;
	}

	/** Whether the store still holds a stockUserCookie: a refreshed one replaces the held object. */
	private static boolean hasSessionCookie(DefaultHttpClient httpClient) {
		// Matches by name only. Domain and expiry are not checked.
		for (org.apache.http.cookie.Cookie c : httpClient.getCookieStore().getCookies()) {
			if (("stockUserCookie").equals(c.getName())) {
				return true;
			}
		}
		return false;
	}
}
