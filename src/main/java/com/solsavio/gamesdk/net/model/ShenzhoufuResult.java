/*
 * Holds the ret and error codes of a card payment reply; toString gives e.g. "ret=1,error=0" for
 * logging.
 */
package com.solsavio.gamesdk.net.model;

import org.json.JSONObject;

/**
 * 神州付（手机充值卡）支付结果
 */
public class ShenzhoufuResult {
	private int ret;
	private int error;

	public ShenzhoufuResult(JSONObject obj) {
		ret = obj.optInt("ret");
		error = obj.optInt("error");
	}

	public int getRet() {
		return ret;
	}

	public int getError() {
		return error;
	}

	@Override
	public String toString() {
		return "ret=" + ret + ",error=" + error;
	}
}
