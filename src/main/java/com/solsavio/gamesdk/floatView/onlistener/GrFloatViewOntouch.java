/*
 * Drag handler shared by the floating button. On down it records the pointer's raw position and
 * the view's translation; a move beyond the touch slop starts a drag, cancels the view's pressed
 * state and sets the translation to the start plus the pointer delta. Returning false until a drag
 * begins lets the view's own click handling see the gesture. isFloatHint forwards hide or show
 * messages to GrFloatView's handler.
 */
package com.solsavio.gamesdk.floatView.onlistener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solsavio.gamesdk.floatView.GrFloatView;

/**
 * 悬浮按钮的拖动监听；没有移动的触摸留给点击处理
 */
public class GrFloatViewOntouch implements View.OnTouchListener {
	private static GrFloatViewOntouch instance;

	private float mDownX, mDownY, mStartX, mStartY;
	private boolean isDragging = false;

	private GrFloatViewOntouch() {
	}

	public static GrFloatViewOntouch getInstance() {
		if (instance == null) {
			instance = new GrFloatViewOntouch();
		}
		return instance;
	}

	/**
	 * 通知悬浮按钮：10002 隐藏，10017 重新显示
	 */
	public void isFloatHint(boolean flag, int what) {
		// Sends what as an empty message to GrFloatView's main-looper handler, where only 10002
		// and 10017 have an effect.
		GrFloatView.getInstance().getHandler().sendEmptyMessage(what);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates, so they do not shift while the view itself moves by
			// translation.
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mStartX = v.getTranslationX();
			mStartY = v.getTranslationY();
			isDragging = false;
			// Not consumed, so the view still receives the down event and can register a click.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mDownX;
			float dy = event.getRawY() - mDownY;
			if (!isDragging) {
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				// E.g. with a slop of 16 px, a move of 10 px right and 5 px down stays a possible
				// click; 20 px on either axis starts the drag.
				if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
					return false;
				}
				isDragging = true;
				// 拖动开始，取消按钮的按下状态，松手时不再触发点击
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				v.onTouchEvent(cancel);
				cancel.recycle();
			}
			// Set from the start translation plus the total delta: start 0, down at x=100, pointer
			// now at x=150 gives translationX 50.
			v.setTranslationX(mStartX + dx);
			v.setTranslationY(mStartY + dy);
			return true;
		default:
			// 拖动过则松手由这里消费，不触发点击
			return isDragging;
		}
	}
}
