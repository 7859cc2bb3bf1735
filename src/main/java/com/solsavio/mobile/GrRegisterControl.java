/*
 * Keeps one static GrRegisterDialog for the whole process and sizes it to the screen when it is
 * built. createRegisterDialog always replaces the cached dialog, while getmRegisterDialog builds
 * one only when none is cached. clearAllDialog dismisses the dialog and forgets it, so the next
 * get builds a new one.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solsavio.gamesdk.dialog.GrRegisterDialog;
import com.solsavio.gamesdk.statistics.util.Util;

public class GrRegisterControl {
	private static final String TAG = "GrRegisterControl";
	private static GrRegisterDialog mRegisterDialog = null;
	private static GrRegisterControl mRegisterControl = null;

	public static void clearAllDialog() {
		if (mRegisterDialog != null) {
			mRegisterDialog.dismiss();
			mRegisterDialog = null;
		}
	}

	/**
	 * context must be an Activity, because its WindowManager is read; any other Context throws
	 * ClassCastException. In landscape the dialog width is set to the screen height, so 1920x1080
	 * gives a dialog 1080 pixels wide. In portrait it fills the width, and height always wraps
	 * content.
	 */
	public static GrRegisterDialog createRegisterDialog(Context context) {
		mRegisterDialog = new GrRegisterDialog(context);
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		if (width > height) {
			mRegisterDialog.setViewSize(new RelativeLayout.LayoutParams(height, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mRegisterDialog.setViewSize(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		Util.setVirtualKeyHide(mRegisterDialog);
		return mRegisterDialog;
	}

	/**
	 * A lazy singleton with no instance state; every field and method of the class is static.
	 */
	public static GrRegisterControl getInstance() {
		if (mRegisterControl == null) {
			mRegisterControl = new GrRegisterControl();
		}
		return mRegisterControl;
	}

	public static GrRegisterDialog getmRegisterDialog(Context context) {
		if (mRegisterDialog == null) {
			createRegisterDialog(context);
		}
		return mRegisterDialog;
	}
}
