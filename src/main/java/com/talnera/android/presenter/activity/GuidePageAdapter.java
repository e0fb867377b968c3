/*
 * Supplies a list of prebuilt views to a ViewPager, adding and removing each page view directly in
 * the pager and keeping no saved state.
 */
package com.talnera.android.presenter.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePageAdapter extends PagerAdapter {
	List<View> pageViews = new ArrayList<View>();
	/**
	 * A null list is ignored, so pageViews is never null. A non-null list replaces the current one
	 * by reference.
	 */
	public void setData(ArrayList<View> pageViews){
		if(pageViews != null){
			this.pageViews = pageViews;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if(object != null){
			((ViewPager)container).removeView((View)object);
		}
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A position past the end of the list yields null, which destroyItem then skips.
		if(pageViews.size() <= position){
			return null;
		}
		((ViewPager) container).addView(pageViews.get(position), 0);
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void startUpdate(View container) {
		
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page be destroyed and rebuilt on notifyDataSetChanged, so
		// views supplied by setData are shown after that call.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
