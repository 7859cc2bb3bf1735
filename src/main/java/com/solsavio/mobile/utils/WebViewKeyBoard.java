/*
 * Resizes the WebView's parent, or the WebView itself when the parent is not a View, on every
 * layout pass. While the keyboard test passes, its height becomes the visible frame height;
 * otherwise it goes back to the height saved at construction.
 */
package com.solsavio.mobile.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

/**
 * 键盘弹出时把 WebView 所在的页面视图高度设为可见区域高度，键盘收起时恢复原高度。
 */
public class WebViewKeyBoard {

	private final View mContent;
	private final int mOriginalHeight;
	private int mHeightPrevious;

	private WebViewKeyBoard(WebView webView) {
		mContent = webView.getParent() instanceof View ? (View) webView.getParent() : webView;
		// Saved once, and it is the value the view returns to. It may be a layout constant such as
		// MATCH_PARENT rather than a pixel count.
		mOriginalHeight = mContent.getLayoutParams().height;
		mHeightPrevious = mOriginalHeight;
		mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	public static void assistActivity(WebView webView) {
		new WebViewKeyBoard(webView);
	}

	private void resize() {
		int height = mOriginalHeight;
		if (SoftKeyBoardListenerUtil.isKeyBoardShowing(mContent)) {
			Rect r = new Rect();
			mContent.getWindowVisibleDisplayFrame(r);
			height = r.height();
		}
		// Layout is requested only when the height changes, so the layout pass this causes does
		// not resize again and loop.
		if (height != mHeightPrevious) {
			mHeightPrevious = height;
			ViewGroup.LayoutParams params = mContent.getLayoutParams();
			params.height = height;
			mContent.requestLayout();
		}
	}
}
