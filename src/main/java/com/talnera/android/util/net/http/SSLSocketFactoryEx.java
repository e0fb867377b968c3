package com.talnera.android.util.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client for https requests and uploads: plain http and https with the platform's
 * certificate checks.
 */
public class SSLSocketFactoryEx {

	public static HttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}
}
