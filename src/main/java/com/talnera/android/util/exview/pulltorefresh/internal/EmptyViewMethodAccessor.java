/*
 * Gives implementing views two separate entry points for attaching an empty-state view.
 */
package com.talnera.android.util.exview.pulltorefresh.internal;

import android.view.View;

/**
 * Allows calling AdapterView.setEmptyView.
 */
public interface EmptyViewMethodAccessor {
	void setEmptyView(View emptyView);
	void setEmptyViewInternal(View emptyView);
}
