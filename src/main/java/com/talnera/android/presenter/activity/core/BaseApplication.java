package com.talnera.android.presenter.activity.core;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the code that runs without an activity at hand.
 */
public class BaseApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
