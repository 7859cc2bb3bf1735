/*
 * Keeps one shared GrSetPwdDialog in a static field. getmSetPwdDialog creates it on first use,
 * createSetPwdDialog always builds and caches a new one, and clearAllDialog dismisses and drops
 * it. The listener and account are fixed when the dialog is built.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solsavio.gamesdk.dialog.GrSetPwdDialog;
import com.solsavio.gamesdk.statistics.util.Util;

public class GrSetPwdControl {

	private static final String TAG = "GrSetPwdControl";

	private static GrSetPwdControl mSetPwdControl = null;
	private static GrSetPwdDialog mSetPwdDialog = null;

	/**
	 * The listener and account are used only when no dialog is cached, so a cached dialog keeps
	 * the values it was built with.
	 */
	public static GrSetPwdDialog getmSetPwdDialog(Context ctx,
			GrListeners.OnChangePwdUsePhoneListener mOnChangePwdUsePhoneListener,
			String account) {
		if (mSetPwdDialog == null) {
			createSetPwdDialog(ctx, mOnChangePwdUsePhoneListener, account);
		}
		return mSetPwdDialog;

	}

	public static GrSetPwdControl getInstance() {
		if (mSetPwdControl == null) {
			mSetPwdControl = new GrSetPwdControl();
		}
		return mSetPwdControl;
	}

	public static GrSetPwdDialog createSetPwdDialog(
			Context context,
			GrListeners.OnChangePwdUsePhoneListener mOnChangePwdUsePhoneListener,
			String account) {
		// Overwrites the cached dialog without dismissing the previous one.
		mSetPwdDialog = new GrSetPwdDialog(context,
				mOnChangePwdUsePhoneListener, account);
		WindowManager wm = ((Activity) context).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Same sizing rule as the register dialog: landscape width equals the screen height (1080
		// on 1920x1080), and portrait uses full width.
		if (width > height) {
			mSetPwdDialog.setViewSize(new RelativeLayout.LayoutParams(height,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mSetPwdDialog.setViewSize(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// Applied after sizing, to the dialog that is about to be returned.
		Util.setVirtualKeyHide(mSetPwdDialog);
		return mSetPwdDialog;
	}
	
	public static void clearAllDialog() {

		if (mSetPwdDialog != null) {
			mSetPwdDialog.dismiss();
			// Cleared so the next getmSetPwdDialog call builds a new dialog with fresh listener
			// and account.
			mSetPwdDialog = null;
		}

	}

}
