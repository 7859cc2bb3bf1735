/*
 * Runs an Alipay payment on a new thread and sends the result string to the caller's Handler as a
 * Message with the given what.
 */
package com.solsavio.gamesdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.solsavio.gamesdk.log.Log;

import stubs.AlipayClient;

/**
 * 调用支付宝客户端支付，结果文本以消息what发给handler
 */
public class GrMobileSecurePayer {
	private static final String TAG = "GrMobileSecurePayer";

	public boolean pay(final String orderInfo, final Handler handler, final int what, Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = AlipayClient.pay(orderInfo);
				Log.i(TAG, "alipay result:" + result);
				Message message = new Message();
				message.what = what;
				message.obj = result;
				// The Message is handled on the Handler's own thread, not on this worker thread.
				handler.sendMessage(message);
			}
		}).start();
		// Returns true at once, before the payment result is known; the real outcome arrives only
		// through the Handler.
		return true;
	}
}
