/*
 * Callback that receives the finished request together with its JSON result, a success flag and a
 * message.
 */
package com.talnera.android.util.net;

import org.json.JSONObject;

public abstract interface INetResponse {
	public static final String HTML_DATA = "html";
	public static final String IMG_DATA = "img";

	public abstract void response(INetRequest request, JSONObject result,
			boolean success, String message);
}
