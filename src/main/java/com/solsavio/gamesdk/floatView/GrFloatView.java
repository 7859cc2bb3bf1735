/*
 * Singleton floating button attached to the content view of one Activity at a time. show inflates
 * it with a click handler that opens GrHomeDialogFragment and a touch listener from
 * GrFloatViewOntouch for dragging. hide and showAgain only toggle visibility, and
 * onDestroyFloatView removes the view and forgets the activity. The main-looper handler lets other
 * code hide or reshow the button with messages 10002 and 10017.
 */
package com.solsavio.gamesdk.floatView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solsavio.gamesdk.base.R;
import com.solsavio.gamesdk.floatView.onlistener.GrFloatViewOntouch;
import com.solsavio.gamesdk.widget.view.GrHomeDialogFragment;

/**
 * 悬浮按钮：登录后显示在游戏Activity上，点击打开个人中心
 */
public class GrFloatView {
	private static GrFloatView instance;

	private Activity mActivity;
	private View mFloatView;
	/**
	 * Bound to the main looper, so the visibility changes run on the UI thread whichever thread
	 * sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10002) {
				hide();
			} else if (msg.what == 10017) {
				showAgain();
			}
		}
	};

	private GrFloatView() {
	}

	/**
	 * Created on the first call; later calls return the same instance and its current button.
	 */
	public static GrFloatView getInstance() {
		if (instance == null) {
			instance = new GrFloatView();
		}
		return instance;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 在activity上显示悬浮按钮，同一个activity只加一次
	 */
	public void show(final Activity activity) {
		// Same activity with a button already attached is a no-op; a different activity first
		// removes the old button, so only one exists.
		if (mFloatView != null && mActivity == activity) {
			return;
		}
		onDestroyFloatView();
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// Inflated against content but not attached, so the XML layout params are resolved for a
		// FrameLayout before addView.
		View view = LayoutInflater.from(activity).inflate(R.layout.solsavio_float_view, content, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag check stops repeated taps from stacking a second home fragment.
				if (activity.getFragmentManager().findFragmentByTag("solsavio_home") == null) {
					new GrHomeDialogFragment().show(activity.getFragmentManager(), "solsavio_home");
				}
			}
		});
		view.setOnTouchListener(GrFloatViewOntouch.getInstance());
		content.addView(view);
		mActivity = activity;
		mFloatView = view;
	}

	public void hide() {
		if (mFloatView != null) {
			mFloatView.setVisibility(View.GONE);
		}
	}

	public void showAgain() {
		if (mFloatView != null) {
			mFloatView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 移除悬浮按钮
	 */
	public void onDestroyFloatView() {
		// Only removes the view if it still has a parent; the fields are cleared either way, so
		// the next show inflates a new button.
		if (mFloatView != null && mFloatView.getParent() != null) {
			((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
		}
		mFloatView = null;
		mActivity = null;
	}
}
