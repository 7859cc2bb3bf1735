/*
 * Login session built from a server reply or through the setters.
 */
package com.solsavio.gamesdk.net.model;

import org.json.JSONObject;

/**
 * 登录后的会话：用户id、账号、sessionId和实名状态（fcm为"1"表示已实名）
 */
public class SessionObj {
	private String uid;
	private String account;
	private String sessionId;
	private String fcm;

	/**
	 * Missing keys become "", except fcm, which defaults to "0" so an absent flag reads as not
	 * verified. The reply key "sessionid" maps to sessionId.
	 */
	public static SessionObj fromJson(JSONObject obj) {
		SessionObj session = new SessionObj();
		session.setUid(obj.optString("uid"));
		session.setAccount(obj.optString("account"));
		session.setSessionId(obj.optString("sessionid"));
		session.setFcm(obj.optString("fcm", "0"));
		return session;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getFcm() {
		return fcm;
	}

	public void setFcm(String fcm) {
		this.fcm = fcm;
	}
}
