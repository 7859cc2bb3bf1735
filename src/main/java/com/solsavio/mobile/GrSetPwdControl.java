/*
 * Keeps one static GrSetPwdDialog for the whole process, built with a change-password listener and
 * an account, and sizes it to the screen. createSetPwdDialog always replaces the cached dialog,
 * and getmSetPwdDialog builds one only when none exists. clearAllDialog dismisses the dialog and
 * drops it.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solsavio.gamesdk.dialog.GrSetPwdDialog;
import com.solsavio.gamesdk.GrListeners;
import com.solsavio.gamesdk.statistics.util.Util;

public class GrSetPwdControl {
	private static final String TAG = "GrForgetPwdControl";
	private static GrSetPwdDialog mSetPwdDialog = null;
	private static GrSetPwdControl mSetPwdControl = null;

	public static void clearAllDialog() {
		if (mSetPwdDialog != null) {
			mSetPwdDialog.dismiss();
			mSetPwdDialog = null;
		}
	}

	/**
	 * context must be an Activity, or the cast throws ClassCastException. In landscape the width
	 * equals the screen height (1920x1080 gives 1080 pixels); in portrait it matches the parent,
	 * and height wraps content.
	 */
	public static GrSetPwdDialog createSetPwdDialog(Context context, GrListeners.OnChangePwdUsePhoneListener changePwd, String account) {
		mSetPwdDialog = new GrSetPwdDialog(context, changePwd, account);
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		if (width > height) {
			mSetPwdDialog.setViewSize(new RelativeLayout.LayoutParams(height, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mSetPwdDialog.setViewSize(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		Util.setVirtualKeyHide(mSetPwdDialog);
		return mSetPwdDialog;
	}

	/**
	 * Returns a lazily created instance that holds no state; all the work is done by the static
	 * members.
	 */
	public static GrSetPwdControl getInstance() {
		if (mSetPwdControl == null) {
			mSetPwdControl = new GrSetPwdControl();
		}
		return mSetPwdControl;
	}

	/**
	 * When a dialog is already cached, changePwd and account are ignored and it keeps the values
	 * it was built with; call clearAllDialog first to get one with new values.
	 */
	public static GrSetPwdDialog getmSetPwdDialog(Context context, GrListeners.OnChangePwdUsePhoneListener changePwd, String account) {
		if (mSetPwdDialog == null) {
			createSetPwdDialog(context, changePwd, account);
		}
		return mSetPwdDialog;
	}
}
