/*
 * Loads plan-level keyword reports for a date range in two stages. A first POST returns the page
 * count, then all pages from 1 to that count are requested at once and their replies are merged
 * into one list. The listener gets onEmpty when there are no pages, onSuccess with the merged list
 * once the number of received pages equals the count, and onError on a failed count request, a
 * failed page or an unreadable count. page and listData are never reset, so a second call on the
 * same instance keeps counting from the first load.
 */
package com.talnera.android.presenter.activity.plan;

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

public class PlanKeywordLoadManager {
	private String startDate;
	private String endDate;
	private JSONArray planIdList;
	/**
	 * Number of page replies merged so far; compared with totalPage to find the last one.
	 */
	private int page = 0;
	/**
	 * Cleared by the first failure, so later failed pages do not report onError again.
	 */
	private boolean notFailed = true;
	private List<Keyword> listData =new ArrayList<Keyword>();
	private OnLoadPlanKeywordDataListener l;
	
	public PlanKeywordLoadManager(String startDate,String endDate,JSONArray planIdList,OnLoadPlanKeywordDataListener l){
		this.l = l;
		this.startDate = startDate;
		this.endDate = endDate;
		this.planIdList = planIdList;
	}
	
	/**
	 * Synchronized on the manager, the same lock the page callback holds, so the list and the page
	 * count grow together.
	 */
	private synchronized void addList(List<Keyword> list){
		listData.addAll(list);
		page++;
	}
	
	public void startLoadClientKeywordCount(){
		String urls = "https://api.e.360.cn/2.0/report/keywordCount?";
		try {
			// Each value is URL-encoded and followed by '&'. The id list is sent as its JSON text
			// and left out when it is null or empty.
			urls = urls + "startDate=" + URLEncoder.encode(startDate, "UTF-8") + "&";
			urls = urls + "endDate=" + URLEncoder.encode(endDate, "UTF-8") + "&";
			urls = urls + "level=" + URLEncoder.encode("plan", "UTF-8") + "&";
			if (planIdList != null && planIdList.length() > 0) urls = urls + "idList=" + URLEncoder.encode(planIdList.toString(), "UTF-8") + "&";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpAPI.send360Request(urls, INetRequest.TYPE_HTTP_POST_REQUEST, new INetResponse() {
			@Override
			public void response(INetRequest req, JSONObject obj, boolean requestSuccess, String resultCode) {
				// A failed count request, or one that comes after a failure, reports onError.
				if(requestSuccess&&notFailed){
					try {
						final int totalPage = obj.getInt("totalPage");
						if(totalPage==0){
							if(l!=null)l.onEmpty();
						}else{
							// Pages are numbered from 1: with totalPage 3, pages 1, 2 and 3 are
							// requested. Only the number of replies is checked, not which pages
							// they were.
							for(int i=1;i<=totalPage;i++){
								UserUtils.reportKeyword_V2(startDate, endDate, "plan", planIdList, i, new INetResponse() {
									@Override
									public void response(INetRequest req,
											JSONObject obj,
											boolean requestSuccess,
											String resultCode) {
										// Counting and comparing happen under the manager's lock, so only the
										// reply that brings page up to totalPage sees them equal. A failed page
										// reports onError once, and page then never reaches totalPage.
										synchronized (PlanKeywordLoadManager.this) {
											if(requestSuccess){
												List<Keyword> list = parseJson(obj);
												addList(list);
												if(page==totalPage){
													if(l!=null)l.onSuccess(listData);
												}
											}else if(notFailed){
												notFailed = false;
												if(l!=null)l.onError();
											}
										}
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(l!=null)l.onError();
					}
				}else{
					notFailed = false;
					if(l!=null)l.onError();
				}
			}
		}, null, "", true); 
	}
	
	/**
	 * Builds Keyword objects from keywordList. A missing field stops parsing and returns the
	 * entries read before it, so that page still counts as received.
	 */
	private List<Keyword> parseJson(JSONObject obj){
		List<Keyword> list = new ArrayList<Keyword>();
		try {
			JSONArray jArray = obj.getJSONArray("keywordList");
			int len = jArray.length();
			for(int i=0;i<len;i++){
				JSONObject jObj = jArray.getJSONObject(i);
				Keyword k = new Keyword();
				k.setKeywordId(jObj.getString("keywordId"));
				k.setGroupId(jObj.getString("groupId"));
				k.setCampaignId(jObj.getString("campaignId"));
				k.setClicks(jObj.getLong("clicks"));
				k.setViews(jObj.getLong("views"));
				k.setTotalCost(jObj.getDouble("totalCost"));
				k.setDate(jObj.getString("date"));
				list.add(k);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public interface OnLoadPlanKeywordDataListener{
		void onSuccess(List<Keyword> list);
		void onEmpty();
		void onError();
	}
}
