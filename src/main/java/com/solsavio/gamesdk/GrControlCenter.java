/*
 * Singleton holding the SDK session and the screens around it. inital puts app id, key and server
 * URL into GrBaseInfo. login either restores a session saved in shared preferences or shows
 * GrLoginDialog, and the dialogs later call loginSuccess or registerSuccess, which save the
 * session and fire the pending login listener once. clearSession and logout null
 * GrBaseInfo.gSessionObj and blank the four saved keys, which is what isLogin and the account
 * getters read. pay needs a session and fetches coin info off the UI thread before showing the pay
 * fragment.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsavio.gamesdk.base.GrAppInfo;
import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.dialog.GrLoginDialog;
import com.solsavio.gamesdk.floatView.GrFloatView;
import com.solsavio.gamesdk.log.Log;
import com.solsavio.gamesdk.net.model.CoinInfo;
import com.solsavio.gamesdk.net.model.SessionObj;
import com.solsavio.gamesdk.net.service.PayService;
import com.solsavio.gamesdk.net.service.SystemService;
import com.solsavio.gamesdk.net.status.GrBaseInfo;
import com.solsavio.gamesdk.statistics.util.ToastUtils;
import com.solsavio.gamesdk.statistics.util.Util;
import com.solsavio.gamesdk.utils.ImageUtils;
import com.solsavio.gamesdk.widget.GrTransferInfo;
import com.solsavio.gamesdk.widget.view.GrInnerChooseKindFragment;

/**
 * SDK控制中心：初始化、登录/注册/登出、支付入口和屏幕方向
 */
public class GrControlCenter {

	private static final String TAG = "GrControlCenter";

	/**
	 * These four shared-preference keys hold the saved session; clearSession writes "" into all of
	 * them, and login treats an empty value as no saved session.
	 */
	private static final String KEY_UID = "solsavio_session_uid";
	private static final String KEY_ACCOUNT = "solsavio_session_account";
	private static final String KEY_ID = "solsavio_session_id";
	public static final String KEY_FCM = "solsavio_session_fcm";

	private static GrControlCenter instance = null;

	/** -1 = 游戏未设置，不改变Activity方向 */
	private int mScreenOrientation = -1;
	/**
	 * Set by setOnExitPlatform and called only by logoutFromPlatform.
	 */
	private SolsaVioCallBackListener.OnExitPlatformListener mOnExitPlatformListener;
	/**
	 * Notified with 0 by registerSuccess, after the login listener.
	 */
	private SolsaVioCallBackListener.OnCallbackListener mRegisterListener;
	/** 等待登录结果的监听，登录成功（含注册成功）后通知并清空 */
	private SolsaVioCallBackListener.OnLoginProcessListener mLoginListener;
	/**
	 * The one open login dialog, dismissed and cleared by loginSuccess.
	 */
	private GrLoginDialog mLoginDialog;
	private boolean mIsContinue = false;

	private GrControlCenter() {

	}

	public static GrControlCenter getInstance() {
		if (instance == null) {
			instance = new GrControlCenter();
		}
		return instance;
	}

	public void inital(GrAppInfo info) {
		// The context is read only for its application context and for the meta-data lookup, so it
		// is not kept.
		Context ctx = info.getCtx();
		GrBaseInfo.gContext = ctx.getApplicationContext();
		GrBaseInfo.gAppId = info.getAppId();
		GrBaseInfo.gAppKey = info.getAppKey();
		// enterAppBBS and enterAppWeb append paths straight onto this value, so it must end with a
		// path separator.
		GrBaseInfo.gServerUrl = Util.getStringFromMateData(ctx, "SOLSAVIO_SERVER_URL");
	}

	public void setScreenOrientation(int orientation) {
		mScreenOrientation = orientation;
	}

	/**
	 * SDK界面显示时调用，把游戏设置的方向应用到Activity
	 */
	public void applyScreenOrientation(Activity activity) {
		// Negative means the game never called setScreenOrientation, so the Activity keeps its own
		// orientation.
		if (activity == null || mScreenOrientation < 0) {
			return;
		}
		int orientation;
		if (mScreenOrientation == GrPlatform.SCREEN_ORIENTATION_PORTRAIT) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (mScreenOrientation == GrPlatform.SCREEN_ORIENTATION_LANDSCAPE) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			// Any non-negative value other than the two GrPlatform constants lets the sensor
			// decide.
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		// Skips the call when the Activity already requests this orientation.
		if (activity.getRequestedOrientation() != orientation) {
			activity.setRequestedOrientation(orientation);
		}
	}

