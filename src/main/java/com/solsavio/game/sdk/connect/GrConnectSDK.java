/*
 * Bridges the H5 shell and GrPlatform: each public method forwards to a GrPlatform call and turns
 * the platform's result into a GrSDKCallBack call. init must run first because it stores the
 * callback every later listener uses. A successful platform login is then checked against the
 * server on a pool thread, and the result comes back to the game on the UI thread as a GRToken.
 */
package com.solsavio.game.sdk.connect;

import android.app.Activity;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.SolsaVioCallBackListener;
import com.solsavio.gamesdk.fragmentdialog.GrExitDiglogFragment;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.utils.ImageUtils;
import com.solsavio.gamesdk.utils.SolsaVioThreadManager;

import org.json.JSONObject;

/**
 * H5壳与 GrPlatform 之间的连接：把SDK的结果翻译成 GrSDKCallBack 的回调。
 */
public class GrConnectSDK {
	private static final String TAG = "GrConnectSDK";

	private static GrConnectSDK instance = null;

	/**
	 * Set only by init; any callback that fires before init has run would dereference null.
	 */
	private GrSDKCallBack mCallBack;

	public interface GrSDKCallBack {
		void onLoginResult(GRToken token);

		void onLogoutResult(int resultCode);

		void onInitResult(int resultCode);

		void onInitUserPluginResult(int resultCode);

		void onExit();
	}

	private GrConnectSDK() {

	}

	public static GrConnectSDK getInstance() {
		if (instance == null) {
			instance = new GrConnectSDK();
		}
		return instance;
	}

	public void init(Activity activity, GrSDKCallBack callBack) {
		mCallBack = callBack;
		GrPlatform.sharedInstance().grInitSDK(activity);
		// Reports success as soon as grInitSDK returns; nothing waits for the version check below.
		mCallBack.onInitResult(0);
		GrPlatform.sharedInstance().grSetOnExitPlatform(new SolsaVioCallBackListener.OnExitPlatformListener() {
			@Override
			public void onExitPlatform() {
				// When the user logs out inside the SDK screens, the game sees it as a logout with
				// code -81, the same code GrControlCenter.logout reports.
				mCallBack.onLogoutResult(-81);
			}
		});
		GrPlatform.sharedInstance().grCheckVersion(activity, new SolsaVioCallBackListener.OnCallbackListener() {
			@Override
			public void callback(int code) {
				// The version check's result code is passed through unchanged.
				mCallBack.onInitUserPluginResult(code);
			}
		});
	}

	public void login(final Activity activity) {
		GrPlatform.sharedInstance().grLogin(activity, new SolsaVioCallBackListener.OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code) {
				// Non-zero login codes are dropped, so the game gets no onLoginResult for them.
				if (code == 0) {
					// Passes this same listener on, so a re-login started from verify ends back
					// here and verifies again.
					verify(activity, this);
				}
			}
		});
	}

	/**
	 * 登录成功后向服务器校验会话，结果在UI线程交给 onLoginResult
	 */
	private void verify(final Activity activity, final SolsaVioCallBackListener.OnLoginProcessListener listener) {
		// Both values are read on the calling thread, before the background task starts.
		final String uid = GrPlatform.sharedInstance().grGetUid();
		final String sessionId = GrPlatform.sharedInstance().grGetSessionId(activity);
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final GRToken token = new GRToken();
				try {
					JSONObject result = SystemService.getInstance().verify(uid, sessionId);
					// optInt gives 0 when "ret" is missing, so a reply without it counts as a
					// failure.
					int ret = result.optInt("ret");
					if (ret == 1) {
						token.setSuc(true);
						// Falls back to the local uid when the server reply has no "uid".
						token.setUserID(result.optString("uid", uid));
						token.setUsername(result.optString("account"));
						token.setToken(sessionId);
						ImageUtils.setSharePreferences(activity, "solsavio_login", true);
					} else {
						// Failure keeps the server code as text; for example, ret 0 gives
						// extension "0".
						token.setExtension(ret + "");
					}
				} catch (Exception e) {
					Log.e(TAG, "verify fail: " + e);
					// A network or parse failure is marked as "-1" so the UI step can tell it
					// apart from server codes.
					token.setExtension("-1");
				}
				// The callback and any new dialog must run on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For server code 5, the stored session is wiped and the login dialog is
						// shown again with the same listener.
						if ("5".equals(token.getExtension())) {
							GrControlCenter.getInstance().clearSession(activity);
							// 立即重试的grLogin会被防重复点击拦下：这里直接显示登录框
							GrControlCenter.getInstance().login(activity, listener);
						}
						// Runs even after a retry is started, so the game first gets a failed
						// token, then a second onLoginResult once the new login is verified.
						mCallBack.onLoginResult(token);
					}
				});
			}
		});
	}

	public void logout(Activity activity) {
		GrPlatform.sharedInstance().grLogout(activity, new SolsaVioCallBackListener.OnCallbackListener() {
			@Override
			public void callback(int code) {
				mCallBack.onLogoutResult(code);
			}
		});
	}

	public void exit(Activity activity) {
		GrPlatform.sharedInstance().grExit(activity, new GrExitDiglogFragment.GrExitListener() {
			@Override
			public void exitGame() {
				mCallBack.onExit();
			}
		});
	}

	public void pay(Activity activity, GRPayParams params) {
		GrPlatform.sharedInstance().grPay(activity, params.getCoinNum(), params.getProductDesc(),
				params.getServerId(), params.getRoleName(), new SolsaVioCallBackListener.OnPayProcessListener() {
					@Override
					public void finishPayProcess(int code) {
						// The pay result is only logged; GrSDKCallBack has no pay callback.
						Log.i(TAG, "pay result: " + code);
					}
				});
	}

	public void submitExtraData(Activity activity, GRUserExtraData data) {
		// The third argument is always an empty string, and the uid comes from the platform, not
		// from the role data.
		GrPlatform.sharedInstance().grUpData(activity, data.getDataType(), "", data.getServerID(),
				data.getServerName(), GrPlatform.sharedInstance().grGetUid(), data.getRoleID(),
				data.getRoleName(), data.getRoleLevel(), data.getMoneyNum());
	}

	public void setGamePlayerInfo(Activity activity, String roleId, String roleName, String serverName) {
		GrPlatform.sharedInstance().grSetGamePlayerInfo(activity, roleId, roleName, serverName);
	}

	public void setScreenOrientation(int orientation) {
		GrPlatform.sharedInstance().grSetScreenOrientation(orientation);
	}
}
