package com.talnera.android.presenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: opens the login screen when nobody is logged in, else the main screen.
 */
public class LauncherActivity extends BaseActivity {

	/**
	 * The latest activity of each task, by task id, held weakly (BaseActivity.setInstance).
	 */
	public static Map<Integer, WeakReference<Activity>> taskStack = new HashMap<Integer, WeakReference<Activity>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		if (UserUtils.getLoginState()) {
			intent.setAction(MainActivity.ACTION_CLEAR_UI_INFO);
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
