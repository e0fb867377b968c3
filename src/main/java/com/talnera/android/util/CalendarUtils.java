package com.talnera.android.util;

import java.util.Calendar;

/**
 * Day boundaries for the account tab's week and month ranges.
 */
public class CalendarUtils {

	/**
	 * Midnight of the first of the seven days that end on the given day: for the 16th, the 10th.
	 */
	public static long get7daysAgoStart(long time) {
		Calendar calendar = dayStart(time);
		calendar.add(Calendar.DAY_OF_MONTH, -6);
		return calendar.getTimeInMillis();
	}

	/**
	 * Midnight of the first day of the given day's month.
	 */
	public static long getMonthStart(long time) {
		Calendar calendar = dayStart(time);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	private static Calendar dayStart(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
