/*
 * Reads values from the app's manifest meta-data, filters repeated clicks inside an 800 ms window,
 * and hides the navigation bar on activity and dialog windows. Click filtering uses shared static
 * state: one timestamp for every caller of isFastDoubleClick, and a per-id map for isdoubleclick.
 */
package com.solsavio.gamesdk.statistics.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取manifest的meta-data、防止重复点击、隐藏虚拟按键
 */
public class Util {
	private static final long DOUBLE_CLICK_TIME = 800;
	/**
	 * Starting one full window in the past means the first call is never treated as a repeat.
	 */
	private static long lastClickTime = -DOUBLE_CLICK_TIME;
	private static final Map<Integer, Long> lastClickTimes = new HashMap<Integer, Long>();

	/**
	 * A missing meta-data block becomes an empty Bundle, so lookups return the Bundle defaults (0
	 * or null) instead of failing.
	 */
	private static Bundle metaData(Context ctx) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
				PackageManager.GET_META_DATA);
		return info.metaData == null ? new Bundle() : info.metaData;
	}

	public static int getIntFromMateData(Context ctx, String key) {
		try {
			return metaData(ctx).getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getStringFromMateData(Context ctx, String key) {
		try {
			return metaData(ctx).getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static boolean isDouble(long last, long now) {
		long time = now - last;
		// The gap must be strictly between 0 and 800 ms. A gap of 799 ms is a repeat, 800 ms is
		// not, and a zero or negative gap never is.
		return 0 < time && time < DOUBLE_CLICK_TIME;
	}

	/**
	 * 800毫秒内的第二次调用返回true
	 */
	public static boolean isFastDoubleClick(Context ctx) {
		long now = SystemClock.elapsedRealtime();
		// A repeat leaves the stored time as it is, so the window is measured from the last
		// accepted click, not the last attempt.
		if (isDouble(lastClickTime, now)) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static boolean isdoubleclick(int id) {
		long now = SystemClock.elapsedRealtime();
		Long last = lastClickTimes.get(id);
		if (last != null && isDouble(last, now)) {
			return true;
		}
		// Each id has its own window, and entries are never removed here.
		lastClickTimes.put(id, now);
		return false;
	}

	private static void hideNavigation(Window window) {
		if (window != null) {
			// Sticky immersive mode hides the navigation bar while a swipe can bring it back for a
			// moment.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static void setVirtualKeyHide(Dialog dialog) {
		if (dialog != null) {
			hideNavigation(dialog.getWindow());
		}
	}

	public static void setVirtualKeyHide(Activity activity) {
		hideNavigation(activity.getWindow());
	}
}