	public void pay(Context ctx, int coins, String desc, String serverId,
			final SolsaVioCallBackListener.OnPayProcessListener listener) {
		// Without a session the listener gets -1 at once and no request is made.
		if (!isLogin(ctx)) {
			listener.finishPayProcess(-1);
			return;
		}
		// The cast means ctx must be an Activity; the fragment manager and toasts below need one.
		final Activity activity = (Activity) ctx;
		final GrTransferInfo info = new GrTransferInfo();
		info.setValueByKey("productCount", Integer.valueOf(coins));
		info.setValueByKey("payDescription", desc);
		info.setValueByKey("payServerId", serverId);
		// The order serial is appId, an underscore and the current time in milliseconds; for
		// example, appId "100" at time 123456 gives "100_123456".
		info.setValueByKey("cooOrderSerial", GrBaseInfo.gAppId + "_" + System.currentTimeMillis());
		new AsyncTask<Void, Void, CoinInfo>() {
			@Override
			protected CoinInfo doInBackground(Void... params) {
				try {
					// Any failure is turned into null, so onPostExecute handles a failed request
					// and an unreachable server the same way.
					return new PayService().getCoinInfo(GrBaseInfo.gAppId, GrBaseInfo.gAppKey);
				} catch (Exception e) {
					Log.e(TAG, "getCoinInfo " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(CoinInfo coinInfo) {
				if (coinInfo == null) {
					ToastUtils.toastShow(activity, activity.getString(R.string.solsavio_remote_call_failed));
					listener.finishPayProcess(-1);
					return;
				}
				// The coin info goes into a static field of the fragment before the fragment is
				// created and shown.
				GrInnerChooseKindFragment.mCoinInfo = coinInfo;
				GrInnerChooseKindFragment.newInstance(info, listener).show(activity.getFragmentManager(), "solsavio_pay");
			}
		}.execute();
	}

	public void setOnExitPlatform(SolsaVioCallBackListener.OnExitPlatformListener listener) {
		mOnExitPlatformListener = listener;
	}

	/**
	 * 登出：通知服务器（失败忽略），清除会话和保存的会话，移除悬浮按钮，listener收到-81
	 */
	public void logout(Context ctx, final SolsaVioCallBackListener.OnCallbackListener listener) {
		// Captured before clearSession nulls it, so the server logout still has the uid and
		// session id.
		final SessionObj session = GrBaseInfo.gSessionObj;
		// The local session is cleared at once, so isLogin is false while the server call is still
		// running.
		clearSession(ctx);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (session != null) {
					try {
						SystemService.getInstance().logout(session.getUid(), session.getSessionId());
					} catch (Exception e) {
						Log.e(TAG, "logout " + e);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (listener != null) {
					// The listener gets -81 whether or not the server call worked, and only when
					// there was a session to send.
					listener.callback(-81);
				}
			}
		}.execute();
	}

	/**
	 * 清除会话和保存的会话，移除悬浮按钮
	 */
	public void clearSession(Context ctx) {
		GrBaseInfo.gSessionObj = null;
		ImageUtils.setSharePreferences(ctx, KEY_UID, "");
		ImageUtils.setSharePreferences(ctx, KEY_ACCOUNT, "");
		ImageUtils.setSharePreferences(ctx, KEY_ID, "");
		ImageUtils.setSharePreferences(ctx, KEY_FCM, "");
		// The float button is removed along with the session; login and loginSuccess show it
		// again.
		GrFloatView.getInstance().onDestroyFloatView();
	}

	/**
	 * 个人中心的登出：同logout，之后通知OnExitPlatformListener
	 */
	public void logoutFromPlatform(Context ctx) {
		logout(ctx, new SolsaVioCallBackListener.OnCallbackListener() {
			@Override
			public void callback(int code) {
				// The platform result code is ignored; the exit listener fires on every completed
				// logout.
				if (mOnExitPlatformListener != null) {
					mOnExitPlatformListener.onExitPlatform();
				}
			}
		});
	}

	public void register(Context ctx) {
		GrRegisterControl.getmRegisterDialog(ctx).show();
	}

	public boolean isAutoLogin(Context ctx) {
		// Defaults to true when the preference has never been written.
		return ImageUtils.getStringKeyForBoolValue(ctx, "solsavio_is_auto_login", true);
	}

	public boolean isLogin(Context ctx) {
		return GrBaseInfo.gSessionObj != null;
	}

	public String getAccount(Context ctx) {
		return GrBaseInfo.gSessionObj == null ? "" : GrBaseInfo.gSessionObj.getAccount();
	}

	public String getSessionId(Context ctx) {
		return GrBaseInfo.gSessionObj == null ? "" : GrBaseInfo.gSessionObj.getSessionId();
	}

	public String getUserID() {
		return GrBaseInfo.gSessionObj == null ? "" : GrBaseInfo.gSessionObj.getUid();
	}

	public void enterAppBBS(Context ctx) {
		openUrl(ctx, GrBaseInfo.gServerUrl + "bbs?appid=" + GrBaseInfo.gAppId);
	}

	public void enterAppWeb(Context ctx) {
		openUrl(ctx, GrBaseInfo.gServerUrl + "web?appid=" + GrBaseInfo.gAppId);
	}

	private void openUrl(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; otherwise
		// startActivity fails.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public void enterForgetPwdCenter(Context ctx) {
		GrSetPwdControl.getmSetPwdDialog(ctx, null, getAccount(ctx)).show();
	}

	public void setRegisterListener(SolsaVioCallBackListener.OnCallbackListener listener) {
		mRegisterListener = listener;
	}

	public void setContinue(boolean isContinue) {
		mIsContinue = isContinue;
	}

	/**
	 * 公告之后的登录步骤：自动登录且有保存的会话时直接恢复，否则显示登录框
	 */
	public void login(Activity activity, SolsaVioCallBackListener.OnLoginProcessListener listener) {
		// Stored first so that, if the dialog path is taken, loginSuccess can notify this listener
		// later.
		mLoginListener = listener;
		if (isAutoLogin(activity)) {
			String uid = ImageUtils.getStringKeyForValue(activity, KEY_UID);
			String account = ImageUtils.getStringKeyForValue(activity, KEY_ACCOUNT);
			String sessionId = ImageUtils.getStringKeyForValue(activity, KEY_ID);
			// All three of uid, account and session id must be non-empty; the FCM value may be
			// empty and is restored as is.
			if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(sessionId)) {
				SessionObj session = new SessionObj();
				session.setUid(uid);
				session.setAccount(account);
				session.setSessionId(sessionId);
				session.setFcm(ImageUtils.getStringKeyForValue(activity, KEY_FCM));
				GrBaseInfo.gSessionObj = session;
				GrFloatView.getInstance().show(activity);
				// Cleared before the callback, so a login started from inside the callback keeps
				// its own listener.
				mLoginListener = null;
				if (listener != null) {
					listener.finishLoginProcess(0);
				}
				return;
			}
		}
		// Replaces any login dialog still on screen, so only one is ever referenced.
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		mLoginDialog = new GrLoginDialog(activity);
		Util.setVirtualKeyHide(mLoginDialog);
		mLoginDialog.show();
	}

	/**
	 * 登录框/注册框成功后调用：保存会话，显示悬浮按钮，通知等待的登录监听
	 */
	public void loginSuccess(Context ctx, SessionObj session) {
		// Saved before the session is published, so a later auto-login can restore the same
		// values.
		ImageUtils.setSharePreferences(ctx, KEY_UID, session.getUid());
		ImageUtils.setSharePreferences(ctx, KEY_ACCOUNT, session.getAccount());
		ImageUtils.setSharePreferences(ctx, KEY_ID, session.getSessionId());
		ImageUtils.setSharePreferences(ctx, KEY_FCM, session.getFcm());
		GrBaseInfo.gSessionObj = session;
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}
		// The float button needs an Activity; any other context saves the session but shows no
		// button.
		if (ctx instanceof Activity) {
			GrFloatView.getInstance().show((Activity) ctx);
		}
		// Read and cleared before calling, so the listener fires once, and a login() it triggers
		// can set a new one without it being wiped afterwards.
		SolsaVioCallBackListener.OnLoginProcessListener listener = mLoginListener;
		mLoginListener = null;
		if (listener != null) {
			listener.finishLoginProcess(0);
		}
	}

	/**
	 * 注册框成功后调用：同loginSuccess，再通知注册监听
	 */
	public void registerSuccess(Context ctx, SessionObj session) {
		// Registering also logs the user in, so any pending login listener fires before the
		// register listener.
		loginSuccess(ctx, session);
		if (mRegisterListener != null) {
			mRegisterListener.callback(0);
		}
	}
}
