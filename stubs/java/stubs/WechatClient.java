// Stand-in for the WeChat pay client (its pay request and the answer its callback screen gets):
// the real client can't be had here. Only the members our code calls.
// It answers "-2" (cancelled) unless a test's own call sets paid.
package stubs;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class WechatClient {
	private static volatile boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Pays order orderId; on a background thread sends message what to handler, obj "0" paid, "-2" cancelled, "-1" no order. */
	public static void pay(final String orderId, final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = what;
				if (TextUtils.isEmpty(orderId)) {
					message.obj = "-1";
				} else {
					message.obj = paid ? "0" : "-2";
				}
				handler.sendMessage(message);
			}
		}).start();
	}
}
