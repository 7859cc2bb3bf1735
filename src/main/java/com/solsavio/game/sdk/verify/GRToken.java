/*
 * Result of the server login check that GrConnectSDK.verify builds and passes to onLoginResult.
 */
package com.solsavio.game.sdk.verify;

/**
 * 登录校验结果：suc 时带 userID、username、token；失败时 extension 为服务器的返回码（网络失败 "-1"）。
 */
public class GRToken {

	private boolean suc;
	private String userID;
	private String username;
	private String token;
	/**
	 * Starts as "" so getExtension does not return null on a token that was never marked failed;
	 * verify compares it with "5".equals.
	 */
	private String extension = "";

	public boolean isSuc() {
		return suc;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
