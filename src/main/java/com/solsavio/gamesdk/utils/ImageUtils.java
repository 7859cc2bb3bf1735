/*
 * Wraps one private SharedPreferences file for the SDK. Its typed setters write synchronously with
 * commit, and its getters fall back to an empty string, 0 or false when a key is absent. It also
 * returns the app's display label from the package manager.
 */
package com.solsavio.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的偏好设置（一个文件）和应用名
 */
public class ImageUtils {
	private static final String PREFS = "solsavio_sdk";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setSharePreferences(Context ctx, String key, int value) {
		// commit blocks until the write finishes, so the value is stored before the call returns.
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static void setSharePreferences(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void setSharePreferences(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static String getStringKeyForValue(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	public static int getStringKeyForIntValue(Context ctx, String key) {
		return prefs(ctx).getInt(key, 0);
	}

	public static boolean getStringKeyForBoolValue(Context ctx, String key) {
		return prefs(ctx).getBoolean(key, false);
	}

	/**
	 * Use this overload when an absent key should read as a chosen default, such as true.
	 */
	public static boolean getStringKeyForBoolValue(Context ctx, String key, boolean defValue) {
		return prefs(ctx).getBoolean(key, defValue);
	}

	public static String getApplicationName(Context ctx) {
		return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
	}
}
