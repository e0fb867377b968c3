/*
 * Builds request wrappers for two kinds of API calls and hands them to the shared
 * HttpProviderWrapper singleton, which later reports the result to the given INetResponse.
 * send360Request and sendAGRequest differ only in the flags they set: the first marks the request
 * as is360Request and carries a login flag, the second clears is360Request and leaves login unset.
 * Both append format=json and go through sendRequest, which attaches the callback and sign before
 * queueing. The class also posts form fields plus one optional file synchronously and checks
 * whether a network is up.
 */
package com.talnera.android.util.net.http;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.util.net.INetResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class HttpAPI {

	/**
	 * Queues the request and returns at once; the result arrives through response, not a return
	 * value. callbackSign is stored on the request, which the callback receives back.
	 */
	public static void send360Request(String url, int type,
			INetResponse response, Map<String, String> params,
			String callbackSign, boolean isLogin) {
		// url is concatenated as-is, so it must already end in '?' or '&', e.g. "a/b?" becomes
		// "a/b?format=json". The system property talnera.api.host points the API elsewhere.
		String httpUrl = url.replace("https://api.e.360.cn", System.getProperty("talnera.api.host", "https://api.e.360.cn")) + "format=json";
		HttpRequestWrapper requestParam = new HttpRequestWrapper();
		requestParam.setUrl(httpUrl);
		requestParam.setData(params);
		requestParam.setType(type);
		requestParam.setLogin(isLogin);
		requestParam.setIs360Request(true);
		sendRequest(requestParam, response, callbackSign);
	}

	public static void sendAGRequest(String url, int type,
			INetResponse response, Map<String, String> params,
			String callbackSign) {
		// Same URL rule as send360Request: url must already end in '?' or '&', but here the host
		// is never rewritten.
		String httpUrl = url + "format=json";
		HttpRequestWrapper requestParam = new HttpRequestWrapper();
		requestParam.setUrl(httpUrl);
		requestParam.setData(params);
		requestParam.setType(type);
		requestParam.setIs360Request(false);
		sendRequest(requestParam, response, callbackSign);
	}

	/**
	 * Response and sign are set before the request is queued, so the provider never receives a
	 * request without its callback.
	 */
	private static void sendRequest(HttpRequestWrapper requestParam,
			INetResponse response, String callbackSign) {
		requestParam.setResponse(response);
		requestParam.setCallbackSign(callbackSign);

		HttpProviderWrapper.getInstance().addRequest(requestParam);
	}

	/**
	 * Blocks until the server replies, so on Android it must run off the main thread. Returns the
	 * response body as a string, or an empty string when the request throws a protocol or I/O
	 * error.
	 */
	public static String postWithImage(Map<String, String> param,
			String fileKey, String filePath, String url) {
		String jsonStr = "";
		MultipartEntity mpEntity = new MultipartEntity();
		Charset charset = Charset.forName("UTF-8");

		// Each map entry becomes a UTF-8 text part named by its key; a null or empty map adds no
		// text parts.
		if (param != null && !param.isEmpty()) {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				StringBody stringBody = null;
				try {
					stringBody = new StringBody(entry.getValue(), charset);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				mpEntity.addPart(entry.getKey(), stringBody);
			}
		}

		// The file part is added only when filePath is non-empty, under the name fileKey; for
		// example fileKey "image" with "/sdcard/a.jpg" sends that file as the part "image".
		if (!TextUtils.isEmpty(filePath)) {
			FileBody frontfileBody = new FileBody(new File(filePath));
			mpEntity.addPart(fileKey, frontfileBody);
		}

		HttpPost postMethod = new HttpPost(url);
		postMethod.addHeader("charset", "UTF-8");

		postMethod.setEntity(mpEntity);
		HttpClient netClient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			HttpResponse response = netClient.execute(postMethod);
			// Reads the whole entity into a string using the charset the entity declares, or
			// ISO-8859-1 when it declares none.
			jsonStr = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

	/**
	 * Returns true only when there is an active network and it reports isAvailable; no
	 * ConnectivityManager or no active network gives false. BaseActivity.getInstance() must return
	 * a live context here.
	 */
	public static boolean isNetworkAvailable() {
		boolean netWorkFlag = false;
		ConnectivityManager connectivity = (ConnectivityManager) BaseActivity
				.getInstance().getSystemService(
						android.content.Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
				netWorkFlag = true;
		}
		return netWorkFlag;
	}
}
