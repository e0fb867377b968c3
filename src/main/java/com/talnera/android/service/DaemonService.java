package com.talnera.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the main screen is open, so the system keeps the app's process alive.
 */
public class DaemonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
