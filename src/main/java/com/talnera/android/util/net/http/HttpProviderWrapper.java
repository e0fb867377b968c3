/*
 * Queues network requests by kind and runs them on background worker threads with the Apache HTTP
 * client, handing each result to the request's response callback. The single instance starts two
 * text workers, three image workers and one post worker on the first addRequest. Each worker waits
 * on its kind's shared Vector, which is both the queue and the wait/notify monitor. A worker
 * builds a GET or POST, adds login, proxy and gzip settings, and resends once after a WAP gateway
 * page, a non-200 status or an unexpected exception. stop ends text workers at once but lets image
 * and post workers drain their queues first.
 */
package com.talnera.android.util.net.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.talnera.android.R;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.util.Misc;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.net.INetProvider;
import com.talnera.android.util.net.INetRequest;
import com.talnera.android.util.net.INetResponse;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpProviderWrapper implements INetProvider {
	/**
	 * Created in the static initializer, so getInstance returns it from class loading onward.
	 */
	private static INetProvider	instance;
	private static byte[]	lock_cookie	= new byte[0];
	/**
	 * Each Vector is a request queue and also the lock that addRequest, cancel, stop and the
	 * workers synchronize and wait on.
	 */
	private Vector<INetRequest>	reqTxtVec = null;
	private Vector<INetRequest>	reqImgVec = null;
	private Vector<INetRequest>	reqPostImgVec = null;
	/**
	 * Null until checkThreads runs and again after stop, which lets the next addRequest start a
	 * fresh set of workers.
	 */
	private HttpThread []			txtThreads = null;
	private HttpThread []			imgThreads = null;
	private HttpThread 			postImgThreads = null;
	public static INetProvider getInstance() {
		return instance;
	}
	private HttpProviderWrapper() {
		reqTxtVec = new Vector<INetRequest>();
		reqImgVec = new Vector<INetRequest>();
		reqPostImgVec = new Vector<INetRequest>();
		// A JVM-wide system property read by java.net URL connections, so it reaches beyond this
		// class.
		System.setProperty("http.keepAlive", "false");
	}

	static {
		instance = new HttpProviderWrapper();	
	}
	
	/**
	 * Synchronized so two concurrent addRequest calls cannot both see a null array and start
	 * duplicate workers. Each group is checked on its own, so after stop all three groups are
	 * recreated on the next request.
	 */
	private synchronized void checkThreads() {
		if(txtThreads == null){
			txtThreads = new HttpThread[2];
			for(int i=0; i<txtThreads.length; i++){
				txtThreads[i] = new HttpThread(reqTxtVec);
				txtThreads[i].start();
			}
		}
		
		if(imgThreads == null){
			imgThreads = new HttpThread[3];
			for(int i=0; i<imgThreads.length; i++){
				imgThreads[i] = new HttpThread(reqImgVec);
				imgThreads[i].setPriority(Thread.MIN_PRIORITY);
				imgThreads[i].start();
			}
		}
		if(postImgThreads == null){
			postImgThreads = new HttpThread(reqPostImgVec);
			postImgThreads.start();
		}
	}
	
	@Override
	public void addRequest(INetRequest req, int priority) {
		// Image downloads go to the image queue, posts to the post queue, and every other type goes
		// to the text queue.
		checkThreads();
		if (INetRequest.TYPE_HTTP_DOWNLOAD_IMG == req.getType()) {
			synchronized (reqImgVec) {
				reqImgVec.addElement(req);
				reqImgVec.notify();
			}
		} else if (INetRequest.TYPE_HTTP_POST_REQUEST == req.getType()) {
			synchronized (reqPostImgVec) {
				reqPostImgVec.addElement(req);
				reqPostImgVec.notify();
			}
		} else {
			synchronized (reqTxtVec) {
				// Low priority appends and high priority puts the request at the head of the queue. Any
				// other value queues nothing.
				switch(priority){
				case INetRequest.PRIORITY_LOW_PRIORITY:
					reqTxtVec.addElement(req);
					reqTxtVec.notify();
					break;
					
				case INetRequest.PRIORITY_HIGH_PRIORITY:
					reqTxtVec.insertElementAt(req, 0);
					reqTxtVec.notify();
					break;
				}
			}
		}
	}
	/**
	 * Unlike the two-argument form, a text request here always goes to the head of the queue, so
	 * the newest one is served first.
	 */
	@Override
	public void addRequest(INetRequest req) {
		checkThreads();
		if (INetRequest.TYPE_HTTP_DOWNLOAD_IMG == req.getType()) {
			synchronized (reqImgVec) {
				reqImgVec.addElement(req);
				reqImgVec.notify();
			}
		} else if (INetRequest.TYPE_HTTP_POST_REQUEST == req.getType()) {
			synchronized (reqPostImgVec) {
				reqPostImgVec.addElement(req);
				reqPostImgVec.notify();
			}
		} else {
			synchronized (reqTxtVec) {
				reqTxtVec.insertElementAt(req, 0);
				reqTxtVec.notify();
			}
		}
	}
	/**
	 * Only drops requests still waiting; workers stay alive, and a request a worker has already
	 * taken still runs and still gets its callback.
	 */
	@Override
	public void cancel() {
		synchronized (reqImgVec) {
			reqImgVec.clear();
		}
		synchronized (reqPostImgVec) {
			reqPostImgVec.clear();
		}
		synchronized (reqTxtVec) {
			reqTxtVec.clear();
		}
	}

	/**
	 * Text workers find their queue emptied and leave when woken, since running is false and
	 * burnning stays false. Image and post workers get burnning set, so they keep taking queued
	 * work and leave only once their queue is empty. A worker busy with a request sees the flags
	 * on its next loop pass.
	 */
	@Override
	public synchronized void stop() {
		
		if(txtThreads != null){
			for(int i=0; i<txtThreads.length; i++){		
				if(txtThreads[i] != null){
					synchronized(txtThreads[i].reqVec){
						txtThreads[i].running = false;
						txtThreads[i].reqVec.clear();
						txtThreads[i].reqVec.notify();
					}
				}
			}
			txtThreads = null;
		}
		
		if(imgThreads != null){
			for(int i=0; i<imgThreads.length; i++){
				if(imgThreads[i] != null){
					synchronized(imgThreads[i].reqVec){
						imgThreads[i].running = false;
						imgThreads[i].burnning = true;
						imgThreads[i].reqVec.notify();
					}
				}
			}
			imgThreads = null;
		}
		
		if(postImgThreads != null){
			synchronized (postImgThreads.reqVec) {
				postImgThreads.running = false;
				postImgThreads.burnning = true;
				postImgThreads.reqVec.notify();
			}
			postImgThreads = null;
		}
	}

	/**
	 * One worker bound to one queue; workers of the same kind share that Vector and compete for
	 * its head.
	 */
	static class HttpThread extends Thread {
		
		private Vector<INetRequest>		reqVec = null;
		private JSONObject error = new JSONObject();
		protected boolean 				running = true;
		protected boolean 				burnning = false;
		/**
		 * Every worker starts at minimum priority with a -99 error body whose message says the
		 * server connection failed and to try again later.
		 */
		public HttpThread(Vector<INetRequest> reqVec) {
			super();
			this.reqVec = reqVec;
			this.setPriority(Thread.MIN_PRIORITY);
			try {
				error.put("result_code", "-99");
				error.put("result_msg", "连接服务器错误，请稍候再试！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// Kept across loop passes: while reconnect is true, the same request is sent again
			// instead of a new one being taken from the queue.
			INetRequest currentRequest = null;
			boolean reconnect = false;
			while (this.running || this.burnning) {
				Thread.yield();
				if(!reconnect){
					synchronized (this.reqVec) {
						if (this.reqVec.size() > 0) {
							currentRequest = this.reqVec.firstElement();
							this.reqVec.removeElementAt(0);
						} else {
							// An empty queue while draining ends the worker; clearing burnning is
							// what makes the loop condition false.
							if(this.burnning){
								this.burnning = false;
								break;
							}
							try {
								// Woken by addRequest or stop; continue re-checks the loop
								// condition and the queue from the top.
								this.reqVec.wait();
								continue;
							} catch (InterruptedException e) {
							}
						}
					}	
				}
				
	
				HttpClient httpClient = null;
				JSONObject resp = null;
				HttpRequestBase httpRequest = null;// Post
				String url_str = null;
				if (currentRequest != null) {
					url_str = currentRequest.getUrl();
					
					INetResponse currentResponse = currentRequest.getResponse();
					boolean requestSuccess = false;
					// Reported as the result code unless a 200 response carries a non-empty
					// resultCode header.
					String resultCode = "10002";
					try{
						try{
							// the error object reported on failure carries a code per request kind
							if (INetRequest.TYPE_HTTP_DOWNLOAD_IMG == currentRequest.getType()) {
								// 图片
								httpRequest = new HttpGet(url_str);
								httpRequest.addHeader("Accept", "*/*");
								JSONObject temp = new JSONObject();
								temp.put("result_code", "-90");
								error = temp;
							} else if (INetRequest.TYPE_HTTP_POST_REQUEST == currentRequest.getType()) {
								// Post
								httpRequest = new HttpPost(url_str);
								JSONObject temp = new JSONObject();
								temp.put("result_code", "-92");
								error = temp;
								httpRequest.addHeader("Content-Type", "application/json; charset=UTF-8");
								httpRequest.addHeader("Accept", "*/*");
								byte[] requestBytes = currentRequest.serialize();
								if (requestBytes != null) {
									HttpEntity entity = new ByteArrayEntity(requestBytes);
									((HttpPost) httpRequest).setEntity(entity);
								}
							} else {
								
								// 文本
								// The full URL, with its parameters, is written back into the
								// request, so a resend already has them.
								if(!reconnect) url_str = url_str + currentRequest.getParamsString();
								currentRequest.setUrl(url_str);
								httpRequest = new HttpGet(url_str);
								httpRequest.addHeader("Content-Type", "application/json; charset=UTF-8");
								httpRequest.addHeader("Accept", "*/*");
								JSONObject temp = new JSONObject();
								temp.put("result_code", "-94");
								error = temp;
							}
							
							// These requests get API and login headers and count as successful
							// only if the resultCode header is 10000 or 10001; every other request
							// is marked successful before it is sent.
							if(currentRequest.is360Request()){
								addLoginParams(httpRequest, currentRequest.isLogin());
							}else{
								requestSuccess = true;
							}
							if (currentRequest.useGzip()) {
								httpRequest.addHeader("Accept-Encoding", "gzip,deflate");
							}
							
							// Connect timeout is 30000 ms and read timeout 90000 ms, but only the
							// plain-http client gets these parameters; the https client comes from
							// SSLSocketFactoryEx without them.
							BasicHttpParams httpParameters=new BasicHttpParams(); 
							    //设置连接超时 
							HttpConnectionParams.setConnectionTimeout(httpParameters, 30000); 
							    //设置Socket超时 
							HttpConnectionParams.setSoTimeout(httpParameters, 90000);
							if(url_str.startsWith("https://")){
								httpClient = SSLSocketFactoryEx.getNewHttpClient();
							}else{
								httpClient = new DefaultHttpClient(httpParameters);
							}
							
							// On any active network other than Wi-Fi, the system default proxy
							// host and port, if a host is set, become this client's route.
							ConnectivityManager connManager = (ConnectivityManager) BaseActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
							if(connManager != null){
								NetworkInfo  ni = connManager.getActiveNetworkInfo();
								if(ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI){									
									String host = Proxy.getDefaultHost();
									if(host != null && host.length() > 0){
										int port = Proxy.getPort(BaseActivity.getInstance());
										HttpHost proxy = new HttpHost(host, port );															
										httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);	
									}
										
							    }
							}
							
							Log.i("HttpProviderWrapper", "url : "+httpRequest.getURI().toString());
							httpRequest.removeHeaders("Expect");
							HttpResponse httpResponse = httpClient.execute(httpRequest);
							Log.d("HttpProviderWrapper", "StatusCode -> "+ httpResponse.getStatusLine().getStatusCode());
							if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								String contentType = null;
								try{
									contentType = httpResponse.getFirstHeader("Content-Type").getValue();
								}catch(Exception e){
									e.printStackTrace();
								}
								// a WAP gateway page instead of the content: retry once
								if(contentType != null && 
										(contentType.startsWith("text/vnd.wap.wml") || contentType.startsWith("application/vnd.wap.wmlc"))){
									
									// The first WAP page sets reconnect and jumps to the next
									// pass, which resends the same request; a second WAP page
									// reports the error object instead.
									if(!reconnect){
										reconnect = true;
										continue;
									}
									if(currentResponse != null){
										response(currentResponse, currentRequest, error, requestSuccess, resultCode);
									}
									reconnect = false;
								}
								
								String encoding = "";
								Header header = httpResponse.getFirstHeader("Content-Encoding");
								Header code = httpResponse.getFirstHeader("resultCode");
								if (header != null) {
									encoding = header.getValue();
								}
								
								// For example, a header value of 80102 leaves requestSuccess
								// unchanged and broadcasts action_access_token_invalid to any
								// registered receiver.
								if(code != null && !TextUtils.isEmpty(code.getValue())){
									resultCode = code.getValue();
									if("10000".equals(resultCode) || "10001".equals(resultCode)){
										requestSuccess = true;
									}else if(("80102").equals(resultCode)){
										//access_token过期广播
										BaseActivity.getInstance().sendBroadcast(new Intent("action_access_token_invalid"));
									}
								}
								
								InputStream is = httpResponse.getEntity().getContent();
								
								// Decompresses only when the request asked for gzip and
								// Content-Encoding is exactly gzip; any other value leaves the
								// stream untouched.
								if (currentRequest.useGzip() && encoding.equals("gzip")) {
									is = new GZIPInputStream(is);
								}
								
								byte buf[] = Misc.toByteArray(is);
								
								// Image bytes are passed raw under the img key; other bodies are
								// parsed as JSON, which gives null when the body is not a JSON
								// object.
								if (INetRequest.TYPE_HTTP_DOWNLOAD_IMG == currentRequest.getType()) {
									resp = new JSONObject();
									// 图片
									resp.put("img", buf);
								} else {
									resp = deserialize(buf);
								}
								if(currentResponse != null){
									// After stop, only image results are still delivered while the
									// worker drains its queue; text and post results are dropped.
									if(running){
										response(currentResponse, currentRequest, resp, requestSuccess, resultCode);
									}else if (INetRequest.TYPE_HTTP_DOWNLOAD_IMG == currentRequest.getType()) {
										// 图片
										response(currentResponse, currentRequest, resp, requestSuccess, resultCode);
									}
								}
								reconnect = false;
							}else if(reconnect){
								if(currentResponse != null){
									response(currentResponse, currentRequest, error, requestSuccess, resultCode);
								}
								reconnect = false;									
							}else{
								reconnect = true;	
							}	
							
						}catch (UnknownHostException e) {
							// Host lookup failures and refused or failed connections all report
							// result_code -97 with a no-network message and show an alert, but
							// only when a callback exists. None of them resends the request.
							JSONObject ret = new JSONObject();
							try{
								ret.put("result_code", "-97");
								ret.put("result_msg", "无法连接网络");
							}catch(JSONException ex){
								ex.printStackTrace();
							}
							if(currentResponse != null){
								response(currentResponse, currentRequest, ret, requestSuccess, resultCode);
								BaseActivity.alertStatic(Misc.getStrValue(R.string.other_3));
							}
							reconnect = false;
						} catch (HttpHostConnectException e) {
							JSONObject ret = new JSONObject();
							try{
								ret.put("result_code", "-97");
								ret.put("result_msg", "无法连接网络");
							}catch(JSONException ex){
								ex.printStackTrace();
							}
							if(currentResponse != null){
								response(currentResponse, currentRequest, ret, requestSuccess, resultCode);
								BaseActivity.alertStatic(Misc.getStrValue(R.string.other_3));
							}
							reconnect = false;
						} catch (ConnectException e) {
							JSONObject ret = new JSONObject();
							try{
								ret.put("result_code", "-97");
								ret.put("result_msg", "无法连接网络");
							}catch(JSONException ex){
								ex.printStackTrace();
							}
							if(currentResponse != null){
								response(currentResponse, currentRequest, ret, requestSuccess, resultCode);
								BaseActivity.alertStatic(Misc.getStrValue(R.string.other_3));
							}
							reconnect = false;
						} catch (SSLPeerUnverifiedException e) {
							// Certificate failures report result_code -98 with a certificate-error
							// message, and no alert is shown.
							e.printStackTrace();
							JSONObject ret = new JSONObject();
							try {
								ret.put("result_code", "-98");
								ret.put("result_msg", "证书错误");
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
							if(currentResponse != null){
								response(currentResponse, currentRequest, ret, requestSuccess, resultCode);
							}
							reconnect = false;
						}catch (OutOfMemoryError e) {
							System.gc();
							return;
						} catch (Exception e) {
							e.printStackTrace();
							if(reconnect){
								if(currentResponse != null && currentRequest.getPriority() != INetRequest.PRIORITY_LOW_PRIORITY){
									response(currentResponse, currentRequest, error, requestSuccess, resultCode);
								}
								reconnect = false;
							}else{
								reconnect = true;
							}
						}
					}finally{
						
						// Runs on every exit from the try, including the continue for a WAP
						// resend, so each attempt shuts down the client it created; the next
						// attempt builds a new one.
						if(httpClient != null){
							ClientConnectionManager connMgr = httpClient.getConnectionManager(); 
						    if (connMgr != null)
						        connMgr.shutdown();
						}
					}
				}
			}
		}

	}

	/**
	 * Login requests also carry the user's access and session tokens; serveToken is the current
	 * time in milliseconds as a decimal string.
	 */
	private static void addLoginParams(HttpRequestBase httpRequest, boolean isLogin){
		if(isLogin){
			httpRequest.addHeader("accessToken", UserUtils.getAccessToken());
			httpRequest.addHeader("appId", "YOUR_APP_ID");
			httpRequest.addHeader("sessionToken", UserUtils.getSessionToken());
		}				
		httpRequest.addHeader("apiKey", "YOUR_API_KEY");
		httpRequest.addHeader("serveToken", System.currentTimeMillis()+"");		
	}
	
	/**
	 * The callback always runs first. On failure, each entry of a failures array that has a
	 * message is shown as its own alert, so two such entries give two alerts.
	 */
	private static void response(INetResponse currentResponse, INetRequest req, JSONObject obj, boolean requestSuccess, String resultCode){
		currentResponse.response(req, obj, requestSuccess, resultCode);
		if(!requestSuccess && obj != null && obj.has("failures")){
			try {
				JSONArray result_msg = obj.getJSONArray("failures");
				int length = result_msg.length();
				for(int i=0;i<length;i++){
					if(result_msg.getJSONObject(i).has("message")){
						String message = result_msg.getJSONObject(i).getString("message");
						BaseActivity.alertStatic(message);
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns null for a null buffer, a body that is not a JSON object, or a decoding failure.
	 */
	private static JSONObject deserialize(byte[] buffer) {
		JSONObject result = null;
		if (buffer != null) {
			try {
				String requestBody = new String(buffer, "UTF-8");
				// Removes the two-character text backslash-r, not carriage-return characters,
				// before parsing.
				requestBody = requestBody.replace("\\r", "");
				Log.i("HttpProviderWrapper", requestBody);
				try {
					result = new JSONObject(requestBody);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
