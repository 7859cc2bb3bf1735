/*
 * Customer-service contact reply built by SystemService.getKfAddress. Each field is read with
 * optInt or optString, so an absent key gives 0 or "" rather than an exception.
 */
package com.solsavio.gamesdk.net.model;

import org.json.JSONObject;

/**
 * 客服联系方式
 */
public class KfAddress {
	private int ret;
	private String phonenum;
	private String contact_url;
	private String qq_url;
	private int state;

	public KfAddress(JSONObject obj) {
		ret = obj.optInt("ret");
		phonenum = obj.optString("phonenum");
		contact_url = obj.optString("contact_url");
		qq_url = obj.optString("qq_url");
		state = obj.optInt("state");
	}

	public int getRet() {
		return ret;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public String getContact_url() {
		return contact_url;
	}

	public String getQq_url() {
		return qq_url;
	}

	public int getState() {
		return state;
	}
}
