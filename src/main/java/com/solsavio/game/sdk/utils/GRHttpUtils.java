/*
 * Static pass-through that reads an int manifest meta-data value through Util.getIntFromMateData.
 */
package com.solsavio.game.sdk.utils;

import android.content.Context;

import com.solsavio.gamesdk.statistics.util.Util;

/**
 * H5壳读取 manifest meta-data 的入口，转给 Util。
 */
public class GRHttpUtils {

	public static int getIntFromMateData(Context ctx, String key) {
		return Util.getIntFromMateData(ctx, key);
	}
}
