/*
 * Order reply from the server. Every field is read with optInt or optString, so a missing key
 * becomes 0 or "" instead of throwing. PayService also uses this class for upmp and wechat order
 * replies.
 */
package com.solsavio.gamesdk.net.model;

import org.json.JSONObject;

/**
 * 服务器生成的支付订单
 */
public class AlipayOrderResult {
	private int ret;
	private String msg;
	private String orderid;
	private String partnerid;
	private String notify_url;

	public AlipayOrderResult(JSONObject obj) {
		ret = obj.optInt("ret");
		msg = obj.optString("msg");
		orderid = obj.optString("orderid");
		partnerid = obj.optString("partnerid");
		notify_url = obj.optString("notify_url");
	}

	public int getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getNotify_url() {
		return notify_url;
	}
}
