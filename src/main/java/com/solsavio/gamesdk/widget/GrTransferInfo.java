/*
 * A mutable, string-keyed map of payment parameters. getValueByKey returns null for absent keys,
 * and callers cast each value back to the type they stored.
 */
package com.solsavio.gamesdk.widget;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付信息：按键保存的充值参数（productCount、payDescription、payServerId、cooOrderSerial、payCardId、payCardPassword）
 */
public class GrTransferInfo {
	private Map<String, Object> mValues = new HashMap<String, Object>();

	public Object getValueByKey(String key) {
		return mValues.get(key);
	}

	public void setValueByKey(String key, Object value) {
		mValues.put(key, value);
	}
}
