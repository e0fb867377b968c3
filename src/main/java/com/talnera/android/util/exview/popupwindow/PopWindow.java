/*
 * Wraps one lazily created PopupWindow that is focusable, closes on outside touches and can be
 * shown as a drop-down or at a location. Every method goes through getPopupWindow(), which builds
 * and configures the window on first use. Callers set content and size with buildPopWindow or
 * buildPopWindowWithMode, then call a show method. destroy(true) drops the window and its
 * listener, and the next call to any method builds a fresh window that has no content.
 */
package com.talnera.android.util.exview.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 实现下拉框的功能
 */
public class PopWindow {
	private PopupWindow popUpWindow;
	private PopUpOnTuchListener onTuchListener;
	public Context context;

	public PopWindow(Context context) {
		this.context = context;
	}
	
	/**
	 * Created once and reused; after destroy(true) clears the field, the next call creates and
	 * configures a new instance.
	 */
	private PopupWindow getPopupWindow(){
		if (popUpWindow == null) {
			popUpWindow = new PopupWindow(context);
			// 设定PopUpWindow外部可点击
			popUpWindow.setFocusable(true);
			popUpWindow.setOutsideTouchable(true);
			// 为了能够是popUpWindow能够响应点击
			popUpWindow.setBackgroundDrawable(new BitmapDrawable());
			// 构造并绑定事件监听类
			onTuchListener = new PopUpOnTuchListener();
			// The interceptor sees touches before the popup handles them; see PopUpOnTuchListener.
			popUpWindow.setTouchInterceptor(onTuchListener);
		}
		return popUpWindow;
	}
	
	//当前窗口若已被销毁，则置具真正的销毁为true
	public void destroy(boolean actuallyDestroy){
		// With false, the window is only hidden. getPopupWindow() creates a window if needed, so
		// the null check always passes.
		if (actuallyDestroy) {
			popUpWindow = null;
			onTuchListener=null;
		}else if (getPopupWindow()!=null) {
			dismiss();
		}
	}
	
	/**
	 * 在加载界面之前，先调用必须调用
	 * 
	 * @param view
	 * @param width
	 * @param height
	 */
	public final void buildPopWindow(View view,int width,int height) {
		// Must precede a show call, or the window has no content to display.
		getPopupWindow().setContentView(view);
		getPopupWindow().setWidth(width);
		getPopupWindow().setHeight(height);
	}

	public final void buildPopWindowWithMode(View view,int width,int height) {
		getPopupWindow().setContentView(view);
		getPopupWindow().setWindowLayoutMode(width,height);
	}

	/**
	 * 在anchor下方显示
	 * 
	 * @param anchor
	 */
	public final void showDropDown(View anchor) {
		getPopupWindow().showAsDropDown(anchor);
	}

	public final void showDropDown(View anchor,int offx,int offy) {
		getPopupWindow().showAsDropDown(anchor,offx,offy);
	}

	public final void show(View anchor, int gravity, int x, int y) {
		getPopupWindow().showAtLocation(anchor, gravity, x, y);
	}

	public final void dismiss() {
		// Checking isShowing first means dismissing a hidden or never-shown window does nothing,
		// apart from creating the window if it is absent.
		if (getPopupWindow().isShowing())
			getPopupWindow().dismiss();
	}

	public void setAnimationStyle(int id) {
		getPopupWindow().setAnimationStyle(id);
	}
	
	public void init() {}
	
	public boolean isAboveAnchor() {
		return getPopupWindow().isAboveAnchor();
	}
	
	public boolean isShowing() {
		return getPopupWindow().isShowing();
	}
	
	public void setHeight(int height) {
		getPopupWindow().setHeight(height);
	}
	
	public void setWidth(int width) {
		getPopupWindow().setWidth(width);
	}
	
	public int getWidth() {
		return getPopupWindow().getWidth();
	}

	public int getHeight() {
		return getPopupWindow().getHeight();
	}

	/**
	 * 在PopDown窗口以外的地方点击，关闭PopWindow窗口
	 */
	private class PopUpOnTuchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_OUTSIDE reaches here because the window is outside-touchable. Returning false
			// lets the PopupWindow still process the event.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				PopWindow.this.dismiss();
			}
			return false;
		}
	}
}
