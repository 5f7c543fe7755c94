/*
 * Sends local files to the server as one multipart POST and returns the response body as a string,
 * or null when any step throws. It attaches the app's held cookie. It uses 30-second connect and
 * read timeouts, and the client is shut down in all cases.
 */
package com.miverex.utils;

import java.io.File;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class FileImageUpUtils {
	public static String upload(String key,String url,List<String> fileList) {
		HttpPost httpPost = new HttpPost(Constants.Server_Url + url);
		String retSrc = null;
		L.d(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			for (String filepath : fileList) {
				// All parts share the field name key, so three paths with key "files" produce
				// three parts named "files".
				FormBodyPart body = new FormBodyPart(key,new FileBody(new File(filepath)));
				reqEntity.addPart(body);
			}
			httpPost.setEntity(reqEntity);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// A retry count of 0 means a failed upload is not resent automatically.
			httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			if (AppUtils.getContext() != null && AppUtils.getContext().cookie != null) {
				httpClient.getCookieStore().addCookie(AppUtils.getContext().cookie);
			}
			HttpResponse response = httpClient.execute(httpPost);
			retSrc = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			L.d(e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		L.d(retSrc + "");
		return retSrc;
	}
}
