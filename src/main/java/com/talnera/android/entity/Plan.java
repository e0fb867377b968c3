/*
 * Bundles a campaign's settings as they arrive, with dates, times, status, schedule and region as
 * text and the budget as a double, together with its views and clicks as longs and its spending as
 * a double. Each field has a plain getter and setter with no checks or defaults, so a field never
 * set reads as null or zero.
 */
package com.talnera.android.entity;

/**
 * A campaign (plan) of the client, with the views, clicks and cost summed from its keywords.
 */
public class Plan extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Zero when never set, and nothing here tells an unset budget from a real zero.
	 */
	private double budget;
	private String startDate;
	private String endDate;
	private String updateTime;
	private String addTime;
	/**
	 * In the test data this is "enable" or "pause".
	 */
	private String status;
	private String schedule;
	private String region;
	private long views;
	private long clicks;
	/**
	 * Holds whatever total the caller computes, unrounded; any rounding for display happens
	 * elsewhere.
	 */
	private double consumptions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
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

	public double getConsumptions() {
		return consumptions;
	}

	public void setConsumptions(double consumptions) {
		this.consumptions = consumptions;
	}
}
