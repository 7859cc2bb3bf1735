/*
 * Gives the hosting activity one object to call. Init, login, logout, payment, extra data, role
 * data, exit and orientation go to the connect SDK. Resume, pause and destroy go to the platform,
 * and activity results are checked for a UnionPay reply. The other lifecycle hooks are empty, so
 * calling them has no effect here.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.utils.UnionpayUtils;

/**
 * H5壳调用SDK的入口：MainActivity 的每个调用转给 GrConnectSDK 或 GrPlatform。
 */
public class GrAPI {

	/**
	 * Created on the first getInstance call, with no locking.
	 */
	private static GrAPI instance = null;

	private GrAPI() {

	}

	public static GrAPI getInstance() {
		if (instance == null) {
			instance = new GrAPI();
		}
		return instance;
	}

	public void grInitSDK(Activity activity, GrConnectSDK.GrSDKCallBack callBack) {
		GrConnectSDK.getInstance().init(activity, callBack);
	}

	public void grLogin(Activity activity) {
		GrConnectSDK.getInstance().login(activity);
	}

	public void grLogout(Activity activity) {
		GrConnectSDK.getInstance().logout(activity);
	}

	public void grPay(Activity activity, GRPayParams params) {
		GrConnectSDK.getInstance().pay(activity, params);
	}

	public void grSubmitExtendData(Activity activity, GRUserExtraData data) {
		GrConnectSDK.getInstance().submitExtraData(activity, data);
	}

	/**
	 * Only role id, role name and server name are passed on; this entry takes no server id.
	 */
	public void grSetGamePlayerInfo(Activity activity, String roleId, String roleName, String serverName) {
		GrConnectSDK.getInstance().setGamePlayerInfo(activity, roleId, roleName, serverName);
	}

	public void grExit(Activity activity) {
		GrConnectSDK.getInstance().exit(activity);
	}

	public void grSetScreenOrientation(int orientation) {
		GrConnectSDK.getInstance().setScreenOrientation(orientation);
	}

	public void grOnResume() {
		GrPlatform.sharedInstance().grOnResume();
	}

	public void grOnPause() {
		GrPlatform.sharedInstance().grOnPause();
	}

	public void grOnDestroy() {
		GrPlatform.sharedInstance().grOnDestroy();
	}

	/**
	 * Every result is passed on; handleResult ignores request codes other than UnionPay's.
	 */
	public void grOnActivityResult(int requestCode, int resultCode, Intent data) {
		// 银联支付插件的结果
		UnionpayUtils.handleResult(requestCode, data);
	}

	public void grOnCreate(Bundle savedInstanceState) {
	}

	public void grOnNewIntent(Intent intent) {
	}

	public void grOnRestart() {
	}

	public void grOnSaveInstanceState(Bundle outState) {
	}

	public void grOnStart() {
	}

	public void grOnStop() {
	}

	public void grOnConfigurationChanged(Configuration newConfig) {
	}
}
