/*
 * A horizontal scroll view that reports whether the user is touching it through the static flag
 * MainView.isTouchDomainView. Down and move events set the flag; any other action and any fling
 * clear it. Both the intercept path and the touch path update the flag, so it is tracked whether
 * an event goes to a child or is handled here.
 */
package com.talnera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class DomainHorizontalScrollView extends HorizontalScrollView {

	public DomainHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DomainHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DomainHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	/**
	 * Shared by all three constructors and empty.
	 */
	private void init() {
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
		if (MainView.isTouchDomainView) {
			MainView.isTouchDomainView = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Uses getAction rather than getActionMasked, so pointer actions from a second finger fall
		// to default and clear the flag.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			MainView.isTouchDomainView = true;
			break;
		default:
			MainView.isTouchDomainView = false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			MainView.isTouchDomainView = true;
			break;
		default:
			MainView.isTouchDomainView = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

}
