/*
 * Exit confirmation dialog: confirm calls GrExitListener.exitGame and then dismisses, cancel only
 * dismisses. The theme is set in onCreate, and the layout and screen orientation in onCreateView.
 */
package com.solsavio.gamesdk.fragmentdialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsavio.gamesdk.GrControlCenter;
import com.solsavio.gamesdk.base.R;

/**
 * 退出游戏确认框：确定交给GrExitListener，取消关闭
 */
public class GrExitDiglogFragment extends DialogFragment implements View.OnClickListener {

	public interface GrExitListener {
		void exitGame();
	}

	private GrExitListener mExitListener;
	private Button mConfirmBtn, mCancelBtn;

	/**
	 * The framework re-creates fragments through the public no-argument constructor; the listener
	 * is then null, so confirm only closes.
	 */
	public GrExitDiglogFragment() {
		super();
	}

	public GrExitDiglogFragment(GrExitListener listener) {
		super();
		mExitListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, hence here rather than in onCreateView.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.solsavio_LoginDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.solsavio_exit, container, false);
		mConfirmBtn = (Button) view.findViewById(R.id.solsavio_exit_confirm_btn);
		mCancelBtn = (Button) view.findViewById(R.id.solsavio_exit_cancel_btn);
		mConfirmBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		// Applied each time the view is created.
		GrControlCenter.getInstance().applyScreenOrientation(getActivity());
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirmBtn) {
			// Without a listener, confirm just closes the dialog.
			if (mExitListener != null) {
				mExitListener.exitGame();
			}
			dismiss();
		} else if (v == mCancelBtn) {
			dismiss();
		}
	}
}
