/*
 * Sorts a list of plans in place by the type given to the constructor. The default type orders by
 * status and then by name using Chinese-locale collation. The other six types order by views,
 * clicks or consumptions, ascending or descending. A type that matches no constant leaves the list
 * unchanged.
 */
package com.talnera.android.presenter.activity.plan;

import com.talnera.android.entity.Plan;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlanSortManager {
	public static final int SORT_TYPE_DEFAULT = 1;
	public static final int SORT_TYPE_VIEWS_ASC = 2;
	public static final int SORT_TYPE_VIEWS_DESC = 3;
	public static final int SORT_TYPE_CLICK_ASC = 4;
	public static final int SORT_TYPE_CLICK_DESC = 5;
	public static final int SORT_TYPE_COST_ASC = 6;
	public static final int SORT_TYPE_COST_DESC = 7;
	
	/**
	 * The constructor overwrites this, and any int is accepted.
	 */
	private int type = 0;
	
	public PlanSortManager(int type){
		this.type = type;
	}
	
	public void sort(List<Plan> list){
		switch(type){
			case SORT_TYPE_DEFAULT:
				// The Collator compares names by that locale's rules instead of raw char values.
				// Status is compared first, so plans are grouped by status, with names ordered
				// inside each group.
				final Collator collator = Collator.getInstance(Locale.CHINA);
				Collections.sort(list,new Comparator<Plan>() {

					@Override
					public int compare(Plan plan1, Plan plan2) {
						int result = plan1.getStatus().compareTo(plan2.getStatus());
						if (result!=0) {
							return result;
						} else {
							return collator.compare(plan1.getName(),plan2.getName());
						}
					}
				});
				break;
			case SORT_TYPE_VIEWS_ASC:
				Collections.sort(list,new Comparator<Plan>() {

					@Override
					public int compare(Plan plan1, Plan plan2) {
						long a = plan1.getViews();
						long b = plan2.getViews();
						// Returning -1, 0 or 1 avoids casting a long difference to int, which
						// could overflow and flip the sign. Smaller values come first. Ties return 0,
						// and Collections.sort is stable, so equal plans keep their earlier order.
						return a > b ? 1 : (a == b ? 0 : -1);
					}
				});
				break;
			case SORT_TYPE_VIEWS_DESC:
				Collections.sort(list,new Comparator<Plan>() {

					@Override
					public int compare(Plan plan1, Plan plan2) {
						long a = plan1.getViews();
						long b = plan2.getViews();
						// Reversed signs put larger values first; e.g. views 5, 9, 7 become 9, 7,
						// 5.
						return a > b ? -1 : (a == b ? 0 : 1);
					}
				});
				break;
			case SORT_TYPE_CLICK_ASC:
				Collections.sort(list,new Comparator<Plan>() {

					@Override
					public int compare(Plan plan1, Plan plan2) {
						long a = plan1.getClicks();
						long b = plan2.getClicks();
						// Same three-way pattern on clicks: clicks 4, 1, 3 become 1, 3, 4.
						return a > b ? 1 : (a == b ? 0 : -1);
					}
				});
				break;
			case SORT_TYPE_CLICK_DESC:
				Collections.sort(list,new Comparator<Plan>() {

					@Override
					public int compare(Plan plan1, Plan plan2) {
						long a = plan1.getClicks();
						long b = plan2.getClicks();
						return a > b ? -1 : (a == b ? 0 : 1);
					}
				});
				break;
			case SORT_TYPE_COST_ASC:
				Collections.sort(list,new Comparator<Plan>() {

					@Override
					public int compare(Plan plan1, Plan plan2) {
						double a = plan1.getConsumptions();
						double b = plan2.getConsumptions();
						// Consumptions are doubles compared directly: 2.0, 0.5, 1.25 become 0.5,
						// 1.25, 2.0.
						return a > b ? 1 : (a == b ? 0 : -1);
					}
				});
				break;
			case SORT_TYPE_COST_DESC:
				Collections.sort(list,new Comparator<Plan>() {

					@Override
					public int compare(Plan plan1, Plan plan2) {
						double a = plan1.getConsumptions();
						double b = plan2.getConsumptions();
						// Largest cost first; equal costs keep their earlier order, since
						// Collections.sort is stable.
						return a > b ? -1 : (a == b ? 0 : 1);
					}
				});
				break;
		}
	}
}
