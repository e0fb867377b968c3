/*
 * Declares setters that let callers replace the labels, loading drawable, last-updated text and
 * typeface of a pull-to-refresh loading indicator.
 */
package com.talnera.android.util.exview.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);
	void setReleaseLabel(CharSequence releaseLabel);
	void setRefreshingLabel(CharSequence refreshingLabel);
	void setLoadingDrawable(Drawable drawable);
	void setLastUpdatedLabel(CharSequence label);
	void setTextTypeface(Typeface tf);
}
