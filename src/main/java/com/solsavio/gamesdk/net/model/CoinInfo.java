/*
 * Holds the exchange_rate value as text, "" when the reply lacks it.
 */
package com.solsavio.gamesdk.net.model;

import org.json.JSONObject;

/**
 * 应用的游戏币信息：1元可兑换的游戏币数量
 */
public class CoinInfo {
	private String exchange_rate;

	public CoinInfo(JSONObject obj) {
		exchange_rate = obj.optString("exchange_rate");
	}

	public String getExchange_rate() {
		return exchange_rate;
	}
}
