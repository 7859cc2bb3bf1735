/*
 * App context, app id and app key that the game passes to GrControlCenter.inital, which copies the
 * id and key into GrBaseInfo.
 */
package com.solsavio.gamesdk.base;

import android.content.Context;

/**
 * 游戏在SDK初始化时提供的应用信息
 */
public class GrAppInfo {
	private Context ctx;
	private String appId;
	private String appKey;

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
