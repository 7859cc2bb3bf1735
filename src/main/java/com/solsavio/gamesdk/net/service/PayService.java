/*
 * Payment server calls, each blocking, so they must not run on the UI thread. fields puts appid
 * and appkey first and then the call-specific pairs; order builds "order" requests for kinds
 * alipay, upmp, wechat and heepay, and card builds "card" requests for jcard and shenzhou. Each
 * request goes through HttpUtil.post and the reply text is parsed into a JSONObject, so network
 * errors and malformed replies reach the caller as exceptions. The public methods then wrap the
 * reply in a model or reduce it to a code or text.
 */
package com.solsavio.gamesdk.net.service;

import com.solsavio.gamesdk.net.model.AlipayOrderResult;
import com.solsavio.gamesdk.net.model.CoinInfo;
import com.solsavio.gamesdk.net.model.HeepayInfo;
import com.solsavio.gamesdk.net.model.ShenzhoufuResult;
import com.solsavio.gamesdk.net.utilss.HttpUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付相关的SDK服务器接口（阻塞调用）
 */
public class PayService {

	/**
	 * LinkedHashMap keeps insertion order, so the request body lists appid, appkey and then the
	 * pairs as given; a repeated key keeps its first position but takes the later value.
	 */
	private static Map<String, String> fields(String appId, String appKey, String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("appid", appId);
		map.put("appkey", appKey);
		// A trailing key without a value is ignored: ("a","1","b") adds only a=1.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static JSONObject order(String kind, String appId, String appKey, String serverId,
			String payMoney, String userName, String agentId, String corpsId, String ext,
			String siteId) throws Exception {
		return new JSONObject(HttpUtil.post("order", fields(appId, appKey, "kind", kind,
				"serverid", serverId, "paymoney", payMoney, "username", userName, "agentid", agentId,
				"corpsid", corpsId, "ext", ext, "siteid", siteId)));
	}

	private static JSONObject card(String kind, String appId, String appKey, String orderId,
			String orderInfo, String corpsId, String des, String siteId) throws Exception {
		return new JSONObject(HttpUtil.post("card", fields(appId, appKey, "kind", kind,
				"orderid", orderId, "orderinfo", orderInfo, "corpsid", corpsId, "des", des,
				"siteid", siteId)));
	}

	public CoinInfo getCoinInfo(String appId, String appKey) throws Exception {
		return new CoinInfo(new JSONObject(HttpUtil.post("coininfo", fields(appId, appKey))));
	}

	/**
	 * @return 1 已支付，-1 未支付，-2 卡号错误，-3 卡密错误
	 */
	public int payByJCard(String appId, String appKey, String orderId, String orderInfo,
			String corpsId, String des, String siteId) throws Exception {
		JSONObject obj = card("jcard", appId, appKey, orderId, orderInfo, corpsId, des, siteId);
		// ret 1 gives 1; otherwise the error field, or -1 if it is absent. E.g.
		// {"ret":0,"error":-3} returns -3 and {"ret":0} returns -1.
		return obj.optInt("ret") == 1 ? 1 : obj.optInt("error", -1);
	}

	public ShenzhoufuResult payByShenzhou(String appId, String appKey, String orderId,
			String orderInfo, String corpsId, String des, String siteId) throws Exception {
		return new ShenzhoufuResult(card("shenzhou", appId, appKey, orderId, orderInfo, corpsId, des, siteId));
	}

	/**
	 * @return 服务器签好名的支付宝订单文本，应答有误时返回null
	 */
	public String alipayUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String siteId) throws Exception {
		JSONObject obj = order("alipay", appId, appKey, serverId, payMoney, userName, agentId, corpsId, ext, siteId);
		// A ret other than 1 returns null, so callers must check for null before using the text.
		return obj.optInt("ret") == 1 ? obj.optString("orderinfo") : null;
	}

	public AlipayOrderResult UpmpUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String siteId) throws Exception {
		// Reuses AlipayOrderResult for the upmp reply; wechatUpload below does the same.
		return new AlipayOrderResult(order("upmp", appId, appKey, serverId, payMoney, userName, agentId, corpsId, ext, siteId));
	}

	public AlipayOrderResult wechatUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String siteId) throws Exception {
		return new AlipayOrderResult(order("wechat", appId, appKey, serverId, payMoney, userName, agentId, corpsId, ext, siteId));
	}

	public HeepayInfo heepayWechatUpload(String appId, String appKey, String serverId, String payMoney,
			String userName, String agentId, String corpsId, String ext, String siteId) throws Exception {
		return new HeepayInfo(order("heepay", appId, appKey, serverId, payMoney, userName, agentId, corpsId, ext, siteId));
	}
}
