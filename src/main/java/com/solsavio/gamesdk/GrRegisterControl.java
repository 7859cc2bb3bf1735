/*
 * Holds one shared GrRegisterDialog in a static field. getmRegisterDialog builds it on first
 * request, createRegisterDialog always replaces it with a new dialog sized to the screen, and
 * clearAllDialog dismisses it and drops it so the next request builds a fresh one. The context
 * must be an Activity, because its window manager supplies the screen size.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solsavio.gamesdk.dialog.GrRegisterDialog;
import com.solsavio.gamesdk.statistics.util.Util;

public class GrRegisterControl {

	private static final String TAG = "GrRegisterControl";

	/**
	 * The instance from getInstance holds no state of its own, since the dialog lives in a static
	 * field.
	 */
	private static GrRegisterControl mRegisterControl = null;
	private static GrRegisterDialog mRegisterDialog = null;

	/**
	 * Returns the cached dialog. ctx is used only when none exists, so a later call with another
	 * Activity still gets the dialog built for the first one.
	 */
	public static GrRegisterDialog getmRegisterDialog(Context ctx) {
		if (mRegisterDialog == null) {
			createRegisterDialog(ctx);
		}
		return mRegisterDialog;

	}

	public static GrRegisterControl getInstance() {
		if (mRegisterControl == null) {
			mRegisterControl = new GrRegisterControl();
		}
		return mRegisterControl;
	}

	public static GrRegisterDialog createRegisterDialog(
			Context context) {
		// Replaces the cached dialog without dismissing any earlier one.
		mRegisterDialog = new GrRegisterDialog(context);
		WindowManager wm = ((Activity) context).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// In landscape the width is set to the screen height, so on 1920x1080 the dialog is 1080
		// wide. In portrait it fills the width.
		if (width > height) {
			mRegisterDialog.setViewSize(new RelativeLayout.LayoutParams(height,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mRegisterDialog.setViewSize(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		Util.setVirtualKeyHide(mRegisterDialog);
		return mRegisterDialog;
	}

	public static void clearAllDialog() {

		if (mRegisterDialog != null) {
			mRegisterDialog.dismiss();
			// Cleared so the next getmRegisterDialog builds a new dialog.
			mRegisterDialog = null;
		}

	}
}
