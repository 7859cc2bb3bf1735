// Stand-in for the Alipay pay client (its PayTask.pay): the real client can't be had here.
// Only the members our code calls. It answers "cancelled" unless a test's own call sets paid.
package stubs;

public class AlipayClient {
	private static volatile boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Blocking, like the real client: call it off the UI thread. */
	public static String pay(String orderText) {
		if (orderText == null || !orderText.contains("out_trade_no=")) {
			return "resultStatus={4000};memo={订单信息错误};result={}";
		}
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderText + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
