/*
 * A full-screen popup that dims the screen and slides up a scrollable menu from the bottom: a
 * title, then one button per item. Subclasses supply the title and items through getTitle() and
 * getItems(), which init() calls from the constructor while building the views once.
 * showAtBottom() shows the window and plays the slide-in animation. dismiss() is overridden to
 * play only the slide-out animation; the window really closes through super.dismiss() when that
 * animation ends. Taps outside the menu and the back key both lead to dismiss().
 */
package com.talnera.android.util.exview.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.util.Misc;

import java.util.ArrayList;
import java.util.List;

public abstract class BottomMenu extends PopupWindow{
	private Activity mActivity;
	private CustomRelativeLayout parantLayout;
	/**
	 * 自定义菜单所在的容器
	 */
	private ScrollView mMenuView;
	
	/**
	 * Filled once in init(); adding to it afterwards creates no buttons.
	 */
	private List<MenuItem> item_list=new ArrayList<MenuItem>();
	
	private Animation downOutAnim;
	private Animation upInAnim;
	private Animation alphaIn;
	private Animation alphaOut;
	
	private Resources resources;
	
	public BottomMenu(Activity activity) {
		this(activity,null,0);
	}
	
	public BottomMenu(Activity activity,AttributeSet attrs) {
		this(activity,attrs,0);
	}

	public BottomMenu(Activity activity,AttributeSet attrs, int defStyle) {
		super(activity,attrs,defStyle);
		mActivity=activity;
		init();
	}
	
