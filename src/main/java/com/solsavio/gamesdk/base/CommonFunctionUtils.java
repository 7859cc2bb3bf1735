/*
 * Small static helpers: emptying a directory of files, reading channel ids from manifest meta-data
 * as strings, and closing a dialog if it is showing.
 */
package com.solsavio.gamesdk.base;

import android.app.Dialog;
import android.content.Context;

import com.solsavio.gamesdk.statistics.util.Util;

import java.io.File;

/**
 * 公用的小工具：清理目录、渠道信息、关闭对话框
 */
public class CommonFunctionUtils {

	/**
	 * 删除目录下的文件，目录本身保留
	 */
	public static void deleteSubFile(String path) {
		File[] files = new File(path).listFiles();
		// listFiles returns null when the path is missing or not a directory, so such a path does
		// nothing.
		if (files != null) {
			for (File file : files) {
				// Only plain files at the top level are deleted; subdirectories and their contents
				// stay.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	public static String getCorpsId(Context ctx) {
		// Converts the int meta-data value to text.
		return Util.getIntFromMateData(ctx, "SOLSAVIO_CORPS_ID") + "";
	}

	public static String getSiteId(Context ctx) {
		return Util.getIntFromMateData(ctx, "SOLSAVIO_SITE_ID") + "";
	}

	public static String getAgentId(Context ctx) {
		return Util.getIntFromMateData(ctx, "SOLSAVIO_AGENT_ID") + "";
	}

	public static void cancelDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
