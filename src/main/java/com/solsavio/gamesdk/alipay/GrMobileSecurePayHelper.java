/*
 * Keeps one Handler in a static field so a pay result that arrives later can be sent back to the
 * pay screen, whichever instance stored it.
 */
package com.solsavio.gamesdk.alipay;

import android.content.Context;
import android.os.Handler;

/**
 * 保存支付界面的Handler，供稍后才返回的支付结果（银联、微信）使用
 */
public class GrMobileSecurePayHelper {
	private static Handler mAllpayHandler;

	public GrMobileSecurePayHelper(Context context) {
	}

	public void setAllpayHandler(Handler handler) {
		// Static, so each call replaces the Handler for all instances.
		mAllpayHandler = handler;
	}

	public static Handler getAllpayHandler() {
		return mAllpayHandler;
	}
}
