/*
 * Holds ret and orderid from a heepay order reply; missing keys read as 0 and "".
 */
package com.solsavio.gamesdk.net.model;

import org.json.JSONObject;

/**
 * 汇付宝微信支付订单
 */
public class HeepayInfo {
	private int ret;
	private String orderid;

	public HeepayInfo(JSONObject obj) {
		ret = obj.optInt("ret");
		orderid = obj.optString("orderid");
	}

	public int getRet() {
		return ret;
	}

	public String getOrderid() {
		return orderid;
	}
}
