/*
 * Gives activities a shared screen frame with a title bar, a content area and a loading spinner.
 * onCreate inflates R.layout.base and fills the content area with the layout whose resource name
 * equals the subclass's simple name in lower case. The title-bar helpers look up views inside that
 * frame, so they work only after onCreate has run. The spinner is shown and hidden by name through
 * a Handler that keeps a map of open names, so it stays visible until the last name is dismissed.
 * A static weak reference to the latest created or resumed activity backs the static context
 * lookups and toasts.
 */
package com.talnera.android.presenter.activity.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnera.android.R;
import com.talnera.android.presenter.activity.LauncherActivity;
import com.talnera.android.util.Misc;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends FragmentActivity{
	/**
	 * Set to the contentFrame view group in initActivityView; null until onCreate runs.
	 */
	private ViewGroup container;
	public ViewGroup getContainer(){return container;}
	
	/**
	 * Weak, so a finished activity can still be garbage collected; setInstance replaces it and
	 * clearInstance nulls it.
	 */
	private static WeakReference<Activity> instanceRef = null;
	private Animation animation;
	
	/**
	 * Message codes for dialogHandler; both messages carry the loading name in msg.obj.
	 */
	private static final int MESSAGE_SHOW_BASE_LOADING=10000;
	private static final int MESSAGE_DISMISS_BASE_LOADING=10001;
	/**
	 * Names of loads now showing; the spinner is visible while this map is non-empty. The public
	 * calls and the handler all lock on this map.
	 */
	private Map<String, Boolean> loadingMap = new HashMap<String, Boolean>();
	
	private ImageView baseLoadingView;//自定义读取框
	/**
	 * Must run after setContentView; it hides the spinner and forgets any names, so a new screen
	 * starts with no load pending.
	 */
	private void initLoadingView(){
		baseLoadingView = (ImageView)findViewById(R.id.base_loading_view);
		baseLoadingView.clearAnimation();
		baseLoadingView.setVisibility(View.GONE);
		loadingMap.clear();
	}
	
	/**
	 * Posts a message instead of touching views, so it can be called from any thread; a null or
	 * empty name is ignored. Example: showing "a" and then "b" puts both names in the map but
	 * starts the animation once.
	 */
	public void showBaseLoading(String dialogName){
		synchronized (loadingMap) {
			if(!TextUtils.isEmpty(dialogName)){
				dialogHandler.obtainMessage(MESSAGE_SHOW_BASE_LOADING, dialogName).sendToTarget();
			}
		}
	}; 
	/**
	 * Example: after "a" and "b" are shown, dismissing "a" keeps the spinner and dismissing "b"
	 * hides it. Dismissing a name that was never shown changes nothing.
	 */
	public void dismissBaseLoading(String dialogName){
		synchronized (loadingMap) {
			if(!TextUtils.isEmpty(dialogName)){
				dialogHandler.obtainMessage(MESSAGE_DISMISS_BASE_LOADING, dialogName).sendToTarget();
			}
		}
	}; 
	/**
	 * 处理弹出动画的handler.
	 */
	private Handler dialogHandler = new Handler() {

		// The handler was created with the activity, so it runs on that thread's looper and can
		// change views here.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			synchronized (loadingMap) {
				String dialogName = (String) msg.obj;
				switch (msg.what) {
				case MESSAGE_SHOW_BASE_LOADING:{
					loadingMap.put(dialogName, true);
					// The animation starts only on the change from GONE to VISIBLE, so a second
					// name does not restart it; a repeated name just overwrites its entry.
					if(baseLoadingView.getVisibility()==View.GONE){
						baseLoadingView.setVisibility(View.VISIBLE);
						baseLoadingView.startAnimation(getAnimation());
					}
					
					break;
				}
				case MESSAGE_DISMISS_BASE_LOADING:
					// Only a name that is present and marked true is counted, so a stray or
					// repeated dismiss leaves the spinner as it is.
					if(loadingMap.containsKey(dialogName)&&loadingMap.get(dialogName)){
						loadingMap.remove(msg.obj);
						if(loadingMap.isEmpty()){
							if(baseLoadingView.getVisibility()==View.VISIBLE){
								baseLoadingView.clearAnimation();
								baseLoadingView.setVisibility(View.GONE);
							}
						}
					}
					break;
				}
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base);
		
		// The title frame, the content frame and the spinner all come from R.layout.base, so they
		// can only be found after setContentView.
		initTitleBar();
		initActivityView(null);
		initLoadingView();
		setInstance(this);
	}
	
	/**
	 * Loaded on first use and reused for every later show.
	 */
	private Animation getAnimation(){
		if(animation==null){
    		animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
    	} 
		return animation;
	}
	
	/**
	 * 缓存Activity的实例（弱引用，避免泄漏）.
	 * 
	 * @param Activity
	 * @return: void
	 */
	public static void setInstance(final Activity instance) {
		// Also registers the activity in LauncherActivity.taskStack, keyed by its task id.
		instanceRef = new WeakReference<Activity>(instance);
		LauncherActivity.taskStack.put(instance.getTaskId(), new WeakReference<Activity>(instance));
	}
	
	
	/**
	 * The default left button closes the activity; setTitleBar replaces this whole layout, and
	 * that close handler goes with it.
	 */
	private void initTitleBar(){
		FrameLayout titleBar = (FrameLayout) findViewById(R.id.titleBarFrame);
		titleBar.addView(Misc.inflate(this, R.layout.window_title_bar));
		titleBar.findViewById(R.id.window_title_bar_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void setShowTitleBar(boolean isShow) {
		if (isShow) findViewById(R.id.titleBarFrame).setVisibility(View.VISIBLE);
		else findViewById(R.id.titleBarFrame).setVisibility(View.GONE);
	}
	
	public static Activity getActivity() {
		Activity result = null;
		// Returns null when nothing is stored or the activity has been collected.
		if (instanceRef != null && instanceRef.get() != null) result = instanceRef.get();
		return result;
	}
	
	public static Context getInstance() {
		// Falls back to BaseApplication.getContext() when no live activity is held.
		return (instanceRef != null && instanceRef.get() != null) ? instanceRef.get() : BaseApplication.getContext();
	}
	
	/**
	 * 弹出toast.
	 * 
	 * @param String
	 * @return: void
	 */
	public static void alertStatic(String text) {
		// The toast appears on whichever activity was last created or resumed; if none is held,
		// nothing is shown.
		Activity activity = BaseActivity.getActivity();
		BaseActivity.alert2(text, activity);
	}
	private static void alert2(final String text,final Activity activity) {
		if (activity != null && !TextUtils.isEmpty(text)) {
			// runOnUiThread lets callers on any thread show the toast.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}
	
	/**
	 * 设置标题栏布局（默认布局 + 自定义）.
	 * 
	 * @param int
	 * @return: void
	 */
	public void setTitleBar(int layId) {
		View view = Misc.inflate(this, layId);
		setTitleBar(view);
	}
	
	/**
	 * 设置标题栏布局（用给定的View补充标题栏布局）.
	 * 
	 * @param View
	 * @return: void
	 */
	public void setTitleBar(View titleView) {
		((FrameLayout) findViewById(R.id.titleBarFrame)).removeAllViews();
		// Fills the frame in both directions. After this, setTitle does nothing unless the new
		// view contains window_title_bar_text, and the button helpers need their own ids present.
		titleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 	FrameLayout.LayoutParams.FILL_PARENT));
		((FrameLayout) findViewById(R.id.titleBarFrame)).addView(titleView);
	}
	
	/**
	 * 设置标题栏text.
	 * 
	 * @param String
	 * @return: void
	 */
	public void setTitle(String title) {
		View titleView = findViewById(R.id.window_title_bar_text);
		if (titleView != null) ((TextView) titleView).setText(title);
	}
	
	/**
	 * 设置标题栏text.
	 * 
	 * @param int
	 * @return: void
	 */
	@Override
	public void setTitle(int strId) {
		setTitle(Misc.getStrValue(strId));
	}
	
	/**
	 * 显示/隐藏TitleBar右边按钮.
	 * 
	 * @param Visibility
	 * @return: void
	 */
	public void setRightButtonVisibility(int visibility) {
		// Any value other than VISIBLE, including GONE, becomes INVISIBLE, so the button keeps its
		// space in the bar.
		if (visibility != View.VISIBLE) findViewById(R.id.window_title_bar_right_btn).setVisibility(View.INVISIBLE);
		else findViewById(R.id.window_title_bar_right_btn).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置TitleBar右边按钮背景图片（一般用于设置图标）.
	 * 
	 * @param int (res id)
	 * @return: void
	 */
	public void setRightButtonBackground(int resId) {
		// Giving the button an icon, a listener or text also makes it visible.
		findViewById(R.id.window_title_bar_right_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.window_title_bar_right_btn_image).setBackgroundResource(resId);
	}
	
	/**
	 * 设置TitleBar右边按钮的点击响应事件.
	 * 
	 * @param OnClickListener
	 * @return: void
	 */
	public void setRightButtonOnClickListener(View.OnClickListener l) {
		findViewById(R.id.window_title_bar_right_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.window_title_bar_right_btn).setOnClickListener(l);
	}
	
	/**
	 * 设置TitleBar右边按钮的显示text.
	 * 
	 * @param CharSequence
	 * @return: void
	 */
	public void setRightButtonText(CharSequence text) {
		findViewById(R.id.window_title_bar_right_btn).setVisibility(View.VISIBLE);
		TextView textView = (TextView)findViewById(R.id.window_title_bar_right_btn_text);
		// The inner text view has its own visibility, so it is set here as well as the button's.
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}
	
	/**
	 * 设置TitleBar右边按钮的显示text.
	 * 
	 * @param int
	 * @return: void
	 */
	public void setRightButtonText(int resId) {
		setRightButtonText(Misc.getStrValue(resId));
	}
	
	/**
	 * 显示/隐藏TitleBar左边按钮.
	 * 
	 * @param Visibility
	 * @return: void
	 */
	public void setLeftButtonVisibility(int visibility) {
		if (visibility != View.VISIBLE) findViewById(R.id.window_title_bar_left_btn).setVisibility(View.INVISIBLE);
		else findViewById(R.id.window_title_bar_left_btn).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置TitleBar左边按钮背景图片（一般用于设置图标）.
	 * 
	 * @param int (res id)
	 * @return: void
	 */
	public void setLeftButtonBackground(int resId) {
		findViewById(R.id.window_title_bar_left_btn).setVisibility(View.VISIBLE);
		View image = findViewById(R.id.window_title_bar_left_btn_image);
		image.setBackgroundResource(resId);
	}
	
	/**
	 * 设置TitleBar左边按钮的点击响应事件.
	 * 
	 * @param OnClickListener
	 * @return: void
	 */
	public void setLeftButtonOnClickListener(View.OnClickListener l) {
		// Replaces the default listener that calls finish().
		View view = findViewById(R.id.window_title_bar_left_btn);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(l);
	}
	
	/**
	 * 设置TitleBar左边按钮的显示text.
	 * 
	 * @param CharSequence
	 * @return: void
	 */
	public void setLeftButtonText(CharSequence text) {
		findViewById(R.id.window_title_bar_left_btn).setVisibility(View.VISIBLE);
		TextView textView = (TextView)findViewById(R.id.window_title_bar_left_btn_text);
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}
	
	/**
	 * 设置TitleBar左边按钮的显示text.
	 * 
	 * @param int
	 * @return: void
	 */
	public void setLeftButtonText(int resId) {
		setLeftButtonText(Misc.getStrValue(resId));
	}
	
	/**
	 * onCreate passes null: reflection looks for a field of R.layout named after the subclass's
	 * simple name in lower case. Example: AboutActivity looks up R.layout.aboutactivity. If there
	 * is no such field, the exception is printed and nothing is added, so the content frame stays
	 * empty.
	 */
	private View initActivityView(View view) {
		container = (ViewGroup) findViewById(R.id.contentFrame);
		if (view == null) {
			// 动态获取activity的内容页面布局，返回View
			try {
				int layoutID = R.layout.class.getField(this.getClass().getSimpleName().toLowerCase(Locale.ROOT)).getInt(R.layout.class);
				view = LayoutInflater.from(this).inflate(layoutID, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (view != null) container.addView(view);
		return view;
	}
	
	/**
	 * 清除缓存的实例(BaseActivity).
	 * 
	 * @return: void
	 */
	public static void clearInstance() {
		// Drops only the static reference; the taskStack entry added by setInstance stays.
		instanceRef = null;
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent in pairs. setInstance makes this
        // activity current again when the user returns to it.
        MobclickAgent.onResume(this);
        setInstance(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
}
