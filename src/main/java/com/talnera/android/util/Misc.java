package com.talnera.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talnera.android.presenter.activity.core.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: resources, number and date text, sizes, the app's version and the network
 * state.
 */
public class Misc {

	/**
	 * The app's own version name, as the manifest gives it; UpgradeModel compares it with the
	 * newest one.
	 */
	public static String Ag360AppVersion = getVersionName();

	public static String getStrValue(int resId) {
		return BaseApplication.getContext().getString(resId);
	}

	/**
	 * The value rounded half up to the given number of decimals, e.g. scale(12.5, 2) gives
	 * "12.50" and scale(255.0, 0) gives "255".
	 */
	public static String scale(double value, int decimals) {
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static String dateFormat(long time, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
	}

	public static int dip2px(int dip) {
		return (int) (dip * BaseApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(float sp) {
		return (int) (sp * BaseApplication.getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public static String getVersionName() {
		Context context = BaseApplication.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The text as a number, or the default when it is null or not a number.
	 */
	public static int getInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double parseDouble(String text, double defaultValue) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(String text, long defaultValue) {
		return parseLong(text, defaultValue);
	}

	public static long parseLong(String text, long defaultValue) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