	private void init(){
		resources=mActivity.getResources();
		// Both slide animations use this duration.
		long duration = resources.getInteger(R.integer.popup_window_animation_duration);
		
		// Moves from 0 to 100% of the menu's own height downward, sliding it off the bottom;
		// upInAnim runs the reverse.
		downOutAnim = new TranslateAnimation  
	            (Animation.ABSOLUTE,0,
	                Animation.ABSOLUTE,0,  
	                Animation.RELATIVE_TO_SELF, 0,  
	                Animation.RELATIVE_TO_SELF, 1);
		upInAnim = new TranslateAnimation  
	            (Animation.ABSOLUTE,0,
	                Animation.ABSOLUTE,0,  
	                Animation.RELATIVE_TO_SELF, 1,  
	                Animation.RELATIVE_TO_SELF, 0);

		downOutAnim.setDuration(duration);
		// The actual close happens here, which is what lets the overridden dismiss() animate
		// first.
		downOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				BottomMenu.super.dismiss();
			}
		});
		
		upInAnim.setDuration(duration);
		//设置点击外面消失
		this.setFocusable(true);
		//设置弹出window的根布局为可touch的
		parantLayout = new CustomRelativeLayout(mActivity);
		parantLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A key press while the menu is showing starts the slide-out; returning false lets the
		// event keep propagating.
		parantLayout.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && BottomMenu.this.isShowing()) {
					dismiss();
				}
				return false;
			}
		});
		//设置半透明背景遮挡其他地方
		parantLayout.setBackgroundColor(0xb0000000);
		
		mMenuView = new ScrollView(mActivity);
		mMenuView.setBackgroundResource(R.drawable.bottom_menu_bg);
		// Gives the layout the view whose bounds decide whether a touch counts as inside the menu.
		parantLayout.setChildView(mMenuView);
		
		mMenuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout content = new LinearLayout(mActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(Misc.dip2px(20), Misc.dip2px(15), Misc.dip2px(20), Misc.dip2px(15));
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// This runs inside BottomMenu's constructor, before the subclass's field initialisers and
		// constructor body. Subclass getTitle and getItems therefore must not rely on the
		// subclass's own fields.
		content.addView(createTitleTextView(getTitle()));
		ArrayList<MenuItem> list = getItems();
		// A null item list yields a menu with only the title.
		if (list != null) {
			item_list.addAll(list);
		}
		for (MenuItem item : item_list) {
			content.addView(createButtonView(item));
		}
		mMenuView.addView(content);
		parantLayout.addView(mMenuView);
		//设置弹出菜单的位置
		parantLayout.setGravity(Gravity.BOTTOM);
		this.setContentView(parantLayout);
		//设置宽度为全屏
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置高度为全屏
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置动画效果
		this.setAnimationStyle(R.style.bottom_menu_animation);
	}
	
	public abstract ArrayList<MenuItem> getItems();
	
	public abstract String getTitle();
	
	private TextView createTitleTextView(String title) {
		TextView titleTv = new TextView(mActivity);
		titleTv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleTv.getPaint().setTextSize(resources.getDimension(R.dimen.font_size_medium));
		titleTv.setText(title);
		titleTv.setPadding(0, Misc.dip2px(10), 0, Misc.dip2px(10));
		titleTv.setTextColor(resources.getColor(R.color.black));
		titleTv.setGravity(Gravity.CENTER);
		return titleTv;
	}
	
	private TextView createButtonView(MenuItem item) {
		TextView titleButton = new TextView(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.more_item_height));
		lp.bottomMargin = Misc.dip2px(10);
		lp.topMargin = Misc.dip2px(10);
		titleButton.setLayoutParams(lp);
		titleButton.getPaint().setTextSize(resources.getDimension(R.dimen.font_size_medium));
		titleButton.setText(item.getTitle());
		titleButton.setGravity(Gravity.CENTER);
		titleButton.setSingleLine(true);
		titleButton.setEllipsize(TextUtils.TruncateAt.END);
		titleButton.setOnClickListener(item.getOnclickListener());
		// Red gets a red background with white text. Gray and unknown types get the grey style.
		// Disabled gets no background or text colour but keeps its click listener.
		switch (item.getType()) {
		case MenuItem.MENU_TYPE_GRAY:
			titleButton.setBackgroundResource(R.drawable.grey_button);
			titleButton.setTextColor(resources.getColor(R.color.black));
			break;
		case MenuItem.MENU_TYPE_DISABLE:
			
			break;
		case MenuItem.MENU_TYPE_RED:
			titleButton.setBackgroundResource(R.drawable.red_button);
			titleButton.setTextColor(resources.getColor(R.color.white));
			break;
		default:
			titleButton.setBackgroundResource(R.drawable.grey_button);
			titleButton.setTextColor(resources.getColor(R.color.black));
			break;
		}
		return titleButton;
	}
	
	public void showAtBottom(){
		// Anchors to the first child of the activity's content frame, so the activity's content
		// view must already be set.
		this.showAtLocation(((ViewGroup)mActivity.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The window is shown first, so the menu slides up inside the overlay that is already
		// visible.
		mMenuView.clearAnimation();
		mMenuView.startAnimation(upInAnim);
	}
	
	@Override
	public void dismiss(){
		// Only starts the slide-out; the window stays open until downOutAnim ends and its listener
		// calls super.dismiss().
		mMenuView.clearAnimation();
		mMenuView.startAnimation(downOutAnim);
	}
	
	
	public static class MenuItem{
		
		/**
		 * Overwritten by the only constructor, so an item never keeps this default.
		 */
		private int type=MENU_TYPE_GRAY;
		
		public final static int MENU_TYPE_GRAY=0;
		public final static int MENU_TYPE_RED=1;
		public final static int MENU_TYPE_DISABLE=2;
		
		private String title;
		private View.OnClickListener l;
		
		public MenuItem(int type,String title,View.OnClickListener l){
			this.type=type;
			this.title=title;
			this.l=l;
		}
		public int getType() {
			return type;
		}
		public String getTitle() {
			return title;
		}
		public View.OnClickListener getOnclickListener() {
			return l;
		}
	}
	
	/**
	 * Full-screen root of the popup. It turns a tap outside childView into dismiss() and handles
	 * the back key.
	 */
	class CustomRelativeLayout extends RelativeLayout{
		private ScrollView childView;
		
		/**
		 * Set on each ACTION_DOWN. True means the press began inside the menu, so the matching
		 * ACTION_UP does not dismiss.
		 */
		private boolean isClickContent=false;
		
		private CustomRelativeLayout(Context context) {
			this(context, null);
		}
		
		private CustomRelativeLayout(Context context, AttributeSet attrs) {
			this(context, attrs,0);
		}

		private CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			if (childView==null)
				return super.onInterceptTouchEvent(event);
			boolean flag=false;
			int action=event.getAction();
			int[] location = new int[2];
			int x=(int)event.getRawX();//屏幕坐标，与getLocationOnScreen相同
			int y=(int)event.getRawY();
			int w=childView.getWidth();
			int h=childView.getHeight();
			// Example: with the menu on screen at y 1200 and 600 px tall, a press at y 1000 is
			// outside. This returns true, so the rest of the gesture comes to onTouchEvent here
			// instead of the menu. A press at y 1500 goes to the menu. Points exactly on the edge
			// count as outside.
			if (action == MotionEvent.ACTION_DOWN) {
				childView.getLocationOnScreen(location);
				if(x>location[0]&&x<location[0]+w&&y>location[1]&&y<location[1]+h){
					isClickContent=true;
				}else{
					isClickContent=false;
					flag=true;
				}
			} else {
				flag=super.onInterceptTouchEvent(event);
			}
			return flag;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (childView == null) {
				return super.onTouchEvent(event);
			}
			boolean f = false;
			int action = event.getAction();
			int[] location = new int[2];
			int x = (int) event.getX();// 相对于父容器
			int y = (int) event.getY();
			int w = childView.getWidth();
			int h = childView.getHeight();
			// Only the release of a press that began outside can dismiss. The check compares
			// coordinates relative to this layout against the menu's on-screen position, with
			// edges counting as outside.
			if (action == MotionEvent.ACTION_UP && !isClickContent) {
				childView.getLocationOnScreen(location);
				if (x <= location[0] || x >= location[0] + w || y <= location[1]
						|| y >= location[1] + h) {
					dismiss();
					f = true;
				}
			} else {
				f = super.onTouchEvent(event);
			}
			return f;
		}
		
		public void setChildView(ScrollView childView) {
			this.childView = childView;
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean flag=false;
			// Handles every back-key event, down or up, while the menu is showing; other keys go
			// on to normal dispatch.
			if (event.getKeyCode() ==KeyEvent.KEYCODE_BACK && BottomMenu.this.isShowing()) {
				dismiss();
				flag=true;
			}else{
				flag=super.dispatchKeyEvent(event);
			}
			return flag;
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag=false;
			if (event.getKeyCode() ==KeyEvent.KEYCODE_BACK && BottomMenu.this.isShowing()) {
				dismiss();
				flag=true;
			}else{
				flag=super.onKeyDown(keyCode, event);
			}
			return flag;
		}
	}
}
