/*
 * Starts the UnionPay plugin for a result under request code 10. When that code comes back, it
 * forwards the outcome as message -74 to the handler held by the pay helper.
 */
package com.solsavio.gamesdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solsavio.gamesdk.alipay.GrMobileSecurePayHelper;

import stubs.UnionPayPlugin;

/**
 * 启动银联支付插件，并把它在onActivityResult中的结果交给支付界面
 */
public class UnionpayUtils {
	private static final int REQUEST_CODE = 10;

	public static void pay(Activity activity, String tn, String mode) {
		activity.startActivityForResult(UnionPayPlugin.payIntent(tn, mode), REQUEST_CODE);
	}

	/**
	 * @return 是否是银联支付的结果
	 */
	public static boolean handleResult(int requestCode, Intent data) {
		// Other request codes are left for other callers.
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		Handler handler = GrMobileSecurePayHelper.getAllpayHandler();
		if (handler != null) {
			Message message = new Message();
			message.what = -74;
			// With no result data, the payment is reported as "cancel".
			message.obj = data == null ? "cancel" : data.getStringExtra("pay_result");
			handler.sendMessage(message);
		}
		// Returns true even when no handler is registered; the result is then dropped.
		return true;
	}
}
