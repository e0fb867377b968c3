/*
 * Picks the HTTP proxy for the current connection: on an active non-wifi network it returns the
 * system default proxy host and port, and in every other case null, so callers can connect
 * directly.
 */
package com.talnera.android.util.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

public final class HttpProxy {
	public static HttpHost getProxyHttpHost(Context context) {
		HttpHost httpHost = null;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			String proxyHost = null;
			int proxyPort = 0;
			// Only non-wifi connections use the system default proxy
			if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
			}
			// Proxy.getDefaultHost returns null when no proxy is configured, so a non-wifi network
			// without a proxy also yields null.
			if (proxyHost != null) {
				httpHost = new HttpHost(proxyHost, proxyPort);
			}
		}
		return httpHost;
	}
}
