// Stand-in for the UnionPay pay plugin: the real plugin can't be had here.
// Only the members our code calls. The caller starts payIntent(...) for a result; the plugin's answer
// is answer(request), which under Robolectric the test delivers through onActivityResult.
// It answers "cancel" unless a test's own call sets paid.
package stubs;

import android.content.Intent;
import android.text.TextUtils;

public class UnionPayPlugin {
	public static final String ACTION_PAY = "stubs.unionpay.PAY";
	private static volatile boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The Intent that starts the plugin for order tn. */
	public static Intent payIntent(String tn, String mode) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		return intent;
	}

	/** The plugin's result data for a started request: pay_result success / cancel (fail without an order). */
	public static Intent answer(Intent request) {
		String result;
		if (TextUtils.isEmpty(request.getStringExtra("tn"))) {
			result = "fail";
		} else {
			result = paid ? "success" : "cancel";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		return data;
	}
}
