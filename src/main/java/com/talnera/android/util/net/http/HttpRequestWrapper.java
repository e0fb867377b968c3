package com.talnera.android.util.net.http;

import com.talnera.android.util.net.INetRequest;
import com.talnera.android.util.net.INetResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request as HttpAPI builds it and HttpProviderWrapper sends it. The data goes into the query
 * string of a GET and, as JSON, into the body of a POST.
 */
public class HttpRequestWrapper implements INetRequest {

	private String url;
	private int type = TYPE_HTTP_GET_REQUEST;
	private Map<String, String> data;
	private int priority = PRIORITY_HIGH_PRIORITY;
	private INetResponse response;
	private boolean useGzip = false;
	private String callbackSign;
	private boolean is360Request = true;
	private boolean login = false;

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setData(Map<String, String> data) {
		this.data = data;
	}

	@Override
	public Map<String, String> getData() {
		return data;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setResponse(INetResponse response) {
		this.response = response;
	}

	@Override
	public INetResponse getResponse() {
		return response;
	}

	/**
	 * The data as a JSON object in UTF-8, or null when there is none, so the POST has no body.
	 */
	@Override
	public byte[] serialize() {
		if (data == null || data.isEmpty()) return null;
		try {
			return new JSONObject(data).toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void setUseGzip(boolean useGzip) {
		this.useGzip = useGzip;
	}

	@Override
	public boolean useGzip() {
		return useGzip;
	}

	/**
	 * The data as "&name=value" pairs, URL-encoded, to follow the URL's own query; "" when there
	 * is none.
	 */
	@Override
	public String getParamsString() {
		StringBuilder params = new StringBuilder();
		if (data != null) {
			try {
				for (Map.Entry<String, String> entry : data.entrySet()) {
					params.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return params.toString();
	}

	@Override
	public void setCallbackSign(String callbackSign) {
		this.callbackSign = callbackSign;
	}

	@Override
	public String getCallbackSign() {
		return callbackSign;
	}

	@Override
	public void setIs360Request(boolean is360Request) {
		this.is360Request = is360Request;
	}

	@Override
	public boolean is360Request() {
		return is360Request;
	}

	@Override
	public void setLogin(boolean login) {
		this.login = login;
	}

	@Override
	public boolean isLogin() {
		return login;
	}
}
