/*
 * Base layout that keeps a typed reference to the hosting activity and offers empty activate and
 * deactivate hooks for subclasses to override.
 */
package com.talnera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talnera.android.presenter.activity.MainActivity;

public class BaseView extends LinearLayout {
	public MainActivity mActivity = null;

	public BaseView(Context context) {
		this(context, null);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clears the flag a ViewGroup sets by default, so that onDraw runs.
		this.setWillNotDraw(false);
		// The context must be a MainActivity; any other context throws ClassCastException here.
		mActivity = (MainActivity) context;
	}

	public void onActivate() {
	}

	public void onDeactivate() {
	}
}
