/*
 * Reads the device's ANDROID_ID as an identifier.
 */
package com.solsavio.gamesdk.base;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class PhoneBaseInfoHelper {

	/**
	 * 设备标识（ANDROID_ID），取不到时为"unknown"
	 */
	public static String getPhoneId(Context ctx) {
		String id = ctx == null ? null
				: Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null context, a null id and an empty id all give "unknown".
		return id == null || id.length() == 0 ? "unknown" : id;
	}
}
