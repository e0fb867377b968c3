/*
 * Describes one network request as a bundle of settings: URL, type code, string form parameters,
 * priority, gzip flag, the callback that receives the result, a callback sign string, and flags
 * for login and is360Request. Each value has a setter and a matching getter, so a caller fills the
 * request and a provider reads it back.
 */
package com.talnera.android.util.net;

import java.util.Map;

public abstract interface INetRequest {
	/**
	 * Type codes for setType: 0 and 1 select GET or POST, and 2 selects an image download.
	 */
	public static final int TYPE_HTTP_GET_REQUEST = 0;
	public static final int TYPE_HTTP_POST_REQUEST = 1;
	public static final int TYPE_HTTP_DOWNLOAD_IMG = 2;
	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	/**
	 * Values for setPriority, where 1 is higher than 0.
	 */
	public static final int PRIORITY_LOW_PRIORITY = 0;
	public static final int PRIORITY_HIGH_PRIORITY = 1;

	public abstract String getUrl();

	public abstract void setUrl(String url);

	public abstract void setType(int type);

	public abstract int getType();

	public abstract void setData(Map<String, String> data);

	public abstract Map<String, String> getData();

	public abstract void setPriority(int priority);

	public abstract int getPriority();

	public abstract void setResponse(INetResponse response);

	public abstract INetResponse getResponse();

	/**
	 * Returns the request as raw bytes; the encoding is left to the implementation.
	 */
	public abstract byte[] serialize();

	public abstract void setUseGzip(boolean useGzip);

	public abstract boolean useGzip();

	public abstract String getParamsString();

	public abstract void setCallbackSign(String callbackSign);

	public abstract String getCallbackSign();

	public abstract void setIs360Request(boolean is360Request);

	public abstract boolean is360Request();

	public abstract void setLogin(boolean login);

	public abstract boolean isLogin();
}
