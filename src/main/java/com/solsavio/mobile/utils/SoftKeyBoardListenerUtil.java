/*
 * Watches layout passes on the activity's content view. It reports a keyboard show or hide only
 * when the state changes, so repeated layouts in the same state stay silent.
 */
package com.solsavio.mobile.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听：可见区域比根视图矮（小于约80%）时算键盘弹出，状态变化时回调 1（弹出）/ 0（收起）。
 */
public class SoftKeyBoardListenerUtil {

	public interface SoftKeyBoardListener {
		void softKeyBoardStatus(int keyBoardStatus);
	}

	public static void assistActivity(Activity activity, final SoftKeyBoardListener listener) {
		final View content = activity.findViewById(android.R.id.content);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Starts at 0, so a keyboard that is already showing on the first layout pass is
			// reported as 1.
			private int status = 0;

			@Override
			public void onGlobalLayout() {
				int now = isKeyBoardShowing(content) ? 1 : 0;
				if (now != status) {
					status = now;
					listener.softKeyBoardStatus(now);
				}
			}
		});
	}

	/**
	 * 可见区域高度小于根视图高度的80%时认为键盘弹出
	 */
	static boolean isKeyBoardShowing(View view) {
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		int rootHeight = view.getRootView().getHeight();
		// For example, with a 2000 px root, a 1500 px visible frame is below 1600, so the keyboard
		// counts as shown; 1700 px counts as hidden.
		return r.height() < rootHeight * 0.8;
	}
}
