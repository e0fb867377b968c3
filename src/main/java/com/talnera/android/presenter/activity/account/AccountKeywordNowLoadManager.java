/*
 * Loads the current account-level keyword report, with no date range, through the same
 * count-then-pages flow. The count request returns totalPage, pages 1 to totalPage are requested
 * together, and each reply is parsed and merged into listData. The listener hears onEmpty for zero
 * pages, onSuccess once the merged-page count reaches totalPage, and onError on the first failure.
 * Its fields and listener interface are separate from the date-range loader, but its static lock
 * is shared by all instances of this class.
 */
package com.talnera.android.presenter.activity.account;

import com.talnera.android.entity.Keyword;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.net.INetRequest;
import com.talnera.android.util.net.INetResponse;
import com.talnera.android.util.net.http.HttpAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountKeywordNowLoadManager {

	/**
	 * Incremented once per successful page reply, so it reaches totalPage only when every page has
	 * succeeded.
	 */
	private int page=0;
	private boolean notFailed=true;
	private List<Keyword> listData=new ArrayList<Keyword>();
	private OnLoadAccountKeywordDataListener listener;
	/**
	 * Static, so loads started from different instances of this class serialize on the same lock.
	 */
	private static byte[] lock_cookie=new byte[0];

	public AccountKeywordNowLoadManager(OnLoadAccountKeywordDataListener listener) {
		this.listener=listener;
	}

	private synchronized void addList(List<Keyword> list){
		listData.addAll(list);
		page++;
	}

	public void startLoadClientKeywordCount() {
		String urls = "https://api.e.360.cn/2.0/report/keywordNowCount?";
		try {
			// Only the level parameter is sent, with a trailing & left on the query string.
			urls += "level=" + URLEncoder.encode("account", "UTF-8") + "&";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpAPI.send360Request(urls, INetRequest.TYPE_HTTP_POST_REQUEST, new INetResponse() {

			@Override
			public void response(INetRequest req, JSONObject json, final boolean requestSuccess, String resultCode) {
				// A failed count request reports onError and stops; no page requests follow.
				if (!requestSuccess || !notFailed) {
					notFailed=false;
					if (listener!=null) listener.onError();
				} else {
					try {
						// A missing totalPage or a null json throws, and the catch below reports
						// it as onError.
						final int totalPage=json.getInt("totalPage");
						if (totalPage==0){
							if (listener!=null) {
								listener.onEmpty();
							}
						}else{
							for (int i = 1; i <= totalPage; i++) {
								UserUtils.reportKeywordNow_V2("account", null, i, new INetResponse() {
									@Override
									public void response(INetRequest req, JSONObject json, boolean requestSuccess, String resultCode) {
										// Appending, counting and comparing happen under one lock,
										// so only the response that brings page up to totalPage
										// sees them equal. A failed page reports onError once, and
										// page then never reaches totalPage.
										synchronized (lock_cookie) {
											if (requestSuccess) {
												// A parse error does not fail the page: parseJson
												// returns whatever rows it built before the error.
												List<Keyword> list = parseJson(json);
												addList(list);
												if (page==totalPage){
													// onSuccess receives the manager's own listData
													// list, not a separate list.
													if (listener!=null) listener.onSuccess(listData);
												}
											} else if (notFailed) {
												notFailed=false;
												if (listener!=null) listener.onError();
											}
										}
									}
								});
							}
						}
					}catch (Exception e){
						e.printStackTrace();
						if (listener!=null) listener.onError();
					}
				}
			}
		}, null, "", true);
	}

	/**
	 * Reads keywordList entries in order and stops at the first JSONException. The rows parsed
	 * until then are returned, possibly none.
	 */
	private List<Keyword> parseJson(JSONObject json) {
		List<Keyword> list=new ArrayList<Keyword>();
		try {
			JSONArray jsonArray = json.getJSONArray("keywordList");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Keyword keyword = new Keyword();
				keyword.setKeywordId(item.getString("keywordId"));
				keyword.setGroupId(item.getString("groupId"));
				keyword.setCampaignId(item.getString("campaignId"));
				keyword.setClicks(item.getLong("clicks"));
				keyword.setViews(item.getLong("views"));
				keyword.setTotalCost(item.getDouble("totalCost"));
				keyword.setDate(item.getString("date"));
				list.add(keyword);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public interface OnLoadAccountKeywordDataListener{
		void onError();
		void onSuccess(List<Keyword> listData);
		void onEmpty();
	}
}
