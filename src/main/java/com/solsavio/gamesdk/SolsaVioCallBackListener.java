/*
 * Holds the callback interfaces through which the SDK reports results to the game, one int code or
 * plain event per interface.
 */
package com.solsavio.gamesdk;

/**
 * SDK回调给游戏的接口
 */
public class SolsaVioCallBackListener {

	/** 通用回调：初始化、版本检查(33/34)、注销(-81)、注册(0) */
	public interface OnCallbackListener {
		void callback(int code);
	}

	/** 支付结果：0 成功，-1 失败，-2 取消 */
	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}

	/** 用户在SDK界面内注销 */
	public interface OnExitPlatformListener {
		void onExitPlatform();
	}

	/** 登录结果：0 已登录 */
	public interface OnLoginProcessListener {
		/**
		 * In GrConnectSDK only code 0 leads to server verification; other codes end the login
		 * there.
		 */
		void finishLoginProcess(int code);
	}
}
