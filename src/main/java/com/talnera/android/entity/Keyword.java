/*
 * Carries one keyword's figures for one date: views and clicks as long counts and cost as a
 * double. It is tied to its ad group and campaign only by id strings, and its setters take any
 * value without checks.
 */
package com.talnera.android.entity;

/**
 * One row of a keyword report: a keyword's views, clicks and cost on one date.
 */
public class Keyword extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String keywordId;
	private String groupId;
	private String campaignId;
	/**
	 * Counts are longs and cost is a double, the same types as Plan's views, clicks and
	 * consumptions.
	 */
	private long views;
	private long clicks;
	private double totalCost;
	/**
	 * Kept as text, in whatever format its caller sets.
	 */
	private String date;

	public void setKeywordId(String keywordId) {
		this.keywordId = keywordId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public long getViews() {
		return views;
	}

	public void setViews(long views) {
		this.views = views;
	}

	public long getClicks() {
		return clicks;
	}

	public void setClicks(long clicks) {
		this.clicks = clicks;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
